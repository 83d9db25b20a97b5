/*
 * Servlet for the SSO auth server that acts on the "action" request parameter. With no action it
 * runs the framework login, registers the user with AuthInfoManager and sets the AppframeSSOAuth
 * cookie carrying authId$$AUTH_URL. "authcookie" answers application servers' validation calls
 * with AuthInfoManager.authCookie's text. "logout" drops the record and notifies client hosts
 * before BaseServer.processLogout, and "clearuser" clears the user held under an auth id. AUTH_URL
 * is built on the first request because it needs that request's port and context path.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SSOAuth extends HttpServlet
{

    //应用的路径
    public String AUTH_URL;
    /**
     * volatile makes the flag's write visible to other request threads; two concurrent first
     * requests may both compute AUTH_URL.
     */
    private volatile boolean isInitial = false;
    //域名
    public String SERVER_DOMAIN_ID;
    
    public void init() throws ServletException
    {
        super.init();
        try
        {
            // Used by isInDomain; an exception here aborts servlet initialization.
            SERVER_DOMAIN_ID = AIConfigManager
                    .getConfigItem("DomainName");
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        doGet(request, response);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        if (!isInitial)
        { //初始化AUTH_URL
            AUTH_URL = "http://" + AuthInfoManager.getLocalIP() + ":"
                    + getServerPort(request,response) + request.getContextPath() + "/"
                    + getServletName();
            isInitial = true;
            System.out.println("初始化AuthURL=" + AUTH_URL);
        }

        String action = request.getParameter("action");
        String result = "failed";
        if (action == null) //表示用户要求登录
        {
        	// With jumpurl, login is skipped when the session holds USERINFO_ATTR and BaseServer
        	// yields a current user. Otherwise login runs first, and the redirect goes to jumpurl
        	// only when isInDomain accepts it, else to the context's main page.
        	String jumpurl = request.getParameter("jumpurl");
        	if(StringUtils.isNotEmpty(jumpurl)){//中间页跳转
        		String serialID = (String)request.getSession().getAttribute("USERINFO_ATTR");
        		UserInfoInterface curUser = null;
            	try {
            		if( StringUtils.isNotBlank(serialID)){
            			curUser = BaseServer.getCurUser(request);
            		}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			// An exception from getCurUser is printed and handled the same as having no user.
    			if(curUser == null){
    				handlerFromLogin(request, response);
    			}
            	//只跳转到本服务器或SSO域内的地址，否则到主页
            	response.sendRedirect(isInDomain(request, jumpurl) ? jumpurl
            			: request.getContextPath() + SessionManager.getMainWebPageUrl());
        	}else{
        		handlerFromLogin(request, response);
        	}
        }
        else if (action.equals("authcookie"))//表示对用户的Cookie值来做认证
        {
            // cookievalue is the already-decrypted authid$$url text; only its id part is checked.
            // Without the parameter the reply stays "failed".
            String myCookie = null;
            String clientHost = null;
            try
            {
                myCookie = request.getParameter("cookievalue");
                clientHost = request.getParameter("clientname");
                if(myCookie != null){
                    result = AuthInfoManager.getInstance().authCookie(clientHost,
                            AuthInfoManager.getAuthId(myCookie));
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
            PrintWriter out = response.getWriter();
            out.print(result);
            out.close();
        }
        else if (action.equals("logout")) //表示用户要自己注销
        {
            // Drops the auth record and sends clearuser to every recorded client host before the
            // local session logout.
            UserInfoInterface user = SessionManager.getUser();
            //注销对应的认证
            AuthInfoManager.getInstance().logout(user);
            try
            {
                BaseServer.processLogout(request,response);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new ServletException(e);
            }
        }
        else if (action.equals("clearuser")){
            // Called by AuthInfoManager.logout on each client host.
            String authid = request.getParameter("authid");
            UserManagerFactory.getUserManager().clearUserByAuthId(authid);
        }
    }
    /**
     * 用用户信息处理登录状态的维护
     * @param request
     * @param response
     * @throws ServletException
     */
    private void handlerFromLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        try
        {
            // The SSO record and cookie are created only when processLogin leaves a user in
            // SessionManager.
            BaseServer.processLogin(request, response);

            UserInfoInterface user = SessionManager.getUser();
            /**
             * 用用户信息，作当server别的认证的authInfo来维护。
             */
            if (user!=null)
            {
            	String authId = AuthInfoManager.getInstance().login(user);
            	// Encrypted, then GBK URL-encoded; AuthInfoManager.getSSOCookieValue undoes these
            	// two steps in reverse order.
            	String cookieValue = authId + "$$" + AUTH_URL;
                //对cookie进行简单加密和URL转码
                cookieValue = PrivateEncrypt.DoEncrypt(cookieValue);
                Cookie cookie = AuthInfoManager.getNewCookie(AuthInfoManager.COOKIE_NAME, URLEncoder
                        .encode(cookieValue, "GBK"));
                response.addCookie(cookie);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }    	
    }
    /**
     * 地址是否是本服务器的相对地址，或主机在SSO域（DomainName，未配置时为本服务器名）中的http(s)地址
     */
    private boolean isInDomain(HttpServletRequest request, String url)
    {
        try
        {
            // A URL with no scheme and no authority, such as "/app/main.jsp", counts as local.
            // "//host/x" has an authority and so is checked as an absolute URL. For domain d, host
            // "d" or "x.d" passes, but "xd" fails because the suffix must begin with '.'.
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null)
            {
                return true;
            }
            String domain = (SERVER_DOMAIN_ID == null ? request.getServerName() : SERVER_DOMAIN_ID).toLowerCase();
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && (host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain));
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    /**
     * 得到该服务器的端口号
     * @param request
     * @param response
     * @return
     */
    private static String getServerPort(HttpServletRequest request,HttpServletResponse response){
        // Delegates to the helper from ServerInfoManager; DefaultServerInfoHelper returns
        // request.getServerPort().
        String port = ServerInfoManager.getServerInfoHelper().getServerInfo(request,response).getProperty("ServerPort");
        return port;
    }
}
