package com.ai.demo.service;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

/** The EJB home of the demo service's SRV bean (srvejbstub type). */
public interface AccountSVSRVRemoteHome extends EJBHome {
  EJBObject create() throws CreateException, RemoteException;
}
