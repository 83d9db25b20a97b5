package com.ai.appframe2.web.action;

/**
 * Base of the classes RequestProcessor dispatches to: a public no-arg constructor and public
 * methods m(HttpServletRequest, HttpServletResponse) named by the request's "action" parameter.
 */
public abstract class BaseAction {

	private boolean checkUserValid = true;

	public BaseAction() {
	}

	/** The method run when the request names none; null means none. */
	public String getDefaultAction() {
		return null;
	}

	/** The method run when the called method fails; null lets the failure through. */
	public String getErrorAction() {
		return null;
	}

	public void setCheckUserValid(boolean checkUserValid) {
		this.checkUserValid = checkUserValid;
	}

	public boolean isCheckUserValid() {
		return checkUserValid;
	}
}
