/*
 * Turns a request document into a list of operations. unmarshal parses the XML with
 * HttpUtil.newReader, takes the root's Op children in document order, and records each one's
 * RowSetName and Name. getOp then returns them as an array.
 */
package com.ai.appframe2.web.OpExecuteStyleXml;

import com.ai.appframe2.web.HttpUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The request OPBaseServer reads: &lt;RootInfo&gt;&lt;Op RowSetName="" Name=""/&gt;..&lt;/RootInfo&gt;.
 */
public class RootInfo
{
    private List ops = new ArrayList();

    /** Reads the document; a malformed one fails with an IllegalArgumentException. */
    public static RootInfo unmarshal(Reader reader)
    {
        RootInfo root = new RootInfo();
        try
        {
            Document doc = HttpUtil.newReader().read(reader);
            // Only direct Op children of the root are read, whatever the root is called; a root
            // without any gives an empty list rather than an error.
            for (Iterator it = doc.getRootElement().elementIterator("Op"); it.hasNext();)
            {
                Element e = (Element) it.next();
                // An absent attribute is stored as null, because attributeValue returns null for
                // it.
                root.ops.add(new Op(e.attributeValue("RowSetName"), e.attributeValue("Name")));
            }
        }
        catch (Exception ex)
        {
            // Parse and read failures of any kind are wrapped into one unchecked type, with the
            // cause kept.
            throw new IllegalArgumentException("RootInfo: " + ex.getMessage(), ex);
        }
        return root;
    }

    public OpInterface[] getOp()
    {
        // Builds a new array on each call; it is empty when no Op was read.
        return (OpInterface[]) ops.toArray(new OpInterface[0]);
    }

    private static class Op implements OpInterface
    {
        private final String rowSetName;

        private final String name;

        Op(String rowSetName, String name)
        {
            this.rowSetName = rowSetName;
            this.name = name;
        }

        public String getRowSetName()
        {
            return rowSetName;
        }

        public String getName()
        {
            return name;
        }
    }
}
