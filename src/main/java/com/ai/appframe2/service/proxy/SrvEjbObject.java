/*
 * Serializable holder that carries the caller's user, client and center information together, with
 * plain getters and setters; each value starts as null and is stored and returned exactly as
 * given.
 */
package com.ai.appframe2.service.proxy;

import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.multicenter.ICenterInfo;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.io.Serializable;

public class SrvEjbObject implements Serializable {
	private UserInfoInterface userInfo = null;
	private ClientInfo clientInfo = null;
	private ICenterInfo centerInfo = null;

	public ICenterInfo getCenterInfo() {
		return centerInfo;
	}

	public void setCenterInfo(ICenterInfo centerInfo) {
		this.centerInfo = centerInfo;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public UserInfoInterface getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoInterface userInfo) {
		this.userInfo = userInfo;
	}
}
