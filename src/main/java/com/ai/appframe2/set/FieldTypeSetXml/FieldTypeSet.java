/*
 * Binds the <FieldTypeSet> XML element to an object with seven attributes and up to four child
 * elements: FieldList, ChildFieldTypeSet, OpList and QueryHead. unmarshal reads an Element into
 * this object and attaches each XML comment to the child element that follows it. marshal writes
 * the object back out in a fixed order. validate treats all four children as required. The child
 * setters also point each child's parent link at this object, and _getChildren lists whichever
 * children are present.
 */
package com.ai.appframe2.set.FieldTypeSetXml;

import com.borland.xml.toolkit.Attribute;
import com.borland.xml.toolkit.Comment;
import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldTypeSet extends XmlObject
{
    public static String _tagName = "FieldTypeSet";

    /**
     * Each attribute is declared REQUIRED with an empty default, but validate below checks only
     * the child elements, never these attributes.
     */
    public Attribute Name = new Attribute("Name", "NMTOKEN", "REQUIRED", "");
    public Attribute BOName = new Attribute("BOName", "NMTOKEN", "REQUIRED", "");
    public Attribute MainField = new Attribute("MainField", "NMTOKEN",
                                              "REQUIRED", "");
    public Attribute Title = new Attribute("Title", "NMTOKEN", "REQUIRED", "");
    public Attribute ActBOName = new Attribute("ActBOName", "NMTOKEN",
                                               "REQUIRED", "");
    public Attribute Package = new Attribute("Package", "CDATA", "REQUIRED",
                                             "");
    public Attribute Alias = new Attribute("Alias", "NMTOKEN", "REQUIRED", "");

    protected FieldList _objFieldList;
    protected ChildFieldTypeSet _objChildFieldTypeSet;
    protected OpList _objOpList;
    protected QueryHead _objQueryHead;

    public String getName()
    {
	return Name.getValue();
    }

    public void setName(String value_)
    {
	Name.setValue(value_);
    }

    public String getBOName()
    {
	return BOName.getValue();
    }

    public void setBOName(String value_)
    {
	BOName.setValue(value_);
    }

    public String getMainField()
    {
	return MainField.getValue();
    }

    public void setMainField(String value_)
    {
	MainField.setValue(value_);
    }

    public String getTitle()
    {
	return Title.getValue();
    }

    public void setTitle(String value_)
    {
	Title.setValue(value_);
    }

    public String getActBOName()
    {
	return ActBOName.getValue();
    }

    public void setActBOName(String value_)
    {
	ActBOName.setValue(value_);
    }

    public String getPackage()
    {
	return Package.getValue();
    }

    public void setPackage(String value_)
    {
	Package.setValue(value_);
    }

    public String getAlias()
    {
	return Alias.getValue();
    }

    public void setAlias(String value_)
    {
	Alias.setValue(value_);
    }

    public FieldList getFieldList()
    {
	return _objFieldList;
    }

    public void setFieldList(FieldList obj)
    {
	// Null clears the slot without touching the former child's parent link; any other value gets
	// this object as its parent.
	_objFieldList = obj;
	if (obj == null)
	    return;
	obj._setParent(this);
    }

    public ChildFieldTypeSet getChildFieldTypeSet()
    {
	return _objChildFieldTypeSet;
    }

    public void setChildFieldTypeSet(ChildFieldTypeSet obj)
    {
	_objChildFieldTypeSet = obj;
	if (obj == null)
	    return;
	obj._setParent(this);
    }

    public OpList getOpList()
    {
	return _objOpList;
    }

    public void setOpList(OpList obj)
    {
	_objOpList = obj;
	if (obj == null)
	    return;
	obj._setParent(this);
    }

    public QueryHead getQueryHead()
    {
	return _objQueryHead;
    }

    public void setQueryHead(QueryHead obj)
    {
	_objQueryHead = obj;
	if (obj == null)
	    return;
	obj._setParent(this);
    }

    public FieldTypeSet()
    {
	super();
    }

    public Element marshal()
    {
	// Attributes always come out in declaration order, and children in the order FieldList,
	// ChildFieldTypeSet, OpList, QueryHead, whatever order they were read in. Each child's leading
	// comments are written just before it, and the bottom comments come last.
	Element elem = new Element(get_TagName());
	elem.addAttribute(Name.marshal());
	elem.addAttribute(BOName.marshal());
	elem.addAttribute(MainField.marshal());
	elem.addAttribute(Title.marshal());
	elem.addAttribute(ActBOName.marshal());
	elem.addAttribute(Package.marshal());
	elem.addAttribute(Alias.marshal());
	if (_objFieldList != null)
	{
	    elem.addComment(_objFieldList._marshalCommentList());
	    elem.addContent(_objFieldList.marshal());
	}
	if (_objChildFieldTypeSet != null)
	{
	    elem.addComment(_objChildFieldTypeSet._marshalCommentList());
	    elem.addContent(_objChildFieldTypeSet.marshal());
	}
	if (_objOpList != null)
	{
	    elem.addComment(_objOpList._marshalCommentList());
	    elem.addContent(_objOpList.marshal());
	}
	if (_objQueryHead != null)
	{
	    elem.addComment(_objQueryHead._marshalCommentList());
	    elem.addContent(_objQueryHead.marshal());
	}
	elem.addComment(_marshalBottomCommentList());
	return elem;
    }

    public static FieldTypeSet unmarshal(Element elem)
    {
	if (elem == null)
	    return null;
	FieldTypeSet __objFieldTypeSet = new FieldTypeSet();
	if (__objFieldTypeSet != null)
	{
	    __objFieldTypeSet.Name.setValue(elem.getAttribute("Name"));
	    __objFieldTypeSet.BOName.setValue(elem.getAttribute("BOName"));
	    __objFieldTypeSet.MainField.setValue(elem.getAttribute("MainField"));
	    __objFieldTypeSet.Title.setValue(elem.getAttribute("Title"));
	    __objFieldTypeSet.ActBOName.setValue(elem.getAttribute("ActBOName"));
	    __objFieldTypeSet.Package.setValue(elem.getAttribute("Package"));
	    __objFieldTypeSet.Alias.setValue(elem.getAttribute("Alias"));
	}
	// Comments pile up until the next element and go to that element if it is one of the four
	// children. For example, <!--a--><FieldList/><!--b--> attaches "a" to FieldList and leaves "b"
	// as a bottom comment.
	ArrayList __comments = null;
	Iterator it = elem.getChildObjects().iterator();
	while (it.hasNext())
	{
	    Object __obj = it.next();
	    if (__obj instanceof Comment)
	    {
		if (__comments == null)
		{
		    __comments = new ArrayList(2);
		}
		__comments.add(__obj);
		continue;
	    }
	    if (__obj instanceof Element)
	    {
		Element __e = (Element) __obj;
		String __name = __e.getName();
		// Element names that match none of the four are skipped. If a name repeats, the later
		// element replaces the earlier one through its setter.
		if (__name.equals(FieldList._tagName))
		{
		    FieldList __objFieldList = FieldList.unmarshal(__e);
		    __objFieldTypeSet.setFieldList(__objFieldList);
		    __objFieldList._unmarshalCommentList(__comments);
		}
		if (__name.equals(ChildFieldTypeSet._tagName))
		{
		    ChildFieldTypeSet __objChildFieldTypeSet = ChildFieldTypeSet.
			unmarshal(__e);
		    __objFieldTypeSet.setChildFieldTypeSet(
			__objChildFieldTypeSet);
		    __objChildFieldTypeSet._unmarshalCommentList(__comments);
		}
		if (__name.equals(OpList._tagName))
		{
		    OpList __objOpList = OpList.unmarshal(__e);
		    __objFieldTypeSet.setOpList(__objOpList);
		    __objOpList._unmarshalCommentList(__comments);
		}
		if (__name.equals(QueryHead._tagName))
		{
		    QueryHead __objQueryHead = QueryHead.unmarshal(__e);
		    __objFieldTypeSet.setQueryHead(__objQueryHead);
		    __objQueryHead._unmarshalCommentList(__comments);
		}
		// The list is reset after every element, even an unrecognised one, so comments placed
		// before an unknown element are dropped.
		__comments = null;
	    }
	}
	// Holds only the comments after the last element, or null if there are none.
	__objFieldTypeSet._unmarshalBottomCommentList(__comments);
	return __objFieldTypeSet;
    }

    public ErrorList validate(boolean firstError)
    {
	// Each missing child adds an ElementError. With firstError true, the method returns after the
	// first check that leaves any error, so a missing FieldList yields one error and the other
	// three are not checked.
	ErrorList errors = new ErrorList();
	if (_objFieldList != null)
	    errors.add(_objFieldList.validate(firstError));
	else
	    errors.add(new ElementError(this, FieldList.class));
	if ((firstError == true) && (errors.size() > 0))
	    return errors;
	if (_objChildFieldTypeSet != null)
	    errors.add(_objChildFieldTypeSet.validate(firstError));
	else
	    errors.add(new ElementError(this, ChildFieldTypeSet.class));
	if ((firstError == true) && (errors.size() > 0))
	    return errors;
	if (_objOpList != null)
	    errors.add(_objOpList.validate(firstError));
	else
	    errors.add(new ElementError(this, OpList.class));
	if ((firstError == true) && (errors.size() > 0))
	    return errors;
	if (_objQueryHead != null)
	    errors.add(_objQueryHead.validate(firstError));
	else
	    errors.add(new ElementError(this, QueryHead.class));
	if ((firstError == true) && (errors.size() > 0))
	    return errors;
	// Returns null, not an empty list, when there is nothing to report.
	if (errors.size() == 0)
	    return null;
	return errors;
    }

    public List _getChildren()
    {
	// Uses the same fixed order as marshal and skips empty slots.
	List children = new ArrayList();
	if (_objFieldList != null)
	    children.add(_objFieldList);
	if (_objChildFieldTypeSet != null)
	    children.add(_objChildFieldTypeSet);
	if (_objOpList != null)
	    children.add(_objOpList);
	if (_objQueryHead != null)
	    children.add(_objQueryHead);
	return children;
    }

    public String get_TagName()
    {
	return _tagName;
    }

}
