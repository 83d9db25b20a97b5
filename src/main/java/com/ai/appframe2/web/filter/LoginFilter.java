/*
 * Servlet filter that decides for each request whether to pass it on, using two static switches
 * read once from configuration at class load. init caches the exclusion patterns: URLs from the
 * permission service plus the main, login and logout pages, each prefixed with the context path,
 * upper-cased and turned into an anchored regex. doFilter binds the request and user to
 * SessionManager thread locals and asks judgeIsValidPage. It then either continues the chain or
 * answers with a logout marker for XMLHTTP callers and a redirect for others. Each user's allowed
 * URL patterns are fetched from the permission service on first need and cached under a key built
 * from the user ID.
 */
package com.ai.appframe2.web.filter;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.web.BaseServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;

/**
 * 根据是否登录和是否校验权限对请求url进行验证，防止非法登录和非法操作。
 * 参数说明. IS_LOGIN_CHECK_FLAG , IS_URL_CHECK_FLAG 登录校验开关和权限校验开关 
 * 配置在 aiconfig.xml文件中。
 * 不需要校验的url和用户有权限的url由服务IUrlPermissionSRV提供，
 * 服务名称由 URL_PERMISSION_SERVICE_SRV_NAME 配置。
 */
public class LoginFilter implements Filter {

	protected FilterConfig filterConfig;
	// 是否进行用户是否登录检查
	private static boolean is_session_check = false;
	
	//是否进行检查URL是否可以访问
	private static boolean is_url_check = false;

	// 提供加载系统支持的url和验证用户是否具有访问该url的权限服务接口
	private IUrlPermissionSRV permissionSrv = null;

	// implementation name of IUrlPermissionSRV interface,
	// we get a servcie of IUrlPermissionSRV use the name
	private static String urlPermissionSrvName;
	
	// 系统支持的包含的所有不需要验证用户权限的url
	// key::value map
	// --->>>  key = UNCHECK_URLS :: value = List<RE> url set
	private final String UNCHECK_URLS = "APPFRAME_LOGINFILTER_UNCHECK_URLS";
	
	// 每个登录用户有权限访问的url集合 
	// key::value map
	// --->>>  key = USER_VALID_URLS+user_id  :: value = List<RE> user's valid url set
	private final String USER_VALID_URLS = "APPFRAME_LOGINFILTER_USER_VALID_URLS";

	//用来存放cache信息的cache地址
	private final String APPFRAME_LOGIN_URL_CACHE = "APPFRAME_LOGIN_URL_CACHE";
	
	static {
		// If reading the configuration fails, the error is printed and both switches stay false,
		// so judgeIsValidPage lets every request through.
		try {
			String configValue = AIConfigManager.getConfigItem("IS_LOGIN_CHECK_FLAG");
			// Only the value "Y", in any case, turns a check on.
			if (null != configValue && configValue.equalsIgnoreCase("Y")) {
				is_session_check = true;
			}
			configValue = AIConfigManager.getConfigItem("IS_URL_CHECK_FLAG");
			if (null != configValue && "Y".equalsIgnoreCase(configValue)) {
				is_url_check = true;
			}
			
			LoginFilter.urlPermissionSrvName = AIConfigManager.getConfigItem("URL_PERMISSION_SERVICE_SRV_NAME");
		} catch (Throwable e) {
			e.printStackTrace();

		}
	}
	private static transient Log log = LogFactory.getLog(LoginFilter.class);

	public LoginFilter() {
	}

	/**
	 * 该方法是过滤器初始化的方法，子类如果需要加入其他初始化的内容可以覆盖此方法
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		try {
			// Errors from initial are wrapped as ServletException, so the container fails to start
			// the filter.
			this.initial();
		} catch (Exception e) {			
			log.error("根据aiconfig.xml中的URL_PERMISSION_SERVICE_SRV_NAME服务名称获取服务时出现错误"
					+ ",错误原因"+(e.getCause()==null?e.getMessage():e.getCause().getMessage()),
					e);
			throw new ServletException(e);
		}
		catch (Throwable ex) {
			log.error(ex.getMessage(), ex);
			throw new ServletException(ex);
		}
	}

	/**
	 * 初始化加载- 加载提供服务的接口、初始化系统支持的所有不需要验证用户权限的url
	 * @throws Throwable
	 */
	@SuppressWarnings("unchecked")
	private void initial() throws Throwable {
		
		
		if (is_session_check ||  is_url_check) {
			List unCheckUrlList = new ArrayList();
			// The patterns are anchored, so each is prefixed with this context's path.
			String contextPath = filterConfig.getServletContext().getContextPath();
			
			// 加载提供服务的接口
			if (!(LoginFilter.urlPermissionSrvName == null || LoginFilter.urlPermissionSrvName
					.trim().equals(""))) {
				// permissionSrv is set only when a service name is configured, and
				// judgeUrlIsAurhored calls it for users who are not cached.
				permissionSrv = (IUrlPermissionSRV) ServiceFactory.getService(
						LoginFilter.urlPermissionSrvName);
				
				//初始化加载：系统支持的所有不需要验证用户权限的url
				String[] unCheckedUrls = permissionSrv.getAllUncheckUrls();
				if (null != unCheckedUrls && unCheckedUrls.length > 0) {
					for (int i = 0; i < unCheckedUrls.length; i++) {
						if(!StringUtils.isEmptyString(unCheckedUrls[i]))
						{
							String url = (contextPath + unCheckedUrls[i]).toUpperCase();
							unCheckUrlList.add(tranformCond2RegExp(url));
						}
					}
				}
			}
			
			//因为是用户识别的功能url因此都不用验证
			unCheckUrlList.add(tranformCond2RegExp((contextPath + SessionManager.getMainWebPageUrl()).toUpperCase()));
			// These pages are added even when no permission service is configured.
			unCheckUrlList.add(tranformCond2RegExp((contextPath + BaseServer.LOGIN_PAGE).toUpperCase()));
			unCheckUrlList.add(tranformCond2RegExp((contextPath + BaseServer.LOGOUT_PAGE).toUpperCase()));

			//将不需要验证的url加入到缓存中，因为只是在系统初始化的时候加载如果缓存中找不到使用时需要在初始化的时候加入
			SessionManager.getCacheManager().put(
							this.APPFRAME_LOGIN_URL_CACHE,this.UNCHECK_URLS,
							unCheckUrlList);
		}
	}

	/**
	 * 是过滤器功能主要执行的地方，子类如果需要加入其他功能可以覆盖此方法
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		// Thread locals are cleared at the start and again in the finally, so a pooled thread
		// never carries another request's user.
		SessionManager.clearThreadLocals();
		try {
			SessionManager.setUser(null);
			HttpServletRequest hreq = ((HttpServletRequest) request);
			HttpServletResponse hres = ((HttpServletResponse) response);

			String requestURI = hreq.getRequestURI();
			SessionManager.setContextName(hreq.getContextPath());
			SessionManager.setRequest(hreq);
			
	
			UserInfoInterface curUser = null;
			// A user is loaded only when the session holds a non-empty "USERINFO_ATTR"; otherwise
			// curUser stays null and the request counts as not logged in.
			String serialID = (String) hreq.getSession().getAttribute(
					"USERINFO_ATTR");
			if (!StringUtils.isEmptyString(serialID)) {
				try {
					curUser = BaseServer.getCurUser(hreq);
					SessionManager.setUser(curUser);
				} catch (Exception ex) {
					log.error("根据serialID获取用户UserInfo信息出错.serialID="
								+ serialID + ",ex:" + (ex.getCause() == null ? ex.getMessage() : ex.getCause().getMessage()));
					// A failure to load the user aborts the request instead of treating it as
					// anonymous.
					throw new ServletException(ex);
				}
			} 
	
			try {
				if (this.judgeIsValidPage(curUser, requestURI)) 
				{				
					chain.doFilter(request, response);					
				} 
				else {
					//判断请求是从哪里发起的
					String urlSource = hreq.getParameter("url_source");
					// Callers that pass url_source=XMLHTTP get a fixed LOGIN_OUT body; all others
					// are redirected to the logout page.
					if ("XMLHTTP".equalsIgnoreCase(urlSource)) {
						hres.getWriter().write("<LOGIN_OUT>LOGINOUT</LOGIN_OUT>");
					} else {
						hres.sendRedirect(BaseServer.getLogoutHTML());
					}
				}
			}
			catch (Exception e) {
				throw new ServletException(e);
			}
			
		}
		finally {
			SessionManager.clearThreadLocals();
		}
	}

	/**
	 * 判断当前用户是否具有访问当前url的权限。
	 * 未开启任何校验时直接返回true；用户未登录时只能访问不需要验证的url；
	 * 开启了url校验时，不需要验证的url直接返回true，
	 * 否则判断该请求url是否在该用户有权限的url集合中
	 * 
	 * @param userInfo
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	private boolean judgeIsValidPage(UserInfoInterface userInfo, String urlStr)
		throws Exception {
		//如果需要验证用户是否登录
		if (is_session_check || is_url_check) {
			//如果用户没有登录，只能登录不需要验证的URL，即都是不能访问的url
			if ( userInfo == null ) {
				// With either check on, a user who is not logged in reaches only unchecked URLs.
				return judgeUrlIsUnCheck(urlStr);
			} else{
				//用户已经登录但是系统配置是否需要判断URL的认证?如果URL认证不需要
				if (is_url_check) {
					//判断是否是需要验证的url						
					if (judgeUrlIsUnCheck(urlStr)) {
						return true;
					}else {
						//只能访问用户被授权的可以访问URL
						return judgeUrlIsAurhored(userInfo,urlStr);
					}
				} else {	//如果需要判断并且系统没有配置，则所以都可以访问
					return true;
				}
			}
		} else {
			return true;	//既然不需要判断验证缺省配置就是客户端可以随意访问
		}
	}

	/**
	 * 判断urlStr是否是系统需要进行用户权限校验的URL
	 * @param urlStr
	 * @return true: 不需要进行用户权限校验
	 *         false： 需要进行用户权限校验
	 */
	private boolean judgeUrlIsUnCheck(String urlStr) {
		boolean reVal = false;
		
			// The context root, with or without a trailing slash, is matched exactly and is always
			// unchecked.
			try {
				//首页是不需要进行权限校验的URL
				if (urlStr.equals(SessionManager.getContextName()) 
					|| urlStr.equals(SessionManager.getContextName()+"/")) 
				{
					reVal = true;
				} 				
				else
				{
					//如果不需要进行URL的验证
					List unCheckUrlList = (List) SessionManager
									.getCacheManager()
									.get(this.APPFRAME_LOGIN_URL_CACHE,this.UNCHECK_URLS);
					
					//如果不在cache中（缺省的初始化中没有或者在别的框架组件中加入）
					if(unCheckUrlList == null){
						// If the cache lost the list, initial rebuilds it; if that throws, the
						// catch below logs the error and the URL counts as checked.
						this.initial();
						unCheckUrlList = (List) SessionManager.getCacheManager().get(
								this.APPFRAME_LOGIN_URL_CACHE,this.UNCHECK_URLS);
					}
					
					//循环查找验证对应的urlStr是否是UNCHECK_URLS中配置的URL
					//如果是，则reVal=true
					for(int i=0;i<unCheckUrlList.size();i++){
						RE re = (RE)unCheckUrlList.get(i);
						// The URI is upper-cased to match the upper-cased patterns, so matching
						// ignores case; e.g. "/app/public/a.jsp;jsessionid=X" matches the example
						// pattern through the optional ";" suffix.
						if(re.match(urlStr.toUpperCase())){
							reVal = true;
							break;
						}
					}
				}
			} catch (Throwable e) {
				// Any error leaves reVal false, so the URL is treated as needing a permission
				// check.
				log.error(e.getMessage(), e);
			}
		
		return reVal;
	}

	/**
	 * 判断当前用户是否有权限访问urlStr
	 * @param userInfo
	 * @param urlStr
	 * @return  true：用户拥有访问权限。false：用户不拥有访问权限
	 */
	private boolean judgeUrlIsAurhored(UserInfoInterface userInfo, String urlStr)
	{
		
		boolean reVal = false;
		try {
			
			// The list is cached per user ID and reused on later requests for as long as it stays
			// in the cache.
			List validUrlList  = null;
			//如果cache中已经有该用户可以访问的URL信息
			if (SessionManager.getCacheManager().containsKey(this.APPFRAME_LOGIN_URL_CACHE,
					this.USER_VALID_URLS+userInfo.getID())) {
				
				validUrlList = (List) SessionManager.getCacheManager().get(
						this.APPFRAME_LOGIN_URL_CACHE,this.USER_VALID_URLS+userInfo.getID());
				
			} else {	//如果cache中没有该用户可以访问的URL，则取得用户可以访问的URL，并将用户可以访问的URL信息加入到cache中
				// If the service returns null, nothing is cached, the loop below throws on the
				// null list, and the catch returns false.
				String[] validUrls = permissionSrv.getValidUrls(userInfo,userInfo.getDomainId());
				if (null != validUrls) {
					validUrlList = new ArrayList();
					for (int i = 0; i < validUrls.length; i++) {
						// The prefix is the context name set in doFilter from the current request,
						// not the one from filterConfig.
						String url = (SessionManager.getContextName() + validUrls[i])
								.toUpperCase();
						validUrlList.add(tranformCond2RegExp(url));
					}

					//将用户有权限的URL信息加入到cache中
					SessionManager.getCacheManager().put(
							this.APPFRAME_LOGIN_URL_CACHE,
							this.USER_VALID_URLS+userInfo.getID(), validUrlList);
				}
			}
	
			//判断url是否在用户可以访问的URLlist中
			for (int i = 0; i < validUrlList.size(); i++) {
				RE re = (RE) validUrlList.get(i);
				if (re.match(urlStr.toUpperCase())) {
					reVal = true;
					break;
				}
			}
		} catch (Exception e) {
			// Errors are logged and the user is denied.
			log.error(e.getMessage(), e);
		}
		return reVal;
	}




	public void destroy() {
		this.filterConfig = null;
	}

	/**
	 * 通配符转为正则表达式
	 * 
	 * @param pattern
	 * @return
	 */
	public static RE tranformCond2RegExp(String pattern) {
		// Dots are escaped before "*" is expanded, so the "." in the added ".*" is not escaped;
		// other regex characters pass through unchanged.
		String regex = StringUtils.replace(pattern, ".", "\\.");
		regex = StringUtils.replace(regex, "*", ".*");
		// Anchors make the whole URI match, and the optional ";" group allows a path parameter
		// with no further slash.
		regex = "^" + regex + "(;[^/]*)?$";
		return new RE(regex);
	}
}
