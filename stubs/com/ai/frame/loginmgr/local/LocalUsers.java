package com.ai.frame.loginmgr.local;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the sign-in service (not rebuilt): reads the users, their URLs, permissions and
 * menus from local-users.xml on the classpath. See the README's "Stand-ins".
 */
public class LocalUsers {

    public static final String FILE = "local-users.xml";

    private static Element root;

    static synchronized Element getRoot() throws Exception {
        if (root == null) {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE);
            if (in == null) {
                throw new Exception(FILE + " not found on the classpath");
            }
            try {
                root = new SAXReader().read(in).getRootElement();
            } finally {
                in.close();
            }
        }
        return root;
    }

    /** The &lt;user&gt; element of that code, or null. */
    static Element getUser(String code) throws Exception {
        for (Iterator it = getRoot().elementIterator("user"); it.hasNext();) {
            Element e = (Element) it.next();
            if (e.attributeValue("code").equals(code)) {
                return e;
            }
        }
        return null;
    }

    /** The text of the named children of an element. */
    static String[] texts(Element e, String name) {
        List list = new ArrayList();
        for (Iterator it = e.elementIterator(name); it.hasNext();) {
            list.add(((Element) it.next()).getTextTrim());
        }
        return (String[]) list.toArray(new String[0]);
    }
}
