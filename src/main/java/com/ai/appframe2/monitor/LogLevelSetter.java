/*
 * JMX MBean that reads and changes log4j logger levels at run time through commons-logging. Levels
 * are read and written by reflection on the underlying log4j logger, and each package whose level
 * is set is remembered in a static map with the resulting level name. The getters report that map,
 * first adding the monitor data package with its current level if it is missing, either as
 * DataContainer rows or as name/level string pairs. The setters take one package or a batch and
 * return the names that could not be changed, one per line. A logger not backed by log4j makes the
 * call throw.
 */
package com.ai.appframe2.monitor;

import com.ai.appframe2.bo.DataContainer;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.Util;
import com.ai.appframe2.jmx.AIMBeanBase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;

public class LogLevelSetter extends AIMBeanBase {
    private static final Log log = Util.getLogger(LogLevelSetter.class);
    public static final String S_MBEAN_NAME = "Appframe:name=LogLevelSetter";
    public static final String S_LOG_PKG = "LOG_PKG";
    public static final String S_LOG_LEVEL = "LOG_LEVEL";
    public static final String PKG_SQL = "com.ai.appframe2.monitor.poster.MonitorDataDealCenter";
    //记录保存被操作过的日志项
    private static Map S_LOG_MAP;
    private static volatile LogLevelSetter instance = null;

    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static LogLevelSetter getInstance() {
        if (instance == null) {
            synchronized (LogLevelSetter.class) {
                if (instance == null)
                    instance = new LogLevelSetter();
            }
        }
        return instance;
    }

    /**
     * 获取service中以设置的有日志级别的包名以及其日志级别
     *
     * @return 一组服务实例，其中Content表示LOG_PKG|LOG_LEVEL
     * @throws Exception
     */
    public DataContainerInterface[] getLogLevelLocal() throws Exception {
        synchronized (LogLevelSetter.class) {
        if (S_LOG_MAP == null) {
            S_LOG_MAP = new HashMap();
        }
        //如果MAP为空或者不包含log监控，则动态添加
        if (S_LOG_MAP.size() == 0 || !S_LOG_MAP.containsKey(PKG_SQL)) {
            S_LOG_MAP.put(PKG_SQL, _get(PKG_SQL));
        }
        DataContainerInterface[] values = new DataContainerInterface[S_LOG_MAP.size()];
        // Keys come from a HashMap, so row order is not fixed; holding the lock keeps the map size
        // and this array in step during the loop.
        String[] pkgs = (String[]) S_LOG_MAP.keySet().toArray(new String[0]);
        for (int i = 0; i < S_LOG_MAP.size(); i++) {
            values[i] = new DataContainer();
            values[i].set(S_LOG_PKG, pkgs[i]);
            values[i].set(S_LOG_LEVEL, (String) S_LOG_MAP.get(pkgs[i]));
        }
        return values;
        }
    }

    /**
     * 获取服务中以设置的有日志级别的包名以及其日志级别
     *
     * @return 一组服务实例，其中Content表示包名|LOG 级别
     * @throws Exception
     */
    public String[][] getLogLevel() throws Exception {
        synchronized (LogLevelSetter.class) {
        if (S_LOG_MAP == null) {
            S_LOG_MAP = new HashMap();
        }
        //如果MAP为空或者不包含log监控，则动态添加
        if (S_LOG_MAP.size() == 0 || !S_LOG_MAP.containsKey(PKG_SQL)) {
            S_LOG_MAP.put(PKG_SQL, _get(PKG_SQL));
        }
        String[][] values = new String[S_LOG_MAP.size()][2];
        String[] pkgs = (String[]) S_LOG_MAP.keySet().toArray(new String[0]);
        for (int i = 0; i < S_LOG_MAP.size(); i++) {
            values[i] = new String[2];
            values[i][0] = pkgs[i];
            values[i][1] = (String) S_LOG_MAP.get(pkgs[i]);
        }
        return values;
        }
    }

    /**
     * 设置日志级别
     *
     * @param logInfos 日志级别信息
     * @return 处理结果，在处理执行过程中，发生异常，有可能成功处理了部分数据，未被处理的数据会一一呈现。
     * @throws Exception
     */
    public String setLogLevelLocal(DataContainerInterface[] logInfos) throws Exception {
        StringBuffer sb = new StringBuffer();
        // A batch stops at the first entry whose logger is not log4j, leaving earlier entries
        // already applied and later ones untouched.
        if (logInfos == null || logInfos.length == 0)
            throw new Exception("未传入数据");
        for (int i = 0; i < logInfos.length; i++) {
            String pkg = logInfos[i].getAsString(S_LOG_PKG);
            String level = logInfos[i].getAsString(S_LOG_LEVEL);
            _set(pkg, level, sb);
        }
        return sb.toString();
    }

    /**
     * 设置日志级别,以命令行输入地方式设置日志级别
     *
     * @param pkg   包名
     * @param level 级别
     * @return 错误项，在处理执行过程中，发生异常，有可能成功处理了部分数据，未被处理的数据会一一呈现。
     * @throws Exception
     */
    public String setLogLevel(String pkg, String level) throws Exception {
        StringBuffer sb = new StringBuffer();
        _set(pkg, level, sb);
        return sb.toString();
    }

    private void _set(String pkg, String level, StringBuffer sb) throws Exception {
        if (pkg == null || pkg.length() == 0)
            return;
        if (level == null || level.length() == 0)
            level = "DEBUG";
        Log aLog = LogFactory.getLog(pkg);
        if (aLog instanceof Log4JLogger) {
            try {
                Class tmpClass = Class
                        .forName("org.apache.log4j.Level");
                Method tmpMethod = tmpClass.getMethod("toLevel",
                        new Class[]{String.class});

                Object obj = tmpMethod.invoke(null, new Object[]{level});

                // setLevel is looked up by the runtime class of the parsed level; a reflection
                // failure is logged and the package name is added to the returned text.
                tmpMethod = ((Log4JLogger) aLog).getLogger().getClass().getMethod("setLevel",
                        new Class[]{obj.getClass()});
                tmpMethod.invoke(((Log4JLogger) aLog).getLogger(),
                        new Object[]{obj});
                //保存在内存中
                synchronized (LogLevelSetter.class) {
                if (S_LOG_MAP == null) {
                    S_LOG_MAP = new HashMap();
                }
                // Stores the level's own name, so "info" is remembered as "INFO".
                S_LOG_MAP.put(pkg, obj.toString());
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                sb.append(pkg).append("\n");
            }
        } else {
            throw new Exception("目前尚不支持此类型的log:" + aLog.getClass());
        }
    }

    private String _get(String pkg) throws Exception {
        if (pkg == null || pkg.length() == 0)
            return "ERROR";

        Log aLog = LogFactory.getLog(pkg);
        if (aLog instanceof Log4JLogger) {
            try {
                Method tmpMethod = ((Log4JLogger) aLog).getLogger().getClass().getMethod("getLevel",
                        new Class[]{});
                Object obj = tmpMethod.invoke(((Log4JLogger) aLog)
                        .getLogger(), new Object[]{});
                // A log4j logger with no level of its own returns null here; its effective level
                // is then found by testing the most verbose level first, so a logger that allows
                // INFO but not DEBUG reports "INFO" and one allowing none reports "OFF".
                if (obj == null) {
                    String level = "OFF";
                    if (aLog.isDebugEnabled()) {
                        level = "DEBUG";
                    } else if (aLog.isInfoEnabled()) {
                        level = "INFO";
                    } else if (aLog.isWarnEnabled()) {
                        level = "WARN";
                    } else if (aLog.isErrorEnabled()) {
                        level = "ERROR";
                    } else if (aLog.isFatalEnabled()) {
                        level = "FATAL";
                    }
                    return level;
                } else {
                    return obj.toString();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                return "ERROR";
            }
        } else {
            throw new Exception("目前尚不支持此类型的log:" + aLog.getClass());
        }
    }

    /**
     * @see com.ai.appframe2.jmx.AIMBeanBase#buildDynamicMBeanInfo()
     */
    protected void buildDynamicMBeanInfo() {
        // The Local variants that take DataContainer arrays are not declared here, so JMX clients
        // can reach only these two operations.
        MBeanOperationInfo[] dOperations = new MBeanOperationInfo[]{
                new MBeanOperationInfo("getLogLevel", "获取设置的日志级别信息",
                        new MBeanParameterInfo[0], "java.lang.String[][]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo("setLogLevel", "设置日志级别",
                        new MBeanParameterInfo[]{
                                new MBeanParameterInfo("pkg", "java.lang.String",
                                        "日志级别"),
                                new MBeanParameterInfo("level", "java.lang.String",
                                        "日志级别")},
                        "java.lang.String", MBeanOperationInfo.ACTION),};
        dMBeanInfo = new MBeanInfo(this.getClass().getName(), "日志级别设置",
                null, null, dOperations, null);

    }

}
