/*
 * Stand-in for the JBoss application server that hosts the services of the jboss type (not
 * rebuilt): a JBoss Remoting connector in this JVM, started as a module. Its handler takes each
 * RemoteCallDefine and runs the named service here: for a service of the jboss type the class its
 * impl-define names (the class the server hosts), for any other type the service from
 * ServiceFactory. The result goes back, an exception is thrown back to the client.
 * The module element may hold <locator>socket://127.0.0.1:${appframe.jboss.port}</locator>; when
 * the system property appframe.jboss.port is unset a free port is taken and the property set, so
 * that the JBoss context of the service config (which names the same property) points here.
 * It starts once per JVM (system property standin.jboss.started), though each web context of the
 * host loads its own copy of this class.
 */
package standin.jboss;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.ServiceConfigDefine;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.service.ServiceModuleDefine;
import com.ai.appframe2.service.proxy.RemoteCallDefine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.transport.Connector;

public class LocalJBossServer implements ModuleInitial, ServerInvocationHandler
{
	private static transient Log log = LogFactory.getLog(LocalJBossServer.class);
	public static final String PORT = "appframe.jboss.port";
	private static final String STARTED = "standin.jboss.started";
	private String locator = "socket://127.0.0.1:${" + PORT + "}";

	public void setConfigData(Element data)
	{
		if (data != null && data.element("locator") != null)
			locator = data.elementTextTrim("locator");
	}

	public void initial()
	{
		synchronized (System.getProperties())
		{
			if (System.getProperty(STARTED) != null)
				return;
			try
			{
				if (System.getProperty(PORT) == null)
				{
					ServerSocket s = new ServerSocket(0);
					System.setProperty(PORT, String.valueOf(s.getLocalPort()));
					s.close();
				}
				String uri = locator.replace("${" + PORT + "}", System.getProperty(PORT));
				Connector connector = new Connector(uri);
				connector.create();
				connector.addInvocationHandler("service", this);
				connector.start();
				System.setProperty(STARTED, uri);
				log.info("JBoss Remoting stand-in started: " + uri);
			}
			catch (Exception e)
			{
				log.error("JBoss Remoting stand-in did not start: " + locator, e);
			}
		}
	}

	public Object invoke(InvocationRequest request) throws Throwable
	{
		RemoteCallDefine define = (RemoteCallDefine) request.getParameter();
		ServiceModuleDefine.ServicItemDefine item = ServiceFactory.getServiceFactoryInterface().getServiceDefine(define.getClassName());
		Object service;
		if (item != null && ServiceConfigDefine.S_SERVICE_TYPE_JBOSS.equalsIgnoreCase(item.getUseServicImplDefine().getType()))
		{
			String implClass = ((ServiceModuleDefine.ServicImplPojoDefine) item.getUseServicImplDefine()).getImplClass();
			service = AIClassLoader.getInstance().loadClass(implClass).newInstance();
		}
		else
		{
			service = ServiceFactory.getService(define.getClassName());
		}
		String[] names = define.getParameterClassNames();
		Class[] types = new Class[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = DataType.getJavaClass(names[i]);
		Method method = service.getClass().getMethod(define.getMethodName(), types);
		try
		{
			return method.invoke(service, define.getParameterObjects());
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	public void setMBeanServer(MBeanServer server)
	{
	}

	public void setInvoker(ServerInvoker invoker)
	{
	}

	public void addListener(InvokerCallbackHandler callbackHandler)
	{
	}

	public void removeListener(InvokerCallbackHandler callbackHandler)
	{
	}
}
