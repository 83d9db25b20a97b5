/*
 * ServerInfoHelper that reads the connector's listening port by reflection through the coyote
 * tomcat4 request facade and returns it as the ServerPort property.
 */
package com.ai.appframe2.web.sso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Tomcat4InfoHelper implements ServerInfoHelper {
    public Properties getServerInfo(HttpServletRequest request, HttpServletResponse response) {
        Properties p = new Properties();
        p.setProperty("ServerPort",String.valueOf(getServerPort(request)));
        return p;
    }
    private int getServerPort(HttpServletRequest request) {
        try {
            // The chain runs from the facade's private request field to the inner request's
            // connector field to the connector's getPort. Each class is loaded through the
            // request's own class loader, so the names resolve against the container's classes.
            Field f = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteRequestFacade").getDeclaredField("request");
            f.setAccessible(true);
            Object coyoteRequest = f.get(request);
            Field f1 = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteRequest").getDeclaredField("connector");
            f1.setAccessible(true);
            Object connector = f1.get(coyoteRequest);
            Method m = request.getClass().getClassLoader().loadClass("org.apache.coyote.tomcat4.CoyoteConnector").getMethod("getPort");
            Object o = m.invoke(connector,null);
            return ((Integer)o).intValue();
        }catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }
}
