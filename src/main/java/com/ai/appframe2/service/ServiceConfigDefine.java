package com.ai.appframe2.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The service configuration as written: the EJB, web and JBoss contexts (each with its items and
 * their use flag) and the service module files.
 * <pre>
 * &lt;service-config&gt;
 *   &lt;ejb-context default="id"&gt;&lt;context id=".."&gt;&lt;item use="true"&gt;&lt;property name=".." value=".."/&gt;&lt;/item&gt;&lt;/context&gt;&lt;/ejb-context&gt;
 *   &lt;web-context default="id"&gt;&lt;context id=".."&gt;&lt;item use="true"&gt;http://host:port/app&lt;/item&gt;&lt;/context&gt;&lt;/web-context&gt;
 *   &lt;jboss-context default="id"&gt;&lt;context id=".."&gt;&lt;item use="true"&gt;socket://host:port&lt;/item&gt;&lt;/context&gt;&lt;/jboss-context&gt;
 *   &lt;modules&gt;&lt;module file="classpath/path.xml" use="true"/&gt;&lt;/modules&gt;
 * &lt;/service-config&gt;
 * </pre>
 * Item texts and property values may name a system property as ${name:default}, so that a
 * context points at this machine's ports; it is read each time the item is asked for.
 */
public class ServiceConfigDefine
{
	public static final String S_SERVICE_TYPE_SELF = "self";
	public static final String S_SERVICE_TYPE_EJB = "ejb";
	public static final String S_SERVICE_TYPE_SRVEJBSTUB = "srvejbstub";
	public static final String S_SERVICE_TYPE_SIMPLE = "simple";
	public static final String S_SERVICE_TYPE_SINGLETON = "singleton";
	public static final String S_SERVICE_TYPE_ACTION = "action";
	public static final String S_SERVICE_TYPE_WEBSERVICE = "webservice";
	public static final String S_SERVICE_TYPE_XFIRE = "xfire";
	public static final String S_SERVICE_TYPE_JBOSS = "jboss";
	public static final String S_SERVICE_TYPE_PROXYEJB = "proxyejb";

	protected List modules = new ArrayList();
	protected List ejbContexts = new ArrayList();
	protected List webContexts = new ArrayList();
	protected List jbossContexts = new ArrayList();

	private String defaultEjbContextName;
	private String defaultWebContextName;
	private String defaultJBossContextName;

	public ServiceConfigDefine(InputStream in) throws Exception
	{
		Element root = new SAXReader().read(in).getRootElement();
		defaultEjbContextName = readContexts(root.element("ejb-context"), ejbContexts, 0);
		defaultWebContextName = readContexts(root.element("web-context"), webContexts, 1);
		defaultJBossContextName = readContexts(root.element("jboss-context"), jbossContexts, 2);
		Element e = root.element("modules");
		if (e != null)
		{
			for (Iterator it = e.elementIterator("module"); it.hasNext();)
			{
				Element m = (Element) it.next();
				modules.add(new Module(m.attributeValue("file"), !"false".equalsIgnoreCase(m.attributeValue("use"))));
			}
		}
	}

	private static String readContexts(Element e, List list, int kind)
	{
		if (e == null)
			return null;
		for (Iterator it = e.elementIterator("context"); it.hasNext();)
		{
			Element c = (Element) it.next();
			String id = c.attributeValue("id");
			BaseContext context = kind == 0 ? (BaseContext) new EjbContext(id) : kind == 1 ? (BaseContext) new WebContext(id) : new JBossContext(id);
			for (Iterator items = c.elementIterator("item"); items.hasNext();)
			{
				Element item = (Element) items.next();
				Object value;
				if (kind == 0)
				{
					Properties p = new Properties();
					for (Iterator ps = item.elementIterator("property"); ps.hasNext();)
					{
						Element pe = (Element) ps.next();
						p.setProperty(pe.attributeValue("name"), pe.attributeValue("value"));
					}
					value = p;
				}
				else
				{
					value = item.getTextTrim();
				}
				context.items.add(value);
				context.uses.add(Boolean.valueOf(!"false".equalsIgnoreCase(item.attributeValue("use"))));
			}
			list.add(context);
		}
		return e.attributeValue("default");
	}

	/**
	 * Replaces each ${name:default} by the system property name, or by default when it is unset.
	 */
	protected static String expand(String s)
	{
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int start;
		while ((start = s.indexOf("${", from)) >= 0)
		{
			int end = s.indexOf('}', start);
			if (end < 0)
				break;
			String name = s.substring(start + 2, end);
			String def = "";
			int colon = name.indexOf(':');
			if (colon >= 0)
			{
				def = name.substring(colon + 1);
				name = name.substring(0, colon);
			}
			sb.append(s.substring(from, start)).append(System.getProperty(name, def));
			from = end + 1;
		}
		return sb.append(s.substring(from)).toString();
	}

	public String getDefaultEJBContextName()
	{
		return defaultEjbContextName;
	}

	public String getDefaultWebContextName()
	{
		return defaultWebContextName;
	}

	public String getDefaultJBossContextName()
	{
		return defaultJBossContextName;
	}

	/**
	 * The configuration as an element of the same shape as the one read.
	 */
	public Element createElement()
	{
		Element root = DocumentHelper.createElement("service-config");
		writeContexts(root.addElement("ejb-context"), ejbContexts, defaultEjbContextName);
		writeContexts(root.addElement("web-context"), webContexts, defaultWebContextName);
		writeContexts(root.addElement("jboss-context"), jbossContexts, defaultJBossContextName);
		Element e = root.addElement("modules");
		for (int i = 0; i < modules.size(); i++)
		{
			Module m = (Module) modules.get(i);
			e.addElement("module").addAttribute("file", m.file).addAttribute("use", String.valueOf(m.isUse));
		}
		return root;
	}

	private static void writeContexts(Element e, List list, String defaultName)
	{
		if (defaultName != null)
			e.addAttribute("default", defaultName);
		for (int i = 0; i < list.size(); i++)
		{
			BaseContext context = (BaseContext) list.get(i);
			Element c = e.addElement("context").addAttribute("id", context.id);
			for (int j = 0; j < context.items.size(); j++)
			{
				Element item = c.addElement("item").addAttribute("use", context.uses.get(j).toString());
				Object value = context.items.get(j);
				if (value instanceof Properties)
				{
					for (Iterator it = ((Properties) value).entrySet().iterator(); it.hasNext();)
					{
						java.util.Map.Entry p = (java.util.Map.Entry) it.next();
						item.addElement("property").addAttribute("name", (String) p.getKey()).addAttribute("value", (String) p.getValue());
					}
				}
				else
				{
					item.setText(String.valueOf(value));
				}
			}
		}
	}

	/** A service module file (classpath path) and whether it is loaded. */
	public static class Module
	{
		public String file;
		public boolean isUse;

		public Module(String file, boolean isUse)
		{
			this.file = file;
			this.isUse = isUse;
		}
	}

	/** A named context with its items in file order. */
	public static class BaseContext
	{
		public String id;
		protected List items = new ArrayList();
		protected List uses = new ArrayList();

		public BaseContext(String id)
		{
			this.id = id;
		}

		/** The first item in use, or null. */
		protected Object getFirstUseItem()
		{
			List l = getUseItemList();
			return l.isEmpty() ? null : l.get(0);
		}

		/** The items in use, system properties filled in. */
		protected List getUseItemList()
		{
			List result = new ArrayList();
			for (int i = 0; i < items.size(); i++)
			{
				if (!((Boolean) uses.get(i)).booleanValue())
					continue;
				Object value = items.get(i);
				if (value instanceof Properties)
				{
					Properties p = new Properties();
					for (Iterator it = ((Properties) value).entrySet().iterator(); it.hasNext();)
					{
						java.util.Map.Entry e = (java.util.Map.Entry) it.next();
						p.setProperty((String) e.getKey(), expand((String) e.getValue()));
					}
					value = p;
				}
				else
				{
					value = expand((String) value);
				}
				result.add(value);
			}
			return result;
		}
	}

	/** An EJB context: each item is the environment of an InitialContext. */
	public static class EjbContext extends BaseContext
	{
		public EjbContext(String id)
		{
			super(id);
		}

		public Properties getEjbContextItem()
		{
			return (Properties) getFirstUseItem();
		}

		public Properties[] getUseItems()
		{
			return (Properties[]) getUseItemList().toArray(new Properties[0]);
		}
	}

	/** A web context: each item is the URL of a web application. */
	public static class WebContext extends BaseContext
	{
		public WebContext(String id)
		{
			super(id);
		}

		public String getWebContextItem()
		{
			return (String) getFirstUseItem();
		}

		public List getUseItems()
		{
			return getUseItemList();
		}
	}

	/** A JBoss context: each item is a Remoting locator URI. */
	public static class JBossContext extends BaseContext
	{
		public JBossContext(String id)
		{
			super(id);
		}

		public String getJBossContextItem()
		{
			return (String) getFirstUseItem();
		}

		public List getUseItems()
		{
			return getUseItemList();
		}
	}
}
