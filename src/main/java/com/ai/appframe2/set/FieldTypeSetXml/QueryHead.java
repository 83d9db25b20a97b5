package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Element;

/**
 * XML binding for the QueryHead element, kept as read like ChildFieldTypeSet.
 */
public class QueryHead extends ChildFieldTypeSet
{
    public static String _tagName = "QueryHead";

    public static QueryHead unmarshal(Element elem)
    {
	QueryHead obj = new QueryHead();
	obj._content = elem;
	return obj;
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
