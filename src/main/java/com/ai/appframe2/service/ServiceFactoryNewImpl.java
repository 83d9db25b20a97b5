/*
 * Builds client-side objects for configured services by reading each service's definition from a
 * ServiceConfigRuntime loaded from ai-service-config.xml and choosing a build path from the
 * implementation type: local POJOs, EJBs, servlet actions, Axis or XFire web services, JBoss, or a
 * proxy EJB. getService and getServiceOnAllService switch on that type and call one of the
 * protected or private builders. Most builders wrap the target in a proxy from ProxyFactory,
 * attach a listener handle, then call setServiceInfo, which copies transaction and data-source
 * settings and injects configured properties. Servlet, singleton and JBoss proxies are cached by
 * service id in a shared map, so later calls reuse them.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.AIClassLoader;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.RemoteDataStore;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.service.ServiceModuleDefine.PropertyDefine;
import com.ai.appframe2.service.ServiceModuleDefine.ServicImplEjbDefine;
import com.ai.appframe2.service.ServiceModuleDefine.ServicImplPojoDefine;
import com.ai.appframe2.service.ServiceModuleDefine.ServicItemDefine;
import com.ai.appframe2.service.proxy.AOPProxy;
import com.ai.appframe2.service.proxy.BaseProxy;
import com.ai.appframe2.service.proxy.JBossProxy;
import com.ai.appframe2.service.proxy.NullServiceManagerHandleImpl;
import com.ai.appframe2.service.proxy.ProxyFactory;
import com.ai.appframe2.service.proxy.ServiceManagerHandleImpl;
import com.ai.appframe2.service.proxy.ServletProxy;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceFactoryNewImpl implements ServiceFactoryInterface
{
    private static transient Log log = LogFactory.getLog(ServiceFactoryNewImpl.class);

    /**
     * Static, so every instance and every reload reads the same configuration resource.
     */
    private static String m_configName = "ai-service-config.xml";

    /**
     * Replaced wholesale by reload; every lookup in this class goes through whichever instance is
     * current.
     */
    private ServiceConfigRuntime m_serviceConfig = null;
    
    /**
     * Cache obtained from the cache manager under a fixed name; keys are service ids and values
     * are the proxies built by the servlet, singleton and JBoss builders.
     */
    private Map m_singletonServices = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.service.ServiceList");

    /**
     * Smoke test: prints every service id matched by an empty filter, then looks up one EJB
     * directly and calls getSysDate on it.
     */
    public static void main(String[] args) throws Exception
    {
        ServiceFactoryNewImpl factory = new ServiceFactoryNewImpl();

        String[] ids = factory.getSeviceIds("");
        for (int i = 0; i < ids.length; i++)
        {
            System.out.println(ids[i]);
        }

        RemoteDataStore obj = (RemoteDataStore) factory
                .getEJBObject("com.ai.appframe.service.RemoteDataStore");
        System.out.print(obj);
        System.out.println(obj.getSysDate());
    }

    /**
     * Any configuration load failure becomes an unchecked exception, so a factory is never left
     * without m_serviceConfig.
     */
    public ServiceFactoryNewImpl()
    {
        try
        {
            m_serviceConfig = ServiceConfigRuntime.createInstance(m_configName);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Cached variant: the first call builds a servlet proxy aimed at the module's action deploy
     * server and stores it; later calls for the same id return that instance.
     */
    private BaseProxy getServletServiceObject(ServicItemDefine define)
    {
        try
        {
            BaseProxy result = (ServletProxy) m_singletonServices.get(define.getServiceId());
            if (result == null)
            {
                Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());
                ServletProxy tmpProxy = ProxyFactory.getServletProxyInstance(define.getServiceId(),
                        define, interfaceClass);
                // The handle must be set before setServiceInfo, which registers listeners through
                // getServiceManagerHandle.
                if (define.isListen())
                {
                    tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                }
                else
                {
                    tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                }
                tmpProxy.setServiceName(define.getServiceId());
                tmpProxy.setContextName(define.getModule().getActionDeployServer());

                result = tmpProxy;
                setServiceInfo(result, define);
                // Stored only after setServiceInfo succeeds, so a failed build leaves nothing in
                // the cache and the next call tries again.
                m_singletonServices.put(define.getServiceId(), result);
            }
            return result;
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            // Unchecked exceptions pass through unchanged; checked ones are wrapped, keeping the
            // message and cause.
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Uncached variant for one explicit context, used when getServiceOnAllService builds one proxy
     * per web context; each call yields a new proxy.
     */
    private Object getServletServiceObject(ServicItemDefine define, String contextName)
    {
        try
        {
            Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());
            ServletProxy result = ProxyFactory.getServletProxyInstance(define.getServiceId(),
                    define, interfaceClass);
            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            result.setServiceName(define.getServiceId());
            result.setContextName(contextName);

            setServiceInfo(result, define);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds an Axis client: the endpoint URL is the context's base URL plus the implementation
     * class name, and the stub comes from a generated locator class named after the interface with
     * "ServiceLocator" appended.
     */
    protected BaseProxy getWebServiceObject(ServicItemDefine define, String contextName)
    {
        try
        {
            String url = getWebContext(contextName);
            // Ensures exactly one separator, e.g. base "a/ctx" becomes "a/ctx/", and service "Foo"
            // then gives "a/ctx/Foo".
            if (!url.endsWith("/"))
                url += "/";
            ServicImplPojoDefine pojoDefine = (ServicImplPojoDefine) define
                    .getUseServicImplDefine();
            String serviceName = pojoDefine.getImplClass();

            AOPProxy result = null;

            Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());

            result = ProxyFactory.getAOPProxyInstance(define.getServiceId(), define, interfaceClass);

            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            //获得远程服务
            String serviceUrl = url + serviceName;
            // Built before the locator lookup so a malformed URL fails before any class loading.
            URL endPoint = new java.net.URL(serviceUrl);

            Object localService = getObjectByClassName(define.getInterfaceName() + "ServiceLocator");

            // Picks the first public locator method taking exactly one URL argument; that method
            // returns the stub bound to the given endpoint.
            Method[] methods = localService.getClass().getMethods();
            Method stubGetMethod = null;
            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getParameterTypes() == null)
                    continue;
                if (methods[i].getParameterTypes().length != 1)
                    continue;
                if (methods[i].getParameterTypes()[0].equals(URL.class))
                {
                    stubGetMethod = methods[i];
                    break;
                }
            }
            // No such method means the locator does not expose a URL-taking getter, so no stub can
            // be made.
            if (stubGetMethod == null)
            {
                String msg = "webservice axis sub 生成错误？";
                log.error(msg);
                throw new Exception(msg);
            }
            Object obj = stubGetMethod.invoke(localService, endPoint);

            // Target set before setServiceInfo, because setProperties injects properties into an
            // AOPProxy's target object.
            result.setTargetObject(obj);
            setServiceInfo(result, define);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same URL rule as getWebServiceObject, but the remote object comes from XFireRemoteService
     * using the service interface and the joined URL.
     */
    protected BaseProxy getXfireObject(ServicItemDefine define, String contextName)
    {
        try
        {
            String url = getWebContext(contextName);
            if (!url.endsWith("/"))
                url += "/";
            ServicImplPojoDefine pojoDefine = (ServicImplPojoDefine) define
                    .getUseServicImplDefine();
            String serviceName = pojoDefine.getImplClass();

            AOPProxy result = null;

            Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());

            result = ProxyFactory.getAOPProxyInstance(define.getServiceId(), define, interfaceClass);

            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            //获得远程服务
            String serviceUrl = url + serviceName;

            Object obj = XFireRemoteService.getXFireRemoteObject(interfaceClass, serviceUrl);

            result.setTargetObject(obj);
            setServiceInfo(result, define);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Resolves the naming context of the module's EJB deploy server, then delegates to the
     * two-argument builder.
     */
    protected BaseProxy getEJBServiceObject(ServicItemDefine define)
    {
        try
        {
            Context context = m_serviceConfig.getEJBContext(define.getModule().getEjbDeployServer());

            BaseProxy result = getEJBServiceObject(define, context);
            return result;
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Passes a null context; the two-argument version builds its proxy from the configuration and
     * ProxyFactory alone.
     */
    protected AOPProxy getSRVEJBStubServiceObject(ServicItemDefine define)
    {
        try
        {
            AOPProxy result = getSRVEJBStubServiceObject(define, null);
            return result;
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Derives a companion interface named after the service interface with "SRV" appended, then
     * asks ProxyFactory for a stub proxy that implements the service interface over it.
     */
    protected AOPProxy getSRVEJBStubServiceObject(ServicItemDefine define, Context context)
    {
        try
        {
            Class serviceInterface = m_serviceConfig.getServiceInterface(define.getServiceId());

            Class proxyInterfaceClass = ProxyFactory.getSRVInterfaceClass(define
                    .getInterfaceName()
                    + "SRV", define, serviceInterface);

            AOPProxy result = ProxyFactory.getSRVEJBStubProxyInstance(define.getServiceId(),
                    define, serviceInterface, proxyInterfaceClass);

            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            setServiceInfo(result, define);
            return result;
        }
        catch (javax.naming.NamingException e)
        {
            m_serviceConfig.clearThreadEJBContext();
            log.error("获得远程对象失败：" + define.toString(), e);
            throw new RuntimeException(e);
        }
        catch (Exception ex)
        {
            log.error("获得对象失败：" + define.getServiceId(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Looks up the home object by JNDI name, narrows it to the configured home interface, and
     * invokes its no-argument create reflectively to get the remote bean, which becomes the
     * AOPProxy target.
     */
    protected BaseProxy getEJBServiceObject(ServicItemDefine define, Context context)
    {
        try
        {

            ServicImplEjbDefine ejbDefine = (ServicImplEjbDefine) define.getUseServicImplDefine();

            Object obj = context.lookup(ejbDefine.getJndi());

            Class homeClass;
            homeClass = Class.forName(ejbDefine.getHomeInterface());

            // Narrowing is required for RMI-IIOP references, where a plain cast to the home
            // interface may fail.
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            Object srv = homeClass.getMethod("create", null).invoke(home, null);

            AOPProxy result = ProxyFactory.getAOPProxyInstance(define.getServiceId(), define,
                    m_serviceConfig.getServiceInterface(define.getServiceId()));

            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            result.setTargetObject(srv);
            setServiceInfo(result, define);
            return result;
        }
        catch (javax.naming.NamingException e)
        {
            m_serviceConfig.clearThreadEJBContext();
            log.error("获得远程对象失败：" + define.toString(), e);
            throw new RuntimeException(e);
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same lookup and create steps as getEJBServiceObject, but returns the bare remote bean with
     * no proxy, listeners, transaction settings or properties.
     */
    public Object getEJBObject(String serviceId)
    {
        ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);

        // The define is not null-checked before this block; an unknown id fails inside it or in
        // its handler.
        try
        {
            Context context = m_serviceConfig.getEJBContext(define.getModule().getEjbDeployServer());
            ServicImplEjbDefine ejbDefine = (ServicImplEjbDefine) define.getUseServicImplDefine();

            Object obj = context.lookup(ejbDefine.getJndi());

            Class homeClass;
            homeClass = Class.forName(ejbDefine.getHomeInterface());

            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            Object srv = homeClass.getMethod("create", null).invoke(home, null);
            return srv;
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Ignores the service's own JNDI name and always creates the shared proxy EJB bound under a
     * fixed name on the module's EJB deploy server.
     */
    public Object getProxyEjbObject(String serviceId)
    {
        ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
        try
        {
            Context context = m_serviceConfig.getEJBContext(define.getModule().getEjbDeployServer());
            Object obj = context.lookup("com.ai.appframe2.ejb.proxy.ProxyEjbService");
            Class homeClass;
            homeClass = Class.forName("com.ai.appframe2.ejb.proxy.ProxyEjbRemoteHome");
            EJBHome home = (EJBHome) PortableRemoteObject.narrow(obj, homeClass);
            Object proxyEjb = homeClass.getMethod("create", null).invoke(home, null);
            return proxyEjb;
        }
        catch (javax.naming.NamingException e)
        {
            m_serviceConfig.clearThreadEJBContext();
            log.error("获得移动反射代理EJB失败：" + define.toString(), e);
            throw new RuntimeException(e);
        }
        catch (Exception ex)
        {
            log.error("获得移动反射代理EJB失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds at most one proxy per service id: the whole check-build-store sequence holds the
     * cache map's lock, so concurrent callers never build two.
     */
    protected BaseProxy getSingletonServiceObject(ServicItemDefine define)
    {
        synchronized (m_singletonServices)
        {
        BaseProxy result = (AOPProxy) m_singletonServices.get(define.getServiceId());
        if (result == null)
        {
            ServicImplPojoDefine pojoDefine = (ServicImplPojoDefine) define
                    .getUseServicImplDefine();
            try
            {
                Class interfaceClass = getSeviceInterface(define.getServiceId());
                AOPProxy tmpProxy = ProxyFactory.getAOPProxyInstance(define.getServiceId(), define,
                        interfaceClass);
                if (define.isListen())
                {
                    tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                }
                else
                {
                    tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                }
                // The implementation is instantiated once here and shared by every caller of this
                // service id.
                tmpProxy.setTargetObject(getObjectByClassName(pojoDefine.getImplClass()));
                result = tmpProxy;
                setServiceInfo(result, define);

            }
            catch (Exception ex)
            {
                log.error("获取服务" + define.getServiceId() + "失败：" + ex.getMessage(), ex);
                if (ex instanceof RuntimeException)
                    throw (RuntimeException) ex;
                throw new RuntimeException(ex);
            }
            // Reached only when the build succeeded; a thrown exception leaves the id uncached.
            m_singletonServices.put(define.getServiceId(), result);
        }

        return result;
        }
    }

    /**
     * 返回简单组件服务
     * 
     * @param define
     * @return
     */
    protected BaseProxy getSimpleServiceObject(ServicItemDefine define)
    {
        ServicImplPojoDefine pojoDefine = (ServicImplPojoDefine) define.getUseServicImplDefine();
        AOPProxy result = null;
        try
        {
            Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());

            result = ProxyFactory.getAOPProxyInstance(define.getServiceId(), define, interfaceClass);

            if (define.isListen())
            {
                result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            }
            else
            {
                result.setServiceManagerHandle(new NullServiceManagerHandleImpl());
            }
            result.setTargetObject(getObjectByClassName(pojoDefine.getImplClass()));
            setServiceInfo(result, define);
            return result;

        }
        catch (Exception ex)
        {
            log.error("获取服务" + define.getServiceId() + "失败：" + ex.getMessage(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a raw new implementation instance with no proxy, so no listeners, transaction
     * settings or injected properties apply.
     */
    protected Object getSelfServiceObject(ServicItemDefine define)
    {
        ServicImplPojoDefine pojoDefine = (ServicImplPojoDefine) define.getUseServicImplDefine();
        try
        {
            return getObjectByClassName(pojoDefine.getImplClass());
        }
        catch (Exception ex)
        {
            log.error("获取服务" + define.getServiceId() + "失败：" + ex.getMessage(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }
    
    
    /**
     * 返回获得JBoss的一个服务对象
     * 
     * @param define
     * @return
     */
    private BaseProxy getJBossServiceObject(ServicItemDefine define, String contextName)
    {
        try
        {
            BaseProxy result = (JBossProxy) m_singletonServices.get(define.getServiceId());
            if (result == null)
            {
                Class interfaceClass = m_serviceConfig.getServiceInterface(define.getServiceId());
                JBossProxy tmpProxy = ProxyFactory.getJBossProxyInstance(define.getServiceId(),
                        define, interfaceClass);
                if (define.isListen())
                {
                    tmpProxy.setServiceManagerHandle(new ServiceManagerHandleImpl());
                }
                else
                {
                    tmpProxy.setServiceManagerHandle(new NullServiceManagerHandleImpl());
                }
                tmpProxy.setServiceName(define.getServiceId());
                tmpProxy.setContextName(contextName);

                result = tmpProxy;
                setServiceInfo(result, define);
                m_singletonServices.put(define.getServiceId(), result);
            }
            return result;
        }
        catch (Exception ex)
        {
            log.error("获得远程对象失败：" + define.toString(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }
    
    /**
     * 通过类名获得实体对象
     * @param className 类名称
     * @return 实体对象
     */
    protected Object getObjectByClassName(String className)
    {
        // 通过AIClassLoader加载类并实例化
        try
        {
            Class tmpClass = AIClassLoader.getInstance().loadClass(className);
            return tmpClass.newInstance();
        }
        catch (Throwable ex)
        {
            log.error("获取服务" + className + "失败：" + ex.getMessage(), ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    /**
     * Dispatches on the implementation type of the service's chosen implementation definition,
     * compared without case; an unknown type throws.
     */
    public Object getService(String serviceId, Class interfaceClass)
    {
        ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
        if (define == null)
            throw new RuntimeException("服务" + serviceId + "不存在");
        Object result = null;
        // 获得服务类型
        String implType = define.getUseServicImplDefine().getType();

        if (define == null)
            throw new RuntimeException("不能找到服务：" + serviceId + "的定义信息");

        if (ServiceConfigRuntime.S_SERVICE_TYPE_SELF.equalsIgnoreCase(implType))
        {
            result = getSelfServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_EJB.equalsIgnoreCase(implType))
        {
            result = getEJBServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB.equalsIgnoreCase(implType))
        {
            result = getSRVEJBStubServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE.equalsIgnoreCase(implType))
        {
            result = getSimpleServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON.equalsIgnoreCase(implType))
        {
            result = getSingletonServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_ACTION.equalsIgnoreCase(implType))
        {
            result = getServletServiceObject(define);
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE.equalsIgnoreCase(implType))
        {
            result = getWebServiceObject(define, define.getModule().getWebserviceDeployServer());
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE.equalsIgnoreCase(implType))
        {
            result = getXfireObject(define, define.getModule().getWebserviceDeployServer());
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_JBOSS.equalsIgnoreCase(implType))
        {
            // The JBoss context name is resolved from the module's JBoss deploy server before
            // building, and the cache means only the first resolution is used.
            result = getJBossServiceObject(define,
                    m_serviceConfig.getJBossContext(define.getModule().getJBossDeployServer()));
        }
        else if (ServiceConfigRuntime.S_SERVICE_TYPE_PROXYEJB.equalsIgnoreCase(implType))
        {
            // Passes the id, not the definition, because the proxy EJB builder reads the
            // definition itself.
            result = getProxyEjbObject(serviceId);
        }
        else
        {
            throw new RuntimeException("没有定义的服务类型：" + implType + " 服务：" + define.toString());
        }

        return result;
    }

    /**
     * Copies the service name plus the chosen implementation's transaction name, transaction type
     * and data source onto the proxy, registers listeners for the service interface, then injects
     * properties; callers set the handle and any target first.
     */
    protected void setServiceInfo(BaseProxy proxy, ServicItemDefine define)
    {
        proxy.setServiceName(define.getServiceId());
        proxy.setTransactionName(define.getUseServicImplDefine().getTransactionName());
        proxy.setTransactionType(define.getUseServicImplDefine().getTransactionType());
        proxy.setDataSourceName(define.getUseServicImplDefine().getDataSourceName());
        proxy.getServiceManagerHandle().addListeners(
                m_serviceConfig.getServiceInterface(define.getServiceId()), define);

        setProperties(proxy, define);
    }

    /**
     * Virtual services, or services in virtual modules, yield null instead of an object;
     * everything else goes through getService.
     */
    public Object getServiceNoVModule(String serviceId)
    {
        //检查是否是虚拟服务和虚拟模块

        // 获得服务的定义
        ServicItemDefine serviceDefine = m_serviceConfig.getServiceDefine(serviceId);

        if (serviceDefine.isVirtual()) // 如是虚拟服务或含有虚拟模块的服务
        {
            return null;
        }
        else
        {
            return getService(serviceId);
        }

    }

    /**
     * Delegates with a null interface class; dispatch depends only on the configured type.
     */
    public Object getService(String serviceId)
    {
        Class tmpClass = null;
        return getService(serviceId, tmpClass);
    }

    public ServicItemDefine getServiceDefine(String serviceId)
    {
        return m_serviceConfig.getServiceDefine(serviceId);
    }

    public String getWebContext(String name)
    {
        return m_serviceConfig.getWebContext(name);
    }

    public String[] getWebContexts(String name)
    {
        return m_serviceConfig.getWebContexts(name);
    }

    public Context getEjbContext(String contextName)
    {
        return m_serviceConfig.getEJBContext(contextName);
    }

    public Context[] getEjbContexts(String contextName)
    {
        return m_serviceConfig.getEjbContexts(contextName);
    }

    /**
     * Returns one object per deployment: remote types get one entry per context configured for the
     * module's deploy server, local types a single entry.
     */
    public Object[] getServiceOnAllService(String serviceId)
    {
        ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
        if (define == null)
            throw new RuntimeException("服务" + serviceId + "不存在");
        Object[] result = null;
        // 获得服务类型
        String implType = define.getUseServicImplDefine().getType();
        if (define == null)
            throw new RuntimeException("没有找到服务：" + serviceId + "的配置信息");

        if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SELF))
        {
            // Array.newInstance types the array as the service interface, so callers can cast the
            // result to that interface's array type.
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), 1);
            result[0] = getSelfServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_EJB))
        {
            // An empty context list yields an empty array instead of an exception.
            Context[] cs = m_serviceConfig.getEjbContexts(define.getModule()
                    .getEjbDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                result[i] = getEJBServiceObject(define, cs[i]);
            }
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB))
        {
            Context[] cs = m_serviceConfig.getEjbContexts(define.getModule()
                    .getEjbDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                result[i] = getSRVEJBStubServiceObject(define, cs[i]);
            }
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_ACTION))
        {
            String[] cs = m_serviceConfig
                    .getWebContexts(define.getModule().getActionDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                // Uses the uncached servlet builder so each context gets its own proxy.
                result[i] = getServletServiceObject(define, cs[i]);
            }
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE))
        {
            String[] cs = m_serviceConfig.getWebContexts(define.getModule()
                    .getWebserviceDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                result[i] = getWebServiceObject(define, cs[i]);
            }
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE))
        {
            String[] cs = m_serviceConfig.getWebContexts(define.getModule()
                    .getWebserviceDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                result[i] = getXfireObject(define, cs[i]);
            }
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON))
        {
            // Wraps the shared cached instance, so every caller gets the same object in this slot.
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), 1);
            result[0] = getSingletonServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE))
        {
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), 1);
            result[0] = getSimpleServiceObject(define);
        }
        else if (implType.equalsIgnoreCase(ServiceConfigRuntime.S_SERVICE_TYPE_JBOSS))
        {
            String[] cs = m_serviceConfig.getJBossContexts(define.getModule().getJBossDeployServer());
            result = (Object[]) Array.newInstance(getSeviceInterface(serviceId), cs.length);
            for (int i = 0; i < cs.length; i++)
            {
                result[i] = getJBossServiceObject(define,cs[i]);
            }
        }	
        else
        {
            throw new RuntimeException("不匹配的服务类型：" + serviceId + "(" + implType + ")");
        }

        return result;
    }

    /**
     * Looks the interface up in the configuration; the service need not have been built.
     */
    public Class getSeviceInterface(String serviceId)
    {
        return m_serviceConfig.getServiceInterface(serviceId);
    }

    /**
     * Treats the argument as a fully qualified class name and instantiates it through
     * Class.forName, bypassing the configuration and AIClassLoader.
     */
    public Object getSeviceOfLocal(String serviceId)
    {
        try
        {
            return Class.forName(serviceId).newInstance();
        }
        catch (Exception ex)
        {
            log.error("构造类失败：" + serviceId, ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }
    }

    public String[] getSeviceIds(String likeName)
    {
        return m_serviceConfig.getSeviceIds(likeName);
    }

    /**
     * Only valid for services whose chosen implementation is a POJO definition; any other
     * definition fails the cast.
     */
    public String getImplClassName(String serviceId)
    {
        ServicItemDefine define = m_serviceConfig.getServiceDefine(serviceId);
        if (define == null)
            throw new RuntimeException("服务" + serviceId + "不存在");
        return ((ServicImplPojoDefine) define.getUseServicImplDefine()).getImplClass();
    }

    /**
     * Unlike the private servlet builders, always attaches a listening handle and skips
     * setServiceInfo, so no listeners, transaction settings or properties are applied.
     */
    public Object getServletServiceObject(String serviceId, String contextName)
    {
        try
        {
            Class interfaceClass = m_serviceConfig.getServiceInterface(serviceId);
            ServletProxy result = ProxyFactory.getServletProxyInstance(serviceId, m_serviceConfig
                    .getServiceDefine(serviceId), interfaceClass);
            result.setServiceManagerHandle(new ServiceManagerHandleImpl());
            result.setServiceName(serviceId);
            result.setContextName(contextName);
            return result;
        }
        catch (Throwable ex)
        {
            log.error("获得远程对象失败：" + serviceId, ex);
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            throw new RuntimeException(ex);
        }

    }

    /**
     * Maps a value interface to its bean class: e.g. com.x.ivalues.IUserValue keeps IUserValue,
     * drops the first letter to UserValue, cuts at the last "Value" to User, and loads
     * com.x.bo.UserBean.
     */
    public Class getValueInterfaceImplClass(Class clazz) throws Exception
    {

        //值对象接口名去掉首字母,以Value结尾
        String shortName = clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1);
        shortName = shortName.substring(1);
        // A simple name without "Value" gives index -1 and the substring call throws.
        shortName = shortName.substring(0, shortName.lastIndexOf("Value"));
        // replaceAll treats "ivalues" as a regular expression, here a literal, and replaces every
        // occurrence in the package name.
        String name = clazz.getPackage().getName().replaceAll("ivalues", "bo") + "." + shortName
                + "Bean";

        // Uses the thread's context class loader rather than AIClassLoader.
        return Thread.currentThread().getContextClassLoader().loadClass(name);

    }

    public void addModule(String fileName) throws Exception
    {
        m_serviceConfig.addModule(fileName);
    }

    public void removeAllModule()
    {
        m_serviceConfig.removeAllModule();
    }

    /**
     * Rebuilds the configuration from the same resource; proxies already in m_singletonServices
     * are left as they are.
     */
    public void reload() throws Exception
    {
        m_serviceConfig = ServiceConfigRuntime.createInstance(m_configName);
    }

    /**
     * 设置属性
     * 
     * @param proxy
     * @param define
     */
    private void setProperties(Object proxy, ServicItemDefine define)
    {
        PropertyDefine[] properties = define.getPropertiesArray();
        Object obj = proxy;
        if (proxy instanceof AOPProxy)
        {
            obj = ((AOPProxy) proxy).getTargetObject();
        }

        for (int i = 0; i < properties.length; i++)
        {
            try
            {
                String methodName = properties[i].getName();
                methodName = "set" + methodName.substring(0, 1).toUpperCase()
                        + methodName.substring(1);
                Class[] parameterTypes = new Class[1];
                Object[] parameterData = new Object[1];
                // Without a ref, the literal value is converted with DataType.transfer to the
                // first parameter type of the first public method bearing the setter name.
                if (StringUtils.isBlank(properties[i].getRef()))
                {
                    //去匹配变量
                    Method[] methods = obj.getClass().getMethods();
                    for (int k = 0; k < methods.length; k++)
                    {
                        if (methodName.equals(methods[k].getName()))
                        {
                            //相同的名称
                            try
                            {

                                parameterTypes[0] = methods[k].getParameterTypes()[0];
                                parameterData[0] = DataType.transfer(properties[i].getValue(),
                                        parameterTypes[0].getName());
                                break;
                            }
                            catch (Exception e)
                            {
                                log.error(e.getMessage(), e);
                                throw new Exception("设置属性失败：" + methodName + " " + e.getMessage());
                            }
                        }

                    }
                }
                else
                {
                    // With a ref, the referenced service is built through getService and passed as
                    // its configured interface type, so references resolve recursively.
                    parameterTypes[0] = m_serviceConfig.getServiceInterface(properties[i].getRef());
                    parameterData[0] = getService(properties[i].getRef());
                }

                // The setter is then looked up by exact signature, so it must declare the chosen
                // parameter type.
                Method setMethod = obj.getClass().getMethod(methodName, parameterTypes);
                try
                {
                    setMethod.invoke(obj, parameterData);
                }
                catch (Exception ex)
                {
                    log.error(ex.getMessage(), ex);
                    throw new Exception("调用方法失败: " + methodName + " " + ex.getMessage());
                }
            }
            catch (Exception ex)
            {
                log.error(ex.getMessage(), ex);
                if (ex instanceof RuntimeException)
                    throw (RuntimeException) ex;
                throw new RuntimeException(ex);
            }
        }

    }

}
