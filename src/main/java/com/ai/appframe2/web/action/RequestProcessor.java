/*
 * Dispatches an HTTP request to a method of a BaseAction subclass chosen from the URL. process
 * finds the class from the single path-info segment, creates it, and takes the method name from
 * the action parameter or from the action's default. exeMethod then invokes that method
 * reflectively with the request and response. In multi-center mode the thread's center info is
 * reset, and is set from the CenterType and CenterValue parameters for the length of the call. If
 * the call fails and the action names an error method, that method runs instead.
 */
package com.ai.appframe2.web.action;

import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.WebClassLoader;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestProcessor {

	private static transient Log log = LogFactory.getLog(RequestProcessor.class);

	private static final String DEFAULT_VIEW = "view";
  public static final String ACTION="action";

	/**
	 * Parameter list that every invoked action method, including the error method, must declare;
	 * getMethod finds only public methods.
	 */
	protected Class[] types = { HttpServletRequest.class,
			HttpServletResponse.class };

	public RequestProcessor() {
	}

  public void process(HttpServletRequest request,
                      HttpServletResponse response) throws Exception {

    long start=System.currentTimeMillis();
    String className=null;
    String methodName=null;
    try {
    	BaseAction action = getClassInstance(request);
      className=action.getClass().getName();
      
      start=System.currentTimeMillis();
      methodName=getMethodName(action, request);
      
      if(StringUtils.isBlank(methodName) || StringUtils.isEmpty(methodName)){
      	throw new Exception("方法名为空!");
      }
      
      exeMethod(action, methodName, request, response);
    }
    catch (Exception ex) {
      log.error("解析请求的类和方法出错.请检查url中类名和方法名称是否正确. 调用串为:"+request.getRequestURL()+", ex:"+ex);
      throw ex;
    }
  }


  protected void exeMethod(BaseAction action,
			String pMethodName, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {

			// start -- 分布式中心相关代码，老中心，第一步
			boolean isHasCenter = false;
			if (CenterFactory.isMultCenter()) {
				// Cleared on each call, before any push, so center info left on this thread by
				// earlier work does not reach this call.
				CenterFactory.setCenterInfoEmpty(); // 先清空当前thread上的老中心信息
				String centerType = HttpUtil.getParameter(request, "CenterType");
				String centerValue = HttpUtil.getParameter(request, "CenterValue");
				if (StringUtils.isNotBlank(centerType) && StringUtils.isNotBlank(centerValue)) {
					isHasCenter = true;
					CenterFactory.pushCenterInfo(centerType, centerValue);
				}
			}
			// end -- 分布式中心相关代码，老中心，第一步

			if (log.isDebugEnabled()) {
				log.debug("开始处理方法:" + pMethodName);
			}

			Object[] args = { request, response };
			// 通过反射获取执行的方法
			Method method = action.getClass().getMethod(pMethodName, types);
			// 反射调用的指定方法

			try {
			  // The pop sits in finally and runs only when a push happened, so the stack stays
			  // balanced even when the method throws.
			  method.invoke(action, args);
			} finally {
				// start -- 分布式中心相关代码，老中心，第二步
				if (isHasCenter) {
					CenterFactory.popCenterInfo();
				}
				// end -- 分布式中心相关代码，老中心，第二步
			}

			if (log.isDebugEnabled()) {
				log.debug("结束处理方法:" + pMethodName);
			}

		} catch (Exception ex) {
			// Failures from the method lookup or the call arrive here, the latter wrapped in
			// InvocationTargetException. With no error action the exception is logged and
			// rethrown. Otherwise the error method gets the same request and response, and
			// anything it throws propagates.
			String errorAction = action.getErrorAction();
			if (errorAction == null || errorAction.trim().equalsIgnoreCase("")) {
				log.error("实现Action类的方法出现异常.  ex:" + ex.getMessage(), ex);
				throw ex;
			}

			Object[] args = { request, response };
			Method method = action.getClass().getMethod(errorAction, types);
			method.invoke(action, args);
		}
	}

	protected BaseAction getClassInstance(HttpServletRequest request) throws Exception {
		BaseAction result;

		String requestUrl=request.getPathInfo();//获取请求的url的路径部分
		if (StringUtils.isEmpty(requestUrl) || StringUtils.isBlank(requestUrl)) {
			throw new Exception("请求参数中没有类名或者属性文件的key");
		}
		
		// Empty tokens are dropped: "/SaveAction" and "/SaveAction/" both give one segment, while
		// "/so/test" gives two and is rejected.
		String[] detailUrl=StringUtils.split(requestUrl, '/');
		if(detailUrl.length !=1){
			throw new Exception("没有找到模块参数，应该符合这个规范:http://localhost:8080/business/so/test?action=save");
		}

		String className = detailUrl[0];
		if (StringUtils.isEmpty(className) || StringUtils.isBlank(className)) {
			throw new Exception("请求参数中没有类名!");
		}

		if (log.isDebugEnabled()) {
			log.debug("类名:" + className);
		}

		if (StringUtils.isBlank(className) || StringUtils.isEmpty(className)) {
			throw new Exception("类名为空!");
		}
		Class cls = WebClassLoader.loadClass(className);
		if (cls == null || !BaseAction.class.isAssignableFrom(cls)) {
			throw new Exception("类" + className + "不是BaseAction的子类!");
		}
		// 调用构造函数
		result = (BaseAction) cls.getDeclaredConstructor(null).newInstance(null);
		return result;

	}

  protected String getMethodName(BaseAction action,HttpServletRequest request) throws Exception {
    // The default is used only when the parameter is absent; an empty value such as action= is not
    // replaced and fails the check below.
    String methodName = request.getParameter(ACTION);
    
    if(methodName==null){
    	methodName = action.getDefaultAction();
    }
    
    if (log.isDebugEnabled()) {
      log.debug("方法名:" + methodName);
    }

    if (StringUtils.isEmpty(methodName) || StringUtils.isBlank(methodName)) {
      throw new Exception("请求参数中没有action这个参数或者action对应的这个参数为空");
    }

    return methodName;
  }
  
  // 测试用 
  public static void main(String[] args){
		// Prints so and test?save=sds: two segments, a path that getClassInstance would reject.
		String str="/so/test?save=sds";
		String[] ss=StringUtils.split(str, '/');
		
		for(int i=0;i<ss.length;i++){
			System.out.println(ss[i]);
		}
	}
}
