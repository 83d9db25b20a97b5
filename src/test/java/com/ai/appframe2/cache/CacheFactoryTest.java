/*
 * Reads, through the CacheFactory singleton, the caches configured in cache.module: a properties
 * file, a function cache of system properties, and a class cache. All tests share that one
 * instance, so the caches that init registers in one test stay registered afterwards. Lookups that
 * cannot be served throw, and the timer test waits for a reload.
 */
package com.ai.appframe2.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The caches of cache.module, looked up through CacheFactory. */
class CacheFactoryTest {

    @Test
    void fileFunctionAndClassCaches() throws Exception {
        CacheFactory f = CacheFactory.getInstance();
        // A file cache is keyed by the file name; the Chinese title checks that non-ASCII text
        // comes through unchanged.
        assertEquals("web", f.getData("cache-sample.properties", "server.kind"));
        assertEquals("应用框架", f.getData("cache-sample.properties", "server.title"));

        // loaded at start (init="true"): the appframe.* system properties the test run sets
        assertTrue(f.containsKey("APPFRAME_PROPERTIES", "appframe.ServerName"));
        // Only appframe.* system properties are loaded, so java.version is absent.
        assertFalse(f.containsKey("APPFRAME_PROPERTIES", "java.version"));

        String sample = "com.ai.appframe2.cache.impl.SampleCacheImpl";
        // A class cache is keyed by its implementing class's name.
        assertEquals("Y", f.getData(sample, "IS_MULTI_CENTER"));
        assertEquals(14, f.getDataMap(sample).size()); // every item of AIConfig.xml
    }

    @Test
    void unknownAndFailedKeysThrow() throws Exception {
        CacheFactory f = CacheFactory.getInstance();
        // Registers three broken caches from an XML fragment: a file that does not exist, a class
        // that does not exist, and a function cache whose String method has no argument
        // configured.
        f.init(XmlUtil.parseXml(new ByteArrayInputStream((
                "<initial><cache type='file' key='nothing.xml'/>"
                + "<cache key='no.such.CacheClass'/>"
                + "<cache type='function' key='NO_METHOD'>"
                + "<impl className='com.ai.appframe2.cache.impl.SampleCacheFuncs' method='getSystemProperties(String)'/>"
                + "</cache></initial>").getBytes(StandardCharsets.UTF_8))));
        // A name never registered throws as well.
        assertThrows(Exception.class, () -> f.getData("NO_SUCH_CACHE", "k"));
        assertThrows(Exception.class, () -> f.getData("nothing.xml", "k"));
        assertThrows(Exception.class, () -> f.getData("no.such.CacheClass", "k"));
        // Registered, but the method's argument is not configured: each lookup fails.
        assertThrows(Exception.class, () -> f.getData("NO_METHOD", "k"));
    }

    @Test
    void timerReloadsEveryMinute() throws Exception {
        CacheFactory f = CacheFactory.getInstance();
        System.setProperty("appframe.cache.timer", "before");
        // Reading the map first makes sure the cache holds "before", so the read just after the
        // property changes still gives the old value.
        f.getDataMap("APPFRAME_PROPERTIES");
        String value = "after" + System.nanoTime();
        System.setProperty("appframe.cache.timer", value);
        assertNotEquals(value, f.getData("APPFRAME_PROPERTIES", "appframe.cache.timer"));
        // Polls every half second for up to 75 seconds, enough time for one reload a minute.
        long end = System.currentTimeMillis() + 75000;
        while (!value.equals(f.getData("APPFRAME_PROPERTIES", "appframe.cache.timer"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(value, f.getData("APPFRAME_PROPERTIES", "appframe.cache.timer"));
    }
}
