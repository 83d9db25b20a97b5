/*
 * Pre-generates proxy classes for configured services when the module starts, then compiles them
 * all in one pass. The container calls setConfigData first, then initial. initial empties the
 * proxy temp directory and passes each configured serviceid text to createProxy as a substring
 * filter. createProxy calls create for every matching registered service id, and create writes a
 * proxy Java source file whose kind depends on the service's implementation type. initial then
 * compiles every generated source file in place with javac.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.ClassLoaderUtil;
import com.ai.appframe2.module.ModuleInitial;
import com.ai.appframe2.service.proxy.ProxyFactory;
import com.ai.appframe2.util.FileUtils;
import com.sun.tools.javac.Main;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 对服务定义进行预加载，初始化所需要的代理类
 */
public class ServiceInitial implements ModuleInitial{
    private static transient Log log = LogFactory.getLog(ServiceInitial.class);
    Element configData;
    /**
     * 设置配置属性
     * @param data
     */
    public void setConfigData(Element data){
        this.configData=data;
    }
    /**
     * 加载预生成配置
     *
     */
    public void initial(){
        // configData must be set before this runs, otherwise this call fails on null.
        List list = configData.elements("serviceid");
        // The temp directory starts empty, so that only this start's proxies are compiled below
        // and no class file of an earlier run is loaded in place of a new proxy.
        try{
            ProxyFactory.clearTmpDir();
        }
        catch(Exception e){
            log.error(e.getMessage(),e);
        }
        
        if(list ==null || list.size() ==0){
            // With no serviceid entries, an empty filter matches every registered id, because
            // indexOf of an empty string is 0.
            createProxy("");
        }
        else {
            for(int i=0;i<list.size();i++){
                Element e = (Element)list.get(i);
                String serviceId = e.getText();
                createProxy(serviceId);
            }
        }

        try{
            String dir = ProxyFactory.getTmpDir();
            // Only the .java sources written by createProxy during this start are gathered; an
            // empty result means nothing is compiled.
            List tmp = FileUtils.getSubFileList(dir, new String[]{"java"}, true);
            if(tmp.size()==0){
                log.error("未生成代理类");
                return;
            }
            // The source list is reused as the javac argument array, and -d makes the class files
            // land beside their sources in the temp directory.
            tmp.add("-classpath");
            tmp.add(ClassLoaderUtil.getClassPath());
            tmp.add("-d");
            tmp.add(dir);
            long l = System.currentTimeMillis();
            StringWriter w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            // javac's diagnostics go to the StringWriter, and a non-zero status means at least one
            // file failed.
            int status = Main.compile((String[])tmp.toArray(new String[0]),p);
            if(status !=0){
                log.error("预生成代理类编译失败,错误信息:"+w.toString());
            }
            else{
                log.info("编译完成，耗时："+(System.currentTimeMillis()-l));
            }
            
        }
        catch(Exception e){
            // A compile exception is logged and swallowed, so module start-up continues without
            // the compiled proxies.
            log.info(e.getMessage(),e);
        }

        
    }
    
    /**
     * 预加载编号中包含指定字符串的所有服务
     * @param serviceId
     */
    public  void createProxy(String serviceId){
        long l1 = System.currentTimeMillis();
        int i=0,j=0,total=0;
        String[] str = ServiceFactory.getSeviceIds(null);
        for(i=0;i<str.length;i++){
            try{
                // This is a substring match, so the filter "Order" selects both "OrderSV" and
                // "QueryOrderSV".
                if(str[i].indexOf(serviceId)>=0){
                    total++;
                    create(str[i]);
                    j++;
                    log.debug(str[i]+"预加载生成");
                }
            }
            catch(Throwable t){
                log.debug("预生成服务代理类失败:"+str[i],t);
            }
        }
        if(log.isInfoEnabled()){
            long l2=System.currentTimeMillis()-l1;
            String s= "完成预生成服务"+serviceId+"的代理类，共"+total+"个，其中成功"+j+"个,失败"+(total-j)+"个，耗时:" + l2;
            log.info(s);
        }
    }

    /**
     * 对指定的服务编号建立代理类
     * @param serviceId
     */
    private void create(String serviceId)throws Exception {
        ServiceFactoryInterface serviceFactory= ServiceFactory.getServiceFactoryInterface();
        ServiceModuleDefine.ServicItemDefine serviceItemDefine = serviceFactory.getServiceDefine(serviceId);
        if(serviceItemDefine==null){
           throw new RuntimeException("服务"+serviceId+"不存在"); 
        }
        String type = serviceItemDefine.getUseServicImplDefine().getType();
        
        if(serviceItemDefine==null){
            throw new RuntimeException("不能找到服务："+serviceId+"的定义信息");
        }
        // Self-typed services get no proxy file, yet createProxy still counts them as successes.
        if(ServiceConfigRuntime.S_SERVICE_TYPE_SELF.equalsIgnoreCase(type)){
            return;
        }
        String factoryType ="";
        String implemenClassName = serviceId;
        
        //获取接口定义
        Class interfaceClazz = serviceFactory.getSeviceInterface(serviceId);
        Class extendedInterfaceClazz = null;
       
        // EJB, simple, singleton, web service and XFire services all share the AOP proxy kind.
        if(ServiceConfigRuntime.S_SERVICE_TYPE_EJB.equalsIgnoreCase(type)||
        ServiceConfigRuntime.S_SERVICE_TYPE_SIMPLE.equalsIgnoreCase(type)||
        ServiceConfigRuntime.S_SERVICE_TYPE_SINGLETON.equalsIgnoreCase(type)||
        ServiceConfigRuntime.S_SERVICE_TYPE_WEBSERVICE.equalsIgnoreCase(type)||
        ServiceConfigRuntime.S_SERVICE_TYPE_XFIRE.equalsIgnoreCase(type)){
            factoryType = ProxyFactory.PROXY_TYPE_AOP;
        }
        else if(ServiceConfigRuntime.S_SERVICE_TYPE_SRVEJBSTUB.equalsIgnoreCase(type)){
            factoryType = ProxyFactory.PROXY_TYPE_SRVEJBSTUB;
            // The SRV EJB stub proxy also needs a derived interface, named after the declared
            // interface with "SRV" appended.
            String interfaceName =  serviceItemDefine.getInterfaceName()+"SRV";
            extendedInterfaceClazz = ProxyFactory.getSRVInterfaceClass(interfaceName, serviceItemDefine,interfaceClazz);
        }
        else if(ServiceConfigRuntime.S_SERVICE_TYPE_ACTION.equalsIgnoreCase(type)){
            factoryType = ProxyFactory.PROXY_TYPE_SERVLET;
        }
        else{
            throw new RuntimeException("没有定义的服务类型："+type+" 服务："+serviceItemDefine.toString());
        }
        // Only a source file is written here; initial compiles it later.
        ProxyFactory.createProxyJavaFile(implemenClassName,serviceItemDefine,interfaceClazz,extendedInterfaceClazz,factoryType);
    }
}
