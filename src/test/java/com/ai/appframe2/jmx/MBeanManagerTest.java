/*
 * Starts the framework modules and checks the JMX side they bring up. That means the RMI connector
 * at the URL JVM reports, six Appframe MBeans registered on the remote server, and the HTTP
 * adaptor at jmxHttpUrl. The same MBeans are read, invoked and set both over RMI and through the
 * adaptor's pages and forms. Each change is then checked through the other channel or the log4j
 * logger.
 */
package com.ai.appframe2.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.module.ModuleFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class MBeanManagerTest {

    /**
     * Returns the page as UTF-8 text; a non-null post is written as the request body, which makes
     * HttpURLConnection send a POST instead of a GET.
     */
    static String http(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return page;
    }

    @Test
    void servesTheFrameworkMBeansOverRmiAndHttp() throws Exception {
        // Module start brings up the JMX servers; the RMI URL must point at 127.0.0.1.
        ModuleFactory.initail();
        String rmiUrl = JVM.getJVMInstance().jmxRmiUrl;
        assertTrue(rmiUrl.startsWith("rmi://127.0.0.1:"), rmiUrl);

        AIRemoteMBeanServer remote = MBeanHelper.getRemoteMBeanServer(rmiUrl);
        assertTrue(remote.isAlive());
        String[] names = { "Appframe:name=MBeanManager", "Appframe:name=RMIConnector", "Appframe:name=CacheManager",
                "Appframe:name=LogLevelSetter", "Appframe:name=StatManager", "Appframe:name=TraceManager" };
        for (int i = 0; i < names.length; i++) {
            assertTrue(remote.isRegistered(new ObjectName(names[i])), names[i]);
        }
        assertEquals(rmiUrl, remote.getAttribute(new ObjectName("Appframe:name=MBeanManager"), "jmxRmiUrl"));
        // A value under a fresh type lets the getTypes and get operations be checked over RMI;
        // invoke passes a null signature.
        ServiceManager.getCacheManager().put("MBeanManagerTest", "key", "value");
        ObjectName cache = new ObjectName("Appframe:name=CacheManager");
        assertTrue(Arrays.asList((String[]) remote.invoke(cache, "getTypes", null, null)).contains("MBeanManagerTest"));
        assertEquals("value", remote.invoke(cache, "get", new Object[] { "MBeanManagerTest", "key" }, null));

        // the adaptor page lists the MBeans and shows their attributes
        String httpUrl = JVM.getJVMInstance().jmxHttpUrl;
        assertTrue(http(httpUrl, null).contains("Appframe:name=CacheManager"));
        String page = http(httpUrl + "mbean?name=" + URLEncoder.encode("Appframe:name=MBeanManager", "UTF-8"), null);
        assertTrue(page.contains(rmiUrl), page);
        // an operation invoked from its form (setLogLevel, the second operation)
        page = http(httpUrl + "mbean?name=" + URLEncoder.encode("Appframe:name=LogLevelSetter", "UTF-8"),
                "invoke=setLogLevel&op=1&p0=com.ai.httptest&p1=ERROR");
        assertTrue(page.contains("setLogLevel returned"), page);
        assertEquals(Level.ERROR, Logger.getLogger("com.ai.httptest").getLevel());
        // an attribute set from its form
        ObjectName stat = new ObjectName("Appframe:name=StatManager");
        // The form posts the new attribute value, RMI reads it back, and the attribute is then set
        // to MONITOR over RMI.
        http(httpUrl + "mbean?name=" + URLEncoder.encode(stat.toString(), "UTF-8"), "set=transactionConnName&value=HTTPCONN");
        assertEquals("HTTPCONN", remote.getAttribute(stat, "transactionConnName"));
        remote.setAttribute(stat, new javax.management.Attribute("transactionConnName", "MONITOR"));
    }
}
