package com.ai.appframe2.web;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Request and response helpers of the web layer: parameters, the request body, posted
 * DataContainerList XML and the XML messages answered to the page (GBK).
 */
public class HttpUtil {

	private static transient Log log = LogFactory.getLog(HttpUtil.class);

	private static final String ENCODING = "GBK";

	public static String getEncoding() {
		return ENCODING;
	}

	public static String getXmlDeclare() {
		return "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>";
	}

	public static String getXmlContentType() {
		return "text/xml; charset=" + ENCODING;
	}

	public static String getHtmlContentType() {
		return "text/html; charset=" + ENCODING;
	}

	public static String getParameter(ServletRequest request, String name) {
		return request.getParameter(name);
	}

	/**
	 * A parameter the container decoded as ISO-8859-1 read again in the given charset; one it
	 * already decoded in another charset is returned as it is.
	 */
	public static String getParameter(ServletRequest request, String name, String charset)
			throws UnsupportedEncodingException {
		String value = request.getParameter(name);
		if (value == null || charset == null || !"ISO-8859-1".equalsIgnoreCase(request.getCharacterEncoding())) {
			return value;
		}
		return new String(value.getBytes("ISO-8859-1"), charset);
	}

	public static String getAsString(ServletRequest request, String name) {
		return request.getParameter(name);
	}

	public static int getAsInt(ServletRequest request, String name) {
		return Integer.parseInt(request.getParameter(name).trim());
	}

	public static long getAsLong(ServletRequest request, String name) {
		return Long.parseLong(request.getParameter(name).trim());
	}

	/** The request attribute, else the session attribute of that name. */
	public static Object getObject(ServletRequest request, String name) {
		Object o = request.getAttribute(name);
		if (o == null && request instanceof HttpServletRequest) {
			HttpSession session = ((HttpServletRequest) request).getSession(false);
			if (session != null) {
				o = session.getAttribute(name);
			}
		}
		return o;
	}

	/** The request body as text; lines are joined with '\n'. */
	public static String getStringFromBufferedReader(HttpServletRequest request) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = request.getReader();
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
		return sb.toString();
	}

	public static DataContainerList[] getDataContainerLists(InputStream in, Class[] boClasses) throws Exception {
		return getDataContainerLists(newReader().read(in), boClasses);
	}

	/** A reader of request XML that loads no external entity or DTD. */
	public static SAXReader newReader() throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	public static DataContainerList[] getDataContainerLists(String xml, Class[] boClasses) throws Exception {
		if (xml == null || xml.trim().length() == 0) {
			return new DataContainerList[0];
		}
		return getDataContainerLists(newReader().read(new StringReader(xml)), boClasses);
	}

	/**
	 * Each DataContainerList element (the root itself, or its children) gives one list. Column j
	 * is made of boClasses[j] (DataContainer where none is given); its "bo" attribute names the
	 * object type, and "status" says whether the row is new (the default), modified or deleted.
	 */
	private static DataContainerList[] getDataContainerLists(Document doc, Class[] boClasses) throws Exception {
		List lists = new ArrayList();
		Element root = doc.getRootElement();
		List listElements = "DataContainerList".equals(root.getName()) ? java.util.Collections.singletonList(root)
				: root.elements("DataContainerList");
		for (Iterator it = listElements.iterator(); it.hasNext();) {
			DataContainerList list = new DataContainerList();
			for (Iterator r = ((Element) it.next()).elementIterator("Row"); r.hasNext();) {
				List cols = ((Element) r.next()).elements();
				DataContainerInterface[] row = new DataContainerInterface[cols.size()];
				for (int j = 0; j < row.length; j++) {
					Class cls = boClasses != null && j < boClasses.length ? boClasses[j] : DataContainer.class;
					row[j] = toDataContainer((Element) cols.get(j), cls);
				}
				list.addRow(row);
			}
			lists.add(list);
		}
		return (DataContainerList[]) lists.toArray(new DataContainerList[0]);
	}

	/**
	 * A new row takes the values as new values; another row takes the "old" attributes (else the
	 * values) as its initial values and the values that differ from them as changes.
	 */
	private static DataContainerInterface toDataContainer(Element e, Class cls) throws Exception {
		DataContainerInterface dc = (DataContainerInterface) cls.newInstance();
		String bo = e.attributeValue("bo");
		if (bo != null && bo.length() > 0) {
			dc.setObjectType(ServiceManager.getObjectTypeFactory().getInstance(bo));
		}
		String status = e.attributeValue("status", "new");
		boolean isNew = "new".equalsIgnoreCase(status);
		for (Iterator it = e.elementIterator("Att"); it.hasNext();) {
			Element att = (Element) it.next();
			String name = att.attributeValue("name");
			String value = att.getText();
			String old = att.attributeValue("old");
			if (!isNew) {
				dc.initProperty(name, old != null ? old : value);
			}
			if (isNew || (old != null && !old.equals(value))) {
				dc.set(name, value);
			}
		}
		if ("deleted".equalsIgnoreCase(status)) {
			dc.delete();
		}
		return dc;
	}

	/** Answers &lt;Info&gt;message&lt;/Info&gt;. */
	public static void showInfo(ServletResponse response, String msg) throws IOException {
		write(response, "<Info>" + CustomProperty.escapeXml(msg) + "</Info>");
	}

	/** Answers &lt;Info&gt; with the properties inside. */
	public static void showInfo(ServletResponse response, CustomProperty cp) throws IOException {
		write(response, "<Info>" + cp.toXmlString() + "</Info>");
	}

	/** Answers &lt;Error&gt;message&lt;/Error&gt;. */
	public static void showError(ServletResponse response, String msg) throws IOException {
		write(response, "<Error>" + CustomProperty.escapeXml(msg) + "</Error>");
	}

	private static void write(ServletResponse response, String xml) throws IOException {
		response.setContentType(getXmlContentType());
		response.getWriter().print(getXmlDeclare() + xml);
	}

	// tags: the set a grid or form tag shows
	/** The set of that name (runtime lookup), for a tag on the page. */
	public static FieldTypeSetDB getAutoFieldTypeSet(PageContext pageContext, String setName) throws Exception {
		return FieldTypeSetDBFactory.getFieldTypeSet(setName, true);
	}

	/** The set of that name (runtime lookup), for a grid rebuilt from a request. */
	public static FieldTypeSetDB getAutoFieldTypeSet(HttpServletRequest request, String setName) throws Exception {
		return FieldTypeSetDBFactory.getFieldTypeSet(setName, true);
	}
}
