/*
 * Converts between a ListDataSource element and an object holding four attributes and a list of
 * Para triples. unmarshal copies the Name, IsDynamic, HasNull and NullID attribute values and
 * turns each Para child into a String[3] of Name, Type and Value. marshal writes them back in that
 * same order, so an element that is read and rewritten keeps its Para order. Any other children
 * are dropped on read.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XML binding for a field's ListDataSource element: the .ds source it lists values from, whether
 * the list is built on the page (IsDynamic), its empty option, and its Para elements.
 */
public class ListDataSource extends XmlObject
{
    public static String _tagName = "ListDataSource";

    public Attribute Name = new Attribute("Name", "CDATA", "REQUIRED", "");
    public Attribute IsDynamic = new Attribute("IsDynamic", "NMTOKEN", "IMPLIED", "false");
    public Attribute HasNull = new Attribute("HasNull", "NMTOKEN", "IMPLIED", "false");
    public Attribute NullID = new Attribute("NullID", "CDATA", "IMPLIED", null);

    /** Each Para is {Name, Type, Value}. */
    protected List _objPara = new ArrayList();

    public List getParaList()
    {
	// Returns the live list, not a copy, so entries added here appear in the next marshal. Each
	// entry must be a String[] of at least three items, or marshal fails on the cast or the index.
	return _objPara;
    }

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	elem.addAttribute(Name.marshal());
	elem.addAttribute(IsDynamic.marshal());
	elem.addAttribute(HasNull.marshal());
	elem.addAttribute(NullID.marshal());
	for (Iterator it = _objPara.iterator(); it.hasNext();)
	{
	    String[] p = (String[]) it.next();
	    Element para = new Element("Para");
	    para.addAttribute(attr("Name", p[0]));
	    para.addAttribute(attr("Type", p[1]));
	    para.addAttribute(attr("Value", p[2]));
	    elem.addContent(para);
	}
	return elem;
    }

    private static Attribute attr(String name, String value)
    {
	Attribute a = new Attribute(name, "CDATA", "IMPLIED", "");
	a.setValue(value);
	return a;
    }

    public static ListDataSource unmarshal(Element elem)
    {
	ListDataSource ds = new ListDataSource();
	ds.Name.setValue(elem.getAttribute("Name"));
	ds.IsDynamic.setValue(elem.getAttribute("IsDynamic"));
	ds.HasNull.setValue(elem.getAttribute("HasNull"));
	ds.NullID.setValue(elem.getAttribute("NullID"));
	for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    // Text and non-Para children are skipped. A Para that lacks an attribute gets whatever
	    // getAttribute returns in that slot of its triple.
	    if (o instanceof Element && ((Element) o).getName().equals("Para"))
	    {
		Element p = (Element) o;
		ds._objPara.add(new String[] { p.getAttribute("Name"), p.getAttribute("Type"), p.getAttribute("Value") });
	    }
	}
	return ds;
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
