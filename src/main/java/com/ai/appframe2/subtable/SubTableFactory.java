/*
 * Resolves logical split-table names to physical table names. At class load it reads, from a
 * configurable service, each table's name expression and each split column's converter class, and
 * keeps them in shared cache-manager maps. The create methods find {TABLE} placeholders and read
 * each C[COLUMN] of that table's expression from a parameter map or a data container. Each value
 * is converted with the column's ISubTableFunction and collected in a CrossVar.
 * getTableNameByCrossVar then fills T[TABLE] and the C[...] slots of the expression, and cross
 * swaps the result into the SQL.
 */
package com.ai.appframe2.subtable;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.subtable.cfg.ICfgSubTable;
import com.ai.appframe2.subtable.cfg.ICfgSubTableMappingValue;
import com.ai.appframe2.subtable.cfg.ICfgSubTableValue;
import com.ai.appframe2.subtable.function.ISubTableFunction;
import com.ai.appframe2.util.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 分表操作入口
 *
 */
public class SubTableFactory {
    private static transient Log log = LogFactory.getLog(SubTableFactory.class);

    /**
     * 地市id
     */
    public static final String REGION_ID = "REGION_ID";

    /**
     * 地市id(老)
     */
    public static final String REGION_CODE = "REGION_CODE";

    /**
     * 初始化标志
     */
    private static boolean bInitial = false;

    /**
     * Global Cache中存储表名表达式的Key值
     */
    private static final String KEY_TABLENAME_EXPR = "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLENAME_EXPR";

    /**
     * Global Cache中存储字段和路由类对应关系的Key值
     */
    private static final String KEY_TABLECOLUMN_FUNC = "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLECOLUMN_FUNC";

    /**
     * Global Cache中存储转换类的Key值
     */
    private static final String KEY_CONVERT_FUNC = "com.ai.appframe2.subtable.SubTableFactory.KEY_CONVERT_FUNC";

    /**
     * 缓存所有分表的TableName与Expression对应信息
     */
    private static Map MAP_TABLENAME_EXPR = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLENAME_EXPR");

    /**
     * 缓存分表的字段和路由类的对应关系，Key=TBNAME.COLNAME,其中TBNAME可以取全局，即@GLOBAL_TABLE@
     */
    private static Map MAP_TABLECOLUMN_FUNC = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLECOLUMN_FUNC");

    /**
     * 缓存转换类
     */
    private static Map MAP_CONVERT_FUNC = ServiceManager.getCacheManager().getMap(
            "com.ai.appframe2.subtable.SubTableFactory.KEY_CONVERT_FUNC");

    /**
     * 全局表前缀
     */
    private static final String GLOBAL_TABLE = "@GLOBAL_TABLE@";

    /**
     * Service used when AIConfig.xml gives no SubTableServiceID, or when reading that item fails.
     */
    private static final String DEFAULT_SERVICE_ID = "com.ai.appframe2.subtable.cfg.CfgSubTable";

    static {
        // Runs after the three cache maps above are assigned, because static initializers run in
        // textual order; moving this block above them would leave init writing into null maps.
        init();
    }

    /**
     * Static-only entry point; it is never instantiated.
     */
    private SubTableFactory() {

    }

    /**
     * 初始化分表配置信息
     *
     */
    private static synchronized void init() {
        // The flag is set before loading, so the body runs at most once per class load, even if
        // loading below throws and leaves the maps partly filled.
        if (bInitial)
            return;
        bInitial = true;
        ICfgSubTable subTableService = null;
        String serviceId = DEFAULT_SERVICE_ID;
        try {
            // 尝试从AIConfig.xml中取分表配置服务
            String tmp = AIConfigManager.getConfigItem("SubTableServiceID");
            // A blank configured value keeps the default service id.
            if (tmp != null && !tmp.trim().equals(""))
                serviceId = tmp.trim();
        } catch (Throwable e) {
            serviceId = DEFAULT_SERVICE_ID;
            log.error("从AIConfig.xml中分表配置服务SubTableServiceID失败,将使用默认的服务", e);
        }
        // This call sits outside both try blocks, so anything it throws escapes init and fails the
        // class's static initialization.
        subTableService = (ICfgSubTable) ServiceFactory.getService(serviceId);
        try {
            // 加载分表信息
            // 首先加载tablename
            ICfgSubTableValue[] tableBeans = subTableService.getCfgTableSplitBeans();
            if (tableBeans != null && tableBeans.length > 0) {

                for (int i = 0; i < tableBeans.length; i++) {
                    // Keys are upper-cased table names, which is why every lookup upper-cases
                    // first; the stored expression keeps its own case.
                    MAP_TABLENAME_EXPR.put(tableBeans[i].getTableName().toUpperCase(), tableBeans[i].getTableNameExpr());
                }
            }
            // 加载字段信息
            ICfgSubTableMappingValue[] tableColunmBeans = subTableService.getCfgTableSplitMappingBeans();
            if (tableColunmBeans != null && tableColunmBeans.length > 0) {

                for (int i = 0; i < tableColunmBeans.length; i++) {
                    String converClassName = tableColunmBeans[i].getColumnConvertClass();
                    // Converter instances are cached by class name, so rows naming the same class
                    // share one instance.
                    Object obj = MAP_CONVERT_FUNC.get(converClassName);
                    if (obj == null) {
                        // 加载
                        try {
                        	// The class needs a public no-argument constructor. A class that fails
                        	// to load or instantiate is logged and its row skipped, so that column
                        	// gets no converter of its own.
                        	obj=Class.forName(converClassName).newInstance(); 
                            MAP_CONVERT_FUNC.put(converClassName, obj);
                        } catch (Throwable e) {
                            log.error("加载分表转换方法" + converClassName + "出错:", e);
                            continue;
                        }
                    }
                    // The key is TABLE.COLUMN, both upper-cased; a row whose table is
                    // @GLOBAL_TABLE@ becomes the fallback converter for that column on every
                    // table.
                    String key = tableColunmBeans[i].getTableName().toUpperCase() + "."
                            + tableColunmBeans[i].getColumnName().toUpperCase();
                    MAP_TABLECOLUMN_FUNC.put(key, obj);
                }
            }
        } catch (Throwable e) {
            // A failure part-way keeps the entries already loaded, and only the exception text is
            // logged.
            log.error("加载分表配置信息出错："+e);
        }

    }

    /**
     * 返回原表对应的分表字段
     *
     * @param tableName
     * @return
     */
    public static String[] getSubTableColumn(String tableName) throws Exception {

        // Returns null for a table with no expression, and callers treat null or empty as not
        // configured and throw. Names come from between C[ and ] in the expression, so T[TABLE] is
        // not taken as a column.
        String tableNameExpr = (String) MAP_TABLENAME_EXPR.get(tableName.toUpperCase());
        if (tableNameExpr == null)
            return null;
        String[] columns = StringUtils.getParamFromString(tableNameExpr, "C[", "]");
        return columns;
    }

    /**
     * 取字段对应的转换类，未配置时取全局表的配置
     */
    private static ISubTableFunction getExprMappingFunc(String tableName, String columnName) throws Exception {
        // A table-specific converter takes precedence over the global one for the same column;
        // with neither, no table can be computed and an exception is thrown.
        ISubTableFunction func = (ISubTableFunction) MAP_TABLECOLUMN_FUNC.get(tableName.toUpperCase() + "."
                + columnName.toUpperCase());
        if (func == null) {
            func = (ISubTableFunction) MAP_TABLECOLUMN_FUNC.get(GLOBAL_TABLE + "." + columnName.toUpperCase());
        }
        if (func == null) {
            throw new Exception("表:" + tableName + "的分表字段:" + columnName + "未配置转换类,请确认配置");
        }
        return func;
    }

    /**
     * 判断原表是否分表
     *
     * @param tableName
     * @return
     * @throws Exception
     */
    public static boolean isTableSplit(String tableName) throws Exception {
        // The check ignores case, because the keys were stored upper-cased.
        return MAP_TABLENAME_EXPR.containsKey(tableName.toUpperCase());
    }

    /**
     * 产生查询表名
     *
     * @param oldTableName
     * @param parameters
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static Map createQueryTable(String oldTableName, Map parameters) throws Exception {
        // Each {NAME} in the mapped entity is resolved separately; an entity without braces
        // returns the parameters unchanged, which may be null.
        String[] tmpTableName = StringUtils.getParamFromString(oldTableName, "{", "}");
        if (tmpTableName == null || tmpTableName.length == 0) {
            return parameters;
        }
        for (int k = 0; k < tmpTableName.length; k++) {
            String tableName = tmpTableName[k];
            // The map is created here when missing and then returned, so a caller that passed null
            // must use the returned map.
            if (parameters == null)
                parameters = new HashMap();

            if (log.isDebugEnabled()) {
                log.debug("原表名:" + tableName);
                log.debug("Map数据:" + map2String(parameters));
            }
            String[] columns = SubTableFactory.getSubTableColumn(tableName);

            // 未配置分表则报错
            if (columns == null || columns.length == 0) {
                throw new Exception("表:" + tableName + "未在分表中找到,请确认配置");
            }
            CrossVar objCrossVar = new CrossVar();
            objCrossVar.setTableName(tableName);
            for (int i = 0; i < columns.length; i++) {
                ISubTableFunction objFunction = SubTableFactory.getExprMappingFunc(tableName, columns[i]);
                // Split values are looked up by column name exactly as written in the expression.
                Object obj = parameters.get(columns[i]);
                if (obj == null) {
                    // Only REGION_ID and REGION_CODE, and only in multi-center mode, fall back to
                    // the current center's region as text; any other missing column is an error.
                    if ((columns[i].equals(REGION_ID) || columns[i].equals(REGION_CODE))
                            && CenterFactory.isMultCenter()) {
                        obj = "" + CenterFactory.peekCenterInfo().getRegion();
                        if (obj == null) {
                            throw new Exception("在设置值和路由信息查找分表中的字段:" + columns[i] + ",对应的值为空");
                        }
                    } else {
                        throw new Exception("分表中的字段:" + columns[i] + ",对应的值为空");
                    }
                }
                // Converters must return text; a null result means no table can be chosen, and it
                // is rejected.
                String value = objFunction.convert(obj);
                if (value == null) {
                    throw new Exception("分表中的字段:" + columns[i] + ",对应的值为空");
                }

                objCrossVar.addColAndValue(columns[i], value);
            }
            String newTableName = getTableNameByCrossVar(objCrossVar);
            if (log.isDebugEnabled()) {
                log.debug("新表名:" + newTableName);
            }
            // The physical name is written into the caller's map under the logical name, for
            // example key INS_PROD holding its resolved name, beside the entries for any other
            // tables.
            parameters.put(tableName,newTableName);
        }

        return parameters;
    }

    /**
     * 产生查询SQL
     *
     * @param sql
     * @param parameters
     * @return
     * @throws Exception
     */
    public static String createQuerySQL(String sql, Map parameters) throws Exception {
        // Unlike createTableName, several placeholders are allowed here, each getting its own
        // CrossVar, and one values map serves all of them.
        String[] tmpTableNames = StringUtils.getParamFromString(sql, "{", "}");
        // 如果没有找到{}表名，则直接返回
        if (tmpTableNames == null || tmpTableNames.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("直接返回SQL:" + sql);
            }

            return sql;
        }

        // The new local map only serves lookups, so with null parameters only REGION_ID or
        // REGION_CODE in multi-center mode can get a value.
        if (parameters == null)
            parameters = new HashMap();

        if (log.isDebugEnabled()) {
            log.debug("原始SQL:" + sql);
            log.debug("原始参数:" + map2String(parameters));
        }

        List crossList = new ArrayList();

        for (int i = 0; i < tmpTableNames.length; i++) {
            CrossVar objCrossVar = new CrossVar();
            String[] columns = SubTableFactory.getSubTableColumn(tmpTableNames[i]);
            if (columns == null || columns.length == 0) {
                throw new Exception("表:" + tmpTableNames[i] + "在sql:" + sql + "中使用了分表的符号,但是未在分表中找到,请确认配置");
            }
            for (int j = 0; j < columns.length; j++) {
                ISubTableFunction objFunction = SubTableFactory.getExprMappingFunc(tmpTableNames[i], columns[j]);
                Object obj = parameters.get(columns[j]);
                if (obj == null) {
                    // Here the region column names are matched ignoring case, so a lower-case
                    // region_id in the expression also takes the center's region.
                    if (CenterFactory.isMultCenter()
                            && (columns[j].equalsIgnoreCase(REGION_ID) || columns[j].equalsIgnoreCase(REGION_CODE))) {
                        obj = "" + CenterFactory.peekCenterInfo().getRegion();
                        if (obj == null) {
                            throw new Exception("在设置值和路由信息查找分表中的字段:" + columns[j] + ",对应的值为空");
                        }
                    } else {
                        throw new Exception("分表中的字段:" + columns[j] + ",对应的值为空");
                    }
                }
                String value = objFunction.convert(obj);
                if (value == null) {
                    throw new Exception("分表中的字段:" + columns[j] + ",对应的值为空");
                }

                objCrossVar.addColAndValue(columns[j], value);
            }
            objCrossVar.setTableName(tmpTableNames[i]);
            crossList.add(objCrossVar);
        }
        // cross looks up the resolved names by upper-cased table name, then replaces each
        // placeholder as it is written in the SQL.
        String newSQL = cross(sql, crossList);
        if (log.isDebugEnabled()) {
            log.debug("转换后的sql:" + newSQL);
        }

        return newSQL;
    }

    /**
     * 生成表名
     *
     * @param oldTableName
     * @return
     * @throws Exception
     */
    public static String createTableName(String oldTableName, DataContainerInterface objDataContainerInterface)
            throws Exception {
        // Braces mark a split table; a plain name is returned as is, with no check or conversion.
        String[] tmpTableName = StringUtils.getParamFromString(oldTableName, "{", "}");
        if (tmpTableName == null || tmpTableName.length == 0) {
            return oldTableName;
        }

        // A record maps to exactly one table, so an entity with two or more placeholders is
        // rejected.
        if (tmpTableName.length != 1) {
            throw new Exception("单条sql对应的分表表名不唯一,表名:" + oldTableName);
        }
        String tableName = tmpTableName[0];
        // Property values are dumped only when debug is on, since building the dump reads every
        // property.
        if (log.isDebugEnabled()) {
            log.debug("原表名:" + tableName);
            StringBuffer sb = new StringBuffer();
            String[] names = objDataContainerInterface.getPropertyNames();
            for (int i = 0; i < names.length; i++) {
                sb.append("[" + names[i] + " = " + objDataContainerInterface.get(names[i]) + "]  ");
            }
            log.debug("DC数据:" + sb.toString());
        }
        String[] columns = SubTableFactory.getSubTableColumn(tableName);

        // 未配置分表则报错
        if (columns == null || columns.length == 0) {
            throw new Exception("表:" + tableName + "未在分表中找到,请确认配置");
        }
        CrossVar objCrossVar = new CrossVar();
        objCrossVar.setTableName(tableName);
        for (int i = 0; i < columns.length; i++) {
            ISubTableFunction objFunction = SubTableFactory.getExprMappingFunc(tableName, columns[i]);
            // Values come from the data container and are read before any write-back below.
            Object obj = objDataContainerInterface.get(columns[i]);
            if (obj == null) {
                if ((columns[i].equals(REGION_ID) || columns[i].equals(REGION_CODE))
                        && CenterFactory.isMultCenter()) {
                    obj = "" + CenterFactory.peekCenterInfo().getRegion();
                    if (obj == null) {
                        throw new Exception("在设置值和路由信息查找分表中的字段:" + columns[i] + ",对应的值为空");
                    }
                } else {
                    throw new Exception("分表中的字段:" + columns[i] + ",对应的值为空");
                }
            }
            String value = objFunction.convert(obj);
            if (value == null) {
                throw new Exception("分表中的字段:" + columns[i] + ",对应的值为空");
            }

            // 专门处理地市
            if (columns[i].equals(REGION_ID)) {
                if (objDataContainerInterface.get(REGION_ID) == null) {
                    objDataContainerInterface.set(REGION_ID, value);
                }
            } else if (columns[i].equals(REGION_CODE)) {
                if (objDataContainerInterface.get(REGION_CODE) == null) {
                    objDataContainerInterface.set(REGION_CODE, value);
                }
            }

            objCrossVar.addColAndValue(columns[i], value);
        }
        String newTableName = getTableNameByCrossVar(objCrossVar);
        if (log.isDebugEnabled()) {
            log.debug("新表名:" + newTableName);
        }
        return newTableName;
    }

    /**
     * 产生查询SQL
     *
     * @param sql
     * @param objSplitVar
     * @return
     * @throws Exception
     */
    public static String createQuerySQL(String sql, TableVars objSplitVar) throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("原SQL:" + sql);
        }
        // The caller supplies ready CrossVar entries here, so no column lookup or conversion
        // happens before cross; placeholders the entries do not cover stay in the SQL.
        String newSQL = cross(sql, objSplitVar.getCrossVar());
        if (log.isDebugEnabled()) {
            log.debug("转换后SQL:" + newSQL);
        }
        return newSQL;
    }

    /**
     * 用TableName描述替代SQL中分表代码
     *
     * @param sql
     * @param crossList
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private static String cross(String sql, List crossList) throws Exception {
        // SQL without braces comes back unchanged, whatever crossList holds.
        String[] tmpTableName = StringUtils.getParamFromString(sql, "{", "}");
        // 如果参数中不含有{}字符，则直接返回
        if (tmpTableName == null || tmpTableName.length == 0) {
            return sql;
        }

        // 实际表名映射
        HashMap tableNameMapping = new HashMap();
        CrossVar item;
        Iterator iter = crossList.iterator();
        while (iter.hasNext()) {
            item = (CrossVar) iter.next();
            // Each entry resolves its own name first; a later entry for the same upper-cased table
            // overwrites an earlier one.
            String tableName = getTableNameByCrossVar(item);
            tableNameMapping.put(item.getTableName().toUpperCase(), tableName);
        }
        // 开始进行转换
        for (int i = 0; i < tmpTableName.length; i++) {
            // The lookup ignores case but the replacement matches the placeholder text exactly, so
            // {inS_PROD} is replaced by the name built for an INS_PROD entry; placeholders without
            // a mapping are left in place.
            String realTable = (String) tableNameMapping.get(tmpTableName[i].toUpperCase());
            if (realTable != null)
                sql = org.apache.commons.lang.StringUtils.replace(sql, "{" + tmpTableName[i] + "}", realTable);
        }
        return sql;
    }

    /**
     * 根据CrossVar的表名和字段以及值产生真正的表
     *
     * @param objCrossVar
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	private static String getTableNameByCrossVar(CrossVar objCrossVar) throws Exception {
        // Example: with expression T[TABLE]_C[REGION_ID], table INS_PROD and REGION_ID converted
        // to G, the result is INS_PROD_G. T[TABLE] takes the table name in the case it was given,
        // not the upper-cased key.
        String expr = (String) MAP_TABLENAME_EXPR.get(objCrossVar.getTableName().toUpperCase());
        if (expr == null) {
            throw new Exception("表:" + objCrossVar.getTableName() + "未在分表中找到,请确认配置");
        }

        // 首先替换T[TABLE]
        expr = org.apache.commons.lang.StringUtils.replace(expr, "T[TABLE]", objCrossVar.getTableName());
        HashMap map = objCrossVar.getColsAndValues();
        Set cols = map.keySet();
        String item;

        Iterator iter = cols.iterator();
        while (iter.hasNext()) {
            item = (String) iter.next();
            // Only columns held in the CrossVar are filled in; a C[...] slot with no value stays
            // in the result as literal text.
            expr = org.apache.commons.lang.StringUtils.replace(expr, "C[" + item + "]", (String) map.get(item));
        }
        return expr;
    }

    @SuppressWarnings("unchecked")
	private static String map2String(Map map) {

        // Builds a one-line debug dump of each key, its value and the value's class, with fixed
        // texts for a null map and an empty map.
        StringBuffer sb = new StringBuffer();
        if (map == null) {
            sb.append("参数为null");
        } else {
            if (map.size() == 0) {
                sb.append("参数长度为零");
            } else {
                sb.append("参数 | ");
                Set key = map.keySet();
                Iterator iter = key.iterator();
                while (iter.hasNext()) {
                    Object item = iter.next();
                    Object value = map.get(item);
                    sb.append(item.toString() + "=" + String.valueOf(value) + ",类型:"
                            + (value == null ? "null" : value.getClass().toString()) + " | ");
                }
            }

        }
        return sb.toString();
    }

    /**
     * Standalone run that resolves {inS_PROD} from a TableVars entry for INS_PROD with REGION_ID G
     * and prints the rewritten SQL; the output depends on the configuration loaded at class init.
     */
    public static void main(String[] args) throws Exception {

        try {

            Map map = new HashMap();
            map.put(REGION_ID, "G");
            map.put("DONE_DATE", new Timestamp(System.currentTimeMillis()));
            String sql = "select * from {INS_PROD}  ";
            sql = "select * from {inS_PROD}  ";
            TableVars vars = new TableVars();
            vars.add("INS_PROD", REGION_ID, "G");
            
            // This path goes through cross only, so G is placed into the expression without a
            // converter.
            sql = createQuerySQL(sql,vars);
            System.out.println(sql);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
