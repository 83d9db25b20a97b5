/*
 * Holds the DataSet element of a .ds list-source file in memory and converts it to and from a
 * toolkit Element. The eight known text children live in one map keyed by element name, while
 * TextAttr and OptionList children are kept in ordered lists. unmarshal puts every child element
 * that is neither TextAttr nor OptionList into the map. marshal writes back the names in TEXTS in
 * that order, then each TextAttr, then each OptionList with its Value, Text and Group attributes.
 */
package com.ai.appframe2.listdatasource.xml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XML binding for the DataSet element of a .ds file: its SetType attribute, the text children
 * (SqlString, DataSource, BOName, Conditon, ValueAttr, GroupAttr, ClassName, FunctionName), the
 * TextAttr children and the OptionList children. Setting a text child to null drops it.
 */
public class DataSet {
	/**
	 * Sets the order in which marshal writes text children; a name read by unmarshal but absent
	 * here stays in the map yet is never written back. Names match exactly, so Conditon here must
	 * equal the key its accessors use.
	 */
	private static final String[] TEXTS = { "SqlString", "DataSource", "BOName", "Conditon", "ValueAttr",
			"GroupAttr", "ClassName", "FunctionName" };

	/**
	 * Starts empty; unmarshal overwrites it with whatever getAttribute returns.
	 */
	private String setType = "";
	/**
	 * A key never set reads as null from its getter.
	 */
	private Map texts = new LinkedHashMap();
	/**
	 * TextAttr children in document order; several may exist.
	 */
	private List textAttrs = new ArrayList();
	/**
	 * OptionList children in document order.
	 */
	private List optionLists = new ArrayList();

	public String getSetType() {
		return setType;
	}

	public void setSetType(String setType) {
		this.setType = setType;
	}

	public String getSqlStringText() {
		return (String) texts.get("SqlString");
	}

	public void setSqlStringText(String v) {
		texts.put("SqlString", v);
	}

	/**
	 * This and the other setters without the Text suffix forward to the ...Text setter, so both
	 * names write the same map entry.
	 */
	public void setSqlString(String v) {
		setSqlStringText(v);
	}

	public String getDataSourceText() {
		return (String) texts.get("DataSource");
	}

	public void setDataSourceText(String v) {
		texts.put("DataSource", v);
	}

	public void setDataSource(String v) {
		setDataSourceText(v);
	}

	public String getBONameText() {
		return (String) texts.get("BOName");
	}

	public void setBONameText(String v) {
		texts.put("BOName", v);
	}

	public void setBOName(String v) {
		setBONameText(v);
	}

	public String getConditonText() {
		return (String) texts.get("Conditon");
	}

	public void setConditonText(String v) {
		texts.put("Conditon", v);
	}

	public void setConditon(String v) {
		setConditonText(v);
	}

	public String getValueAttrText() {
		return (String) texts.get("ValueAttr");
	}

	public void setValueAttrText(String v) {
		texts.put("ValueAttr", v);
	}

	public void setValueAttr(String v) {
		setValueAttrText(v);
	}

	public String getGroupAttrText() {
		return (String) texts.get("GroupAttr");
	}

	public void setGroupAttrText(String v) {
		texts.put("GroupAttr", v);
	}

	public void setGroupAttr(String v) {
		setGroupAttrText(v);
	}

	public String getClassNameText() {
		return (String) texts.get("ClassName");
	}

	public void setClassNameText(String v) {
		texts.put("ClassName", v);
	}

	public void setClassName(String v) {
		setClassNameText(v);
	}

	public String getFunctionNameText() {
		return (String) texts.get("FunctionName");
	}

	public void setFunctionNameText(String v) {
		texts.put("FunctionName", v);
	}

	public void setFunctionName(String v) {
		setFunctionNameText(v);
	}

	public int getTextAttrCount() {
		return textAttrs.size();
	}

	public TextAttr getTextAttr(int i) {
		return (TextAttr) textAttrs.get(i);
	}

	/**
	 * Returns the List.add result, which for this ArrayList is always true.
	 */
	public boolean addTextAttr(TextAttr t) {
		return textAttrs.add(t);
	}

	/**
	 * Replaces an existing entry; an index outside 0..count-1 throws IndexOutOfBoundsException.
	 */
	public void setTextAttr(int i, TextAttr t) {
		textAttrs.set(i, t);
	}

	public void removeTextAttr(int i) {
		textAttrs.remove(i);
	}

	public int getOptionListCount() {
		return optionLists.size();
	}

	public OptionList getOptionList(int i) {
		return (OptionList) optionLists.get(i);
	}

	public boolean addOptionList(OptionList o) {
		return optionLists.add(o);
	}

	public void removeOptionList(int i) {
		optionLists.remove(i);
	}

	Element marshal() {
		Element elem = new Element("DataSet");
		elem.addAttribute(UIDataSrc.attr("SetType", setType));
		for (int i = 0; i < TEXTS.length; i++) {
			// A name never set passes null to UIDataSrc.addText.
			UIDataSrc.addText(elem, TEXTS[i], (String) texts.get(TEXTS[i]));
		}
		for (Iterator it = textAttrs.iterator(); it.hasNext();) {
			UIDataSrc.addText(elem, "TextAttr", ((TextAttr) it.next()).getText());
		}
		for (Iterator it = optionLists.iterator(); it.hasNext();) {
			OptionList o = (OptionList) it.next();
			Element opt = new Element("OptionList");
			opt.addAttribute(UIDataSrc.attr("Value", o.getValue()));
			opt.addAttribute(UIDataSrc.attr("Text", o.getText()));
			opt.addAttribute(UIDataSrc.attr("Group", o.getGroup()));
			elem.addContent(opt);
		}
		return elem;
	}

	static DataSet unmarshal(Element elem) {
		DataSet ds = new DataSet();
		ds.setType = elem.getAttribute("SetType");
		for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();) {
			Object o = it.next();
			// Non-Element child objects are skipped.
			if (!(o instanceof Element)) {
				continue;
			}
			Element e = (Element) o;
			// TextAttr may repeat, so each one is appended rather than mapped.
			if (e.getName().equals("TextAttr")) {
				ds.textAttrs.add(new TextAttr(e.getText()));
			} else if (e.getName().equals("OptionList")) {
				OptionList opt = new OptionList();
				opt.setValue(e.getAttribute("Value"));
				opt.setText(e.getAttribute("Text"));
				opt.setGroup(e.getAttribute("Group"));
				ds.optionLists.add(opt);
			} else {
				// A repeated element overwrites the earlier text; for example, two BOName children
				// leave only the second.
				ds.texts.put(e.getName(), e.getText());
			}
		}
		return ds;
	}
}
