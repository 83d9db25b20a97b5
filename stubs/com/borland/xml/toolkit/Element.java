/*
 * Stand-in for the element node of the outside XML data-binding runtime (no served package has
 * it). Holds a name, attributes in order and child objects (elements, comments, text); reads
 * and writes through dom4j.
 */
package com.borland.xml.toolkit;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class Element {
	private String name;
	private Map attributes = new LinkedHashMap();
	private List children = new ArrayList();

	public Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addAttribute(Attribute a) {
		if (a != null && a.getValue() != null) {
			attributes.put(a.getName(), a.getValue());
		}
	}

	public String getAttribute(String aName) {
		return (String) attributes.get(aName);
	}

	/** A Comment, or a list or array of them; null adds nothing. */
	public void addComment(Object comments) {
		if (comments instanceof Comment) {
			children.add(comments);
		} else if (comments instanceof Collection) {
			children.addAll((Collection) comments);
		} else if (comments instanceof Comment[]) {
			for (int i = 0; i < ((Comment[]) comments).length; i++) {
				children.add(((Comment[]) comments)[i]);
			}
		}
	}

	public void addContent(Element child) {
		if (child != null) {
			children.add(child);
		}
	}

	/** Elements, comments and text (String) in document order. */
	public List getChildObjects() {
		return children;
	}

	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	public void setText(String text) {
		for (Iterator it = children.iterator(); it.hasNext();) {
			if (it.next() instanceof String) {
				it.remove();
			}
		}
		if (text != null) {
			children.add(text);
		}
	}

	/** Reads a document and returns its root. */
	public static Element read(InputStream in) throws Exception {
		return fromDom(new SAXReader().read(in).getRootElement());
	}

	public static Element read(java.net.URL url) throws Exception {
		return fromDom(new SAXReader().read(url).getRootElement());
	}

	private static Element fromDom(org.dom4j.Element e) {
		Element elem = new Element(e.getName());
		for (Iterator it = e.attributeIterator(); it.hasNext();) {
			org.dom4j.Attribute a = (org.dom4j.Attribute) it.next();
			elem.attributes.put(a.getName(), a.getValue());
		}
		for (Iterator it = e.nodeIterator(); it.hasNext();) {
			org.dom4j.Node n = (org.dom4j.Node) it.next();
			if (n instanceof org.dom4j.Element) {
				elem.children.add(fromDom((org.dom4j.Element) n));
			} else if (n instanceof org.dom4j.Comment) {
				elem.children.add(new Comment(n.getText()));
			} else if (n.getNodeType() == org.dom4j.Node.TEXT_NODE || n.getNodeType() == org.dom4j.Node.CDATA_SECTION_NODE) {
				if (n.getText().trim().length() > 0) {
					elem.children.add(n.getText());
				}
			}
		}
		return elem;
	}

	private void toDom(org.dom4j.Element e) {
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry en = (Map.Entry) it.next();
			e.addAttribute((String) en.getKey(), (String) en.getValue());
		}
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Element) {
				((Element) o).toDom(e.addElement(((Element) o).name));
			} else if (o instanceof Comment) {
				e.addComment(((Comment) o).getText());
			} else {
				e.addText((String) o);
			}
		}
	}

	/** Writes this element as a whole document. */
	public void write(Writer writer, String encoding) throws Exception {
		Document doc = DocumentHelper.createDocument();
		toDom(doc.addElement(name));
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(encoding);
		XMLWriter out = new XMLWriter(writer, format);
		out.write(doc);
		out.flush();
	}
}
