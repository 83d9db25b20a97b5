/*
 * Binds the FieldList element to an ordered list of Field objects. unmarshal keeps only the Field
 * child elements, in document order, and marshal writes them back in that same order.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * XML binding for the FieldList element: the Field elements of a set, in order.
 */
public class FieldList extends XmlObject
{
    public static String _tagName = "FieldList";

    protected List _objField = new ArrayList();

    public Field[] getField()
    {
	// Returns a new array on each call, so callers cannot change the list through it.
	return (Field[]) _objField.toArray(new Field[0]);
    }

    public void addField(Field obj)
    {
	_objField.add(obj);
	obj._setParent(this);
    }

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	for (Iterator it = _objField.iterator(); it.hasNext();)
	    elem.addContent(((Field) it.next()).marshal());
	return elem;
    }

    public static FieldList unmarshal(Element elem)
    {
	FieldList list = new FieldList();
	for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    if (o instanceof Element && ((Element) o).getName().equals(Field._tagName))
		list.addField(Field.unmarshal((Element) o));
	}
	return list;
    }

    public ErrorList validate(boolean firstError)
    {
	ErrorList errors = new ErrorList();
	for (Iterator it = _objField.iterator(); it.hasNext();)
	    errors.add(((Field) it.next()).validate(firstError));
	// Gathers the errors of every field and returns null, not an empty list, when there are none.
	return errors.size() == 0 ? null : errors;
    }

    public List _getChildren()
    {
	// Returns a copy, so callers cannot add or remove fields through it.
	return new ArrayList(_objField);
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
