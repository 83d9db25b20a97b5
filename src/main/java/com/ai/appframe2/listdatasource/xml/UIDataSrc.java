/*
 * Reads and writes the root element of a data source description: two attributes, the Name and
 * Package texts, an optional DataSet and an ordered list of Parameter elements. unmarshal(Element)
 * walks the child elements and fills the fields, and marshal() builds the element back in a fixed
 * order: attributes, Name, Package, DataSet, then Parameters. The stream and file overloads wrap
 * unmarshal(Element) and turn any failure into a logged error and a null result, so callers must
 * check for null.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML binding for the root of a .ds file: UIDataSrc with the DisType and NeedCache attributes,
 * the Name and Package texts, one DataSet and the Parameter elements.
 */
public class UIDataSrc extends XmlObject {
	private static transient Log log = LogFactory.getLog(UIDataSrc.class);

	/**
	 * The root element name that marshal() writes; unmarshal(Element) does not check the name of
	 * the element it is given.
	 */
	public static String _tagName = "UIDataSrc";

	private String disType;
	private String needCache;
	private String nameText;
	private String packageText;
	private DataSet dataSet;
	/**
	 * Parameters in document order: unmarshal appends each Parameter child here, and marshal
	 * writes them back in the same order.
	 */
	private List parameters = new ArrayList();

	public String getDisType() {
		return disType;
	}

	public void setDisType(String v) {
		disType = v;
	}

	public String getNeedCache() {
		return needCache;
	}

	public void setNeedCache(String v) {
		needCache = v;
	}

	public String getNameText() {
		return nameText;
	}

	public void setNameText(String v) {
		nameText = v;
	}

	public String getPackageText() {
		return packageText;
	}

	public void setPackageText(String v) {
		packageText = v;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet v) {
		dataSet = v;
	}

	public int getParameterCount() {
		return parameters.size();
	}

	public Parameter getParameter(int i) {
		return (Parameter) parameters.get(i);
	}

	public boolean addParameter(Parameter p) {
		return parameters.add(p);
	}

	public void removeParameter(int i) {
		parameters.remove(i);
	}

	/**
	 * Every attribute is declared CDATA and IMPLIED, and its value is set as given, with no null
	 * check here.
	 */
	static Attribute attr(String name, String value) {
		Attribute a = new Attribute(name, "CDATA", "IMPLIED", null);
		a.setValue(value);
		return a;
	}

	/**
	 * A null text writes no element at all, so an unset Name or Package disappears from the
	 * output, while an empty string still writes an empty element.
	 */
	static void addText(Element parent, String name, String text) {
		if (text != null) {
			Element e = new Element(name);
			e.setText(text);
			parent.addContent(e);
		}
	}

	public Element marshal() {
		Element elem = new Element(_tagName);
		elem.addAttribute(attr("DisType", disType));
		elem.addAttribute(attr("NeedCache", needCache));
		addText(elem, "Name", nameText);
		addText(elem, "Package", packageText);
		if (dataSet != null) {
			elem.addContent(dataSet.marshal());
		}
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			Parameter p = (Parameter) it.next();
			Element e = new Element("Parameter");
			e.addAttribute(attr("Name", p.getName()));
			e.addAttribute(attr("DataType", p.getDataType()));
			e.addAttribute(attr("Remark", p.getRemark()));
			elem.addContent(e);
		}
		return elem;
	}

	public static UIDataSrc unmarshal(Element elem) {
		UIDataSrc src = new UIDataSrc();
		src.disType = elem.getAttribute("DisType");
		src.needCache = elem.getAttribute("NeedCache");
		// Non-element children are skipped and unknown element names are ignored; a repeated Name,
		// Package or DataSet keeps the last one, while every Parameter is appended.
		for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof Element)) {
				continue;
			}
			Element e = (Element) o;
			if (e.getName().equals("Name")) {
				src.nameText = e.getText();
			} else if (e.getName().equals("Package")) {
				src.packageText = e.getText();
			} else if (e.getName().equals("DataSet")) {
				src.dataSet = DataSet.unmarshal(e);
			} else if (e.getName().equals("Parameter")) {
				Parameter p = new Parameter();
				p.setName(e.getAttribute("Name"));
				p.setDataType(e.getAttribute("DataType"));
				p.setRemark(e.getAttribute("Remark"));
				src.parameters.add(p);
			}
		}
		return src;
	}

	/** Null when the stream cannot be read. */
	public static UIDataSrc unmarshal(InputStream in) {
		try {
			// Any exception from parsing or mapping, not only I/O, ends in a logged error and
			// null; this overload leaves the stream open for the caller to close.
			return unmarshal(Element.read(in));
		} catch (Exception e) {
			log.error("读取枚举数据源出错", e);
			return null;
		}
	}

	/** Null when the file cannot be read. */
	public static UIDataSrc unmarshal(String fileName) {
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				// The stream is closed in finally whether or not parsing succeeded; a missing file
				// fails in the FileInputStream constructor and is caught below, also giving null.
				return unmarshal(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.error("读取枚举数据源出错:" + fileName, e);
			return null;
		}
	}

	public String get_TagName() {
		return _tagName;
	}
}
