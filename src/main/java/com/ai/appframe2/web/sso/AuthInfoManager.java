/*
 * Keeps an in-memory table of single sign-on records keyed by a generated auth id, and lets the
 * auth server and the application servers share those records. On the auth server, login stores a
 * record and writes its id into the user. authCookie checks an id and notes which client host
 * asked. A background timer and getAuthInfo drop records idle longer than TIMEOUT_TIME.
 * Application servers read the SSO cookie and split it into the id and the auth URL. SSOService
 * then looks the id up locally or calls that URL over HTTP, turning the text reply back into an
 * AuthInfo. Refresh-flag cookies named clientHost + "_REFRESH_AUTHINFO" tell client hosts to
 * reload user attributes after updateAuthInfo.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 单点登陆认证器管理
 *
 */
public class AuthInfoManager
{
    //日志信息记录器
    private static transient Log log = LogFactory.getLog(AuthInfoManager.class);
    //SSO认证超时时间
    public static long TIMEOUT_TIME = 300000L;
    //SSO认证刷新时间
    public static long REFRESH_TIME_INTERNAL = 120000L;
    //创建ID的序列
    public static long seq = 0;
    //SSO Cookie的名称
    public static String COOKIE_NAME = "AppframeSSOAuth";
    //认证ID的头HEAD
    public static String AUTHID_HEAD = "AUTHID";
    //本地IP地址
    public static String localIP = null;
    //单实例下这个实例
    public static AuthInfoManager m_instance = new AuthInfoManager();
    /**
     * Maps auth id string to AuthInfo. The synchronized wrapper makes single get/put/remove calls
     * atomic, but iterating over it, as the cleanup timer does, must hold the map's own lock.
     * m_instance is built before the static block runs, which is harmless because the timer reads
     * TIMEOUT_TIME afresh on every run.
     */
    public Map m_authInfoList = Collections.synchronizedMap(new HashMap());

    public static final String COOKIE_PATH = "/";
    public static final String REFRESH_AUTHINFO = "_REFRESH_AUTHINFO";
    //刷新认证信息标志值
    public static final String REFRESH_AUTHINFO_VALUE = "Y";

    public static String SERVER_DOMAIN_ID = null;
    
    /**
     * Shared by logout and the remote branch of SSOService. The static block gives it a
     * multi-threaded connection manager so concurrent requests can use it, and each caller
     * releases its connection in a finally block.
     */
    private static HttpClient httpclient = new HttpClient();
    
    /**
     * Supplies the two random longs appended to every auth id.
     */
    private static final SecureRandom AUTHID_RANDOM = new SecureRandom();
    
    static{
    	httpclient.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());
        try
        {
            // DomainName becomes the domain of the cookies set by addRefreshAuthInfoFlag,
            // getNewCookie and removeRefreshAuthInfoFlag; a missing value is only logged.
            SERVER_DOMAIN_ID = AIConfigManager
                    .getConfigItem("DomainName");
            if (SERVER_DOMAIN_ID == null)
                log.error("没能取到aiconfig.xml中的域名配置信息DomainName");
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }

        try
        {
            // AuthTimeOut is in seconds, e.g. 600 gives 600000 ms. A missing item makes
            // Long.parseLong(null) throw NumberFormatException, so the 300000 ms default stays.
            long sec = Long.parseLong(AIConfigManager
                    .getConfigItem("AuthTimeOut"));
            TIMEOUT_TIME = sec*1000;        	
        }
        catch (NumberFormatException e)
        {
            log.error("SSO认证超时时间AuthTimeOut配置错误:[" + e.getMessage()
                    + "];取默认时间5分钟");
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }

        try
        {
            // AuthRefreshTime is in seconds, e.g. 180 gives 180000 ms; on a missing or bad value
            // the 120000 ms default is kept.
            long sec = Long.parseLong(AIConfigManager
                    .getConfigItem("AuthRefreshTime"));
            REFRESH_TIME_INTERNAL = sec*1000;
        }
        catch (NumberFormatException e)
        {
            log.error("SSO认证刷新时间AuthRefreshTime配置错误:["
                    + e.getMessage() + "];取默认时间2分钟");
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }		
    }
    /**
     * 产生序列ID
     * @return
     */
    public static synchronized long getSeq()
    {
        // Synchronized on the class, so two concurrent logins never read the same number; the
        // counter starts again from 1 in each JVM.
        seq ++;
        return seq;
    }
    /**
     * 获得认证信息管理器，这个是个单实例
     * @return
     */
    public static AuthInfoManager getInstance()
    {
        return m_instance;
    }
    /**
     * 认证服务器的管理构造函数
     *
     */
    public AuthInfoManager()
    {
        /*---------------------------------------*/
        /* 启动超时认证器清除任务                */
        /*---------------------------------------*/
        Timer timer = new Timer(true);
        // Daemon timer, so it does not keep the JVM alive; first run after 300000 ms (5*60*1000),
        // then every 300000 ms. Each constructed AuthInfoManager starts its own timer over its own
        // map.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                log.debug("clear authinfo");
                // Locking the map blocks other gets and puts during the sweep, and iter.remove is
                // the only way to delete while iterating without a
                // ConcurrentModificationException.
                synchronized (m_authInfoList)
                {
                    Iterator iter = m_authInfoList.keySet().iterator();
                    while (iter.hasNext())
                    {
                        String authId = (String) iter.next();
                        AuthInfo authInfo = (AuthInfo) m_authInfoList.get(authId);
                        if ((System.currentTimeMillis() - authInfo.lastVisitTime) > TIMEOUT_TIME)
                        {
                            log.debug("清除超时登录信息:" + authInfo);
                            iter.remove();
                            authInfo = null;
                        }
                    }
                }
            }
        }, 5*60*1000, 5*60*1000);
    }
    /**
     * 用户登录，生成用户信息。authId-userinfo
     * @param user
     * @return
     */
    public String login(UserInfoInterface user)
    {
        AuthInfo authInfo = createAuthInfo(user);
        if(log.isTraceEnabled()){
        	log.trace("-----auth info:    " + authInfo);
        }
        // The record must be in the map before the id is handed out. Storing the id under
        // "_AUTHID" lets logout(user) find the record again.
        m_authInfoList.put(authInfo.authId, authInfo);
        user.set("_AUTHID", authInfo.authId);
        return authInfo.authId;
    }
    /**
     * 用户登出，同时删除client上的用户信息。
     * @param user
     */
    public void logout(UserInfoInterface user)
    {
        String authId = (String) user.get("_AUTHID");
        AuthInfo authInfo = (AuthInfo) m_authInfoList.get(authId);
        m_authInfoList.remove(authId);
        if (authInfo == null)
            return;
        Iterator iter = authInfo.clientHosts.keySet().iterator();
        while (iter.hasNext()){
            String clientHost = (String) iter.next();
            String authAction = "/SSOAuth?action=clearuser&authid=" + authId;
            GetMethod httpget = new GetMethod("http://" + clientHost + authAction);
            try
            {
            	httpclient.executeMethod(httpget);
            }
            catch (Exception e)
            {
                log.error("清除应用服务器" + clientHost + "登录用户信息错误：",e);
            }
            finally{
            	httpget.releaseConnection();
            }
        }
    }
    /**
     * 用户退出，不删除client上的缓存
     * @param cookValue
     */
    public void logout(String cookValue){
        // Only drops the local record; client hosts are not told, so their cached users stay. The
        // argument is used directly as the map key, so it must be a bare auth id.
        m_authInfoList.remove(cookValue);
    }

    /**
     * 创建一个用户信息
     * @param user
     * @return
     */
    public AuthInfo createAuthInfo(UserInfoInterface user)
    {
        AuthInfo result = new AuthInfo();
        result.loginTime = System.currentTimeMillis();
        result.lastVisitTime = System.currentTimeMillis();
        // Layout: "AUTHID" + seq + "-" + user id + "-" + user code + "-" + login millis + "-" +
        // two unpadded hex longs. For example, seq 7, id 100 and code admin give
        // "AUTHID7-100-admin-<millis>-<hex><hex>".
        result.authId = AUTHID_HEAD + getSeq() + "-" + user.getID() + "-"+ user.getCode()+"-"+ result.loginTime
                + "-" + Long.toHexString(AUTHID_RANDOM.nextLong()) + Long.toHexString(AUTHID_RANDOM.nextLong());
        result.userAttrs = getAttrs(user);
        return result;
    }

    /**
     * 得到用户属性
     * @param user
    * @return String 以key=value&为一组属性，最后一个没有&
     */
    private String getAttrs(UserInfoInterface user){
        // Builds name=value pairs joined by '&', each side UTF-8 URL-encoded. For example, {a="x
        // y", b="1"} gives "a=x+y&b=1", in the map's iteration order. An empty map gives "". A
        // pair that fails to encode is logged and left out.
        Map map = user.getAttrs();
        StringBuffer sb = new StringBuffer();
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext())
        {
            String name = (String) iter.next();
            try
            {
                String attrName = URLEncoder.encode(name, "utf-8");
                String attrValue  = URLEncoder.encode(map.get(name).toString(), "utf-8");
                sb.append(attrName).append("=").append(attrValue).append("&");
            }
            catch (UnsupportedEncodingException e)
            {
                log.error("encode userinfo error, attrname:" + name + " ,value:" + map.get(name));
            }
        }
        // Cuts the trailing '&' left by the loop; skipped when nothing was appended.
        if(sb.length() > 0){
            return sb.substring(0,sb.length()-1);
        }
        return sb.toString();
    }
    /**
     * 获得认证信息 
    * 如果返回null则说明不存在或超时
     * @param authId
     * @return
     */
    public AuthInfo getAuthInfo(String authId)
    {
        // Expired records are removed lazily here, so a record can vanish before the timer's next
        // sweep. This method does not touch lastVisitTime; callers that count the lookup as a
        // visit set it themselves.
        AuthInfo authInfo = (AuthInfo) m_authInfoList.get(authId);
        if (authInfo != null)
        {
            if ((System.currentTimeMillis() - authInfo.lastVisitTime) > TIMEOUT_TIME)
            {
                log.debug("超时清除登录信息:" + authInfo);
                m_authInfoList.remove(authId);
                authInfo = null;
            }
        }
        return authInfo;
    }

    /**
     * 去验证Authid的正确性,及该用户信息
     * @param authId
     * @return 以$分隔的字符串，第一段为成功还是失败,第二段为认证信息(是一个AuthInfo的toString()字符串)
     */
    public String authCookie(String clientHost,String authId)
    {
        /*---------------------------------------*/
        /* 修改最后登录时间                      */
        /*---------------------------------------*/
        AuthInfo authInfo = getAuthInfo(authId);
        // The reply is "failed" or "sucess$" + authInfo.toString(). splitAuthInfo only tests the
        // first token for "failed", so any other first token counts as success.
        StringBuffer result = new StringBuffer();
        if (authInfo == null)
        {
            result.append("failed");
        }
        else
        {
            authInfo.lastVisitTime = System.currentTimeMillis();
            // Remembers the calling client so logout can send it clearuser and
            // addRefreshAuthInfoFlag can set its refresh cookie; a repeat call from the same host
            // just overwrites the entry.
            authInfo.clientHosts.put(clientHost, "exist");
            result.append("sucess");
            result.append("$");
            result.append(authInfo.toString());
            log.trace("---result: " + result);
        }
        return result.toString();
    }

    /**
     * 转换authCookie的返回结果
     * @param authStr
     * @return null代表失败
     */
    public static AuthInfo splitAuthInfo(String authStr)
    {
        // StringUtils.split treats "$" as a separator char and drops empty tokens, so "sucess$a$b"
        // gives ["sucess","a","b"].
        String[] list = StringUtils.split(authStr, "$");
        if (list[0].equals("failed"))
        {
            return null;
        }
        else
        {
            // Drops the status token and passes the remaining tokens to AuthInfo.toAuthInf.
            String[] dest = new String[list.length - 1];
            System.arraycopy(list, 1, dest, 0, dest.length);
            return AuthInfo.toAuthInf(dest);
        }
    }

    /**
     * get the address url
    * @param cookievalue
    * @return http://host:port/appframe2/SSOAuth
     */
    public static String getAuthURL(String cookievalue)
    {
        return StringUtils.split(cookievalue, "$$")[1];
    }
    /**
     * 得到认证ID的值
     * @param cookievalue
     * @return
     */
    public static String getAuthId(String cookievalue)
    {
        // Same split as getAuthURL; index 0 is the auth id.
        return StringUtils.split(cookievalue, "$$")[0];
    }
    /**
    *  该Cookie的格式是如下
    *  get  authid$$http://host:port/appframe2/SSOAuth
    *  set   value=urlencode((PrivateEncrypt.DoEncrypt(authid$$http://host:port/appframe2/SSOAuth)))
     */
   /**
    *  从SSO Cookie里面取得Cookie的值
    *  only get  authid$$http://host:port/appframe2/SSOAuth
    *  set   value=urlencode((PrivateEncrypt.DoEncrypt(authid$$http://host:port/appframe2/SSOAuth)))
    */
    public static String getSSOCookieValue(HttpServletRequest request) throws IOException {
        Cookie cookie = getCookie(request, COOKIE_NAME);
        if (cookie != null){
            // URL-decoded with GBK, matching the GBK URLEncoder call in SSOAuth.handlerFromLogin,
            // then passed through PrivateEncrypt.DoDecrypt. getAuthId and getAuthURL expect the
            // result in the authid$$authURL form. Returns null when the request has no
            // AppframeSSOAuth cookie.
            String cookieValue = URLDecoder.decode(cookie.getValue(),"GBK");
            return PrivateEncrypt.DoDecrypt(cookieValue);  
        }else{
            return null;
        }
    }
    
    public static Cookie getJSESSIONIDCookie(HttpServletRequest request) throws IOException {
    	return getCookie(request, "JSESSIONID");
    }
    
    /**
     * Returns the first cookie whose name matches exactly. Returns null when none matches or the
     * request carries no cookies, since getCookies may return null.
     */
    public static Cookie getCookie(HttpServletRequest request ,String cookieName) throws IOException {
         Cookie[] diskCookies = request.getCookies();
         if (diskCookies != null) {
             for (int i = 0; i < diskCookies.length; ++i)
             {
                 if (diskCookies[i].getName().equals(cookieName)){
                 	return diskCookies[i];
                 }
             }
         }     
         return null;
    }

    /**
     * readLine strips line breaks, so a multi-line body comes back as one joined line; bytes are
     * read in the platform default charset.
     */
    public static String inputStream2String(InputStream in) throws IOException {      
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in));     
    	StringBuffer buffer = new StringBuffer();    
    	String line = "";      
    	while ((line = reader.readLine()) != null){      
    		buffer.append(line);      
    	}      
    	return buffer.toString();           
    } 

    /**
     * SSO服务
     * SSO认证失败返回null
     * @param cookievalue
     * @return
    * @throws IOException 
     */
    public static AuthInfo SSOService(String cookievalue,boolean aIsAuthServer,String clientName) throws IOException
    {
        // Returns null on failure. On the auth server the id is looked up in this JVM and a hit
        // also refreshes lastVisitTime. Elsewhere it sends GET
        // <authURL>?action=authcookie&cookievalue=...&clientname=... to the SSOAuth servlet, whose
        // authcookie branch prints authCookie's reply for splitAuthInfo to parse.
        if (aIsAuthServer)
        {
        	AuthInfo authInfo = getInstance().getAuthInfo(
                    AuthInfoManager.getAuthId(cookievalue));
            if(authInfo != null){
                authInfo.lastVisitTime = System.currentTimeMillis();
            }
            return authInfo;
        }   
        else
        {
            String authAction = "?action=authcookie&cookievalue=";
            GetMethod httpget = new GetMethod(getAuthURL(cookievalue)
                    + authAction + cookievalue + "&clientname=" + clientName);
            try
            {
            	httpclient.executeMethod(httpget);
            	String result = inputStream2String(httpget.getResponseBodyAsStream());
                
                return AuthInfoManager.splitAuthInfo(result);
            }
            finally{
            	httpget.releaseConnection();
            }
        }
    }

    /**
     * 得到本地的IP地址
     * @return
     */
    public static String getLocalIP()
    {
        /*---------------------------------------*/
        /* 得到本地地址                          */
        /*---------------------------------------*/
        if (localIP != null)
            return localIP;
        try
        {
            Enumeration allNetInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            InetAddress ip = null;
            while (localIP == null && allNetInterfaces.hasMoreElements())
            {
                NetworkInterface netInterface = (NetworkInterface) allNetInterfaces
                        .nextElement();
                Enumeration addresses = netInterface.getInetAddresses();
                String ipPrefix = AIConfigManager.getConfigItem("HostIPPrefix");
                while (addresses.hasMoreElements())
                {
                    ip = (InetAddress) addresses.nextElement();
                    if (ip != null && ip instanceof Inet4Address)
                    {
                        log.debug("LocalIP = " + ip.getHostAddress());
                        //有配置ipprefix优先该ip 
                        if ((ipPrefix == null) 
                        		|| (ipPrefix.trim().length() == 0)
                        		|| (ip.getHostAddress().startsWith(ipPrefix))){
                            localIP = ip.getHostAddress();
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }
        return localIP;
    }    
    
    /**
     * 用户信息更新，所有有RefreshFlag的平台都作修改的标志。
     * @param request
     * @param response
     * @throws Exception
     */
    public void addRefreshAuthInfoFlag(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Takes the auth id from the caller's SSO cookie, writes the session user's current
        // attributes into that record, and returns without cookies when the id is unknown.
        String authId = getAuthId(AuthInfoManager.getSSOCookieValue(request));
        AuthInfo info = updateAuthInfo(SessionManager.getUser(), authId);
        if (info == null)
            return;
        Iterator iter = info.clientHosts.keySet().iterator();
        while (iter.hasNext()){
            String clientHost = (String) iter.next();
            // One flag cookie per client host that has authenticated this id; the filter on that
            // host checks it with isRefreshAuthInfoNeeded.
            Cookie cookie = new Cookie(clientHost + REFRESH_AUTHINFO, REFRESH_AUTHINFO_VALUE);
            cookie.setDomain(SERVER_DOMAIN_ID);
            cookie.setPath(COOKIE_PATH);
            // A negative max age makes it a browser-session cookie that is not stored on disk.
            cookie.setMaxAge(-1);
            response.addCookie(cookie);
        }
    }

    /**
     * 更新用户信息
     * @param user
     * @param authId
    * @return update后的AuthInfo对象
     */
    private AuthInfo updateAuthInfo(UserInfoInterface user,String authId){
        // Unlike getAuthInfo there is no timeout check here, so an idle but not yet swept record
        // is still updated and its lastVisitTime renewed.
        AuthInfo result = (AuthInfo)m_authInfoList.get(authId);
        if (result == null)
            return null;
        result.lastVisitTime = System.currentTimeMillis();
        result.userAttrs = getAttrs(user);
        return result;
    }
    /**
     * 得到该岁服务器域的一个CookieName和CookieValue的对应.
     * @param name
     * @param value
    * @return Cookie
     */
    public static Cookie getNewCookie(String name,String value){
        // Domain-wide, path "/", browser-session cookie, so every host in SERVER_DOMAIN_ID
        // receives it.
        Cookie cookie = new Cookie(name, value);
        cookie.setDomain(SERVER_DOMAIN_ID);
        cookie.setPath(AuthInfoManager.COOKIE_PATH);
        cookie.setMaxAge(-1);
        return cookie;
    }

    /**
     * 在特定的域中找到REFRESH_AUTHINFO的value值，判断要不要更新用户信息。
     * @param request
     * @param clientHost
    * @return boolean
     */
    public static boolean isRefreshAuthInfoNeeded(HttpServletRequest request,String clientHost) throws IOException {
    	// True only when the host-specific flag cookie exists with exactly the value "Y".
    	Cookie cookie = getCookie(request, (clientHost + REFRESH_AUTHINFO));
        if (cookie != null && REFRESH_AUTHINFO_VALUE.equals(cookie.getValue())){
            return true;
        }
        return false;
    }

    /**
     * 移除刷新标志.
     * @param request
     * @param response
     * @param clientHost
     * @throws Exception
     */
    public static void removeRefreshAuthInfoFlag(HttpServletRequest request,HttpServletResponse response,String clientHost) throws Exception{
        Cookie cookie = getCookie(request, (clientHost + REFRESH_AUTHINFO));
        if (cookie != null){
            // Max age 0 asks the browser to delete the cookie. Path and domain are reset to the
            // values used when it was set, because a deletion only applies when they match.
            cookie.setMaxAge(0);//秒
            cookie.setPath(AuthInfoManager.COOKIE_PATH);
            cookie.setDomain(SERVER_DOMAIN_ID);
            response.addCookie(cookie);
        }
    }

    public static void main(String[] args)
    {
        System.out.println(PrivateEncrypt.DoEncrypt(
                "$%^&*&)(*)(*(^%$$%^%^"));
    }
}
