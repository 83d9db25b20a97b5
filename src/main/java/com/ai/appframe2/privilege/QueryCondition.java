/*
 * Mutable holder for a query's pieces: lists of property names, object type names and modify
 * property names, a condition text buffer, and a parameter map. The List, StringBuffer and Map
 * getters return the live internal objects, so callers fill a condition in place. The String[]
 * getters return a new array with the contents at the time of the call.
 */
package com.ai.appframe2.privilege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: QueryCondition查询条件</p>
 */

public class QueryCondition
{
    private List propertyNames = new ArrayList();

    private List objectTypeNames = new ArrayList();

    private List modifyobjectTypeNames = new ArrayList();

    private StringBuffer conditionBuffer = new StringBuffer();

    private Map parameters = new HashMap();

    public QueryCondition()
    {
    }

    public String[] getPropertyNames()
    {
        return (String[]) propertyNames.toArray(new String[0]);
    }

    public List getPropertyNameList()
    {
        return propertyNames;
    }

    /**
     * The modifyobjectTypeNames field backs both modify-property getters.
     */
    public List getModifyPropertyNameList()
    {
        return modifyobjectTypeNames;
    }

    public String[] getModifyPropertyNames()
    {
        return (String[]) modifyobjectTypeNames.toArray(new String[0]);
    }

    public String[] getObjectTypeNames()
    {
        return (String[]) objectTypeNames.toArray(new String[0]);
    }

    public List getObjectTypeNameList()
    {
        return objectTypeNames;
    }

    /**
     * Text appended here shows up in getCondition, which reads the buffer's current contents.
     */
    public StringBuffer getConditionBuffer()
    {
        return conditionBuffer;
    }

    public String getCondition()
    {
        return conditionBuffer.toString();
    }

    public Map getParameters()
    {
        return parameters;
    }
}
