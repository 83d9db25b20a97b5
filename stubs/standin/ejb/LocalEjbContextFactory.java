/*
 * Stand-in for the EJB container's naming service (not rebuilt): a JNDI InitialContextFactory
 * whose context answers lookup(jndi) with a home that creates the configured POJO. The beans are
 * listed in the classpath properties files named by the environment entry "standin.ejb.beans"
 * (every file of that name is read), one line per bean:
 *   jndi=homeInterface,beanClass[,remoteInterface...]
 * create() on the home returns a view that implements the return type of create (when it is an
 * interface) and the listed remote interfaces, and calls the bean's method of the same signature.
 */
package standin.ejb;

import com.ai.appframe2.common.AIClassLoader;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class LocalEjbContextFactory implements InitialContextFactory
{
	public static final String BEANS = "standin.ejb.beans";

	public Context getInitialContext(final Hashtable env) throws NamingException
	{
		final Properties beans = new Properties();
		String name = (String) env.get(BEANS);
		if (name != null)
		{
			try
			{
				Enumeration urls = Thread.currentThread().getContextClassLoader().getResources(name);
				while (urls.hasMoreElements())
				{
					InputStream in = ((URL) urls.nextElement()).openStream();
					try
					{
						beans.load(in);
					}
					finally
					{
						in.close();
					}
				}
			}
			catch (Exception e)
			{
				NamingException ne = new NamingException("cannot read " + name);
				ne.setRootCause(e);
				throw ne;
			}
		}
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (m.getName().equals("lookup"))
					return lookup(beans, String.valueOf(args[0]));
				if (m.getName().equals("getEnvironment"))
					return env.clone();
				if (m.getName().equals("close"))
					return null;
				if (m.getName().equals("toString"))
					return "LocalEjbContext" + beans.keySet();
				if (m.getName().equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(proxy));
				if (m.getName().equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				throw new OperationNotSupportedException(m.getName());
			}
		});
	}

	private static Object lookup(Properties beans, String jndi) throws Exception
	{
		String entry = beans.getProperty(jndi);
		if (entry == null)
			throw new NameNotFoundException(jndi);
		String[] names = entry.split("\\s*,\\s*");
		final ClassLoader loader = AIClassLoader.getInstance();
		final Class beanClass = loader.loadClass(names[1]);
		final List remotes = new ArrayList();
		for (int i = 2; i < names.length; i++)
			remotes.add(loader.loadClass(names[i]));
		Class home = loader.loadClass(names[0]);
		return Proxy.newProxyInstance(loader, new Class[] { home }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (!m.getName().startsWith("create"))
					throw new UnsupportedOperationException(m.getName());
				List types = new ArrayList(remotes);
				if (m.getReturnType().isInterface())
					types.add(0, m.getReturnType());
				final Object bean = beanClass.getDeclaredConstructor().newInstance();
				return Proxy.newProxyInstance(loader, (Class[]) types.toArray(new Class[0]), new InvocationHandler()
				{
					public Object invoke(Object p, Method bm, Object[] bargs) throws Throwable
					{
						try
						{
							return beanClass.getMethod(bm.getName(), bm.getParameterTypes()).invoke(bean, bargs);
						}
						catch (InvocationTargetException e)
						{
							throw e.getCause();
						}
					}
				});
			}
		});
	}
}
