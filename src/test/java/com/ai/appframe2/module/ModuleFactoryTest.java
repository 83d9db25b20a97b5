/*
 * Checks that starting the configured modules is idempotent. ModuleFactory.initail is called
 * twice, and then reached a third time through CenterFactory's static initialisation, yet each
 * module name appears only once in the factory's log. The program's classes are loaded in a class
 * loader of their own so that their static state starts empty whatever other tests did. log4j
 * stays shared with the parent, so the appender attached here receives what the loaded factory
 * logs.
 */
package com.ai.appframe2.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/** The configured modules started through ModuleFactory, in a class loader of their own. */
class ModuleFactoryTest {

    /** The program's classes loaded afresh (fresh static state), libraries shared. */
    static ClassLoader freshLoader() throws Exception {
        // Only the compiled main classes are on this loader's own path; test classes and libraries
        // come from the parent.
        URL[] urls = {Paths.get("target/classes").toUri().toURL()};
        return new URLClassLoader(urls, ModuleFactoryTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Names outside com.ai. go to the parent as usual, so log4j and JUnit are the very
                // classes this test uses.
                if (!name.startsWith("com.ai.")) {
                    return super.loadClass(name, resolve);
                }
                // For com.ai. classes the lookup is child-first. The lock and findLoadedClass keep
                // one name from being defined twice by this loader, and findClass reads from
                // target/classes rather than asking the parent, which gives fresh statics.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : findClass(name);
                }
            }
        };
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
     * number of occurrences: "a.b." split on "." gives three pieces, a count of two.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startsEachModuleOnceThoughReentered() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender is attached by logger name, so the factory class from the fresh loader logs
        // into this writer through the shared log4j.
        Logger.getLogger("com.ai.appframe2.module.ModuleFactory").addAppender(appender);
        ClassLoader loader = freshLoader();
        // Code that resolves through the thread's context loader now sees the fresh classes; the
        // finally block restores the previous loader for later tests.
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // Reflection is needed because this ModuleFactory is the fresh loader's copy, a
            // different class from the one this test could name directly.
            Method initail = loader.loadClass("com.ai.appframe2.module.ModuleFactory").getMethod("initail");
            initail.invoke(null);
            initail.invoke(null);
            // RouteInitial reaches CenterFactory, whose static block starts the modules again.
            Class<?> centers = loader.loadClass("com.ai.appframe2.multicenter.CenterFactory");
            // Region 573 must map to center 2 and the mapping must list two center ids, which
            // shows the center module loaded despite being reentered.
            Object info = centers.getMethod("getCenterInfoByValue", String.class, String.class)
                    .invoke(null, "regionid", "573");
            assertEquals("2", info.getClass().getMethod("getCenter").invoke(info));
            String[] ids = (String[]) loader.loadClass("com.ai.appframe2.multicenter.CenterDataSourceMapping")
                    .getMethod("getCenterIds").invoke(null);
            assertEquals(2, ids.length);
        } finally {
            Thread.currentThread().setContextClassLoader(ModuleFactoryTest.class.getClassLoader());
            Logger.getLogger("com.ai.appframe2.module.ModuleFactory").removeAppender(appender);
        }
        String text = log.toString();
        // Across all three starts, each module name may occur exactly once in the log.
        assertEquals(1, count(text, "center.module"));
        assertEquals(1, count(text, "DataCenterInitial"));
        assertEquals(1, count(text, "RouteInitial"));
        assertEquals(1, count(text, "ServerContextCenterInitial"));
    }
}
