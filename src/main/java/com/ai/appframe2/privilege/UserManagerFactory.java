/*
 * Holds one process-wide UserManager created by reflection, and exposes the online-user list and
 * forced logout as JMX operations. When the class loads, the static block builds an instance so
 * that the constructor registers it with MBeanManager under S_MBEAN_NAME. getUserManager loads the
 * class named by ServiceManager.getUserManagerImplClass lazily through the thread context class
 * loader. On failure it logs the error and returns null, so a later call tries again.
 * getOnlineUsers and forceLogoutUser check the field directly and return early while it is unset,
 * instead of starting the lazy load.
 */
package com.ai.appframe2.privilege;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.AIMBeanBase;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.web.sso.AuthInfoManager;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户管理器工厂<br>
 */
public class UserManagerFactory extends AIMBeanBase
{
    private static transient Log log = LogFactory.getLog(UserManagerFactory.class);

    private static UserManager userManager;

    public static String S_MBEAN_NAME = "Appframe:name=" + "UserManager";

    static
    {
        new UserManagerFactory();
    }

    public UserManagerFactory()
    {
        MBeanManager.registerMBean(S_MBEAN_NAME, this);
    }

    
    
    /**
     * 初始化登陆用户管理模块
     * @param aImplClass 用户管理器实现类
     * @throws Exception
     */
    public static void initUserManager(Class aImplClass) throws Exception
    {
        try
        {
            // newInstance needs an accessible no-argument constructor; a class that does not
            // implement UserManager fails the cast, and every such exception is logged and
            // rethrown to the caller.
            userManager = (UserManager) aImplClass.newInstance();
            log.info("初始化登陆用户管理模块完成");
        }
        catch (Exception ex)
        {
            log.error("初始化登陆用户管理模块异常", ex);
            throw ex;
        }
    }

    /**
     * 获取用户管理器
     */
    public static synchronized UserManager getUserManager()
    {
        if (userManager == null)
        {
            String implClass = ServiceManager.getUserManagerImplClass();
            try
            {
                if (StringUtils.isNotBlank(implClass))
                {
                    initUserManager(Thread.currentThread().getContextClassLoader().loadClass(implClass));
                }
                else
                {
                	log.error("UserManagerImpl classname is empty,check aiconfig.xml");
                    
                    // Thrown only to reach the catch below, so an empty setting is logged again
                    // there and the method returns null.
                    throw new Exception("UserManagerImpl classname is empty,check aiconfig.xml");
                }
            }
            catch (Exception ex)
            {
                // The error is not passed on; userManager stays null, and the next call retries
                // the lookup.
                log.error(ex);
            }
        }

        return userManager;
    }

    public static UserInfoInterface[] getOnlineUsers() throws Exception
    {
        // Returns an empty array, not null, while no manager has been created.
        if (userManager == null)
            return new UserInfoInterface[0];
        return getUserManager().getLogedUsers();
    }
    
    public static void forceLogoutUser(String serialId) throws Exception
    {
        if(userManager == null)
            return;
        // serialId is the login serial number given through the JMX operation.
        UserInfoInterface selUser = getUserManager().getLogedUsersBySerialID(serialId);
        //强行下线，并同时注销SSO登录信息
        getUserManager().loginOut(selUser);
        // Runs after the local logout, so the user's SSO login information is cleared as well.
        AuthInfoManager.getInstance().logout(selUser);
    }
    
    @Override
    protected void buildDynamicMBeanInfo()
    {
        MBeanAttributeInfo[] dAttributes = new MBeanAttributeInfo[0];        
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[] {
                new MBeanOperationInfo("getOnlineUsers", "获取所有的在线用户", null, "com.ai.appframe2.privilege.UserInfoInterface[]",
                                MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                                "forceLogoutUser",
                                "强制签出用户",
                                new MBeanParameterInfo[] {new MBeanParameterInfo("serialId", "java.lang.String", "登录流水号")},
                                null,
                                MBeanOperationInfo.ACTION)
                };
        // Describes the MBean with no attributes and the two operations above, whose names match
        // the public static methods of this class.
        dMBeanInfo = new MBeanInfo(getClass().getName(), "在线用户管理", dAttributes, null, dOperations, null);
    }
}
