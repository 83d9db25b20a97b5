package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

/**
 * Test helper: the application's contexts (/appframe from src/main/webapp, /ssoauth and /ssoapp)
 * in the Jetty of mvn jetty:run on a free loopback port, and a small HTTP client that keeps cookies.
 */
public class WebTestServer {

	private final Server server = new Server();

	private final HandlerCollection contexts = new HandlerCollection();

	private int port;

	/** The server of src/main/jetty/jetty.xml (the host of mvn jetty:run) on a free port. */
	public WebTestServer() {
		System.setProperty("jetty.http.port", "0");
		try {
			new XmlConfiguration(Resource.newResource("src/main/jetty/jetty.xml")).configure(server);
			// JSP with tag libraries, as under mvn jetty:run
			Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		server.setHandler(contexts);
	}

	/** Adds a context; descriptor null means the resource base's WEB-INF/web.xml. */
	public WebTestServer context(String path, String resourceBase, String descriptor) {
		WebAppContext ctx = new WebAppContext(resourceBase, path);
		if (descriptor != null) {
			ctx.setDescriptor(descriptor);
		}
		ctx.setParentLoaderPriority(true);
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", "^$");
		ctx.setThrowUnavailableOnStartupException(true);
		contexts.addHandler(ctx);
		return this;
	}

	public WebAppContext getContext(String path) {
		for (org.eclipse.jetty.server.Handler h : contexts.getHandlers()) {
			if (((WebAppContext) h).getContextPath().equals(path)) {
				return (WebAppContext) h;
			}
		}
		return null;
	}

	public WebTestServer appframe() {
		return context("/appframe", "src/main/webapp", null);
	}

	public WebTestServer start() throws Exception {
		forgetUserUrls();
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
		forgetUserUrls();
	}

	/**
	 * The contexts share the test's classes, where mvn jetty:run gives each context its own: the
	 * login filters cache a user's URLs with their context under one key, so a server starts and
	 * ends without those of the others.
	 */
	private static void forgetUserUrls() {
		SessionManager.getCacheManager().getMap("APPFRAME_LOGIN_URL_CACHE").keySet()
				.removeIf(key -> String.valueOf(key).startsWith("APPFRAME_LOGINFILTER_USER_VALID_URLS"));
	}

	public int getPort() {
		return port;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	/** A client with its own cookies. */
	public Client client() {
		return new Client();
	}

	public class Client {
		private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

		public int status;

		public String location;

		/** The value of the named cookie this client holds, or null. */
		public String cookie(String name) {
			for (java.net.HttpCookie c : cookies.getCookieStore().getCookies()) {
				if (c.getName().equals(name)) {
					return c.getValue();
				}
			}
			return null;
		}

		public String body;

		/** Gives this client a cookie of the server's root path, as a browser that holds one sends it. */
		public void addCookie(String name, String value) throws Exception {
			java.net.HttpCookie c = new java.net.HttpCookie(name, value);
			c.setPath("/");
			c.setVersion(0);
			cookies.getCookieStore().add(new java.net.URI(url("/")), c);
		}

		/** GET (body null) or POST; redirects are not followed. Returns the body (GBK). */
		public String call(String path, String body, String contentType) throws Exception {
			URL u = new URL(path.startsWith("http") ? path : url(path));
			java.net.URI cookieUri = new java.net.URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), null, null);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setInstanceFollowRedirects(false);
			java.util.Map req = cookies.get(cookieUri, new java.util.HashMap());
			for (Object e : req.entrySet()) {
				java.util.Map.Entry en = (java.util.Map.Entry) e;
				for (Object v : (java.util.List) en.getValue()) {
					c.addRequestProperty((String) en.getKey(), (String) v);
				}
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(Charset.forName("GBK")));
				}
			}
			status = c.getResponseCode();
			location = c.getHeaderField("Location");
			cookies.put(cookieUri, c.getHeaderFields());
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(buf);
				in.close();
			}
			this.body = new String(buf.toByteArray(), Charset.forName("GBK"));
			return this.body;
		}

		public String get(String path) throws Exception {
			return call(path, null, null);
		}

		public String post(String path, String form) throws Exception {
			return call(path, form, "application/x-www-form-urlencoded");
		}

		/** Signs in through SSOAuth, as the login page does. */
		public void login(String contextPath, String code, String password) throws Exception {
			post(contextPath + "/SSOAuth", "UserCode=" + code + "&PassWord=" + password);
		}
	}
}
