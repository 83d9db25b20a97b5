/*
 * Derives related class names from a service id given as a dotted class name, by rewriting the
 * package segments ".interfaces.", ".service." and ".dao.": the interface, the implementation, the
 * EJB remote home and the JNDI name. It also returns a fixed instantiation type and transaction
 * type. Each method works only on its argument, with no shared state. A null id throws
 * NullPointerException in every method except getTransactionType.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.util.StringUtils;

/**
 * <p>Description: 服务虚接口</p>
 *
 */
public class VServiceDefaultImpl implements IVServiceGenerator {
	
	public VServiceDefaultImpl() {
		
	}

    /**
     * 得到服务实例化类型
     * 以DAO结尾的服务为SELF，其余为SINGLETON
     * 
     * @param serviceId 服务名称
     * @return 服务实例化类型
     */
    public String getServiceType(String serviceId) {
    	// Ids ending in "DAO" get the SELF type; all others, including an empty id, get SINGLETON.
    	if(serviceId.endsWith("DAO")) {
    		return ServiceConfigDefine.S_SERVICE_TYPE_SELF;
    	}
        return ServiceConfigDefine.S_SERVICE_TYPE_SINGLETON;
    }
    
    /**
     * 得到服务事务类型 
     * 
     * @param serviceId 服务名称
     * @return 事务管理类型
     */
    public String getTransactionType(String serviceId) {
        // Every id gets the same "join" transaction type; the argument is not read.
        return "join";
    }
    
    /**
     * 服务虚接口名称
     * 
     * @param serviceId 服务名称
     * @return 虚接口全名
     */
    public String getVInterfaceName(String serviceId) {
    	// The check is "> 0", so the marker must appear after position 0; an id that starts with
    	// ".interfaces." is still rewritten below.
    	if(serviceId.indexOf(".interfaces.")>0) {
    		return serviceId;
    	}
    	
    	// ".service." is tested before ".dao.", so an id containing both takes only the service
    	// branch, e.g. "a.service.UserSV" becomes "a.service.interfaces.UserSV".
    	if(serviceId.indexOf(".service.")>0) {
    		serviceId = StringUtils.replace(serviceId,".service.",".service.interfaces.");
    	}else if(serviceId.indexOf(".dao.")>0) {
    		serviceId = StringUtils.replace(serviceId,".dao.",".dao.interfaces.");
    	}
    	
        // Puts "I" before the last segment, e.g. "a.service.interfaces.UserSV" gives
        // "a.service.interfaces.IUserSV"; a dotless "UserSV" gives "IUserSV".
        int index = serviceId.lastIndexOf(".");
        if (index > 0) {
        	return  serviceId.substring(0, index) + ".I" 
			        		+ serviceId.substring(index + 1);
        }else {
        	return  "I" + serviceId;
        }
    }
    
    /**
     * 得到服务虚拟实现类
     * 
     * @param serviceId 服务名称
     * @return 虚实现类名称
     */
    public String getVImplClassName(String serviceId) {
    	if(serviceId.indexOf(".interfaces.")>0) {
    		// Interface ids map back to implementations, e.g. "a.interfaces.IUserSV" gives
    		// "a.impl.IUserSV", then the tail ".IUserSV" becomes ".UserSV", giving
    		// "a.impl.UserSVImpl". A last segment not starting with "I" keeps its name.
    		serviceId = StringUtils.replace(serviceId,".interfaces.",".impl.");
    		int i = serviceId.lastIndexOf(".");
        	String tmp = serviceId.substring(i);
    		tmp = StringUtils.replace(tmp, ".I", ".");
    		return  serviceId.substring(0,i) +tmp+ "Impl"; 
    	}
    	
    	// Other ids, e.g. "a.service.UserSV", give "a.service.impl.UserSVImpl"; ids with none of
    	// the markers just get "Impl" appended.
    	if(serviceId.indexOf(".service.")>0) {
    		serviceId = StringUtils.replace(serviceId,".service.",".service.impl.");
    	}else if(serviceId.indexOf(".dao.")>0) {
    		serviceId = StringUtils.replace(serviceId,".dao.",".dao.impl.");
    	}
    	return serviceId + "Impl";
    }
    
    /**
     * 得到EJB Home远程接口名称
     * 
     * @param serviceId 服务名称
     * @return 虚Home远程接口名称
     */
    public String getVEjbRemoteHome(String serviceId) {
    	// The index is taken before any rewriting and is only used by the last fallback branch,
    	// which works on the unchanged id.
    	int i = serviceId.lastIndexOf(".");
    	if(serviceId.indexOf(".interfaces.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".interfaces.", ".ejb.");
    	}else if(serviceId.indexOf(".service.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".service.", ".service.ejb.");
    	}else if(serviceId.indexOf(".dao.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.ejb.");
    	}else if(i > 0) {
    		// With no known marker, ".ejb." goes before the last segment, e.g. "a.UserSV" gives
    		// "a.ejb.UserSVRemoteHome"; a dotless id gives "UserSVRemoteHome".
    		serviceId =  serviceId.substring(0, i) + ".ejb." + serviceId.substring(i+1);
    	}

    	return serviceId + "RemoteHome";

    }
    
    /**
     * 得到EJB严程接口的JNDI名称
     * 
     * @param serviceId 服务名称
     * @return 严程接口的JNDI名称
     */
    public String getVEjbJndi(String serviceId) {
       	// Applies the same package rewriting as getVEjbRemoteHome before the last dot is removed
       	// below.
       	int i = serviceId.lastIndexOf(".");
    	if(serviceId.indexOf(".interfaces.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".interfaces.", ".ejb.");
    	}else if(serviceId.indexOf(".service.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".service.", ".service.ejb.");
    	}else if(serviceId.indexOf(".dao.")>0) {
    		serviceId = StringUtils.replace(serviceId, ".dao.", ".dao.ejb.");
    	}else if(i > 0) {
    		serviceId =  serviceId.substring(0, i) + ".ejb." + serviceId.substring(i+1);
    	}
        
    	// Joins the last segment to its package, e.g. "a.service.ejb.UserSV" gives
    	// "a.service.ejbUserSV"; a dotless "UserSV" gives "ejbUserSV".
    	i = serviceId.lastIndexOf(".");
    	if(i > 0) {
    		return  serviceId.substring(0, i)  + serviceId.substring(i + 1);
    	}else {
    		return  "ejb" + serviceId;
    	}
    }
    
}
