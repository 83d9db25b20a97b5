package com.ai.appframe2.web.tag;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application (src/main/webapp, its web.xml and the test class path) in a Jetty on a
 * free loopback port, started once for the tag tests and signed in as the example page's user
 * clerk (local-users.xml); pages are fetched from it with that session.
 */
public class TagPages {
	private static Server server;
	private static int port;
	private static Map cookies = new LinkedHashMap();

	public static synchronized String base() throws Exception {
		if (server == null) {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			server.addConnector(connector);
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/appframe");
			webapp.setParentLoaderPriority(true);
			webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", "^$");
			server.setHandler(webapp);
			server.start();
			port = connector.getLocalPort();
			request("/SSOAuth", "UserCode=clerk&PassWord=clerk", "application/x-www-form-urlencoded");
		}
		return "http://127.0.0.1:" + port + "/appframe";
	}

	/** The body of a GET (or a POST of body as XML, when not null); fails on a status other than 200. */
	public static String fetch(String path, String body) throws Exception {
		base();
		Object[] answer = request(path, body, "text/xml; charset=UTF-8");
		if (((Integer) answer[0]).intValue() != 200) {
			throw new AssertionError(path + ": HTTP " + answer[0]);
		}
		return (String) answer[1];
	}

	/** Signs in as clerk in a new session, which later fetches use; gives the old session's cookies. */
	static Map newSession() throws Exception {
		Map old = cookies;
		cookies = new LinkedHashMap();
		request("/SSOAuth", "UserCode=clerk&PassWord=clerk", "application/x-www-form-urlencoded");
		return old;
	}

	/** Fetches with the session of these cookies again. */
	static void useSession(Map session) {
		cookies = session;
	}

	/** {status, body}; keeps the cookies the answer sets. */
	private static Object[] request(String path, String body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/appframe" + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		StringBuffer cookie = new StringBuffer();
		for (Iterator it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			cookie.append(cookie.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
		}
		conn.setRequestProperty("Cookie", cookie.toString());
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.getOutputStream().write(body.getBytes("UTF-8"));
		}
		int status = conn.getResponseCode();
		List set = (List) conn.getHeaderFields().get("Set-Cookie");
		for (int i = 0; set != null && i < set.size(); i++) {
			String c = ((String) set.get(i)).split(";")[0];
			cookies.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
		}
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String type = conn.getContentType();
		String charset = type != null && type.toLowerCase().contains("charset=") ? type.substring(type.toLowerCase().indexOf("charset=") + 8) : "UTF-8";
		return new Object[] { new Integer(status), out.toString(charset.trim()) };
	}
}
