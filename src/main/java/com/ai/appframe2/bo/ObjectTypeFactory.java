package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Builds business-object types by full name from their definition files, read once from the
 * classpath: the name a.b.Foo is read from a/b/Foo.bo, in the form
 * <pre>
 * &lt;bo name="a.b.Foo" table="FOO"&gt;
 *   &lt;attr name="ID" type="Long" key="true"/&gt;
 *   &lt;attr name="NAME" col="FOO_NAME"/&gt;          (type defaults to String)
 *   &lt;attr name="LABEL" virtual="true"/&gt;         (not stored)
 * &lt;/bo&gt;
 * </pre>
 */
public class ObjectTypeFactory {
  private static transient Log log = LogFactory.getLog(ObjectTypeFactory.class);

  private Map m_types = new HashMap();

  public synchronized ObjectType getInstance(String name) throws AIException {
    ObjectType result = (ObjectType) m_types.get(name);
    if (result == null) {
      result = load(name);
      m_types.put(name, result);
    }
    return result;
  }

  private ObjectType load(String name) throws AIException {
    String path = name.replace('.', '/') + ".bo";
    InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
    if (in == null)
      in = ObjectTypeFactory.class.getClassLoader().getResourceAsStream(path);
    if (in == null)
      throw new AIException("找不到业务对象" + name + "的定义文件" + path);
    try {
      Document doc = new SAXReader().read(in);
      Element root = doc.getRootElement();
      ObjectTypeImpl type = new ObjectTypeImpl(name, root.attributeValue("table"));
      for (Iterator it = root.elementIterator("attr"); it.hasNext();) {
        Element e = (Element) it.next();
        String kind = "true".equalsIgnoreCase(e.attributeValue("key")) ? "PK"
            : "true".equalsIgnoreCase(e.attributeValue("virtual")) ? "VIRTUAL" : "COL";
        String dataType = e.attributeValue("type");
        type.addProperty(e.attributeValue("name"), kind, dataType == null ? "String" : dataType,
            e.attributeValue("col"));
      }
      if (log.isDebugEnabled())
        log.debug("载入业务对象" + name);
      return type;
    } catch (Exception ex) {
      throw new AIException("业务对象" + name + "的定义文件" + path + "读取出错:" + ex.getMessage());
    } finally {
      try {
        in.close();
      } catch (Exception ex) {
      }
    }
  }
}
