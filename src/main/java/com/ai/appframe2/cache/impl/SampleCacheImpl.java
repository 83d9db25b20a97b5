/*
 * Loads the items of AIConfig.xml into a fresh map of name to value, which AbstractCacheImpl holds
 * as this cache's data. A missing file raises an error instead of giving an empty cache.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.AIRootConfig;
import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

/**
 * Sample class cache (cache.module, key = this class): the items of AIConfig.xml, name to value.
 */
public class SampleCacheImpl extends AbstractCacheImpl {
    protected Map _loadData() throws Exception {
        Map result = new HashMap();
        InputStream in = AIRootConfig.getConfigInfo(AIConfigManager.CONFIG_FILE);
        // getConfigInfo logs and returns null when the file is not on the classpath.
        if (in == null) {
            throw new Exception("Config file not found on classpath: " + AIConfigManager.CONFIG_FILE);
        }
        try {
            Element root = XmlUtil.parseXml(in);
            for (Iterator it = root.elements("item").iterator(); it.hasNext();) {
                Element e = (Element) it.next();
                // Only the value attribute is read, with no fallback to the element text, so a
                // text-only item maps to null. A repeated name keeps the last item.
                result.put(e.attributeValue("name"), e.attributeValue("value"));
            }
        } finally {
            // The finally block closes the stream even when parsing fails.
            in.close();
        }
        return result;
    }
}
