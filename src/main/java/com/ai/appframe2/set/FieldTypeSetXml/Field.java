/*
 * Maps a Field XML element to public Attribute objects and back. unmarshal copies each attribute
 * from the element by its name, then reads any ListDataSource children. marshal writes the same
 * attributes in the same order, followed by the list source if there is one.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.XmlObject;

import java.util.Iterator;

/**
 * XML binding for the Field element: one attribute of the set (name, title, data type, edit
 * type, key, enabled, grid and form visibility, width) and its optional ListDataSource.
 */
public class Field extends XmlObject
{
    public static String _tagName = "Field";

    public Attribute Name = new Attribute("Name", "NMTOKEN", "REQUIRED", "");
    public Attribute Title = new Attribute("Title", "CDATA", "IMPLIED", "");
    public Attribute DataType = new Attribute("DataType", "NMTOKEN", "IMPLIED", "String");
    public Attribute EditType = new Attribute("EditType", "NMTOKEN", "IMPLIED", "");
    public Attribute IsPk = new Attribute("IsPk", "NMTOKEN", "IMPLIED", "false");
    public Attribute Enabled = new Attribute("Enabled", "NMTOKEN", "IMPLIED", "true");
    public Attribute Visible = new Attribute("Visible", "NMTOKEN", "IMPLIED", "true");
    public Attribute FormVisible = new Attribute("FormVisible", "NMTOKEN", "IMPLIED", "true");
    public Attribute Width = new Attribute("Width", "CDATA", "IMPLIED", "");

    /**
     * This array ties reading and writing together: an Attribute left out of it is neither read by
     * unmarshal nor written by marshal.
     */
    private Attribute[] attrs = { Name, Title, DataType, EditType, IsPk, Enabled, Visible, FormVisible, Width };

    protected ListDataSource _objListDataSource;

    public ListDataSource getListDataSource()
    {
	return _objListDataSource;
    }

    public void setListDataSource(ListDataSource obj)
    {
	_objListDataSource = obj;
	// Links the child back to this field. Passing null clears the source without any parent
	// update.
	if (obj != null)
	    obj._setParent(this);
    }

    public Element marshal()
    {
	Element elem = new Element(get_TagName());
	for (int i = 0; i < attrs.length; i++)
	    elem.addAttribute(attrs[i].marshal());
	if (_objListDataSource != null)
	    elem.addContent(_objListDataSource.marshal());
	return elem;
    }

    public static Field unmarshal(Element elem)
    {
	Field field = new Field();
	for (int i = 0; i < field.attrs.length; i++)
	    field.attrs[i].setValue(elem.getAttribute(field.attrs[i].getName()));
	for (Iterator it = elem.getChildObjects().iterator(); it.hasNext();)
	{
	    Object o = it.next();
	    // When several ListDataSource children exist, each one replaces the previous, so only the
	    // last is kept.
	    if (o instanceof Element && ((Element) o).getName().equals(ListDataSource._tagName))
		field.setListDataSource(ListDataSource.unmarshal((Element) o));
	}
	return field;
    }

    public String get_TagName()
    {
	return _tagName;
    }
}
