/*
 * Loads the service configuration, keeps id-keyed maps of EJB, web and JBoss contexts and of every
 * service definition found in the enabled module files, and answers lookups against those maps.
 * The constructor passes the stream to ServiceConfigDefine and then copies the inherited context
 * and module lists into the maps. When getServiceDefine meets an unknown id, createVModule builds
 * a module XML for it from a pluggable generator and the optional service-mapping section, then
 * feeds it through addModule so it lands in the same map. Context getters turn an empty name into
 * the default, remap it through CenterServerContextMapping and read the matching map. The
 * generator, the mapping table and the prefix array are static, so every instance shares them once
 * the first virtual service fills them.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.common.ProConfigManager;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.multicenter.CenterFactoryDefault;
import com.ai.appframe2.multicenter.CenterServerContextMapping;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ServiceConfigRuntime extends ServiceConfigDefine
{
	private static transient Log log = LogFactory.getLog(ServiceConfigRuntime.class);
    /**
     * Config kind tried first by createInstance, ahead of the named root config file.
     */
    private static String SERVICE_ITEM = "service-config";
    /**
     * Read only by getServiceDefine. While true, a lookup of an unknown id creates a virtual
     * service instead of returning null.
     */
    private static boolean isCreateVModule = true;
	//运行时的数据,key是serviceId,value是配置信息对象的map
	protected Map m_runtime_servicedefine = new TreeMap();

	//运行时的数据,key是context-id,value是配置信息对象的map
	protected Map m_runtime_ejbcontext = new TreeMap();
	/**
	 * Web contexts keyed by context id. Filled once in initialServiceInfo and read by
	 * getWebContext and getWebContexts.
	 */
	protected Map m_runtime_webcontext = new TreeMap();
    /**
     * JBoss contexts keyed by context id. Filled the same way and read by the two JBoss getters.
     */
    protected Map m_runtime_jbosscontext = new TreeMap();

	public ServiceConfigRuntime(InputStream in) throws Exception
	{
		super(in);
		initialServiceInfo();
	}

    /**
     * Any Throwable from the profile lookup is logged and treated like a missing kind, so the
     * named file becomes the fallback. The stream is closed in the finally block even when parsing
     * throws.
     */
    public static ServiceConfigRuntime createInstance(String configFileName) throws Exception{ 
        InputStream in = null;
        try {
            in = ProConfigManager.getConfigKind(SERVICE_ITEM);
        }catch (Throwable t){
        	in = null;
        	log.error(t.getMessage());
        }
        
        if (in == null){
            in = AIRootConfig.getConfigInfo(configFileName);
        }
        ServiceConfigRuntime result;
        try {
            result = new ServiceConfigRuntime(in);
        } finally {
            if (in != null)
                in.close();
        }
        return result;
    }

	/**
	 * Builds a module that is marked in use so initialModule will load it. Its services are merged
	 * into the runtime map, and on a clashing id the error is logged and the new definition
	 * replaces the old one.
	 */
	public synchronized void addModule(String fileName) throws Exception
	{
		Module module = new Module(fileName, true);
		modules.add(module);
		//装载该文件
		initialModule(module);
	}

	/**
	 * 用于虚拟service的构造<br>
	 * 将一个模块加入到运行时中<br>
	 * @param fileName 模块的id
	 * @param in 模块对应的service信息
	 * @throws Exception
	 */
	public void addModule(String fileName , InputStream in ) throws Exception
	{
		// This overload is not synchronized itself. createVModule calls it while already holding
		// this object's lock.
		Module module = new Module(fileName, true);
		modules.add(module);
		//装载该文件
		initialModule(module, in);
	}

	/**
	 * Clears the whole service map, then rebuilds it from every module that stays. A module with a
	 * different file name loses nothing, because its definitions are reloaded.
	 */
	public void removeModule(String fileName) throws Exception
	{
		//清除运行时的信息
		m_runtime_servicedefine.clear();

		for (int i=0;i<modules.size();i++)
		{
			Module module = (Module)modules.get(i);
			if (module.file.equalsIgnoreCase(fileName))
			{
				// The i-- keeps the loop from skipping an entry. Removing index 2 of 5 shifts the
				// old index 3 into slot 2, which is checked next.
				modules.remove(i);
				i--;
			}else
			{
				//再次装载信息
				try{
					// Load failures are only logged, so one broken module cannot stop the others
					// from being rebuilt.
					initialModule(module);
				}catch(Throwable e)
				{
					log.error("ERROR:ServiceModuleInitial "+"初始化服务文件"+module.file+ " 失败 :" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Only the service map and module list are cleared. The EJB, web and JBoss context maps stay
	 * as they are.
	 */
	public void removeAllModule()
	{
		m_runtime_servicedefine.clear();
		modules.clear();
	}

	protected void initialModule(Module module, InputStream in ) throws Exception
	{
		ServiceModuleDefine define = new ServiceModuleDefine(in);

		List l = define.getServics();
		for (int j=0;j<l.size();j++)
		{
			ServiceModuleDefine.ServicItemDefine item = (ServiceModuleDefine.ServicItemDefine)l.get(j);
			// A duplicate id is reported but not rejected. The put below overwrites the earlier
			// definition, so the module loaded last wins.
			if (m_runtime_servicedefine.containsKey(item.getServiceId()))
			{
				log.error("服务定义冲突："+item.getServiceId()+"("+module.file+")与已经加载的服务id冲突");
			}
			m_runtime_servicedefine.put(item.getServiceId(), item);
		}
	}
	protected void initialModule(Module module) throws Exception
	{
		// Modules whose isUse is false contribute no services.
		if (!module.isUse)
			return;
		InputStream in = Util.getResourceAsStream(ServiceConfigRuntime.class, module.file);
		if (in == null)
			throw new RuntimeException("不能装载服务模块文件："+ module.file);

		try{
			// Logs the resolved resource path. The stream at hand is then parsed, and it is closed
			// in the finally block whether parsing succeeds or not.
			log.info("装载服务模块文件："+module.file+"("+Util.getResource(ServiceConfigRuntime.class, module.file).getPath()+")成功");
			initialModule(module, in);
		}finally{
			in.close();
		}
	}

	/**
	 * Each context list is copied into its TreeMap keyed by id, so a repeated id keeps the last
	 * entry. Modules then load one by one, with failures logged and skipped.
	 */
	protected void initialServiceInfo() throws Exception
	{
		//创建运行时的数据
		{
			for (int i=0;i<ejbContexts.size();i++)
			{
				EjbContext ejbContext = (EjbContext)ejbContexts.get(i);
				m_runtime_ejbcontext.put(ejbContext.id, ejbContext);
			}
			for (int i=0;i<webContexts.size();i++)
			{
				WebContext webContext = (WebContext)webContexts.get(i);
				m_runtime_webcontext.put(webContext.id, webContext);
			}
			for (int i=0;i<jbossContexts.size();i++)
			{
				JBossContext jbossContext = (JBossContext)jbossContexts.get(i);
				m_runtime_jbosscontext.put(jbossContext.id, jbossContext);
			}

			for (int i=0;i<modules.size();i++)
			{
				Module module = (Module)modules.get(i);
				try{
					initialModule(module);
				}catch(Throwable e)
				{
					log.error("ERROR:ServiceModuleInitial "+"初始化服务文件"+module.file+ " 失败 :" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Synchronized together with createVModule, so two threads asking for the same unknown id do
	 * not both build it. If the virtual-service build fails, its RuntimeException reaches the
	 * caller.
	 */
	public synchronized ServiceModuleDefine.ServicItemDefine getServiceDefine(String serviceId){
		if (!m_runtime_servicedefine.containsKey(serviceId) && isCreateVModule){
			this.createVModule(serviceId);
		}
		return (ServiceModuleDefine.ServicItemDefine)m_runtime_servicedefine.get(serviceId);
	}

    /**
     * Shared by all instances. Holds the mapping names checked as prefixes of a service id, in the
     * order set by the sort below.
     */
    private static String[] pkgNameArray = new String[0];
    private static Map MapVMServiceMapping = null;
    private static IVServiceGenerator serviceGenerator = null;
    /**
     * Steps: create the generator once, read the service-mapping section once, pick defaults from
     * the generator, override them from the first mapping name that prefixes the id, then build
     * the XML and load it as a module.
     */
    synchronized public void createVModule(String serviceId){
    	//获取虚拟服务的构造类
    	if(serviceGenerator ==null) {
            // An empty class name means VServiceDefaultImpl is used.
            String instanceClass = "";

            try{
            	//从AIConfig.xml中获取虚拟服务生成的实现类
            	String tmp = AIConfigManager.getConfigItem("VServiceClass");
            	if (tmp != null && !tmp.trim().equals(""))
            		instanceClass =  tmp.trim();
            }catch (Throwable e){
                // Used only when the config lookup throws. If the class cannot be created or cast,
                // the catch at 225 falls back to VServiceDefaultImpl.
                instanceClass = CenterFactoryDefault.class.getName();
                log.error("从AIConfig.xml中读取虚拟服务构造实现类失败,将使用默认的实现类", e);
            }

            try {
                if (instanceClass != null && !instanceClass.equals("")) {
                    serviceGenerator = (IVServiceGenerator) Class.forName(instanceClass).newInstance();
                } else {
                    serviceGenerator = new VServiceDefaultImpl();
                    log.info("使用默认的虚拟服务构造器");
                }
            } catch (Throwable e){
            	serviceGenerator = new VServiceDefaultImpl();
            	log.error("获取虚拟服务构造器失败,将使用默认的实现类");
            }
        }
    	// The service-mapping section is read once. Entries with an empty name are left out of
    	// pkgNameArray.
    	if (MapVMServiceMapping == null){
    		// The map is assigned before the lookup, so a failed or missing service-mapping
    		// section is not read again on later calls.
    		MapVMServiceMapping = new HashMap();
    		Element serviceMapping = null;
    	    try {
    	    	serviceMapping = ProConfigManager.getConfigKindElement("service-mapping");
    	    }catch (Exception e){
    	    	log.info("构造虚拟服务时，获取通用服务定义失败:"+e.getMessage());
    	    }

    	    if (serviceMapping != null){
    		    List services = serviceMapping.elements("service");
    		    if (services != null && services.size() > 0){
    			    List names = new ArrayList();
    			    for (int i=0; i<services.size(); i++){
    			    	Element element = (Element)services.get(i);
    				    String name = element.attributeValue("name");

    				    if (!StringUtils.isEmptyString(name)){
        					names.add(name);
    	    				MapVMServiceMapping.put(name, element);
    				    }
    			    }
    			    pkgNameArray = (String[])names.toArray(new String[0]);
    		    }
    	    }
    	    // The loop below stops at the first name that prefixes the id, so this
    	    // StringLengthDescComparator order decides which entry wins when several names match.
    	    Arrays.sort(pkgNameArray, new StringLengthDescComparator());
    	}
    	// Generator defaults. The transaction name and data source start as null and are set only
    	// by a matching mapping element.
    	String serviceType = serviceGenerator.getServiceType(serviceId);
    	String transactionName = null;
    	String transactionType = serviceGenerator.getTransactionType(serviceId);
    	String dataSource = null;
    	for (int i=0; i<pkgNameArray.length; i++){
    		String name = pkgNameArray[i];
    		// indexOf(name)==0 is a prefix test. A match replaces all four values with that
    		// element's attributes, and an absent attribute becomes null.
    		if (serviceId.indexOf(name)==0){
    			Element element = (Element)MapVMServiceMapping.get(name);
    			serviceType = element.attributeValue("service-type");
    			transactionName = element.attributeValue("transaction-name");
    			transactionType = element.attributeValue("transaction-type");
    			dataSource = element.attributeValue("datasource-name");
    			break;
    		}
    	}

    	//构造虚拟的Service
    	String interfacClassName = serviceGenerator.getVInterfaceName(serviceId);
    	String implClassName = null;
    	String jndi = null;
    	String ejbRemoteHome = null;

    	// Splits at the last dot. For "a.b.FooSV", moduleName is "a.b" and id is "FooSV". With no
    	// dot, point is -1, moduleName stays "" and id is the whole string.
    	int point = serviceId.lastIndexOf(".");
    	String moduleName = "";
    	if(point > 0)
    		moduleName = serviceId.substring(0,point);

    	String id = serviceId.substring(point+1);
    	// Builds a module element holding one service element, which holds one impl-define
    	// element. This is the shape ServiceModuleDefine parses when addModule loads it.
    	Element module = XmlUtil.createElement("module", "");

    	//构造module
    	module.addAttribute("id", moduleName);
    	module.addAttribute("name", "虚拟Module:"+moduleName);

    	//构造service
    	Element e = module.addElement("service");

    	e.addAttribute("id", id);
    	e.addAttribute("name", "虚拟服务："+ id);
    	e.addAttribute("type", "virtual");
    	e.addAttribute("interface", interfacClassName);

    	//构造impl-define
    	e = e.addElement("impl-define");
    	e.addAttribute("type", serviceType);
    	e.addAttribute("use", "true");
    	// EJB-backed types get a JNDI name and home interface. All other types get an impl class,
    	// plus the transaction and datasource attributes that are non-empty.
    	if (serviceType.equals(S_SERVICE_TYPE_SRVEJBSTUB)|| serviceType.equals(S_SERVICE_TYPE_EJB)){
        	 jndi = serviceGenerator.getVEjbJndi(serviceId);
        	 ejbRemoteHome = serviceGenerator.getVEjbRemoteHome(serviceId);
        	 e.addAttribute("jndi", jndi);
        	 e.addAttribute("home-interface", ejbRemoteHome);
    	}
    	else{
    		implClassName = serviceGenerator.getVImplClassName(serviceId);
        	e.addAttribute("impl-class", implClassName);
        	if (!StringUtils.isEmptyString(transactionName))
        		e.addAttribute("transaction-name", transactionName);
        	if (!StringUtils.isEmptyString(transactionType))
        		e.addAttribute("transaction-type", transactionType);
        	if (!StringUtils.isEmptyString(dataSource))
        		e.addAttribute("datasource-name", dataSource);
    	}
    	//得到构造好的虚拟Module的xml stream
    	StringWriter writer = new StringWriter();
    	try {
    		XmlUtil.writerXml(writer, module);
    		//由xml 构造虚拟的service
    		ByteArrayInputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());
    		log.info("构造虚拟服务："+writer.toString());
    	    // The module's file name is the derived moduleName, and its service is merged into the
    	    // runtime map.
    	    this.addModule(moduleName, in);
    	}
    	catch (Exception ex){
    		// Checked exceptions are wrapped so that createVModule and getServiceDefine keep
    		// unchecked signatures.
    		if (ex instanceof RuntimeException)
    		    throw ((RuntimeException)ex);
    		else
    		    throw new RuntimeException(ex);
    	}
    }

	/**
	 * 获取服务对应的接口的Class
	 * @param serviceId
	 * @return Class
	 */
	public Class getServiceInterface(String serviceId)
	{
		// May create a virtual service first, so the interface name can come from the generator
		// rather than from a module file.
		ServiceModuleDefine.ServicItemDefine define = getServiceDefine(serviceId);
		if (define == null)
			throw new RuntimeException("服务"+serviceId+"不存在");
		try{
			return ClassLoaderUtil.loadClass(define.getInterfaceName());
		}catch(Exception e)
		{
			throw new RuntimeException("获取服务："+serviceId+"的接口类"+define.getInterfaceName()+"失败", e);
		}
	}
	public void clearThreadEJBContext()
    {
    	// Empties the per-thread cache, so the next getEJBContext on this thread builds a new
    	// InitialContext.
    	ThreadConextCache.clear();
    }
	/**
	 * 获取默认的EJB接触环境
	 * @param contextName，上下文的id，为空时使用默认上下文
	 * @return InitialContext
	 */
	public Context getEJBContext(String contextName)
    {
    	if (contextName ==null || contextName.length() == 0)
    		contextName = getDefaultEJBContextName();

    	// The remapping runs after the default name is applied, and the cache is keyed by the
    	// remapped name.
    	contextName = CenterServerContextMapping.getContextName(contextName);
    	Context result = ThreadConextCache.getContext(contextName);
    	if (result!=null)
    	{
    		return result;
    	}

        //获得环境的容器
        Properties p = ((EjbContext)m_runtime_ejbcontext.get(contextName)).getEjbContextItem();
        try{
            result = new InitialContext(p);
            ThreadConextCache.setContext(contextName, result);
        }catch(NamingException ex)
        {
        	throw new RuntimeException(ex);
        }

        return result;
    }
	
    /**
     * Builds one new InitialContext for each properties set from getUseItems, with no caching. The
     * first failure aborts the whole call with a RuntimeException.
     */
    public Context[] getEjbContexts(String contextName)
    {
    	if (contextName ==null || contextName.length() == 0)
    		contextName = getDefaultEJBContextName();
    	contextName = CenterServerContextMapping.getContextName(contextName);
    	Properties p = null;
    	//获得环境的容器
        Properties[] ejbContextProterties = ((EjbContext)m_runtime_ejbcontext.get(contextName)).getUseItems();
        Context[] result = new Context[ejbContextProterties.length];
        for (int i=0; i<ejbContextProterties.length; i++){
        	p = ejbContextProterties[i];
        	try{
        		result[i] = new InitialContext(p);
        	}catch(Exception ex){
        		log.error("初始化分布式环境成功："+ contextName + p.toString(), ex);
        		throw new RuntimeException("不能初始化分布式环境："+ p.toString(),ex);
        	}
        }
        
        return result;
    }

    /**
     * 获取默认的WEB请求地址
     * @param contextName，上下文的id，为空时使用默认上下文
     * @return String
     */
    public String getWebContext(String contextName)
    {
    	// Same defaulting and remapping as getEJBContext. The result is the single address string
    	// held by the named web context.
    	if (contextName == null || contextName.length() == 0)
    		contextName = getDefaultWebContextName();

    	contextName = CenterServerContextMapping.getContextName(contextName);
        WebContext webContext = (WebContext)m_runtime_webcontext.get(contextName);
        return webContext.getWebContextItem();
    }

    /**
     * 获取默认的WEB请求地址数组
     * @param contextName，上下文的id，为空时使用默认上下文
     * @return String[]
     */
    public String[] getWebContexts(String contextName)
    {
    	if (contextName == null || contextName.length() == 0)
    		contextName = getDefaultWebContextName();

    	contextName = CenterServerContextMapping.getContextName(contextName);
        WebContext webContext = (WebContext)m_runtime_webcontext.get(contextName);
        // Copies the context's items into a new array.
        return (String[])webContext.getUseItems().toArray(new String[0]);
    }

    /**
     * 获取默认的JBoss请求地址
     * @param contextName，上下文的id，为空时使用默认上下文
     * @return String
     */
    public String getJBossContext(String contextName)
    {
    	// Same pattern for JBoss contexts. The single address comes from getJBossContextItem.
    	if (contextName == null || contextName.length() == 0)
    		contextName = getDefaultJBossContextName();

    	contextName = CenterServerContextMapping.getContextName(contextName);
    	JBossContext jbossContext = (JBossContext)m_runtime_jbosscontext.get(contextName);
        return jbossContext.getJBossContextItem();
    }

    /**
     * 获取默认的JBoss请求地址数组
     * @param contextName，上下文的id，为空时使用默认上下文
     * @return String[]
     */
    public String[]  getJBossContexts(String contextName)
    {
    	if (contextName == null || contextName.length() == 0)
    		contextName = getDefaultJBossContextName();

    	contextName = CenterServerContextMapping.getContextName(contextName);    	
    	JBossContext jbossContext = (JBossContext)m_runtime_jbosscontext.get(contextName);
        // Copies the context's items into a new array.
        return (String[])jbossContext.getUseItems().toArray(new String[0]);
    }
    
    /**
     *返回包含likeName的服务id，likeName为空时返回所有的服务id
     * @return String[]
     */
    public String[] getSeviceIds(String likeName)
    {
        List result = new ArrayList();
        String serviceId = "";
        // A null or blank filter returns every id, in sorted order because the map is a TreeMap.
        if (likeName == null || likeName.trim().length() == 0)
            return (String[])m_runtime_servicedefine.keySet().toArray(new String[0]);

        for (Iterator it = m_runtime_servicedefine.keySet().iterator(); it.hasNext(); )
        {
            serviceId = (String)it.next();
            // Case-sensitive substring match. For example "crm" matches "a.crm.FooSV" but not
            // "a.CRM.FooSV".
            if (serviceId.indexOf(likeName) >= 0)
                result.add(serviceId);
        }

        return (String[])result.toArray(new String[0]);
    }

    /**
     * Parses the configuration from the classpath, prints the rebuilt XML, then looks up one id.
     * That lookup may create a virtual service.
     */
    public static void main(String[] args) throws Exception
    {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("ai-service-config.xml");
		ServiceConfigRuntime define = new ServiceConfigRuntime(in);
		StringWriter writer = new StringWriter();

        XmlUtil.writerXml(writer, define.createElement());
        System.out.println(writer.toString());

        define.getServiceDefine("com.ai.service.TestSRV");
    }
}
