/*
 * Runs once at servlet start-up to prepare template and resource lookup. Velocity is set to load
 * templates from the classpath. The ClasspathResourceLoading search list is then cleared and
 * rebuilt from WEB-INF/classes and the entries under WEB-INF/lib. Last, modules are initialised
 * and the JS configuration is cached under JS/JSFile. Path setup errors are only printed, but a
 * failure in the last step stops start-up with a ServletException.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.util.ResourceUtil;
import com.ai.appframe2.util.resource.ClasspathResourceLoading;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.Velocity;

/**
 * 完成初始化操作。 <p>这里是：1.定义模版的搜索路径，之出加载服务文件内容</p>
 * 
 */
public class ServletIniter extends HttpServlet {
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	
	private static transient Log log = LogFactory
			.getLog(ServletIniter.class);	
	
	public void init() throws ServletException {
		super.init();		
		//---------------------------------------------------------
		//设置模版通过classpath搜索
		try{
			Properties p = new Properties();
			p.put("resource.loader", "class");
			p.put("class.resource.loader.class",
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			Velocity.init(p);
			//---------------------------------------------------------
			if (log.isDebugEnabled())
				log.debug("设置模版通过classpath进行搜索....");
				// The if above guards only the debug call; all path setup from here runs whatever
				// the log level.
				char separator = System.getProperty("file.separator").charAt(0);
				String tmp;
				//清除classpath cache
				ClasspathResourceLoading.clear();
				//---------------------------------------------------------
				//完成设置资源的搜索路径
				ServletContext context = getServletContext();
				// getRealPath returns null when the container cannot map the path to the file
				// system; then no paths are added and only a log line is written.
				String root = context.getRealPath("/");
				if(root!=null){
					// A trailing separator is cut so joining does not double it: /app/ becomes
					// /app, giving /app/WEB-INF/classes.
					if(root.lastIndexOf(separator)==root.length()-1){
						root = root.substring(0,root.length()-1);
					}
					//---------------------------------------------------------
					//搜索定义的classes目录
					tmp = root +separator+ "WEB-INF" +separator+ "classes";
					log.debug("web-inf/classes/ real path:"+tmp);
					ClasspathResourceLoading.addPath(tmp);
					//---------------------------------------------------------
					//搜索定义的lib下的所有库
					if(context.getResourcePaths("/WEB-INF/lib")!=null)
						for(Iterator it = context.getResourcePaths("/WEB-INF/lib").iterator();it.hasNext();){
							tmp = (String)it.next();
							// Resource paths start with a slash, so /WEB-INF/lib/a.jar under root
							// /app becomes /app/WEB-INF/lib/a.jar with the platform separator.
							tmp = root +tmp.replace('/',separator);
							log.debug("web-inf/lib/jars real path:"+tmp);						
							ClasspathResourceLoading.addPath(tmp);
							File tmpFile = new File(tmp);
							if(tmpFile!=null&&tmpFile.isDirectory()){
								File[] list = tmpFile.listFiles();
								for(int i=0;list!=null&&i<list.length;i++){
									if(!list[i].isDirectory()){
										tmp = list[i].getAbsolutePath();
										// The .jar/.zip test guards only the debug log; every
										// plain file in a lib subdirectory is added to the path.
										if(tmp.indexOf(".jar")>0||tmp.indexOf(".zip")>0)
											log.debug("web-inf/dir/jars real path:"+tmp);							
										ClasspathResourceLoading.addPath(tmp);
									}
								}
							}
						}
				}else{
					log.info("can't find context root path. root value:" + root + ".");
				}
			}catch(Exception ex){
				// Path errors are swallowed so module and JS setup still run.
				ex.printStackTrace();
			}
			//---------------------------------------------------------
			try {
				//设置module目录
				ModuleFactory.initail();
				//初始化javascript的配置文件
				SessionManager.getCacheManager().put("JS","JSFile",ResourceUtil.loadPropertiesConfigurationFromClassPath("com/ai/appframe2/web/JSConfig.properties"));
				log.info("初始化JS文件配置成功....");
			} catch (Throwable ex) {
				log.error(ex.getMessage(),ex);
				throw new ServletException(ex);
			}
	}

	public void destroy() {
	}

}
