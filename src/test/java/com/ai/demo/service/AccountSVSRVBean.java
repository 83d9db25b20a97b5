package com.ai.demo.service;

import com.ai.appframe2.service.proxy.SrvEjbObject;

/** The demo SRV bean: each method gets the caller's SrvEjbObject first. */
public class AccountSVSRVBean {
  public String echo(SrvEjbObject srv, String s) {
    return s + "|" + srv.getClientInfo().getParent() + "|" + srv.getCenterInfo().getCenter();
  }
}
