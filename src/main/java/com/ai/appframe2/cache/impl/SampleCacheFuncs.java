package com.ai.appframe2.cache.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Sample data of a function cache (cache.module, type="function"): the system properties of this
 * JVM whose names start with a prefix.
 */
public class SampleCacheFuncs {
    public static Map getSystemProperties(String prefix) {
        Map result = new HashMap();
        Properties p = System.getProperties();
        for (Iterator it = p.stringPropertyNames().iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (name.startsWith(prefix)) {
                result.put(name, p.getProperty(name));
            }
        }
        return result;
    }
}
