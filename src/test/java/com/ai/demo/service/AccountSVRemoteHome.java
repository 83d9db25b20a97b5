package com.ai.demo.service;

import com.ai.demo.service.interfaces.IAccountSV;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** The EJB home of the demo service (ejb type). */
public interface AccountSVRemoteHome extends EJBHome {
  IAccountSV create() throws CreateException, RemoteException;
}
