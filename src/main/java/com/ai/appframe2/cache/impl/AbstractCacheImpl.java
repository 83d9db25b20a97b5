/*
 * Lazily fills a shared map, fetched from the cache manager by cacheKey, with what a subclass's
 * _loadData returns, and serves lookups from it. init must run first so cacheKey names the map.
 * Loading, reloading and reads all synchronize on that same map object, so _loadData runs while it
 * is locked. isCachedLoaded belongs to this instance while the map is shared, so checkLoadData
 * also refills a map it finds empty after loading.
 */
package com.ai.appframe2.cache.impl;

import com.ai.appframe2.cache.ICache;
import com.ai.appframe2.common.ServiceManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCacheImpl implements ICache {
    
    private static transient Log log = LogFactory.getLog(AbstractCacheImpl.class);
    
    protected String cacheKey = null;
    /**
     * Configuration entries passed to init; subclasses read them in _loadData as dom4j Elements.
     */
    protected List eProperties = null;
    protected boolean isCachedLoaded = false;

    public AbstractCacheImpl()
    {
    }

    public void init(String cacheKey,List eProperties)
    {
        this.cacheKey = cacheKey;
        this.eProperties = eProperties;
    }

    public String getCacheKey()
    {
        return this.cacheKey;
    }

    public void loadData() throws Exception
    {
        if (isCachedLoaded)
        {
            return;
        }

        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);

        //将锁定对象设为缓存数据类
        synchronized (dataMap)
        {
            // Checked again inside the lock so a thread that waited on it does not load a second
            // time.
            if (isCachedLoaded)
            {
                return;
            }
            
            Map data = _loadData();
            log.error("加载缓存 "+cacheKey +"数据条数：" +data.size());
            dataMap.putAll(data);
            isCachedLoaded = true;
        }

    }


    /**
     * Loads on first use; afterwards it reloads only when the shared map is found empty.
     */
    protected void checkLoadData() throws Exception
    {
        if(!isCachedLoaded)
        {
            loadData();
            return;
        }
        
        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);

        if (!dataMap.isEmpty())
        {
            return;
        }

        //将锁定对象设为缓存数据类
        synchronized (dataMap)
        {
            if (!dataMap.isEmpty())
            {
                return;
            }
            Map data = _loadData();
            
            log.error("加载缓存 "+cacheKey +"数据条数：" +data.size());
            dataMap.putAll(data);
            isCachedLoaded = true;
        }
    }

    /**
     * 此方法执行时，需要在外围锁定缓存容器
     * synchronized(map) 
     * { 
     *      //your code
     * }
     * @return Map 返回全部数据
     * @throws Exception 如果执行过程中出现异常，抛出异常
     */
    abstract protected Map _loadData() throws Exception;
    
    /**
    * 此方法执行时，需要在外围锁定缓存容器
    * synchronized(map) 
    * { 
    *      //your code
    * }
     * @param dataKey 数据的key
     * @return Map 返回全部数据
    * @throws Exception 如果执行过程中出现异常，抛出异常
    */
   protected  Map _loadData(Object dataKey) throws Exception
   {
       // Ignores dataKey and reloads everything.
       return _loadData();
   }

    public Object getData(Object dataKey) throws Exception
    {
        checkLoadData();
        
        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);
        synchronized (dataMap)
        {
            return dataMap.get(dataKey);
        }
    }

    public boolean containsKey(Object key) throws Exception
    {
        checkLoadData();
        
        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);
        synchronized (dataMap)
        {
            return dataMap.containsKey(key);
        }
    }

    /**
     * Returns the shared map itself without locking, while the other readers synchronize on it.
     */
    public Map getDataMap() throws Exception
    {
        checkLoadData();
        
        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);
        return dataMap;
    }

    public void reloadData() throws Exception
    {
        Map dataMap = ServiceManager.getCacheManager().getMap(cacheKey);
        synchronized (dataMap)
        {
            // If _loadData throws after this clear, the map stays empty and the flag false, so the
            // next read tries to load again.
            dataMap.clear();
            isCachedLoaded = false;
            dataMap.putAll(_loadData());
            isCachedLoaded = true;
        }

    }

    public boolean isCacheLoaded() throws Exception
    {
        return isCachedLoaded;
    }


}
