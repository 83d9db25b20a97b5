/*
 * Filter for application servers that keeps a session's AuthInfo in "$AUTH-INFO" and the auth id
 * it came from in "$AUTH-ID". A session that already has an AuthInfo passes through, asking the
 * auth server again via AuthInfoManager.SSOService only when idle past REFRESH_TIME_INTERNAL. A
 * session without one is checked from the SSO cookie. On failure it is redirected to
 * AUTH_SERVER_LOGIN_URL with a goto parameter; on success it gets the record and a per-server
 * session-id cookie. CLIENT_NAME is the host id the auth server records for this application.
 */
package com.ai.appframe2.web.sso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  需要做单点登陆的应用的Filter
 *  
 */
public class SSOFilterForAppServer implements Filter{
    
    public String AUTH_SERVER_LOGIN_URL; //登录地址
    /**
     * Becomes "JSESSIONID-<host address>-<port>", the name of the cookie that carries this
     * server's session id.
     */
    private String SERVER_SESSION_NAME="";
    private boolean isInitial = false;
    /**
     * When true, SSOService looks ids up in this JVM instead of calling the auth URL; init does
     * not set it.
     */
    public boolean isAuthServer = false;
    
    public String SERVER_DOMAIN_ID;
    /**
     * Gates resetSessionId, which returns at once when false.
     */
    private static boolean IS_TOMCAT = true;//是否是Tomcat的标志

    public String CLIENT_NAME; //一个由IP、端口口、context组成的client的标识

    public void init(FilterConfig filterConfig){
      // Both come from the filter's init parameters; SERVER_DOMAIN_ID is the domain of the
      // session-id cookie.
      AUTH_SERVER_LOGIN_URL = filterConfig.getInitParameter("AUTH_SERVER_LOGIN_URL");
      SERVER_DOMAIN_ID = filterConfig.getInitParameter("SERVER_DOMAIN_ID");
      System.out.println("登录的URL:" + AUTH_SERVER_LOGIN_URL);
    }
    
    /**
     * 根据注册的Session ID更新或加入认证信息
    * @param req
    * @param res
    * @param chain 
     */
    public void doFilter(ServletRequest req, ServletResponse res,FilterChain chain) throws IOException, ServletException{
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        if (!isInitial)
        { //初始化SERVER_ID
            SERVER_SESSION_NAME = "JSESSIONID-"
                    + InetAddress.getLocalHost().getHostAddress() + "-"
                    + req.getServerPort();
            CLIENT_NAME = AuthInfoManager.getLocalIP()+":"+request.getServerPort()
            +request.getContextPath();
            isInitial = true;
            System.out.println("初始化SERVER_ID" + SERVER_SESSION_NAME);
        }

        Object sessionObject = request.getSession().getAttribute("$AUTH-INFO");        
        AuthInfo result = null;

        String cookieValue = AuthInfoManager.getSSOCookieValue(request);
        if (sessionObject != null)
        { //表示session是存在的,但应该也要看看是不是有刷新的cookie
        	/**
        	 * 超过REFRESH_TIME_INTERNAL未访问的session都从cookie中去更新authInfo
        	 */
        	if ((System.currentTimeMillis() - request.getSession().getLastAccessedTime()) > AuthInfoManager.REFRESH_TIME_INTERNAL){
        		// The reply, possibly null, replaces $AUTH-INFO; a null there sends the next
        		// request down the cookie-check branch. The current request proceeds either way.
        		if (cookieValue != null){
	               	result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
	               	request.getSession().setAttribute("$AUTH-INFO", result);
        		}
	            else{//cookieValue为null这个情况应不存在
	            	System.out.println("系统异常，没有对象的Cookie数据！");
	            }
        	}
            chain.doFilter(req, res);
        }
        else{//sessionObject为null，那就要去取值了
                //判断这个session是否存在或是否是这个用户的
	            if (cookieValue != null)
	                result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
	            // Null means no SSO cookie or a "failed" reply. The browser is sent to the login
	            // URL with goto set to the UTF-8 encoded current URL, and the chain does not
	            // continue.
	            if (result == null)
	            {	            	
	                response.sendRedirect(AUTH_SERVER_LOGIN_URL + "?goto="
	                        + URLEncoder.encode(request.getRequestURL().toString(), "UTF-8"));                
	            }else{//session为null，cookie有值，登址也相符
	                /**
	                 * result不为空说明该session确实存在，但可能是要刷新用户信息的
	                 */
		            if(AuthInfoManager.isRefreshAuthInfoNeeded(request,CLIENT_NAME))
		            {
		                // The host's refresh flag is set, so the record is fetched again to pick
		                // up the attributes written by addRefreshAuthInfoFlag.
		                result = AuthInfoManager.SSOService(cookieValue,isAuthServer,CLIENT_NAME);
		            }
	                
	                String cookieAuthId = AuthInfoManager.getAuthId(cookieValue);
	                /**
	                 * 判断这个访问者有没有访问这个session的权限
	                 */
		            if (!cookieAuthId.equals(request.getSession().getAttribute("$AUTH-ID"))){
		                    // The session has no auth id yet or holds another one than the cookie,
		                    // so the record is fetched again for the cookie's id.
		                    result = AuthInfoManager.SSOService(cookieValue,isAuthServer, CLIENT_NAME);
		            }
	                // Binding the id with the record lets later requests skip validation until the
	                // refresh interval passes.
	                request.getSession().setAttribute("$AUTH-INFO", result);
	                request.getSession().setAttribute("$AUTH-ID", cookieAuthId);
	                //把session id写入按服务器区分的Cookie
	                Cookie cookie = new Cookie(SERVER_SESSION_NAME,request.getSession().getId());
	                cookie.setDomain(SERVER_DOMAIN_ID);
	                cookie.setMaxAge(-1);
	                cookie.setPath(AuthInfoManager.COOKIE_PATH);
	                response.addCookie(cookie);
	                chain.doFilter(req, res);
	            }
        }
    }

    /**
     *  set the session id into the real sessionRequest object
     * @param request
     * @param sessionid
     */   
    public void resetSessionId(HttpServletRequest request, String sessionid)
    {
        if (!IS_TOMCAT){
            return;//如果是在weblogic或其他服务器上部署的
        }
        try
        {
            // Reads the private "request" field of Tomcat's RequestFacade and calls
            // setRequestedSessionId on the wrapped object; any reflection failure is rethrown as
            // RuntimeException.
            Field f = request.getClass().getClassLoader().loadClass(
                    "org.apache.catalina.connector.RequestFacade")
                    .getDeclaredField("request");
            f.setAccessible(true);
            Object facadeRequest = f.get(request);
            Method m = request.getClass().getClassLoader().loadClass(
                    "org.apache.catalina.connector.HttpRequestBase")
                    .getMethod("setRequestedSessionId",
                            new Class[]
                            { String.class });
            m.invoke(facadeRequest, new Object[]
            { sessionid });
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void destroy()
    {
    }   
}
