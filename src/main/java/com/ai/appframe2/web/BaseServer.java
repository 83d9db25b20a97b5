package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.action.RequestProcessor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The web entry: as a servlet (at /business/*) it hands each request to RequestProcessor, which
 * runs the named method of the named BaseAction; subclasses such as OPBaseServer override
 * execute. Its static helpers sign users in and out and name the login, logout and main pages.
 */
public class BaseServer extends HttpServlet {

	private static transient Log log = LogFactory.getLog(BaseServer.class);

	/** Session attribute holding the signed-in user's serial id. */
	public static final String USERINFO_ATTR = "USERINFO_ATTR";

	/** Request parameters of a sign-in. */
	public static final String S_USER_CODE = "UserCode";

	public static final String S_PASSWORD = "PassWord";

	public static final String S_DOMAIN_ID = "DomainId";

	private RequestProcessor processor = new RequestProcessor();

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			execute(request, response);
		} catch (ServletException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		processor.process(request, response);
	}

	/** Pages of the sign-in, from the context root. */
	public static final String LOGIN_PAGE = "/login.jsp";

	public static final String LOGOUT_PAGE = "/logout.jsp";

	/** The main page: the context path of this request's thread (when known) and the page. */
	public static String getMainHTML() {
		return getContextName() + SessionManager.getMainWebPageUrl();
	}

	public static String getLoginHTML() {
		return getContextName() + LOGIN_PAGE;
	}

	public static String getLogoutHTML() {
		return getContextName() + LOGOUT_PAGE;
	}

	private static String getContextName() {
		String ctx = SessionManager.getContextName();
		return ctx == null ? "" : ctx;
	}

	/** The user whose serial id the session holds, or null. */
	public static UserInfoInterface getCurUser(HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession(false);
		String serialID = session == null ? null : (String) session.getAttribute(USERINFO_ATTR);
		if (serialID == null || UserManagerFactory.getUserManager() == null) {
			return null;
		}
		return UserManagerFactory.getUserManager().getLogedUsersBySerialID(serialID);
	}

	/**
	 * Signs in the user named by the request's UserCode, PassWord (and DomainId) parameters. A
	 * refused sign-in counts a fault for the code and returns null; the response is not written.
	 */
	public static UserInfoInterface processLogin(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserManager manager = UserManagerFactory.getUserManager();
		String code = request.getParameter(S_USER_CODE);
		String domain = request.getParameter(S_DOMAIN_ID);
		long domainId = domain == null || domain.trim().length() == 0 ? 0 : Long.parseLong(domain.trim());
		UserInfoInterface user;
		try {
			user = manager.loginIn(code, request.getParameter(S_PASSWORD), domainId, manager.getFaultTime(code),
					request);
		} catch (Exception ex) {
			log.info("login of " + code + " refused: " + ex.getMessage());
			manager.addFaultTime(code);
			return null;
		}
		if (user == null) {
			manager.addFaultTime(code);
			return null;
		}
		manager.clearFaultTime(code);
		processLogin(request, user);
		return user;
	}

	/** Registers an already checked user for this session and this thread. */
	public static void processLogin(HttpServletRequest request, UserInfoInterface user) throws Exception {
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		session = request.getSession(true);
		user.setSessionID(session.getId());
		if (request.getRemoteAddr() != null) {
			user.setIP(request.getRemoteAddr());
		}
		user.setLoginFlag(true);
		UserManagerFactory.getUserManager().setLogined(user);
		session.setAttribute(USERINFO_ATTR, user.getSerialID());
		SessionManager.setUser(user);
	}

	/** Signs out the session's user, ends the session and goes to the login page. */
	public static void processLogout(HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfoInterface user = getCurUser(request);
		if (user != null) {
			UserManagerFactory.getUserManager().loginOut(user);
		}
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		SessionManager.setUser(null);
		response.sendRedirect(request.getContextPath() + LOGIN_PAGE);
	}
}
