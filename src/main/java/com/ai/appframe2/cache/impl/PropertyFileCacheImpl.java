/*
 * Reads a properties resource named by cacheKey through AIRootConfig and returns its entries as a
 * map of strings.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.AIRootConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title:属性文件缓存
 * 属性文件缓存, 以cacheKey作为属性文件名加载，属性值按GBK解码。
 */

public class PropertyFileCacheImpl extends AbstractCacheImpl implements
        ICache 
{

    private static transient Log log = LogFactory.getLog(PropertyFileCacheImpl.class);
    
    public PropertyFileCacheImpl() 
    {
    }

    
    @Override
    public Map _loadData() throws Exception 
    {
        HashMap map = new HashMap();
        
        String fileName = cacheKey;
        
        InputStream in;
        in = AIRootConfig.getConfigInfo(fileName);

	    Properties p = new Properties();
        try {
            // The stream is closed in finally even when load fails.
            p.load(in);
        } finally {
            if (in != null)
                in.close();
        }
        // Timing covers only the copy loop; the file was already read above.
        long s = System.currentTimeMillis();
        if(log.isInfoEnabled())
            log.info("开始加载："+fileName);
        
        for (Iterator iter = p.keySet().iterator(); iter.hasNext();) {
        	String key = (String) iter.next();
        	
    		// Properties.load decodes bytes as ISO-8859-1, so turning the value back into those
    		// bytes and decoding them as GBK recovers the file's GBK text.
    		String value = new String(p.getProperty(key).getBytes("ISO-8859-1"),"GBK");
            map.put(key, value);
		}
        if(log.isInfoEnabled())
            log.info("加载结束："+fileName+",耗时："+(System.currentTimeMillis()-s));
        return map;
    }
}
