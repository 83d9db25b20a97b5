/*
 * Parses a service module XML document with dom4j into an object tree: the module's id, name and
 * deploy-server contexts, then one ServicItemDefine per service element, in document order. Each
 * service builds its full id from the module id, takes the first impl-define that is not switched
 * off, and collects its listener, property and method entries. EJB-kind types become
 * ServicImplEjbDefine and every other type becomes ServicImplPojoDefine. All parsing happens in
 * the constructors. The getters return what was parsed, and getServiceMethod matches a reflected
 * Method against the method entries.
 */
package com.ai.appframe2.service;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A service module file:
 * <pre>
 * &lt;module id="a.b" name=".." ejb-deploy-server="ctx" action-deploy-server="ctx"
 *         webservice-deploy-server="ctx" jboss-deploy-server="ctx"&gt;
 *   &lt;service id="FooSV" name=".." interface="a.b.interfaces.IFooSV" listen="true" [type="virtual"]&gt;
 *     &lt;impl-define type="singleton" use="true" impl-class="a.b.impl.FooSVImpl" transaction-name=".."
 *                  transaction-type="join|new" datasource-name=".." cache="false"
 *                  jndi=".." home-interface=".."/&gt;
 *     &lt;listener method="*|name|name(String,long)|pre*;.." type="pojo|service" name="class or service id"/&gt;
 *     &lt;property name="x" value=".." ref="service id"/&gt;
 *     &lt;method name="m" parameters="String,long" cache="true" route-type=".." route-value-type=".." route-parameter="0"/&gt;
 *   &lt;/service&gt;
 * &lt;/module&gt;
 * </pre>
 * A deploy server left out means the default context of its kind.
 */
public class ServiceModuleDefine
{
	/**
	 * Defaults to "" when the attribute is missing, so ServicItemDefine can test its length
	 * without a null check.
	 */
	private String id;
	private String name;
	private String ejbDeployServer;
	private String actionDeployServer;
	private String webserviceDeployServer;
	private String jbossDeployServer;
	/**
	 * ServicItemDefine entries in document order; getServics hands out this list itself, not a
	 * copy.
	 */
	private List servics = new ArrayList();

	/**
	 * The module fields must be set before the service loop, because each ServicItemDefine reads
	 * getId() to build its service id.
	 */
	public ServiceModuleDefine(InputStream in) throws Exception
	{
		Element root = new SAXReader().read(in).getRootElement();
		id = root.attributeValue("id", "");
		name = root.attributeValue("name");
		ejbDeployServer = root.attributeValue("ejb-deploy-server");
		actionDeployServer = root.attributeValue("action-deploy-server");
		webserviceDeployServer = root.attributeValue("webservice-deploy-server");
		jbossDeployServer = root.attributeValue("jboss-deploy-server");
		for (Iterator it = root.elementIterator("service"); it.hasNext();)
		{
			servics.add(new ServicItemDefine(this, (Element) it.next()));
		}
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public List getServics()
	{
		return servics;
	}

	public String getEjbDeployServer()
	{
		return ejbDeployServer;
	}

	public String getActionDeployServer()
	{
		return actionDeployServer;
	}

	public String getWebserviceDeployServer()
	{
		return webserviceDeployServer;
	}

	public String getJBossDeployServer()
	{
		return jbossDeployServer;
	}

	/** One service of the module. */
	public static class ServicItemDefine
	{
		private ServiceModuleDefine module;
		private String serviceId;
		private String name;
		private String interfaceName;
		private boolean listen;
		private boolean virtual;
		/**
		 * Null when the service has no impl-define, or when every impl-define is marked
		 * use="false".
		 */
		private ServicImplDefine useImplDefine;
		private List listeners = new ArrayList();
		private List properties = new ArrayList();
		private List methods = new ArrayList();

		public ServicItemDefine(ServiceModuleDefine module, Element e)
		{
			this.module = module;
			String id = e.attributeValue("id");
			// The module id and service id are joined by a dot. Module "a.b" and service "FooSV"
			// give "a.b.FooSV"; with an empty module id the result is just "FooSV".
			serviceId = module.getId().length() == 0 ? id : module.getId() + "." + id;
			name = e.attributeValue("name");
			interfaceName = e.attributeValue("interface");
			// Listening is on unless the attribute is "false" in any case, so a missing listen
			// attribute means true. Virtual works the other way: it is true only for
			// type="virtual".
			listen = !"false".equalsIgnoreCase(e.attributeValue("listen"));
			virtual = "virtual".equalsIgnoreCase(e.attributeValue("type"));
			for (Iterator it = e.elementIterator("impl-define"); it.hasNext();)
			{
				Element impl = (Element) it.next();
				// Only the first usable entry wins, and later impl-define elements are skipped
				// even when they are usable. An entry is usable unless its use attribute is
				// "false".
				if (useImplDefine == null && !"false".equalsIgnoreCase(impl.attributeValue("use")))
				{
					String type = impl.attributeValue("type");
					// Any of the three EJB-kind type constants, case ignored, gives an EJB entry
					// with a JNDI name and home interface. Every other type, a missing one
					// included, is read as a class implementation.
					if (ServiceConfigDefine.S_SERVICE_TYPE_EJB.equalsIgnoreCase(type)
							|| ServiceConfigDefine.S_SERVICE_TYPE_SRVEJBSTUB.equalsIgnoreCase(type)
							|| ServiceConfigDefine.S_SERVICE_TYPE_PROXYEJB.equalsIgnoreCase(type))
						useImplDefine = new ServicImplEjbDefine(impl);
					else
						useImplDefine = new ServicImplPojoDefine(impl);
				}
			}
			// Listener, property and method entries keep their document order. getServiceMethod
			// relies on that order, because it returns the first method entry that matches.
			for (Iterator it = e.elementIterator("listener"); it.hasNext();)
			{
				listeners.add(new ListenerDefine((Element) it.next()));
			}
			for (Iterator it = e.elementIterator("property"); it.hasNext();)
			{
				properties.add(new PropertyDefine((Element) it.next()));
			}
			for (Iterator it = e.elementIterator("method"); it.hasNext();)
			{
				methods.add(new ServiceMethod((Element) it.next()));
			}
		}

		public String getServiceId()
		{
			return serviceId;
		}

		public String getName()
		{
			return name;
		}

		public String getInterfaceName()
		{
			return interfaceName;
		}

		public ServiceModuleDefine getModule()
		{
			return module;
		}

		public boolean isListen()
		{
			return listen;
		}

		public boolean isVirtual()
		{
			return virtual;
		}

		/** The first impl-define not marked use="false". */
		public ServicImplDefine getUseServicImplDefine()
		{
			return useImplDefine;
		}

		/**
		 * Copies into a new array on each call, so callers cannot change the service's own list
		 * through it.
		 */
		public ListenerDefine[] getListenersArray()
		{
			return (ListenerDefine[]) listeners.toArray(new ListenerDefine[0]);
		}

		public PropertyDefine[] getPropertiesArray()
		{
			return (PropertyDefine[]) properties.toArray(new PropertyDefine[0]);
		}

		/** The method entry for m, or null when none names it. */
		public ServiceMethod getServiceMethod(Method m)
		{
			// Linear scan in document order. An entry without parameters matches every overload of
			// that name, so it shadows any later, more specific entry for the same name.
			for (int i = 0; i < methods.size(); i++)
			{
				ServiceMethod sm = (ServiceMethod) methods.get(i);
				if (sm.matches(m))
					return sm;
			}
			return null;
		}

		public String toString()
		{
			// Gives, for example, "a.b.FooSV(a.b.interfaces.IFooSV,singleton)", or ends in "null)"
			// when no impl-define is in use.
			return serviceId + "(" + interfaceName + "," + (useImplDefine == null ? null : useImplDefine.getType()) + ")";
		}
	}

	/** The implementation entry of a service. */
	public static class ServicImplDefine
	{
		private String type;
		private String transactionName;
		private String transactionType;
		private String dataSourceName;
		private boolean cache;

		public ServicImplDefine(Element e)
		{
			type = e.attributeValue("type");
			transactionName = e.attributeValue("transaction-name");
			transactionType = e.attributeValue("transaction-type");
			dataSourceName = e.attributeValue("datasource-name");
			// Caching is off unless the attribute is "true", case ignored.
			cache = "true".equalsIgnoreCase(e.attributeValue("cache"));
		}

		public String getType()
		{
			return type;
		}

		public String getTransactionName()
		{
			return transactionName;
		}

		public String getTransactionType()
		{
			return transactionType;
		}

		public String getDataSourceName()
		{
			return dataSourceName;
		}

		public boolean isCache()
		{
			return cache;
		}
	}

	/** A class implementation; for the remote types the class names the remote service. */
	public static class ServicImplPojoDefine extends ServicImplDefine
	{
		private String implClass;

		public ServicImplPojoDefine(Element e)
		{
			super(e);
			implClass = e.attributeValue("impl-class");
		}

		public String getImplClass()
		{
			return implClass;
		}
	}

	/** An EJB implementation: its JNDI name and home interface. */
	public static class ServicImplEjbDefine extends ServicImplDefine
	{
		private String jndi;
		private String homeInterface;

		public ServicImplEjbDefine(Element e)
		{
			super(e);
			jndi = e.attributeValue("jndi");
			homeInterface = e.attributeValue("home-interface");
		}

		public String getJndi()
		{
			return jndi;
		}

		public String getHomeInterface()
		{
			return homeInterface;
		}
	}

	/** A value (or, with ref, another service) set on the service object. */
	public static class PropertyDefine
	{
		private String name;
		private String value;
		private String ref;

		public PropertyDefine(Element e)
		{
			name = e.attributeValue("name");
			value = e.attributeValue("value");
			ref = e.attributeValue("ref");
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}

		public String getRef()
		{
			return ref;
		}
	}

	/** A listener of the methods that its pattern names. */
	public static class ListenerDefine
	{
		public static final String TYPE_POJO = "pojo";
		public static final String TYPE_SERVICE = "service";
		private String method;
		private String type;
		private String name;

		public ListenerDefine(Element e)
		{
			method = e.attributeValue("method");
			// A listener without a type attribute is a pojo listener.
			type = e.attributeValue("type", TYPE_POJO);
			name = e.attributeValue("name");
		}

		public String getMethod()
		{
			return method;
		}

		public String getType()
		{
			return type;
		}

		public String getName()
		{
			return name;
		}
	}

	/** Per-method settings: result cache and center routing. */
	public static class ServiceMethod
	{
		private String name;
		private String parameters;
		private boolean isCache;
		private String routeType;
		private String routeValueType;
		private int routeParameter;

		public ServiceMethod(Element e)
		{
			name = e.attributeValue("name");
			parameters = e.attributeValue("parameters");
			isCache = "true".equalsIgnoreCase(e.attributeValue("cache"));
			routeType = e.attributeValue("route-type", "");
			routeValueType = e.attributeValue("route-value-type", "");
			// Route settings default to empty strings and parameter index 0. A route-parameter
			// that is not an integer makes parseInt throw NumberFormatException, which propagates
			// out of the module constructor.
			routeParameter = Integer.parseInt(e.attributeValue("route-parameter", "0"));
		}

		/** Same name, and, when parameters is given, the same short parameter type names. */
		boolean matches(Method m)
		{
			// The method name is compared case-sensitively first; with no parameters attribute,
			// the name alone decides.
			if (!m.getName().equals(name))
				return false;
			if (parameters == null)
				return true;
			// Joins the simple type names with commas. For example, foo(String, long) gives
			// "String,long" and a String[] parameter gives "String[]". A method with no parameters
			// gives "", which matches parameters="".
			StringBuffer sb = new StringBuffer();
			Class[] types = m.getParameterTypes();
			for (int i = 0; i < types.length; i++)
			{
				if (i > 0)
					sb.append(",");
				sb.append(types[i].getSimpleName());
			}
			// Whitespace is stripped from the configured list only, so "String, long" still
			// matches. Package-qualified names such as "java.lang.String" never match.
			return sb.toString().equals(parameters.replaceAll("\\s", ""));
		}

		public boolean isIsCache()
		{
			return isCache;
		}

		public String getRouteType()
		{
			return routeType;
		}

		public String getRouteValueType()
		{
			return routeValueType;
		}

		public int getRouteParameter()
		{
			return routeParameter;
		}
	}
}
