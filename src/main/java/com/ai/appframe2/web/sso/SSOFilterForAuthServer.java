/*
 * Servlet filter that enforces single sign-on login and, optionally, per-user URL permissions on
 * each request. init reads the flags and the login URL. It then caches the no-check URL patterns
 * as regular expressions under the SessionManager cache, where every request shares them; they
 * come from sso.properties and, when URL checking is on, from the permission service. doFilter
 * binds the request and any session user to the current thread. It lets a request through when
 * session checking is off or the URI is unchecked. Otherwise it revalidates the SSO cookie through
 * AuthInfoManager and either fills the user from the returned AuthInfo or logs out.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.ResourceUtil;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;

public class SSOFilterForAuthServer implements Filter {
    private static transient Log log = LogFactory
            .getLog(SSOFilterForAuthServer.class);

    /**
     * Read only by resetSessionId, which returns at once when this is false.
     */
    private static boolean IS_TOMCAT = true;

    /**
     * Taken from the filter init parameter; logoutUsr on a non-auth server redirects here, passing
     * the current request URL in a goto parameter.
     */
    public String AUTH_SERVER_LOGIN_URL;

    public String SERVER_DOMAIN_ID;

    /**
     * Decides whether every request is revalidated against SSO (true) or only on a refresh flag or
     * a changed cookie auth id (false); it also picks the logout target.
     */
    public boolean isAuthServer = false;
    /**
     * Set on the first request to the local IP, ':', the port reported by the server info helper,
     * and the context path, giving a form like <ip>:8080/app; AuthInfoManager receives it to
     * identify this client.
     */
    public String CLIENT_NAME;

    /**
     * True only when IS_LOGIN_CHECK_FLAG is Y (any case); when false, doFilter binds the user and
     * passes every request straight on.
     */
    private boolean is_session_check = false;

    /**
     * True only when IS_URL_CHECK_FLAG is Y; only then is the permission service name read.
     */
    private boolean is_url_check = false;

    private String urlPermissionSrvName;

    /**
     * User attribute holding the cookie auth id the user info was last filled for; it is compared
     * with the current cookie to decide on a re-fetch.
     */
    public static final String SSO_AUTH_ID = "_AUTHID";

    private final String UNCHECK_URLS = "APPFRAME_LOGINFILTER_UNCHECK_URLS";

    private final String USER_VALID_URLS = "APPFRAME_LOGINFILTER_USER_VALID_URLS";

    /**
     * Cache region holding the shared no-check pattern list and one valid-URL list per user, whose
     * key is USER_VALID_URLS followed by the user id.
     */
    private final String APPFRAME_LOGIN_URL = "APPFRAME_LOGIN_URL_CACHE";

    /**
     * Set in init only when URL checking is on and a service name is configured; while null,
     * judgeIsValidPage allows every URL.
     */
    private IUrlPermissionSRV permissionSrv = null;

    /**
     * Filled on the first doFilter call, because it is built from a request's server port.
     */
    private String SERVER_SESSION_NAME = "";

    private boolean isInitial = false;

    public SSOFilterForAuthServer() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        try {

            String contextPath = filterConfig.getServletContext()
                    .getContextPath();
            AUTH_SERVER_LOGIN_URL = filterConfig
                    .getInitParameter("AUTH_SERVER_LOGIN_URL");
            log.info("登录的URL:" + AUTH_SERVER_LOGIN_URL);

            SERVER_DOMAIN_ID = AIConfigManager.getConfigItem("DomainName");
            String s = filterConfig.getInitParameter("ISAUTH_SERVER");
            if (s != null) {
                // Boolean.valueOf yields true only for "true" in any case; every other value
                // leaves this false.
                isAuthServer = Boolean.valueOf(s).booleanValue();
            }
            log.info("是否认证服务器：" + isAuthServer);

            // 读取是否需要做登录检查的标志
            String str = AIConfigManager.getConfigItem("IS_LOGIN_CHECK_FLAG");
            if (str != null && str.equalsIgnoreCase("Y")) {
                // 只有登录检查通过之后，再进行URL的访问权限的判断
                is_session_check = true;
            }
            str = AIConfigManager.getConfigItem("IS_URL_CHECK_FLAG");
            if (str != null && "Y".equalsIgnoreCase(str)) {
                is_url_check = true;
                urlPermissionSrvName = AIConfigManager
                        .getConfigItem("URL_PERMISSION_SERVICE_SRV_NAME");
            }

            // 将登录不需要检查的URL放入cache，这些URL是通过配置文件取得
            List unCheckUrlList = getUnCheckUrl();
            // The service patterns added further down go into this same list object after the put.
            SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,
                    UNCHECK_URLS, unCheckUrlList);

            // 再将权限服务提供的不需要检查的URL加入该列表
            if (!StringUtils.isNotBlank(urlPermissionSrvName) || !is_url_check) {

                // Without both a service name and URL checking, only the sso.properties patterns
                // apply and permissionSrv stays null.
                return;
            }

            permissionSrv = (IUrlPermissionSRV) ServiceFactory
                    .getService(urlPermissionSrvName);
            // A null or empty result adds nothing, and blank entries are skipped one by one.
            String[] unCheckedUrls = permissionSrv.getAllUncheckUrls();
            if (unCheckedUrls != null && unCheckedUrls.length > 0) {
                for (int i = 0; i < unCheckedUrls.length; i++) {
                    if (StringUtils.isNotBlank(unCheckedUrls[i])) {
                        // Service URLs are prefixed with the servlet context path and upper-cased
                        // before conversion, like the entries from sso.properties.
                        String url = contextPath + unCheckedUrls[i];
                        url = url.toUpperCase();
                        unCheckUrlList.add(tranformCond2RegExp(url));
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure here is rethrown unchecked, so the filter fails to initialise.
            throw new RuntimeException(ex);
        }

    }

    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest hreq = (HttpServletRequest) request;
        HttpServletResponse hres = (HttpServletResponse) response;
        // Lazy setup on the first request: the session cookie name and CLIENT_NAME both need the
        // port, which only a request supplies.
        if (!isInitial) {
            SERVER_SESSION_NAME = "JSESSIONID-" + AuthInfoManager.getLocalIP()
                    + "-" + request.getServerPort();
            isInitial = true;
           
            CLIENT_NAME = AuthInfoManager.getLocalIP()+":"+ServerInfoManager.getServerInfoHelper().getServerInfo(hreq, hres).getProperty("ServerPort")+hreq.getContextPath();
            log.info("初始化SERVER_ID" + SERVER_SESSION_NAME);
        }
        // 尽早将当前线程的user置空
        SessionManager.setUser(null);
        String requestURI = hreq.getRequestURI();
        SessionManager.setContextName(hreq.getContextPath());
        SessionManager.setRequest(hreq);
        UserInfoInterface curUser = null;
        // USERINFO_ATTR in the session marks a logged-in user, whom BaseServer.getCurUser then
        // loads. getSession() creates a session when none exists.
        String serialID = (String) hreq.getSession().getAttribute(
                "USERINFO_ATTR");
        try {
            if (StringUtils.isNotBlank(serialID)) {
                curUser = BaseServer.getCurUser(hreq);
                SessionManager.setUser(curUser);
            }

            // 先进行登录检查
            if (!is_session_check) {
                // With login checking off, the user is still bound to the thread but nothing is
                // enforced.
                chain.doFilter(request, response);
                return;
            }

            // The context root and URIs matching a cached no-check pattern bypass every login and
            // permission step.
            if (isUnCheckUrl(requestURI)) {
                chain.doFilter(request, response);
                return;
            }
            // 如果当前用户登录成功，则继续使用SSO单点登录的session
            if (curUser != null && judgeIsValidPage(curUser, requestURI)) {
                String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
                String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);
                // A non-auth server fetches auth info only when needed: on a refresh flag for this
                // client, or when the cookie's auth id differs from the one stored on the user.
                if (!isAuthServer) {
                    //不是Sso server，必须有cookie
                    if(cookieValue == null){
                        // The catch below logs this and wraps it again as a RuntimeException.
                        throw new RuntimeException("SSO系统异常，没能取到Cookie中的登陆信息!");
                    }
                    // After a successful refresh the flag for this client is cleared, so the next
                    // request skips this fetch.
                    if (AuthInfoManager.isRefreshAuthInfoNeeded(hreq,CLIENT_NAME)) {
                        
                        
                        AuthInfo authInfo = getAuthInfo(hreq);
                        if(authInfo==null){
                            log.info("sso info:refresh error, exit");
                            logoutUsr(hreq,hres);                    
                            // The request is not passed down the chain after a logout response.
                            return;
                        }
                        fillUserInfo(authInfo,curUser, cookieAuthId);
                        AuthInfoManager.removeRefreshAuthInfoFlag(hreq,hres,CLIENT_NAME);
                        
                    }
             
                    if (!cookieAuthId.equals(curUser.get(SSO_AUTH_ID))) {
                        AuthInfo authInfo = getAuthInfo(hreq);                
                       
                        if(authInfo==null){
                            log.info("sso info:check authId error, exit");
                            logoutUsr(hreq,hres);                    
                            return;
                        }
                        fillUserInfo(authInfo,curUser, cookieAuthId);
                    }
                } else {
                    
                    // The auth server revalidates the cookie with SSOService on every request to a
                    // permitted page, and treats a null result as a timed-out session.
                    AuthInfo authInfo = getAuthInfo(hreq);
                 
                    if(authInfo==null){
                        log.info("sso info:session timem out, exit");
                        logoutUsr(hreq,hres);                    
                        return;
                    }
                    fillUserInfo(authInfo,curUser, cookieAuthId);
                }
                chain.doFilter(request, response);
            } else {
                // A logged-in user without permission gets a plain message. The URI is
                // HTML-escaped because it is echoed into the response.
                if (curUser != null) {// 没有访问当前URL的权限
                    response.getWriter().print(
                            "当前用户没有方法url=" + StringEscapeUtils.escapeHtml(requestURI) + "的权限");
                    log
                            .error("当前用户没有方法url=" + requestURI + "的权限");
                    return;
                } else {// 用户没有登录
                    // No session user: a user is built from the SSO cookie, logged in locally and
                    // given this server's session cookie; without a valid cookie the request ends
                    // in logoutUsr.
                    AuthInfo authInfo = getAuthInfo(hreq);
                    if (authInfo != null) {
                        curUser = UserManagerFactory.getUserManager()
                        .getBlankUserInfo();
                        String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
                        String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);
                        fillUserInfo(authInfo,curUser, cookieAuthId);
                        BaseServer.processLogin(hreq, curUser);
                        // The cookie name is JSESSIONID-<local ip>-<port> and its value is the
                        // current session id, so the name differs per IP and port.
                        Cookie cookie = AuthInfoManager.getNewCookie(
                                SERVER_SESSION_NAME, hreq.getSession().getId());
                        hres.addCookie(cookie);
                        chain.doFilter(hreq, hres);
                    } else {
                        log.info("sso info:get authinfo fail, exit");
                        logoutUsr(hreq,hres);                    
                    }

                }
            }
            
           
        } catch (ServletException ex) {
            // Logs the root cause when one exists, but rethrows the original ServletException
            // unchanged.
            Throwable cause = ex.getRootCause() != null ? ex.getRootCause() : ex;
            log.error(cause.getMessage(), cause);
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new RuntimeException(ex);
        } finally {
            // Runs for every outcome, including logout and exceptions, so the request is always
            // unbound from the thread.
            SessionManager.setRequest(null);

            //session 刷新
            if(curUser!=null && System.currentTimeMillis()-hreq.getSession().getLastAccessedTime() > AuthInfoManager.REFRESH_TIME_INTERNAL){
                 // Reached only when a user was bound and the session's previous access is older
                 // than REFRESH_TIME_INTERNAL; the result of SSOService is discarded.
                 String cookieValue = AuthInfoManager.getSSOCookieValue(hreq);
                 if(cookieValue != null) {
                     AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);    
                 }else{
                     log.error("系统异常，没有对象的Cookie数据！");
                 }
                               
            }
          
        }
    }
    /**
     * XMLHTTP calls receive a LOGIN_OUT marker body instead of a redirect; other calls are
     * redirected to the logout page on the auth server or to the auth server's login URL.
     */
    private void logoutUsr(HttpServletRequest request,HttpServletResponse response) throws IOException{
        String urlSource = request.getParameter("url_source");
        if ("XMLHTTP".equalsIgnoreCase(urlSource)) {
            response.getWriter().write(
                    "<LOGIN_OUT>LOGINOUT</LOGIN_OUT>");
        } else {

            if(isAuthServer){
                response.sendRedirect(BaseServer.getLogoutHTML());    
            }else{
                // getRequestURL omits the query string, and the URL is appended without encoding.
                response.sendRedirect(AUTH_SERVER_LOGIN_URL+ "?goto="+request.getRequestURL().toString());
            }
            

        }
    
    }
    
    /**
     * Returns null when there is no SSO cookie or when SSOService returns null; every caller
     * treats null as a reason to log out.
     */
    private AuthInfo getAuthInfo(HttpServletRequest request) throws IOException{
        String cookieValue = AuthInfoManager.getSSOCookieValue(request);
        AuthInfo authInfo = null;
        
        if(cookieValue != null) {
            authInfo  = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
        }
        return authInfo;
    }

    public void destroy() {
    }

    /**
     * 获得登录不需要检查的URL列表
     */
    public List getUnCheckUrl() throws Exception {
        // Splits UnCheckURLs on ';' and upper-cases each entry without adding the context path;
        // for example "/app/login*.jsp" becomes the pattern /APP/LOGIN.*\.JSP\b.
        List unCheckUrlList = new ArrayList();
        PropertiesConfiguration pc = ResourceUtil
                .loadPropertiesConfigurationFromClassPath("sso.properties");
        String[] uncheckUrls = pc.getString("UnCheckURLs").split(";");
        for (int i = 0; i < uncheckUrls.length; i++) {
            unCheckUrlList.add(tranformCond2RegExp(uncheckUrls[i].toUpperCase()));
        }
        return unCheckUrlList;
    }

    public boolean isUnCheckUrl(String urlStr) {
        // The bare context path, with or without a trailing slash, is always unchecked.
        if (urlStr.equals(SessionManager.getContextName())
                || urlStr.equals(SessionManager.getContextName() + "/")) {
            return true;
        }
        List unCheckUrlList = (List) SessionManager.getCacheManager().get(
                APPFRAME_LOGIN_URL, UNCHECK_URLS);
        for (int i = 0; i < unCheckUrlList.size(); i++) {
            RE re = (RE) unCheckUrlList.get(i);
            // The RE objects are shared across requests and hold their last match state, which
            // getParenStart reads; locking each one keeps match and read consistent.
            synchronized (re) {
                // Only a match that starts at the beginning of the URI counts.
                if (re.match(urlStr.toUpperCase()) && re.getParenStart(0) == 0) {
                    // Example: /APP/LOGIN.*\.JSP\b accepts /app/login.jsp, but rejects
                    // /x/app/login.jsp because that match starts at index 3.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前用户是否可以访问当前的URL
     */
    public boolean judgeIsValidPage(UserInfoInterface userInfo, String urlStr)
            throws Exception {
        // With URL checking off or no permission service, every page counts as valid.
        if (!is_url_check) {
            return true;
        }
        if (permissionSrv == null) {
            return true;
        }
        // The valid-URL list is built once per user id and then reused from the cache; this method
        // never rebuilds it.
        List validUrlList = (List) SessionManager.getCacheManager().get(
                APPFRAME_LOGIN_URL, USER_VALID_URLS + userInfo.getID());
        if (validUrlList == null) {
            validUrlList = new ArrayList();
            String[] obj = permissionSrv.getValidUrls(userInfo, userInfo
                    .getDomainId());
            if (obj != null) {
                for (int i = 0; i < obj.length; i++) {

                    // The service URLs are relative, so the context name is prefixed and the
                    // result upper-cased before conversion, matching the upper-cased URI below.
                    String url = SessionManager.getContextName() + obj[i];
                    url = url.toUpperCase();
                    validUrlList.add(tranformCond2RegExp(url));

                }
            }
            SessionManager.getCacheManager().put(APPFRAME_LOGIN_URL,
                    USER_VALID_URLS + userInfo.getID(), validUrlList);
        }
        for (int i = 0; i < validUrlList.size(); i++) {
            RE re = (RE) validUrlList.get(i);
            synchronized (re) {
                // The same start-at-zero rule as isUnCheckUrl applies.
                if (re.match(urlStr.toUpperCase()) && re.getParenStart(0) == 0) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 把*含义转换为.*
     */
    private RE tranformCond2RegExp(String pStr) {
        String tmp = StringUtils.replace(pStr, ".", "\\.");
        tmp = StringUtils.replace(tmp, "*", ".*");
        tmp = tmp + "\\b";
        return new RE(tmp);
    }
    /**
     * Parses userAttrs as URL-encoded name=value pairs joined by '&'. A pair that does not split
     * into exactly two parts, such as "k=v=w", is skipped, and SERIAL_ID is never copied. The
     * session id comes from the thread-bound request, so SessionManager.setRequest must have run
     * first.
     */
    private static void fillUserInfo(AuthInfo authInfo,UserInfoInterface user,String authId) {
        try {

            if (StringUtils.isNotEmpty(authInfo.userAttrs)) {
                String[] extAttrs = authInfo.userAttrs
                        .split("&");
                for (int i = 0; i < extAttrs.length; i++) {
                    String attr[] = extAttrs[i].split("=");
                    if (attr.length == 2) {
                        String attrname = URLDecoder.decode(attr[0],
                                "utf-8");
                        if (!"SERIAL_ID".equals(attrname)) {
                            user.set(attrname, URLDecoder
                                    .decode(attr[1], "utf-8"));
                            if (log.isTraceEnabled()) {
                                log
                                        .trace("set user info:    "
                                                + URLDecoder.decode(
                                                        attr[0], "utf-8")
                                                + "="
                                                + URLDecoder
                                                        .decode(
                                                                attr[1],
                                                                "utf-8"));
                            }
                        }
                    }

                }
            }
            
            user.setLoginTime(new Timestamp(authInfo.loginTime));
            user.setSessionID(SessionManager.getRequest().getSession()
                    .getId());
            user.set(SSO_AUTH_ID, authId);

        } catch (Exception ex) {
            log.error("设置用户信息错误：" + ex.getMessage(), ex);
            // Any failure, including a bad encoding in an attribute, is logged and rethrown
            // unchecked, which aborts the request.
            throw new RuntimeException(ex);
        }

    }

    /**
     * Uses reflection to reach the container request behind the RequestFacade's private request
     * field and sets its requested session id; any reflection failure is rethrown unchecked.
     */
    public void resetSessionId(HttpServletRequest request, String sessionid) {
        if (!IS_TOMCAT)
            return;
        try {
            Field f = request
                    .getClass()
                    .getClassLoader()
                    .loadClass("org.apache.catalina.connector.RequestFacade")
                    .getDeclaredField("request");
            f.setAccessible(true);
            Object facadeRequest = f.get(request);
            Method m = request
                    .getClass()
                    .getClassLoader()
                    .loadClass("org.apache.catalina.connector.HttpRequestBase")
                    .getMethod("setRequestedSessionId",
                            new Class[] { String.class });
            m.invoke(facadeRequest, new Object[] { sessionid });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
