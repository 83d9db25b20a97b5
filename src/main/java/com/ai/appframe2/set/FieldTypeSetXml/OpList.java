/*
 * Reads and writes an OpList element as an ordered list of operation names. unmarshal keeps the
 * Name of each Op child in document order and ignores other children. marshal emits one Op element
 * with a Name attribute for each stored name.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XML binding for the OpList element: the names of the data operations of a set (Op Name).
 */
public class OpList extends XmlObject
{
    public static String _tagName = "OpList";

    protected List _objOpName = new ArrayList();

    public String[] getOpNames()
    {
	// Returns a new array on each call, so changing it leaves the stored list alone. An OpList
	// with no Op children gives a zero-length array, not null.
	return (String[]) _objOpName.toArray(new String[0]);
    }

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	for (Iterator it = _objOpName.iterator(); it.hasNext();)
	{
	    Element op = new Element("Op");
	    Attribute name = new Attribute("Name", "CDATA", "REQUIRED", "");
	    name.setValue((String) it.next());
	    op.addAttribute(name);
	    elem.addContent(op);
	}
	return elem;
    }

    public static OpList unmarshal(Element elem)
    {
	OpList list = new OpList();
	for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    if (o instanceof Element && ((Element) o).getName().equals("Op"))
		list._objOpName.add(((Element) o).getAttribute("Name"));
	}
	return list;
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
