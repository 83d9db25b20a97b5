/*
 * Keeps each field type set in the shared cache region "SET", keyed by set name. On a cache miss
 * it builds a FieldTypeSetDBImpl and stores it, so later lookups reuse that one object. A set can
 * be looked up by name, by name plus an XML stream, through a reflective call that yields an
 * AutoSet, or by an alias whose underscores become dots. The TypeCollection is loaded on first
 * demand and kept in a static field. getInstance always returns the one instance created when the
 * class loads.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.CacheManager;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.TypeCollection.TypeCollection;
import com.ai.appframe2.util.ResourceLoader;
import com.ai.appframe2.web.tag.AutoSet;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: 数据源集合工厂类
 * </p>
 * <p>
 * Description:记录一个set 定义的对象
 * </p>
 */

public class FieldTypeSetDBFactory {
    private static transient Log log = LogFactory.getLog(FieldTypeSetDBFactory.class);

    /**
     * 非不为加载set文件加的锁
     */
    private static Object S_LOCK = new Object();

    public static String XML_CONFIG_PATH = "";

    public static final String XML_FIELD_PATH = "SetXml\\";

    /**
     * BO和Field的映射文件名
     */
    public static final String BO_FIELD_MAPPINGS_FILE = "BOFieldMAPPINGS.xml";

    /**
     * 根据命名规则名称的转换字符，系统设定
     */
    public static final char FSETFACTORY_CONVERT_CHAR = '_';

    /**
     * TYPE配置文件的名称前缀
     */
    private final static String TYPE_COLLECTION_FILE = "com/ai/appframe2/set/TypeCollection";

    /**
     * Set Type集合内存缓存
     */
    private static TypeCollection m_typeCollection = null;

    /**
     * set的cache名称
     */
    private static String CACHE_NAME = "SET";

    /**
     * Fetched once when the class loads; every method below reads and writes this manager's "SET"
     * region.
     */
    private static CacheManager m_cacheManager = SessionManager.getCacheManager();

    private static FieldTypeSetDBFactory objFieldTypeSetDBFactory = new FieldTypeSetDBFactory();

    /**
     * The factory SessionManager.getSetFactory() hands out.
     */
    public static FieldTypeSetDBFactory getInstance() {
        return objFieldTypeSetDBFactory;
    }

    /**
     * The set of that name (runtime lookup), as the grid renders rows through it.
     */
    public GenFieldTypeSet getGenFieldTypeSet(String aSetName) {
        // OPBaseServer.dealOp2 calls this without a throws clause, so a failure comes unchecked.
        try {
            // Asks for the runtime form of the set; the cast succeeds only if the cached or newly
            // built object implements GenFieldTypeSet.
            return (GenFieldTypeSet)getFieldTypeSet(aSetName, true);
        } catch (AIException ex) {
            // The message and the original exception are kept, so callers can still see the
            // AIException as the cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public static void addFieldTypeSet(FieldTypeSetDBImpl fl) {
        // The key is fl.getFullName(), while the getters look up by the name they are passed, so
        // this entry is found only when the two strings match.
        m_cacheManager.put(CACHE_NAME, fl.getFullName(), fl);
    }

    /**
     * 刷新set
     * @param aSetName String
     * @throws AIException
     * @return boolean
     */
    public static boolean refreshFieldTypeSetImpl(String aSetName) throws AIException {
        // Finds or builds the set with an empty BO name; getFieldTypeSetImpl returns null on any
        // exception, and this method then reports false.
        FieldTypeSetDBImpl tmpSetImpl = getFieldTypeSetImpl(aSetName, "");

        if (tmpSetImpl == null) {
            return false;
        }

        // The set is reloaded in place and then stored again under aSetName, so the cache ends up
        // holding this same object.
        tmpSetImpl.refresh();

        m_cacheManager.remove(CACHE_NAME, aSetName);

        m_cacheManager.put(CACHE_NAME, aSetName, tmpSetImpl);

        if (tmpSetImpl != null) {
            System.out.println("FieldTypeDBFactory.java->refreshFieldTypeSetImpl fun->fieldSetCount:" +
                tmpSetImpl.getFieldCount());
        }

        return true;
    }

    public static void clearFieldTypeSetList() {
        // Drops the whole region; each set is rebuilt on its next lookup.
        m_cacheManager.remove(CACHE_NAME);
    }

    public static void clearFieldTypeSet(String setName) {
        m_cacheManager.remove(CACHE_NAME, setName);
    }

    /**
     * 得到数据类型集合缓存
     * @return TypeCollection 类型
     */
    public static TypeCollection getTypeCollection() {
        return getTypeCollection(false);
    }

    /**
     * 得到数据类型集合缓存
     * @return TypeCollection 类型
     */
    public static TypeCollection getTypeCollection(boolean isRunTime) {
        // Only the first call that finds the field null loads anything; later calls return that
        // object whatever flag they pass, so a runtime call after a design-time load gets the
        // design-time object.
        if (m_typeCollection == null) {
            if (!isRunTime) {
                ResourceLoader rsLoader = null;
                try {
                    // A failure here is printed and leaves rsLoader null, so null is returned and
                    // the field stays null; the next call tries again.
                    rsLoader = new ResourceLoader("", "type");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rsLoader == null ||
                    rsLoader.getSource(TYPE_COLLECTION_FILE) == null) {
                    return null;
                }

                m_typeCollection = TypeCollection.unmarshal(rsLoader.getSource(TYPE_COLLECTION_FILE).
                    getFileObject().getPath());
            } else {
                // Runtime mode reads the classpath resource
                // "com/ai/appframe2/set/TypeCollection.type" through the thread's context class
                // loader.
                m_typeCollection = TypeCollection.unmarshal(Thread.currentThread().getContextClassLoader().getResource(
                    TYPE_COLLECTION_FILE + ".type"));
            }
        }
        return m_typeCollection;
    }

    public static FieldTypeSetDB getFieldTypeSet(String aSetName,
        InputStream in) throws AIException {
        // On a cache hit the stream is not read at all.
        FieldTypeSetDB tmpFieldSet = (FieldTypeSetDB)m_cacheManager.get(CACHE_NAME,
            aSetName);

        if (tmpFieldSet != null)
            return tmpFieldSet;

        tmpFieldSet = new FieldTypeSetDBImpl(aSetName, in);

        m_cacheManager.put(CACHE_NAME, aSetName, tmpFieldSet);

        return tmpFieldSet;
    }

    public static FieldTypeSetDB getFieldTypeSet(String pClassName,
        String pMethodName, Object[] paras) throws Exception {
        AutoSet autoSet = null;
        Class[] paraClass = null;
        // Every parameter type is declared as Object. With null or empty paras, paraClass stays
        // null, which getMethod treats as a method with no parameters.
        if ((paras != null) && (paras.length > 0)) {
            paraClass = new Class[paras.length];
            for (int i = 0; i < paraClass.length; i++) {
                paraClass[i] = Object.class;
            }
        }

        Class cls = Class.forName(pClassName);
        Method method = cls.getMethod(pMethodName, paraClass);
        // The target class needs a public no-argument constructor, because the method is invoked
        // on a new instance.
        autoSet = (AutoSet)method.invoke(cls.newInstance(), paras);

        // The set is cached under autoSet.getName(), so a later call that yields the same name
        // gets the cached set, even if the stream it supplies differs.
        return getFieldTypeSet(autoSet.getName(), autoSet.getXmlInputStream());
    }

    /**
     * 根据name得到一个实现类
     * <p>
     * 第一步， 根据 名称从Cache中取得Set，如果Cache中不存在
     * 第二步， 建立一个新的，存放到Cache中
     * @param aSetName String
     * @param isRuntime boolean
     * @throws AIException
     * @return FieldTypeSetDB
     */
    public static FieldTypeSetDB getFieldTypeSet(String aSetName,
        boolean isRuntime) throws AIException {
        // The cache check runs outside S_LOCK. Only construction and storing run under it, and the
        // cache is not checked again inside the lock.
        FieldTypeSetDB tmpFieldSet = (FieldTypeSetDB)m_cacheManager.get(CACHE_NAME,
            aSetName);

        if (tmpFieldSet != null)
            return tmpFieldSet;

        synchronized (S_LOCK) {
            tmpFieldSet = new FieldTypeSetDBImpl(aSetName, "", isRuntime);

            m_cacheManager.put(CACHE_NAME, aSetName, tmpFieldSet);

            return tmpFieldSet;
        }
    }

    /**
     * 根据name得到一个实现类
     * <p>
     * 第一步， 根据 名称从Cache中取得Set，如果Cache中不存在
     * 第二步， 建立一个新的，存放到Cache中
     * @param aSetName String
     * @param aBOName String
     * @return FieldTypeSetDBImpl
     */
    public static FieldTypeSetDBImpl getFieldTypeSetImpl(String aSetName,
        String aBOName) {
        try {
            FieldTypeSetDBImpl tmpFieldSet = (FieldTypeSetDBImpl)m_cacheManager.get(CACHE_NAME,
                aSetName);

            if (tmpFieldSet != null)
                return tmpFieldSet;

            // An empty name builds a new set on every call and never touches the cache, so one
            // cached entry can't stand for every BO.
            if (aSetName.equals("")) {
                //如果为空，则不使用缓存
                return new FieldTypeSetDBImpl("", aBOName, false);
            } else {
                tmpFieldSet = new FieldTypeSetDBImpl(aSetName, aBOName, false);

                m_cacheManager.put(CACHE_NAME, aSetName, tmpFieldSet);

                return tmpFieldSet;
            }
        } catch (Exception e) {
            // Every failure, including ones thrown by the constructor, is logged and ends in a
            // null return instead of an exception.
            log.error(e);
        }
        return null;
    }

    /**
     * 同Getset，只是set名称使用别名
     * 别名定义方式： 事物名称_Set名称
     * @param aAlias String
     * @throws AIException
     * @return FieldTypeSetDB
     */
    public static FieldTypeSetDB getFieldTypeSetByAlias(String aAlias) throws
        AIException {
        if (aAlias != null && !aAlias.equals("")) {
            // For example, "Order_Detail" becomes "Order.Detail"; every underscore is replaced, so
            // a set whose name really contains "_" can't be reached by alias.
            String setName = aAlias.replace(FSETFACTORY_CONVERT_CHAR, '.');

            return getFieldTypeSet(setName, true);
        } else {
            return null;
        }
    }
}
