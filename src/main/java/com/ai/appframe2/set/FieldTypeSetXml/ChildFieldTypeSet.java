package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.util.Iterator;

/**
 * XML binding for the ChildFieldTypeSet element. Nothing reads its content, so it is kept as
 * read and written back unchanged.
 */
public class ChildFieldTypeSet extends XmlObject
{
    public static String _tagName = "ChildFieldTypeSet";

    protected Element _content = new Element(_tagName);

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	for (Iterator it = _content.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    if (o instanceof Element)
		elem.addContent((Element) o);
	}
	return elem;
    }

    public static ChildFieldTypeSet unmarshal(Element elem)
    {
	ChildFieldTypeSet obj = new ChildFieldTypeSet();
	obj._content = elem;
	return obj;
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
