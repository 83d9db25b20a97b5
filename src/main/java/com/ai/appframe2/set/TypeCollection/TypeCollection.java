/*
 * Holds name-to-value type settings read from Type child elements, keyed by Name, and writes them
 * back in the order they were first read. unmarshal can start from a parsed element, a file path
 * or a URL. The path and URL forms log any failure and return null rather than throw, so callers
 * must check for null. getTypeValue gives null for a name that is not present.
 */
package com.ai.appframe2.set.TypeCollection;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML binding for TypeCollection.type: named type values shared by all sets, such as the default
 * width and height of each edit type (Type Name="DBEdit_WIDTH" Value="120").
 */
public class TypeCollection extends XmlObject
{
    private static transient Log log = LogFactory.getLog(TypeCollection.class);

    public static String _tagName = "TypeCollection";

    /**
     * Insertion order is kept. A repeated Name overwrites the earlier value but stays in its first
     * position, so marshal writes it once.
     */
    protected Map _types = new LinkedHashMap();

    public String getTypeValue(String name)
    {
	return (String) _types.get(name);
    }

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	for (Iterator it = _types.entrySet().iterator(); it.hasNext();)
	{
	    Map.Entry e = (Map.Entry) it.next();
	    Element type = new Element("Type");
	    Attribute name = new Attribute("Name", "CDATA", "REQUIRED", "");
	    name.setValue((String) e.getKey());
	    Attribute value = new Attribute("Value", "CDATA", "REQUIRED", "");
	    value.setValue((String) e.getValue());
	    type.addAttribute(name);
	    type.addAttribute(value);
	    elem.addContent(type);
	}
	return elem;
    }

    public static TypeCollection unmarshal(Element elem)
    {
	TypeCollection tc = new TypeCollection();
	for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    if (o instanceof Element && ((Element) o).getName().equals("Type"))
		tc._types.put(((Element) o).getAttribute("Name"), ((Element) o).getAttribute("Value"));
	}
	return tc;
    }

    /** Reads the file; null when it cannot be read. */
    public static TypeCollection unmarshal(String fileName)
    {
	try
	{
	    InputStream in = new FileInputStream(fileName);
	    // The inner finally closes the stream whether parsing succeeds or throws. If close itself
	    // throws, the catch below swallows it and null is returned even though parsing had
	    // succeeded.
	    try
	    {
		return unmarshal(Element.read(in));
	    }
	    finally
	    {
		in.close();
	    }
	}
	catch (Exception e)
	{
	    log.error("读取" + fileName + "失败", e);
	    return null;
	}
    }

    /** Reads the resource; null when it is missing or cannot be read. */
    public static TypeCollection unmarshal(URL url)
    {
	// A null URL returns null at once, without logging.
	if (url == null)
	    return null;
	try
	{
	    return unmarshal(Element.read(url));
	}
	catch (Exception e)
	{
	    log.error("读取" + url + "失败", e);
	    return null;
	}
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
