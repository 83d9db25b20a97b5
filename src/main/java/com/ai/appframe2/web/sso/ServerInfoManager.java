/*
 * Lazily creates one shared ServerInfoHelper from the class named by the ServerInfoHelper key in
 * sso.properties; when that key is empty or absent it falls back to DefaultServerInfoHelper.
 */
package com.ai.appframe2.web.sso;

import com.ai.appframe2.util.ResourceUtil;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerInfoManager {
	private static transient Log log = LogFactory.getLog(ServerInfoManager.class);
	private static ServerInfoHelper helper;
    public static ServerInfoHelper getServerInfoHelper() {
        // If loading fails, the error is only logged and helper stays null, so the caller gets
        // null and the next call tries again.
        if(helper == null) {
            try {
                PropertiesConfiguration pc = ResourceUtil.loadPropertiesConfigurationFromClassPath("sso.properties");
                String sServerInfoHelperClass = pc.getString("ServerInfoHelper");
                if(sServerInfoHelperClass == null || "".equals(sServerInfoHelperClass)) {
                    sServerInfoHelperClass = "com.ai.appframe2.web.sso.DefaultServerInfoHelper";
                }
                // The configured class needs a public no-argument constructor for newInstance.
                helper = (ServerInfoHelper)Class.forName(sServerInfoHelperClass).newInstance();
            }catch(Exception e){
            	log.error("取ServerInfoHelper类异常：",e);
            }
        }
        return helper;
    }
}
