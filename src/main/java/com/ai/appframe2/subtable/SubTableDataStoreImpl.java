/*
 * Data store for split tables: before each save, query, statement or count, it turns a
 * brace-wrapped logical table name into the physical table through SubTableFactory, then hands the
 * work to the history-aware parent store. In multi-center mode, saveBatch also fills a missing
 * REGION_ID from the current center. It then groups the records by region and saves each group
 * while that region's route value is pushed onto CenterFactory's stack, popping it afterwards.
 */
package com.ai.appframe2.subtable;

import com.ai.appframe2.bo.DataStoreHisDataNewImpl;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubTableDataStoreImpl extends DataStoreHisDataNewImpl {
    private static transient Log log = LogFactory.getLog(SubTableDataStoreImpl.class);

    /**
     * 地市id
     */
    private static final String REGION_ID = "REGION_ID";

    /**
     * 地市id(老)
     */
    private static final String REGION_CODE = "REGION_CODE";

    private static final String ROUTEVALUE_TYPE_REGIONID = "regionid";

    /**
     * Group key for records that carry neither REGION_ID nor REGION_CODE; such records are saved
     * on the caller's connection. A record whose region text is itself this string joins the same
     * group.
     */
    private static final String REGION_ID_NULL = "null";

    /**
     * 多条新增
     * @param conn
     * @param dcs
     * @throws Exception
     */
    public void saveBatch(Connection conn, DataContainerInterface[] dcs) throws Exception {
        // Null or empty input is a no-op; nothing is renamed or routed.
        if (dcs == null || dcs.length == 0)
            return;
        // 如果不是分布式，退化为原语
        boolean isMutilCenter = CenterFactory.isMultCenter();
        // 替换为实际分表表名
        for (int i = 0; i < dcs.length; i++) {
            // The table name is resolved and replaced first, from the record's current values;
            // createTableName may also write the converted split value into an empty REGION_ID or
            // REGION_CODE property.
            String actTableName = this.getRealTableName(dcs[i]);
            dcs[i].replaceTableName(actTableName);
            if (dcs[i].hasPropertyName(REGION_ID)) {
                Object o = dcs[i].get(REGION_ID);
                // Only in multi-center mode is a null REGION_ID filled from the current center, so
                // the grouping below routes that record by its region instead of putting it in the
                // null group.
                if (o == null && CenterFactory.isMultCenter()) {
                    dcs[i].set(REGION_ID, CenterFactory.peekCenterInfo().getRegion() + "");
                }
            }
        }
        // Without multiple centers, every record, already renamed, goes to the parent in one batch
        // on the caller's connection.
        if (!isMutilCenter) {
            super.saveBatch(conn, dcs);
            return;
        }
        // 以下处理分布式情况
        // 根据地市进行分组
        Map dcMap = new HashMap();
        for (int i = 0; i < dcs.length; i++) {
            String regionId = REGION_ID_NULL;
            // REGION_ID wins over REGION_CODE when a record has both.
            if (dcs[i].hasPropertyName(REGION_ID)) {
                regionId = dcs[i].getAsString(REGION_ID);
            } else if (dcs[i].hasPropertyName(REGION_CODE)) {
                regionId = dcs[i].getAsString(REGION_CODE);
            }
            List list = (List) dcMap.get(regionId);
            if (list == null) {
                list = new ArrayList();
                dcMap.put(regionId, list);
            }
            list.add(dcs[i]);
        }
        // 逐地市处理
        Set keySet = dcMap.keySet();
        // Groups come from a HashMap, so regions are saved in no fixed order, and each group is
        // one parent batch call.
        String[] regionIds = (String[]) keySet.toArray(new String[0]);
        for (int i = 0; i < regionIds.length; i++) {
            List list = (List) dcMap.get(regionIds[i]);
            DataContainerInterface[] tmpDcs = (DataContainerInterface[]) list.toArray(new DataContainerInterface[0]);
            if (regionIds[i].equals(REGION_ID_NULL)) {
                super.saveBatch(conn, tmpDcs);
            } else {
                // 需要切换session into routevalue
                CenterFactory.pushCenterInfo(ROUTEVALUE_TYPE_REGIONID, regionIds[i]);
                try {
                    // The connection is fetched after the push, while this region's route value is
                    // on the stack. It is closed only when it differs from the caller's
                    // connection, which stays the caller's to close.
                    Connection conn1 = ServiceManager.getSession().getConnection();
                    super.saveBatch(conn1, tmpDcs);
                    if (conn1 != conn)
                        conn1.close();
                } finally {
                    // pop from stack
                    CenterFactory.popCenterInfo();
                }
            }
        }

    }

    /**
     * Plain saves take the same renaming and region-routing path as saveBatch.
     */
    public void save(Connection conn, DataContainerInterface[] dcs) throws Exception {
        saveBatch(conn, dcs);
    }

    /**
     * Rewrites each {TABLE} placeholder in the SQL to its physical name, using the values in
     * aParameterList, before the parent runs the statement.
     */
    public int execute(Connection aConn, String strSql, Map aParameterList) throws Exception {
        // 处理SQL,一般需要返回处理后的SQL
        strSql = SubTableFactory.createQuerySQL(strSql, aParameterList);

        return super.execute(aConn, strSql, aParameterList);
    }

    /**
     * Same rewrite as execute, done before the parent runs the query and returns its result set.
     */
    public ResultSet retrieve(Connection aConn, String strSql, Map aParameterList) throws Exception {
        // 处理SQL,一般需要返回处理后的SQL
        strSql = SubTableFactory.createQuerySQL(strSql, aParameterList);

        return super.retrieve(aConn, strSql, aParameterList);
    }

    protected String getMasterTableName(DataContainerInterface dc) throws Exception {
        // Strips the braces from the mapped entity, so {INS_PROD} gives INS_PROD.
        String tableName = dc.getObjectType().getMapingEnty();
        tableName = StringUtils.replace(tableName, "{", "");
        tableName = StringUtils.replace(tableName, "}", "");
        return tableName;
    }

    protected String getRealTableName(DataContainerInterface dc) throws Exception {
        // Spaces around the mapped entity are trimmed before the placeholder is read; a name
        // without braces comes back unchanged.
        return SubTableFactory.createTableName(dc.getObjectType().getMapingEnty().trim(), dc);
    }

    /**
     * 取历史表名
     * @param dc
     * @return
     * @throws Exception
     */
    protected String getRealHisTableName(DataContainerInterface dc) throws Exception {
        // The history name is looked up by the brace-free master name, then split the same way as
        // a master table if the result contains a {TABLE} placeholder.
        String hisTableName = ServiceManager.getIdGenerator().getHisTableName(getMasterTableName(dc));
        hisTableName = SubTableFactory.createTableName(hisTableName, dc);
        return hisTableName;
    }

    public int retrieveCount(Connection aConn, ObjectType aType, String aCondition, Map aParameterList,
            String[] aExtenBOArray) throws Exception {
        // 计算实际分表表名并放入参数
        aParameterList = SubTableFactory.createQueryTable(aType.getMapingEnty(), aParameterList);
        return super.retrieveCount(aConn, aType, aCondition, aParameterList, aExtenBOArray);
    }

}
