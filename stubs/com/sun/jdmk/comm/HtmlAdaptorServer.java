/*
 * Stand-in for the JMX HTML adaptor of the Java Dynamic Management Kit (com.sun.jdmk.comm),
 * which no package registry serves. Written from its one caller (MBeanManager): registered in an
 * MBeanServer and started, it serves that server's MBeans over HTTP on 127.0.0.1:port with the
 * JDK's HTTP server: a list of the MBeans, a page per MBean with its attribute values, and forms
 * to set writable attributes and invoke operations (strings converted by the declared type).
 */
package com.sun.jdmk.comm;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HtmlAdaptorServer implements HtmlAdaptorServerMBean, MBeanRegistration {
	private int port;
	private MBeanServer mbeanServer;
	private HttpServer httpServer;

	public HtmlAdaptorServer(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public synchronized boolean isActive() {
		return httpServer != null;
	}

	/**
	 * Starts serving in the background; returns at once.
	 */
	public synchronized void start() {
		if (httpServer != null) {
			return;
		}
		try {
			// Binds only the loopback address, so the pages can be reached from this host alone,
			// whereas the JDMK adaptor listens on every local interface.
			httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException ex) {
			// A port that cannot be bound makes start throw to its caller here, whereas the JDMK
			// adaptor binds in its own thread, so start returns and the adaptor stays offline.
			throw new RuntimeException(ex);
		}
		httpServer.createContext("/", this::handle);
		httpServer.start();
	}

	public synchronized void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
	}

	public ObjectName preRegister(MBeanServer server, ObjectName name) {
		mbeanServer = server;
		return name;
	}

	public void postRegister(Boolean registrationDone) {
	}

	public void preDeregister() {
		stop();
	}

	public void postDeregister() {
	}

	private void handle(HttpExchange ex) throws IOException {
		StringBuilder out = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>MBeans</title></head><body>");
		int status = 200;
		try {
			Map params = query(ex);
			String path = ex.getRequestURI().getPath();
			// This stub serves its own two pages: one MBean's page at /mbean?name=..., and the
			// MBean list at every other path. It does not follow the URL layout of the JDMK
			// adaptor's pages.
			if ("/mbean".equals(path)) {
				ObjectName name = new ObjectName((String) params.get("name"));
				if (params.get("set") != null) {
					String attr = (String) params.get("set");
					mbeanServer.setAttribute(name, new Attribute(attr,
							convert(attributeType(name, attr), (String) params.get("value"))));
					out.append("<p>").append(esc(attr)).append(" set.</p>");
				} else if (params.get("invoke") != null) {
					out.append("<p>").append(esc((String) params.get("invoke"))).append(" returned: <pre>")
							.append(esc(show(invoke(name, params)))).append("</pre></p>");
				}
				mbeanPage(out, name);
			} else {
				out.append("<h1>MBeans</h1><ul>");
				for (Object n : new TreeSet(mbeanServer.queryNames(null, null))) {
					out.append("<li><a href=\"/mbean?name=").append(URLEncoder.encode(n.toString(), "UTF-8"))
							.append("\">").append(esc(n.toString())).append("</a></li>");
				}
				out.append("</ul>");
			}
		} catch (Exception e) {
			status = 500;
			out.append("<p>Error: ").append(esc(String.valueOf(e.getCause() != null ? e.getCause() : e))).append("</p>");
		}
		out.append("</body></html>");
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private void mbeanPage(StringBuilder out, ObjectName name) throws Exception {
		MBeanInfo info = mbeanServer.getMBeanInfo(name);
		String link = "/mbean?name=" + URLEncoder.encode(name.toString(), "UTF-8");
		out.append("<p><a href=\"/\">MBeans</a></p><h1>").append(esc(name.toString())).append("</h1><p>")
				.append(esc(info.getClassName())).append(": ").append(esc(info.getDescription())).append("</p>");
		out.append("<h2>Attributes</h2><table border=\"1\"><tr><th>name</th><th>type</th><th>value</th></tr>");
		MBeanAttributeInfo[] attrs = info.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			String value;
			try {
				value = show(mbeanServer.getAttribute(name, attrs[i].getName()));
			} catch (Exception e) {
				value = "unavailable: " + (e.getCause() != null ? e.getCause() : e);
			}
			out.append("<tr><td>").append(esc(attrs[i].getName())).append("</td><td>").append(esc(attrs[i].getType()))
					.append("</td><td>");
			if (attrs[i].isWritable()) {
				out.append("<form method=\"post\" action=\"").append(link).append("\"><input type=\"hidden\" name=\"set\" value=\"")
						.append(esc(attrs[i].getName())).append("\"><input name=\"value\" value=\"").append(esc(value))
						.append("\"><input type=\"submit\" value=\"Set\"></form>");
			} else {
				out.append("<pre>").append(esc(value)).append("</pre>");
			}
			out.append("</td></tr>");
		}
		out.append("</table><h2>Operations</h2>");
		MBeanOperationInfo[] ops = info.getOperations();
		for (int i = 0; i < ops.length; i++) {
			out.append("<form method=\"post\" action=\"").append(link).append("\"><input type=\"hidden\" name=\"invoke\" value=\"")
					.append(esc(ops[i].getName())).append("\"><input type=\"hidden\" name=\"op\" value=\"").append(i)
					.append("\">").append(esc(ops[i].getReturnType())).append(" <input type=\"submit\" value=\"")
					.append(esc(ops[i].getName())).append("\"> (");
			MBeanParameterInfo[] sig = ops[i].getSignature();
			for (int j = 0; j < sig.length; j++) {
				out.append(j > 0 ? ", " : "").append(esc(sig[j].getType())).append(" <input name=\"p").append(j).append("\">");
			}
			out.append(") ").append(esc(ops[i].getDescription())).append("</form>");
		}
	}

	private Object invoke(ObjectName name, Map params) throws Exception {
		MBeanOperationInfo op = mbeanServer.getMBeanInfo(name).getOperations()[Integer.parseInt((String) params.get("op"))];
		MBeanParameterInfo[] sig = op.getSignature();
		Object[] args = new Object[sig.length];
		String[] types = new String[sig.length];
		for (int j = 0; j < sig.length; j++) {
			types[j] = sig[j].getType();
			args[j] = convert(types[j], (String) params.get("p" + j));
		}
		return mbeanServer.invoke(name, op.getName(), args, types);
	}

	private String attributeType(ObjectName name, String attr) throws Exception {
		MBeanAttributeInfo[] attrs = mbeanServer.getMBeanInfo(name).getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].getName().equals(attr)) {
				return attrs[i].getType();
			}
		}
		return "String";
	}

	/**
	 * A form value as the declared type wants it; arrays are given comma separated.
	 */
	static Object convert(String type, String value) {
		if (value == null) {
			value = "";
		}
		String t = type.startsWith("java.lang.") ? type.substring(10) : type;
		if (t.endsWith("[]")) {
			String[] parts = value.trim().length() == 0 ? new String[0] : value.split(",", -1);
			Object result = Array.newInstance(t.equals("String[]") ? String.class : primitive(t.substring(0, t.length() - 2)), parts.length);
			for (int i = 0; i < parts.length; i++) {
				Array.set(result, i, convert(t.substring(0, t.length() - 2), parts[i].trim()));
			}
			return result;
		}
		switch (t) {
		case "int": case "Integer": return Integer.valueOf(value.trim());
		case "long": case "Long": return Long.valueOf(value.trim());
		case "boolean": case "Boolean": return Boolean.valueOf(value.trim());
		case "double": case "Double": return Double.valueOf(value.trim());
		default: return value;
		}
	}

	private static Class primitive(String t) {
		switch (t) {
		case "int": return int.class;
		case "long": return long.class;
		case "boolean": return boolean.class;
		case "double": return double.class;
		default: return Object.class;
		}
	}

	private static String show(Object value) {
		if (value != null && value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Array.getLength(value); i++) {
				sb.append(i > 0 ? "," : "").append(show(Array.get(value, i)));
			}
			return sb.toString();
		}
		return String.valueOf(value);
	}

	private static Map query(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map params = new HashMap();
		String all = (q == null ? "" : q) + "&" + body;
		for (String pair : all.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
