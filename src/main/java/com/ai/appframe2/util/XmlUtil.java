package com.ai.appframe2.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * dom4j helpers: parse a stream to its root element, build and write elements.
 */
public class XmlUtil {
  public static Element parseXml(InputStream in) throws Exception {
    return new SAXReader().read(in).getRootElement();
  }

  /**
   * The root element of a document read as GBK, whatever its declaration says.
   */
  public static Element parseXmlGBK(InputStream in) throws Exception {
    return new SAXReader().read(new InputStreamReader(in, "GBK")).getRootElement();
  }

  public static Element createElement(String name, String text) {
    Element e = DocumentHelper.createElement(name);
    if (text != null && text.length() > 0) {
      e.setText(text);
    }
    return e;
  }

  /**
   * The element as indented XML text.
   */
  public static String formatElement(Element e) {
    StringWriter writer = new StringWriter();
    try {
      writerXml(writer, e);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
    return writer.toString();
  }

  /**
   * Writes the element as an indented UTF-8 document.
   */
  public static void writerXml(Writer writer, Element e) throws Exception {
    OutputFormat format = OutputFormat.createPrettyPrint();
    format.setEncoding("UTF-8");
    XMLWriter out = new XMLWriter(writer, format);
    out.write(DocumentHelper.createDocument((Element) e.clone()));
    out.flush();
  }
}
