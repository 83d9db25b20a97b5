package com.ai.monitor;

import com.ai.appframe2.common.JVM;
import com.ai.appframe2.module.ModuleFactory;
import com.ai.appframe2.web.WebTestServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Test set-up of the console: this JVM started as the program starts (module files, so JMX is
 * open on a free loopback RMI port), and a server list (servers.xml, read through the context
 * class loader as AIRootConfig does) naming this JVM by its own RMI URL, so every remote call
 * crosses RMI and serialization.
 */
public class ConsoleServers {
    private static String s_rmiUrl;

    /**
     * The RMI URL of this JVM, listed as server "self" beside the local (blank) server.
     */
    public static synchronized String start() throws Exception {
        if (s_rmiUrl == null) {
            ModuleFactory.initail();
            s_rmiUrl = JVM.getJVMInstance().jmxRmiUrl;
            s_dir = Files.createTempDirectory("console").toFile();
            File dir = s_dir;
            Files.writeString(new File(dir, "servers.xml").toPath(),
                    "<servers><server servername=\"local\" rmiurl=\"\" httpurl=\"\"/>"
                    + "<server servername=\"self\" rmiurl=\"" + s_rmiUrl + "\" httpurl=\""
                    + JVM.getJVMInstance().jmxHttpUrl + "\"/></servers>");
            // the test's list comes before the shipped one
            s_loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, ConsoleServers.class.getClassLoader()) {
                public URL getResource(String name) {
                    URL url = findResource(name);
                    return url != null ? url : super.getResource(name);
                }
            };
        }
        Thread.currentThread().setContextClassLoader(s_loader);
        return s_rmiUrl;
    }

    private static ClassLoader s_loader;

    private static WebTestServer s_web;

    private static WebTestServer.Client s_client;

    /**
     * The web application of this JVM (one for the console tests), with a client signed in as
     * admin; the console's actions answer at /appframe/business/&lt;class&gt;.
     */
    public static synchronized WebTestServer.Client web() throws Exception {
        start();
        if (s_web == null) {
            s_web = new WebTestServer().appframe().start();
            s_client = s_web.client();
            s_client.login("/appframe", "admin", "admin");
        }
        return s_client;
    }

    /**
     * A request of the signed-in client, for an answer read as it streams.
     */
    public static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(s_web.url(path)).openConnection();
        c.setRequestProperty("Cookie", "JSESSIONID=" + s_client.cookie("JSESSIONID"));
        c.setReadTimeout(10000);
        return c;
    }

    private static File s_dir;

    /**
     * The directory put before the classpath for the context class loader.
     */
    public static File dir() {
        return s_dir;
    }

    /**
     * A request as the grid tag hands it to a grid action: parameters from "name", "value" pairs
     * (a null value: absent), and a body.
     */
    public static HttpServletRequest request(String body, String... params) {
        Map map = new HashMap();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                map.put(params[i], params[i + 1]);
            }
        }
        return (HttpServletRequest) Proxy.newProxyInstance(ConsoleServers.class.getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getParameter")) {
                        return map.get(args[0]);
                    }
                    if (method.getName().equals("getReader")) {
                        return new BufferedReader(new StringReader(body));
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
