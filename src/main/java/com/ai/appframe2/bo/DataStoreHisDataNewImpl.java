/*
 * Saves data containers to database tables by building SQL text with a matching list of bound
 * parameters, and can also write history rows and fill operation-info columns. Two flags, looked
 * up by the mapped entity name, control the extras. A single save looks at the container's state
 * and runs an insert, delete or update. When the history flag is on, delete and update first copy
 * the current row into a history table with an INSERT ... SELECT. The other flag fills columns
 * such as DONE_CODE, OP_ID and ORG_ID from ServiceManager. Batch saving groups containers by
 * identical SQL text, writes history rows first, then runs the main batches and marks the
 * containers as old.
 */
package com.ai.appframe2.bo;

import com.ai.appframe2.bo.impl.BatchPstmtParaList;
import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Overrides both save forms and saveBatch of DataStoreImpl. The three protected name lookups near
 * the end are the points where a subclass can change which tables are used.
 */
public class DataStoreHisDataNewImpl extends DataStoreImpl {
    /**
     * One logger for every instance and for the static prepareBound. The SQL text and parameter
     * dumps are written only when debug logging is enabled.
     */
    private static transient Log log = LogFactory.getLog(DataStoreHisDataNewImpl.class);

    /**
     * 保存数据容器中的数据到数据库
     * 
     *
     * @param conn 数据库连接 
     * @param dc 需要保存的数据容器
     */
    @Override
    public void save(Connection conn, DataContainerInterface dc) throws Exception {
    	// The start time is taken before anything else, so the finally block times every path,
    	// including the null return and failures.
    	long start_time=System.currentTimeMillis();
    	try{
	        if (dc == null)
	            return;
	        // Containers whose object type is ObjectTypeNull or ObjectTypeSingleValue are rejected
	        // before any SQL is built.
	        if ((dc.getObjectType() instanceof ObjectTypeNull) || (dc.getObjectType() instanceof ObjectTypeSingleValue))
	            throw new AIException("不能对类型为" + dc.getObjectType().getFullName() + "的数据进行保存操作");
	        // The state checks run in order: new is tested first, then deleted, then modified. A
	        // container flagged both new and deleted is inserted, and one with none of the three
	        // flags runs no SQL but is still set to old.
	        if (dc.isNew()) {
	            insert(conn, dc);
	        } else if (dc.isDeleted()) {
	            delete(conn, dc);
	        } else if (dc.isModified()) {
	            update(conn, dc);
	        }
	        // 修改数据容器状态为正常
	        dc.setStsToOld();
    	}finally{
    		// Runs even when the SQL throws, so slow failures are reported too. The new Exception
    		// is passed only so the warning carries the caller's stack trace.
    		if(System.currentTimeMillis()-start_time>3000)
    			log.warn("数据保存耗时大于3秒:"+(System.currentTimeMillis()-start_time),new Exception("数据保存的时间过长，需要优化"));
    	}
    }

    /**
     * 执行数据插入操作
     * 字段值为null时插入数据库的null；若需填充操作信息，则跳过null值字段
     *
     * @param conn 数据库连接
     * @param dc 数据容器
     */
    private void insert(Connection conn, DataContainerInterface dc) throws Exception {
        // 预备SQL
        ArrayList plist = new ArrayList();
        // plist and ptype are parallel lists. Entry i of ptype names the type used to bind entry i
        // of plist as parameter i+1.
        ArrayList ptype = new ArrayList();
        // Holds the mapped column names actually written. recordInsertHisData checks it so a fill
        // column is never added a second time.
        ArrayList col_list = new ArrayList();
        // The column list and the values list are built in separate buffers and joined at the end,
        // for example "insert into T(A,B)" plus "values(?,null)".
        StringBuffer sql = new StringBuffer();
        StringBuffer value = new StringBuffer();
        String tableName = getRealTableName(dc);
        sql.append("insert into ").append(tableName).append("(");
        value.append("values(");

        // The trimmed mapping entity name is the key for both flag lookups.
        String masterTableName = getMasterTableName(dc);
        // When this flag is true, null properties are left out of the statement and operation-info
        // columns are filled after the loop.
        boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(masterTableName);
        boolean isfirst = true;
        ObjectType type = dc.getObjectType();
        int intertCount = 0;
        for (Iterator it = dc.getProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            String key = (String) me.getKey();
            // Virtual properties have no column, so they add neither a column nor a value.
            if(dc.getObjectType().getProperty(key).getType().equalsIgnoreCase("VIRTUAL"))//虚拟字段不保存与数据库
                continue;
            Object obj = me.getValue();
            // With the flag on, a null value is dropped entirely instead of being written as null.
            // An unset OP_ID can then be filled with the current user's ID by recordInsertHisData.
            if(bDoneCode && obj==null)
                continue;
            // isfirst puts commas only between entries, so both lists start without a leading
            // comma.
            if (isfirst)
                isfirst = false;
            else {
                sql.append(",");
                value.append(",");
            }
            String colName = type.getProperty(key).getMapingColName();
            col_list.add(colName);
            sql.append(colName);
            // A null is written as the literal null, with no placeholder and no plist entry. This
            // keeps plist the same size as the number of ? marks. For example, A="x" and B=null
            // with the flag off give "(A,B)values(?,null)" with plist ["x"].
            if (obj == null) {
                // 空数据处理
                value.append("null");
            } else {
                value.append("?");
                ptype.add(dc.getPropertyType(key));
                plist.add(obj);
            }
            // Counts columns written, including literal nulls.
            intertCount++;
        }
        // No column means no statement and no fill columns. This happens when every property is
        // virtual, and also when the flag is on and every non-virtual value is null.
        if (intertCount == 0) {
            log.debug("没有实际的数据插入，只有虚拟字段的修改！");
            return;
        }
        // The fill runs before the closing parentheses, so each ",COL" and ",?" lands inside both
        // lists. The leading commas are safe because at least one column exists at this point.
        if(bDoneCode)
            recordInsertHisData(col_list, sql, value, plist, ptype, dc);
        sql.append(")");
        value.append(")");
        String strSql = sql.toString()+value.toString();
        if (log.isDebugEnabled()) {
            log.debug(strSql);
        }
        // prepareBound binds every plist entry in order. This method closes the statement in the
        // finally block below.
        PreparedStatement statement = prepareBound(conn, strSql, plist, ptype);
        long startTime = System.currentTimeMillis();
        try {
            statement.execute();
        } catch (Throwable t) {
            log.error("sql执行错误：" + t.getMessage() + '\n' + strSql, t);
            // Any failure is logged with the SQL text and rethrown wrapped in an Exception. The
            // statement is still closed by the finally block.
            throw new Exception(t);
        } finally {
            statement.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("线程 " + Thread.currentThread().getName() + " insert time :" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 执行删除操作
     * 使用原有的主键值作条件
     *
     * @param conn 数据库连接
     * @param dc 数据容器
     */
    private void delete(Connection conn, DataContainerInterface dc) throws Exception {
        // 预备SQL
        ArrayList plist = new ArrayList();
        ArrayList ptype = new ArrayList();
        // Only the " where ..." part is built here. It is shared with recordDeleteHisData before
        // the "delete from T" prefix is added.
        StringBuffer where_sql = new StringBuffer(" where ");
        String tableName = getRealTableName(dc);
        String masterTableName = getMasterTableName(dc);
        // If the container is a DataContainer that has a row id, one String ROWID parameter is the
        // whole condition. Otherwise every key column is matched.
        if ((dc instanceof DataContainer) && ((DataContainer) dc).isHasRowId()) {
            where_sql.append(" ROWID = ? ");
            ptype.add("String");
            plist.add(((DataContainer) dc).getMRowId());

        } else {
            String key = null;
            Object obj = null;
            boolean isfirst = true;
            // The key columns come from the object type's key properties and are joined with " and
            // ".
            for (Iterator it = dc.getObjectType().getKeyProperties().keySet().iterator(); it.hasNext();) {
                key = (String) it.next();
                // Old values are used, so a key changed in memory still matches the row as stored.
                obj = dc.getOldObj(key);
                if (isfirst)
                    isfirst = false;
                else {
                    where_sql.append(" and ");
                }
                where_sql.append(dc.getObjectType().getProperty(key).getMapingColName()).append(" = ");
                // A null key value throws before any statement is prepared, so nothing is written.
                if (obj == null) {
                    // 空数据处理
                    throw new AIException("主键不能为空！");
                }
                where_sql.append("?");
                ptype.add(dc.getPropertyType(key));
                plist.add(obj);
            }
        }
        //若删除实体的配置文件中，配置了要进行历史数据备份，那么在删除数据时，需要进行备份。
        boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(masterTableName);
        // The history copy is an INSERT ... SELECT that reads the row from the table. It has to
        // run before the delete, because afterwards the select would find nothing.
        if(bBackup)
            recordDeleteHisData(conn,dc,where_sql,plist,ptype);

        // Each insert at index 0 goes in front of what is already there. The result is "delete
        // from " + table + " where ...". This changes where_sql, which is why it comes after the
        // history call.
        String strDelete_Sql = where_sql.insert(0, tableName).insert(0, "delete from ").toString();
        if (log.isDebugEnabled()) {
            log.debug(strDelete_Sql);
        }
        PreparedStatement statement = prepareBound(conn, strDelete_Sql, plist, ptype);
        long startTime = System.currentTimeMillis();
        try {
            statement.execute();
        } catch (Throwable t) {
            log.error("sql执行错误：" + t.getMessage() + '\n' + strDelete_Sql, t);
            throw new Exception(t);
        } finally {
            statement.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("线程 " + Thread.currentThread().getName() + " delete time :" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * 执行更新操作
     * 使用新属性值作更新, 可以更新null值
     *
     * @param conn 数据库连接
     * @param dc 数据容器
     */
    private void update(Connection conn, DataContainerInterface dc) throws Exception {
        // 预备SQL
        ArrayList plist = new ArrayList();
        ArrayList ptype = new ArrayList();
        // Stays null unless bDoneCode is true. recordUpdateHisData reads it only under the same
        // flag, so the null is never dereferenced.
        ArrayList update_col_list = null;
        StringBuffer sql_update = new StringBuffer();
        String masterTableName = getMasterTableName(dc);
        String tableName = getRealTableName(dc);
        // Both flags are read once here. They decide whether recordUpdateHisData is called at all.
        boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(masterTableName);
        boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(masterTableName);
        if(bDoneCode)
            update_col_list = new ArrayList();
        sql_update.append("update ").append(tableName).append(" set ");

        boolean isfirst = true;
        int intertCount = 0;
        // Only the new (changed) properties become SET entries. Unchanged columns are left out of
        // the statement.
        for (Iterator it = dc.getNewProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry) it.next();
            String key = (String) me.getKey();
            if(dc.getObjectType().getProperty(key).getType().equalsIgnoreCase("VIRTUAL"))//虚拟字段不保存与数据库
                continue;
            Object obj = me.getValue();
            if (isfirst)
                isfirst = false;
            else {
                sql_update.append(",");
            }
            sql_update.append(dc.getObjectType().getProperty(key).getMapingColName()).append(" = ");
            // A null new value becomes "COL = null" with no parameter, which is how a column is
            // cleared.
            if (obj == null) {
                sql_update.append("null");
            } else {
                sql_update.append("?");
                ptype.add(dc.getPropertyType(key));
                plist.add(obj);
            }
            // Records the property key of each column that is set, so the fill step does not
            // overwrite a value set explicitly.
            if(bDoneCode)
                update_col_list.add(key);
            intertCount++;
        }
        // Nothing real to update, so there is no history row and no statement.
        if (intertCount == 0) {
            log.debug("没有实际的数据插入，只有虚拟字段的修改！");
            return;
        }

        //若更新实体的配置文件中，配置了要进行历史数据备份，那么在更新数据时，首先备份修改前的数据。
        //同时，使用配置信息里的填充模式来填充对应的字段值。
        if(bBackup || bDoneCode){
            // Must run after the SET loop and before the WHERE clause. It appends ",COL=?" fill
            // entries to sql_update and their values to plist, so the parameter order is: set
            // values, fill values, then the WHERE values added below. It also writes the history
            // copy now, while the row still holds its pre-update values.
            recordUpdateHisData(conn,dc,sql_update,plist,ptype,update_col_list);
        }

        isfirst = true;
        StringBuffer where_sql = new StringBuffer(" where  ");
        // The same ROWID shortcut as delete. Its parameter follows all the SET and fill
        // parameters.
        if ((dc instanceof DataContainer) && ((DataContainer) dc).isHasRowId()) {
            where_sql.append(" ROWID = ? ");
            ptype.add("String");
            plist.add(((DataContainer) dc).getMRowId());
        } else {
            String key = null;
            Object obj = null;
            // The key properties here come from the container (delete uses the object type's). An
            // empty map throws, so an update never runs without a WHERE condition.
            Map keys = dc.getKeyProperties();
            if (keys.size() == 0) {
                throw new AIException("数据容器没有为主键设置数据,不能进行数据更新！");
            }
            for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
                key = (String) it.next();
                obj = dc.getOldObj(key);
                if (isfirst)
                    isfirst = false;
                else {
                    where_sql.append(" and ");
                }
                where_sql.append(dc.getObjectType().getProperty(key).getMapingColName()).append(" = ");
                if (obj == null) {
                    // 空数据处理
                    throw new AIException("主键不能为空！");
                }
                where_sql.append("?");
                ptype.add(dc.getPropertyType(key));
                plist.add(obj);
            }
        }
        // A typical result is "update T set A = ?,B = null,DONE_CODE=? where  ID = ?" with plist
        // [a, doneCode, oldId].
        sql_update.append(where_sql);

        String strSql = sql_update.toString();
        if (log.isDebugEnabled()) {
            log.debug(strSql);
        }

        PreparedStatement statement = prepareBound(conn, strSql, plist, ptype);
        long startTime = System.currentTimeMillis();
        try {
            statement.execute();
        } catch (Throwable t) {
            log.error("sql执行错误：" + t.getMessage() + '\n' + strSql, t);
            throw new Exception(t);
        } finally {
            statement.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("线程 " + Thread.currentThread().getName() + " update time :" + (System.currentTimeMillis() - startTime));
        }

    }
    /**
     * 删除数据前将原数据录入历史表
     *
     * @param conn 数据库连接
     * @param dc 数据容器
     * @param where_sql,删除sql的条件
     * @param where_sql_plist,条件参数值列表
     * @param where_sql_ptype,条件参数类型列表
     */
    public void recordDeleteHisData(Connection conn,DataContainerInterface dc,StringBuffer where_sql,ArrayList where_sql_plist,ArrayList where_sql_ptype) throws Exception {
        // 预备SQL
        ObjectType type = dc.getObjectType();
        String tableName = getRealTableName(dc);
        String masterTableName = getMasterTableName(dc);
        // The flag is looked up again instead of being passed in. It only controls the H_ fill
        // columns of the history row.
        boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(masterTableName);
        ArrayList plist_backup = new ArrayList();
        ArrayList ptype_backup = new ArrayList();
        StringBuffer sql_backup_col = null;
        StringBuffer sql_backup_value = null;
        StringBuffer table_col = new StringBuffer();
        sql_backup_col = new StringBuffer();
        sql_backup_value = new StringBuffer();
        // Every non-virtual property of the container is copied. Each column name is added with a
        // leading comma, so the list follows H_STATE directly.
        String[] keys=dc.getPropertyNames();
        for(int i=0;i<keys.length;i++){
            if(!type.getProperty(keys[i]).getType().equalsIgnoreCase("VIRTUAL")){
                String colName=type.getProperty(keys[i]).getMapingColName();
                table_col.append(",").append(colName);
            }
        }
        String backupTableName = getRealHisTableName(dc);
        // Together with the next line this gives, for properties ID and NAME, "insert into H
        // (H_ID,H_STATE,ID,NAME) select ? as H_ID, ? as H_STATE,ID,NAME from T where ...". The
        // same column list on both sides copies the stored values across.
        sql_backup_col.append("insert into ").append(backupTableName).append(" (H_ID,H_STATE").append(table_col);
        sql_backup_value.append(") select ? as H_ID, ? as H_STATE").append(table_col);

        //自动填充H_ID字段的值
        ptype_backup.add("Long");
        // Each history row gets a new H_ID from the id generator, keyed by the entity name.
        // H_STATE is then fixed at -1 to mark a delete.
        plist_backup.add(new Long(ServiceManager.getIdGenerator().getHisTableNewId(masterTableName).longValue()));
        //自动填充H_State字段的值
        ptype_backup.add("Long");
        //若是删除操作，则H_STATE=-1
        plist_backup.add(new Long(-1));

        // H_DONE_CODE, H_DONE_DATE, H_OP_ID and H_ORG_ID are added only if the flag is on and the
        // container has the matching property. Each column gets its ? in the select list in the
        // same position.
        if(bDoneCode){
            //自动填充H_DONE_CODE字段的值
            if(dc.hasPropertyName("DONE_CODE")){
                sql_backup_col.append(",H_DONE_CODE");
                sql_backup_value.append(",?");
                ptype_backup.add("Long");
                plist_backup.add(new Long(ServiceManager.getDoneCode()));
            }
            //自动填充H_DONE_DATE字段的值
            if(dc.hasPropertyName("DONE_DATE")){
                sql_backup_col.append(",H_DONE_DATE");
                sql_backup_value.append(",?");
                ptype_backup.add("DATETIME");
                plist_backup.add(ServiceManager.getOpDateTime());
            }
            //自动填充H_OP_ID字段的值
            if(dc.hasPropertyName("OP_ID")){
                // The user check comes before anything is appended. A missing user aborts the
                // copy, and therefore the delete, with an AIException.
                if(ServiceManager.getUser()==null)
                    throw new AIException("删除数据记录历史信息时，未取到操作员信息");
                sql_backup_col.append(",H_OP_ID");
                sql_backup_value.append(",?");
                ptype_backup.add("Long");
                plist_backup.add(new Long(ServiceManager.getUser().getID()));
            }
            //自动填充H_ORG_ID字段的值
            if(dc.hasPropertyName("ORG_ID")){
                if(ServiceManager.getUser()==null)
                    throw new AIException("删除数据记录历史信息时，未取到操作员组织信息");
                sql_backup_col.append(",H_ORG_ID");
                sql_backup_value.append(",?");
                ptype_backup.add("Long");
                plist_backup.add(new Long(ServiceManager.getUser().getOrgId()));
            }
        }
        // The fill placeholders sit in the select list before " from ... where ...", so their
        // values come before the copied WHERE parameters.
        sql_backup_col.append(sql_backup_value).append(" from ").append(tableName).append(where_sql);
        // Copies the caller's WHERE values after the H_ID, H_STATE and fill values. For a single
        // key the order is [hisId, -1, fills..., oldId].
        for(int i=0;i<where_sql_plist.size();i++){
            ptype_backup.add(where_sql_ptype.get(i));
            plist_backup.add(where_sql_plist.get(i));
        }
        log.debug(sql_backup_col.toString());
        PreparedStatement statement_backup = conn.prepareStatement(sql_backup_col.toString());

        // Binds each parameter as position i+1 with its type name. There are exactly as many as
        // there are ? marks built above.
        for (int i = 0; i < ptype_backup.size(); i++) {
            if (log.isDebugEnabled()) {
                log.debug("P_" + i + " = " + plist_backup.get(i));
            }
            DataType.setPrepareStatementParameter(statement_backup, i + 1, (String) ptype_backup.get(i), plist_backup.get(i));
        }
        try {
            statement_backup.execute();
        } catch (Throwable t) {
            log.error("sql执行错误：" + t.getMessage() + '\n' + sql_backup_col.toString(), t);
            throw new Exception(t);
        } finally {
            statement_backup.close();
        }

    }


    /**
     * 新增数据时自动填充操作信息字段
     *
     * @param insert_col_list,插入的列的列表
     * @param col_sql,插入sql的字段
     * @param value_sql,要插入的值的sql
     * @param plist，参数值列表
     * @param ptype,参数类型列表
     * @param dc 数据容器
     */
    public void recordInsertHisData(ArrayList insert_col_list,StringBuffer col_sql,StringBuffer value_sql,ArrayList plist,ArrayList ptype,DataContainerInterface dc) throws Exception {
        //自动填充DONE_CODE字段的值
        if(!insert_col_list.contains("DONE_CODE") && dc.hasPropertyName("DONE_CODE")){
            // Each block adds a column only if the insert does not already contain it and the
            // container has that property. insert_col_list holds mapped column names, while
            // hasPropertyName checks the property name.
            col_sql.append(",DONE_CODE");
            value_sql.append(",?");
            ptype.add("Long");
            plist.add(new Long(ServiceManager.getDoneCode()));
        }
        //自动填充CREATE_DATE字段的值
        if(!insert_col_list.contains("CREATE_DATE") && dc.hasPropertyName("CREATE_DATE")){
            // CREATE_DATE, VALID_DATE and DONE_DATE each take the value from a separate
            // ServiceManager.getOpDateTime call.
            col_sql.append(",CREATE_DATE");
            value_sql.append(",?");
            ptype.add("DATETIME");
            plist.add(ServiceManager.getOpDateTime());
        }
        //自动填充VALID_DATE字段的值
        if(!insert_col_list.contains("VALID_DATE") && dc.hasPropertyName("VALID_DATE")){
            col_sql.append(",VALID_DATE");
            value_sql.append(",?");
            ptype.add("DATETIME");
            plist.add(ServiceManager.getOpDateTime());
        }
        //自动填充DONE_DATE字段的值
        if(!insert_col_list.contains("DONE_DATE") && dc.hasPropertyName("DONE_DATE")){
            col_sql.append(",DONE_DATE");
            value_sql.append(",?");
            ptype.add("DATETIME");
            plist.add(ServiceManager.getOpDateTime());
        }
        //自动填充EXPIRE_DATE字段的值
        if(!insert_col_list.contains("EXPIRE_DATE") && dc.hasPropertyName("EXPIRE_DATE")){
            col_sql.append(",EXPIRE_DATE");
            value_sql.append(",?");
            ptype.add("DATETIME");
            // EXPIRE_DATE always gets the same fixed date string, converted through
            // DataType.transfer with the "DateTime" type.
            plist.add(DataType.transfer("2099-12-31 23:59:59","DateTime"));
        }

        //自动填充OP_ID字段的值
        if(!insert_col_list.contains("OP_ID") && dc.hasPropertyName("OP_ID")){
            // The user is checked before any text is appended, so a missing user throws while the
            // column and parameter lists are still aligned.
            if(ServiceManager.getUser()==null)
                throw new AIException("新增数据未取到操作员信息");
            col_sql.append(",OP_ID");
            value_sql.append(",?");
            ptype.add("Long");
            plist.add(new Long(ServiceManager.getUser().getID()));
        }
        //自动填充ORG_ID字段的值
        if(!insert_col_list.contains("ORG_ID") && dc.hasPropertyName("ORG_ID")){
            if(ServiceManager.getUser()==null)
                throw new AIException("新增数据未取到操作员组织信息");
            col_sql.append(",ORG_ID");
            value_sql.append(",?");
            ptype.add("Long");
            plist.add(new Long(ServiceManager.getUser().getOrgId()));
        }
    }


    /**
     * 执行数据更新历史表操作
     * @param conn 数据库连接
     * @param dc 数据容器
     * @param sql_update，修改数据时要生成的sql
     * @param plist,参数值
     * @param ptype,参数类型
     * @param update_col_list,更新的字段的列表
     */
    public void recordUpdateHisData(Connection conn,DataContainerInterface dc,StringBuffer sql_update,ArrayList plist,ArrayList ptype,ArrayList update_col_list) throws Exception {
        // 预备SQL
        String tableName = getRealTableName(dc);
        String masterTableName = getMasterTableName(dc);
        // The flags are looked up again, so this public method also works when called directly
        // with only the SQL buffers and lists.
        boolean bBackup = ServiceManager.getIdGenerator().getHisDataFlag(masterTableName);
        boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(masterTableName);
        ArrayList plist_backup = null;
        ArrayList ptype_backup = null;
        StringBuffer sql_backup_col = null;
        StringBuffer sql_backup_value = null;
        // The history part is built only when the history flag is on. Otherwise the backup buffers
        // and lists stay null, and they are used only under the same flag further down.
        if(bBackup){
            plist_backup = new ArrayList();
            ptype_backup = new ArrayList();
            ArrayList insert_col_list = new ArrayList();
            ObjectType type = dc.getObjectType();
            StringBuffer table_col = new StringBuffer();
            sql_backup_col = new StringBuffer();
            sql_backup_value = new StringBuffer();
            // As in the delete copy, every non-virtual property is copied into the history table.
            String[] props=dc.getPropertyNames();
            for(int i=0;i<props.length;i++){
                if(!type.getProperty(props[i]).getType().equalsIgnoreCase("VIRTUAL")){
                    String colName=type.getProperty(props[i]).getMapingColName();
                    table_col.append(",").append(colName);
                    insert_col_list.add(colName);
                }
            }
            String backupTableName = getRealHisTableName(dc);
            sql_backup_col.append("insert into ").append(backupTableName).append(" (H_ID,H_STATE").append(table_col);
            sql_backup_value.append(") select ? as H_ID,? as H_STATE").append(table_col);

            //自动填充H_ID字段的值
            ptype_backup.add("Long");
            // A new H_ID, then H_STATE 0. The 0 is what separates update copies from the -1 used
            // for deletes.
            plist_backup.add(new Long(ServiceManager.getIdGenerator().getHisTableNewId(masterTableName).longValue()));
            //自动填充H_State字段的值
            ptype_backup.add("Long");
            //若不是删除操作，H_STATE值为0
            plist_backup.add(new Long(0));

            if(bDoneCode){
                //自动填充H_DONE_CODE字段的值
                if(dc.hasPropertyName("DONE_CODE")){
                    sql_backup_col.append(",H_DONE_CODE");
                    sql_backup_value.append(",?");
                    ptype_backup.add("Long");
                    plist_backup.add(new Long(ServiceManager.getDoneCode()));
                }
                //自动填充H_DONE_DATE字段的值
                if(dc.hasPropertyName("DONE_DATE")){
                    sql_backup_col.append(",H_DONE_DATE");
                    sql_backup_value.append(",?");
                    ptype_backup.add("DATETIME");
                    plist_backup.add(ServiceManager.getOpDateTime());
                }
                //自动填充H_OP_ID字段的值
                if(dc.hasPropertyName("OP_ID")){
                    if(ServiceManager.getUser()==null)
                        throw new AIException("修改数据未取到操作员信息");
                    sql_backup_col.append(",H_OP_ID");
                    sql_backup_value.append(",?");
                    ptype_backup.add("Long");
                    plist_backup.add(new Long(ServiceManager.getUser().getID()));
                }
                //自动填充H_ORG_ID字段的值
                if(dc.hasPropertyName("ORG_ID")){
                    if(ServiceManager.getUser()==null)
                        throw new AIException("修改数据未取到操作员组织信息");
                    sql_backup_col.append(",H_ORG_ID");
                    sql_backup_value.append(",?");
                    ptype_backup.add("Long");
                    plist_backup.add(new Long(ServiceManager.getUser().getOrgId()));
                }
            }
        }

        // Runs whether or not history is on. It adds to the caller's sql_update, plist and ptype,
        // which the caller extends with its WHERE clause afterwards.
        if(bDoneCode){
            //自动填充DONE_CODE字段的值
            if(!update_col_list.contains("DONE_CODE") && dc.hasPropertyName("DONE_CODE")){
                sql_update.append(",DONE_CODE=?");
                ptype.add("Long");
                plist.add(new Long(ServiceManager.getDoneCode()));
            }
            //自动填充DONE_DATE字段的值
            if(!update_col_list.contains("DONE_DATE") && dc.hasPropertyName("DONE_DATE")){
                sql_update.append(",DONE_DATE=?");
                ptype.add("DATETIME");
                plist.add(ServiceManager.getOpDateTime());
            }
            //自动填充OP_ID字段的值
            if(!update_col_list.contains("OP_ID") && dc.hasPropertyName("OP_ID")){
                if(ServiceManager.getUser()==null)
                    throw new AIException("修改数据未取到操作员信息");
                sql_update.append(",OP_ID=?");
                ptype.add("Long");
                plist.add(new Long(ServiceManager.getUser().getID()));
            }
            //自动填充ORG_ID字段的值
            if(!update_col_list.contains("ORG_ID") && dc.hasPropertyName("ORG_ID")){
                if(ServiceManager.getUser()==null)
                    throw new AIException("修改数据未取到操作员信息");
                sql_update.append(",ORG_ID=?");
                ptype.add("Long");
                plist.add(new Long(ServiceManager.getUser().getOrgId()));
            }
        }
        // The history copy needs its own WHERE clause and parameters, because the caller has not
        // built its WHERE clause yet.
        if(bBackup){
            boolean isfirst = true;
            StringBuffer where_sql = new StringBuffer(" where  ");
            if ((dc instanceof DataContainer) && ((DataContainer) dc).isHasRowId()) {
                where_sql.append(" ROWID = ? ");
                ptype_backup.add("String");
                plist_backup.add(((DataContainer) dc).getMRowId());
            } else {
                // The same key rule as update: an empty key map or a null old key value throws
                // before the history row is written.
                Map keys = dc.getKeyProperties();
                if (keys.size() == 0) {
                    throw new AIException("数据容器没有为主键设置数据,不能进行数据更新！");
                }
                for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    Object obj = dc.getOldObj(key);
                    if (isfirst)
                        isfirst = false;
                    else {
                        where_sql.append(" and ");
                    }
                    where_sql.append(dc.getObjectType().getProperty(key).getMapingColName()).append(" = ");
                    if (obj == null) {
                        // 空数据处理
                        throw new AIException("主键不能为空！");
                    }
                    where_sql.append("?");
                    if(bBackup){
                        ptype_backup.add(dc.getPropertyType(key));
                        plist_backup.add(obj);
                    }
                }
            }
            // Gives "insert into H (H_ID,H_STATE,cols[,H_...]) select ?,?,cols[,?...] from T where
            // K = ?". The parameters are H_ID, H_STATE, fills, then keys.
            sql_backup_col.append(sql_backup_value).append(" from ").append(tableName).append(where_sql);

            PreparedStatement statement_backup = conn.prepareStatement(sql_backup_col.toString());
            log.debug(sql_backup_col.toString());
            for (int i = 0; i < ptype_backup.size(); i++) {
                if (log.isDebugEnabled()) {
                    log.debug("P_" + i + " = " + plist_backup.get(i));
                }
                DataType.setPrepareStatementParameter(statement_backup, i + 1, (String) ptype_backup.get(i), plist_backup.get(i));
            }
            try {
                // Runs before the caller's update statement, so the copy holds the values from
                // before the update.
                statement_backup.execute();
            } catch (Throwable t) {
                log.error("sql执行错误：" + t.getMessage() + '\n' + sql_backup_col.toString(), t);
                throw new Exception(t);
            } finally {
                statement_backup.close();
            }
        }
    }


    /**
     * 批量保存，交由saveBatch处理
     *
     * @param conn 数据库连接
     * @param dcs 数据集合
     * @throws Exception
     */
    @Override
    public void save(Connection conn, DataContainerInterface[] dcs) throws Exception {
        // Sends the array to saveBatch, so array saves get the batch grouping and batch history
        // handling.
        saveBatch(conn, dcs);
    }

    /**
     * 批量保存数据集
     *
     * @param conn 数据库连接
     * @param dcs 数据集合
     * @throws Exception 批量保存的过程中的任何异常
     */
    @Override
    public void saveBatch(Connection conn, DataContainerInterface[] dcs) throws Exception {
        // A null or empty array does nothing.
        if ((null == dcs) || (dcs.length == 0)){
            return;
        }
        // key : sql
        // value : List of BatchPstmtParaList 
        HashMap pstmMap = new HashMap();

        // sql and value are reused for each container and reset at the top of the loop. value
        // holds the values list for inserts but the WHERE conditions for deletes and updates.
        StringBuffer sql = new StringBuffer();
        StringBuffer value = new StringBuffer();
        String tableName =null;
        BatchPstmtParaList pstmtParaList =null;
        // Collects the deleted and modified containers. saveHisBatch later checks the history flag
        // for each one.
        List dc2HisList =new ArrayList();
        for(int i = 0; i < dcs.length; i++){
            // Each container's type is checked while SQL is being built. An invalid container
            // anywhere throws before any statement runs.
            if ((dcs[i].getObjectType() instanceof ObjectTypeNull) || (dcs[i].getObjectType() instanceof ObjectTypeSingleValue))
                throw new AIException("不能对类型为" + dcs[i].getObjectType().getFullName() + "的数据进行保存操作");
            sql.setLength(0);
            value.setLength(0);
            tableName = getRealTableName(dcs[i]);
            // Each container gets a new parameter list, which later becomes one addBatch call.
            pstmtParaList = new BatchPstmtParaList();

            if (dcs[i].isNew()) {
                // 预备SQL
                sql.append("insert into ").append(tableName).append("(");
                value.append("values(");
                boolean isfirst = true;
                ObjectType type = dcs[i].getObjectType();
                List colList = new ArrayList();
                // The flag is read per container, so containers from different entities can be
                // treated differently in the same batch.
                boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(getMasterTableName(dcs[i]));
                for (Iterator it = dcs[i].getProperties().entrySet().iterator(); it.hasNext();) {
                    Map.Entry me = (Map.Entry) it.next();
                    String key = (String) me.getKey();
                    if(dcs[i].getObjectType().getProperty(key).getType().equalsIgnoreCase("VIRTUAL"))//虚拟字段不保存与数据库
                        continue;
                    Object obj = me.getValue();
                    // Skips nulls under the flag, just as single insert does, so the fill blocks
                    // below can supply those columns.
                    if(bDoneCode && obj==null)
                        continue;
                    if (isfirst)
                        isfirst = false;
                    else {
                        sql.append(",");
                        value.append(",");
                    }
                    String colName = type.getProperty(key).getMapingColName();
                    colList.add(colName);
                    sql.append(colName);
                    if (obj == null) {
                        value.append("null");
                    } else {
                    	// The spacing around ? differs from single save. It only affects SQL text
                    	// grouping within this method.
                    	value.append(" ? ");
                    	pstmtParaList.add(key, dcs[i].getPropertyType(key), obj);
                    }
                }
                // The same fill rules as recordInsertHisData, written inline. The parameters go
                // into the container's list after its own values.
                if(bDoneCode){
                    //自动填充DONE_CODE字段的值
                    if(!colList.contains("DONE_CODE") && dcs[i].hasPropertyName("DONE_CODE")){
                        sql.append(",DONE_CODE");
                        value.append(",?");
                        pstmtParaList.add("DONE_CODE", "Long", new Long(ServiceManager.getDoneCode()));
                    }
                    //自动填充CREATE_DATE字段的值
                    if(!colList.contains("CREATE_DATE") && dcs[i].hasPropertyName("CREATE_DATE")){
                        sql.append(",CREATE_DATE");
                        value.append(",?");
                        pstmtParaList.add("CREATE_DATE", "DATETIME", ServiceManager.getOpDateTime());
                    }
                    //自动填充VALID_DATE字段的值
                    if(!colList.contains("VALID_DATE") && dcs[i].hasPropertyName("VALID_DATE")){
                        sql.append(",VALID_DATE");
                        value.append(",?");
                        pstmtParaList.add("VALID_DATE", "DATETIME", ServiceManager.getOpDateTime());
                    }
                    //自动填充DONE_DATE字段的值
                    if(!colList.contains("DONE_DATE") && dcs[i].hasPropertyName("DONE_DATE")){
                        sql.append(",DONE_DATE");
                        value.append(",?");
                        pstmtParaList.add("DONE_DATE", "DATETIME", ServiceManager.getOpDateTime());
                    }
                    //自动填充EXPIRE_DATE字段的值
                    if(!colList.contains("EXPIRE_DATE") && dcs[i].hasPropertyName("EXPIRE_DATE")){
                        sql.append(",EXPIRE_DATE");
                        value.append(",?");
                        pstmtParaList.add("EXPIRE_DATE", "DATETIME", DataType.transfer("2099-12-31 23:59:59", "DateTime"));
                    }
                    //自动填充OP_ID字段的值
                    if(!colList.contains("OP_ID") && dcs[i].hasPropertyName("OP_ID")){
                        if(ServiceManager.getUser()==null)
                            throw new AIException("批量新增数据未取到操作员信息");
                        sql.append(",OP_ID");
                        value.append(",?");
                        pstmtParaList.add("OP_ID", "Long", new Long(ServiceManager.getUser().getID()));
                    }
                    //自动填充ORG_ID字段的值
                    if(!colList.contains("ORG_ID") && dcs[i].hasPropertyName("ORG_ID")){
                        if(ServiceManager.getUser()==null)
                            throw new AIException("批量新增数据未取到操作员组织信息");
                        sql.append(",ORG_ID");
                        value.append(",?");
                        pstmtParaList.add("ORG_ID", "Long", new Long(ServiceManager.getUser().getOrgId()));
                    }
                }
                
                sql.append(")");
                value.append(")");
                sql.append(value);
            } else if (dcs[i].isDeleted()) {
                // The delete shares the WHERE-building rules of single delete but puts the
                // conditions in value.
                sql.append("delete from ").append(tableName);
                if ((dcs[i] instanceof DataContainer) && ((DataContainer) dcs[i]).isHasRowId()) {
                	value.append(" ROWID = ? ");                    
                    pstmtParaList.add("ROWID", "String", ((DataContainer) dcs[i]).getMRowId());
                }
                else {
                    boolean isfirst = true;
                    for (Iterator it = dcs[i].getObjectType().getKeyProperties().keySet().iterator(); it.hasNext();) {
                        String key = (String) it.next();
                        Object obj = dcs[i].getOldObj(key);
                        if (isfirst)
                            isfirst = false;
                        else
                        	value.append(" and ");
                        
                        value.append(dcs[i].getObjectType().getProperty(key).getMapingColName()).append(" = ");
                        if (obj == null) {
                            // 空数据处理
                            throw new AIException("主键不能为空！");
                        }
                        value.append(" ? ");
                        pstmtParaList.add(key, dcs[i].getPropertyType(key), obj);
                    }
                }
                // The WHERE clause is added only when some condition was built.
                if(value.length() > 0)
                	sql.append(" where ").append(value);
                // Queued for history. The history rows are written before any main statement runs.
                dc2HisList.add(dcs[i]);
            } else if (dcs[i].isModified()) {
                sql.append("update ").append(tableName).append(" set ");
                boolean isfirst = true;
                int intertCount = 0;
                List update_col_list = new ArrayList();
                boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(getMasterTableName(dcs[i]));
                for (Iterator it = dcs[i].getNewProperties().entrySet().iterator(); it.hasNext();) {
                    Map.Entry me = (Map.Entry) it.next();
                    String key = (String) me.getKey();
                    if(dcs[i].getObjectType().getProperty(key).getType().equalsIgnoreCase("VIRTUAL"))//虚拟字段不保存与数据库
                        continue;
                    Object obj = me.getValue();
                    if (isfirst)
                        isfirst = false;
                    else {
                        sql.append(",");
                    }
                    // Records the property key, so an explicitly set DONE_CODE, DONE_DATE, OP_ID
                    // or ORG_ID is not filled over.
                    update_col_list.add(key);
                    sql.append(dcs[i].getObjectType().getProperty(key).getMapingColName()).append(" = ");
                    if (obj == null) {
                        sql.append("null");
                    } else {
                    	sql.append(" ? ");
                    	pstmtParaList.add(key, dcs[i].getPropertyType(key), obj);
                    }
                    intertCount++;
                }
                // Only virtual changes: the container is left out of both the SQL map and the
                // history list. It is still set to old at the end if the batch succeeds.
                if (intertCount == 0) {
                    log.debug("没有实际的数据插入，只有虚拟字段的修改！");
                    continue;
                }
                // Fill entries are appended to the SET list here. The WHERE clause is kept in
                // value, so it still follows them.
                if(bDoneCode){
                    //自动填充DONE_CODE字段的值
                    if(!update_col_list.contains("DONE_CODE") && dcs[i].hasPropertyName("DONE_CODE")){
                        sql.append(",DONE_CODE=?");
                        pstmtParaList.add("DONE_CODE", "Long", new Long(ServiceManager.getDoneCode()));
                    }
                    //自动填充DONE_DATE字段的值
                    if(!update_col_list.contains("DONE_DATE") && dcs[i].hasPropertyName("DONE_DATE")){
                        sql.append(",DONE_DATE=?");
                        pstmtParaList.add("DONE_DATE", "DATETIME", ServiceManager.getOpDateTime());
                    }
                    //自动填充OP_ID字段的值
                    if(!update_col_list.contains("OP_ID") && dcs[i].hasPropertyName("OP_ID")){
                        if(ServiceManager.getUser()==null)
                            throw new AIException("批量修改数据未取到操作员信息");
                        sql.append(",OP_ID=?");
                        pstmtParaList.add("OP_ID", "Long", new Long(ServiceManager.getUser().getID()));
                    }
                    //自动填充ORG_ID字段的值
                    if(!update_col_list.contains("ORG_ID") && dcs[i].hasPropertyName("ORG_ID")){
                        if(ServiceManager.getUser()==null)
                            throw new AIException("批量修改数据未取到操作员信息");
                        sql.append(",ORG_ID=?");
                        pstmtParaList.add("ORG_ID", "Long", new Long(ServiceManager.getUser().getOrgId()));
                    }
                }
                // WHERE
                if ((dcs[i] instanceof DataContainer) && ((DataContainer) dcs[i]).isHasRowId()) {
                	value.append(" ROWID = ? ");
                	pstmtParaList.add("ROWID", "String", ((DataContainer) dcs[i]).getMRowId());
                } else {
                    isfirst = true;
                    // An empty key map throws, as in single update.
                    Map keys = dcs[i].getKeyProperties();
                    if (keys.size() == 0) {
                        throw new AIException("数据容器没有为主键设置数据,不能进行数据更新！");
                    }
                    for (Iterator it = keys.keySet().iterator(); it.hasNext();) {
                        String key = (String) it.next();
                        Object obj = dcs[i].getOldObj(key);
                        if (isfirst)
                            isfirst = false;
                        else
                        	value.append(" and ");
                        
                        value.append(dcs[i].getObjectType().getProperty(key).getMapingColName()).append(" = ");
                        if (obj == null) {
                            // 空数据处理
                            throw new AIException("主键不能为空！");
                        }
                        value.append(" ? ");
                        pstmtParaList.add(key, dcs[i].getPropertyType(key), obj);
                    }
                }
                if(value.length() > 0)
                	sql.append(" where ").append(value);
                dc2HisList.add(dcs[i]);
            }

            // The key is the exact SQL text. Containers for the same table with the same columns
            // and the same null pattern share one statement. Two new rows on T with A and B set
            // share "values( ? , ? )", while a third with B null gets its own statement.
            if(sql.length() > 0){
                if(!pstmMap.containsKey(sql.toString()))
                    pstmMap.put(sql.toString(), new ArrayList());
                ((List)pstmMap.get(sql.toString())).add(pstmtParaList);
            }
            
        }
        // Returns before any history is written and before any container is set to old.
        if(pstmMap.size() == 0){
            log.warn("批量保存的sql为零,没有需要进行的批量操作");
            return;
        }
        // History first: its INSERT ... SELECT reads the current rows, so it must run before the
        // main deletes and updates remove or change them.
        if(dc2HisList.size() > 0){
            saveHisBatch(conn, (DataContainerInterface[])dc2HisList.toArray(new DataContainerInterface[0]));
        }
        //执行SQL
        log.debug("************ 批量操作  保存数据 begin ************");
        // Each distinct SQL text is prepared once. HashMap order is unspecified, so statements for
        // different SQL texts run in no fixed order.
        for(Iterator iter = pstmMap.keySet().iterator(); iter.hasNext();){
            String sqlStr = (String) iter.next();
            PreparedStatement ptmt = null;
            try{
                ptmt = conn.prepareStatement(sqlStr);
                if (log.isDebugEnabled()) {
                    log.debug("执行批量提交的SQL:");
                    log.debug("    " + sqlStr);
                }
                List pstmList = (List)pstmMap.get(sqlStr);
                for(int j = 0; j < pstmList.size(); j++){
                    BatchPstmtParaList paraList = (BatchPstmtParaList)pstmList.get(j); 
                    if (log.isDebugEnabled()) {
                        log.debug("-----------参数组"+(j+1)+"-----------");
                    }
                    for (int k = 0; k < paraList.getTypes().size(); k++) {
                        // Parameters are bound in list order as positions k+1, using the type
                        // names from getTypes.
                        DataType.setPrepareStatementParameter(ptmt, k + 1, (String) paraList.getTypes().get(k), paraList.getValues().get(k));
                        if (log.isDebugEnabled()) {
                            log.debug("P_" + k + " = " + paraList.getValues().get(k));
                        }
                    }
                    ptmt.addBatch();
                }
                // If a group fails, the exception is logged and rethrown, and the groups already
                // run are not undone here.
                ptmt.executeBatch();
            }catch(Exception e){
                log.error("批量提交SQL出错:" + sqlStr, e);
                throw e;
            }finally{
                if(ptmt != null)
                	ptmt.close();
            }
        }
        log.debug("************ 批量操作  保存数据 end ************");
        // Reached only when every group has succeeded. Every container in the input is set to old,
        // including ones skipped with continue.
        for (int i = 0; i < dcs.length; i++) {
            dcs[i].setStsToOld();
        }
    }

    /**
     * 取得真实的表名称
     *
     * @param dc 数据容器
     * @return 表名称
     * @throws Exception
     */
    protected String getRealTableName(DataContainerInterface dc) throws Exception {
        // By default, uses the table name the container reports.
        return dc.getTableName();
    }
    
    /**
	 * 获取实体的实对应的表名
	 *
	 * @param dc 数据容器
	 * @return 实体名称
	 * @throws Exception
	 */
    protected String getMasterTableName(DataContainerInterface dc) throws Exception {
        // The trimmed mapping entity name is the key for both flags, for new history ids and for
        // the history table name.
        return dc.getObjectType().getMapingEnty().trim();
    }
    
    /**
	 * 获取实体名对应的历史表的实际的表名。
	 *
	 * @param dc 数据容器
	 * @return 表名称
	 * @throws Exception
	 */
    protected String getRealHisTableName(DataContainerInterface dc) throws Exception {
        
        // The history table name comes from the id generator, looked up by the entity name.
        String hisTableName = ServiceManager.getIdGenerator().getHisTableName(getMasterTableName(dc));
        return hisTableName;
    }

    /**
    * 如果需要保存历史数据，需要保存历史数据到历史表
    * 
    * @param conn 数据库连接 
    * @param dcs 需要保存的数据容器
    */
    private void saveHisBatch(Connection conn, DataContainerInterface[] dcs) throws Exception {

        // An empty history list does nothing.
        if ((null == dcs) || (dcs.length == 0)) {
            return;
        }
        // key : sql
        // value : List of BatchPstmtParaList 
        HashMap pstmMap = new HashMap();

        StringBuffer sql = new StringBuffer();
        StringBuffer value = new StringBuffer();
        String tableName = null;
        String masterTableName= null;
        String hisTableName= null;
        BatchPstmtParaList pstmtParaList =null;
        for (int i = 0; i < dcs.length; i++) {
            
            if ((dcs[i].getObjectType() instanceof ObjectTypeNull) || (dcs[i].getObjectType() instanceof ObjectTypeSingleValue))
                throw new AIException("不能对类型为" + dcs[i].getObjectType().getFullName() + "的数据进行保存操作");
            sql.setLength(0);
            value.setLength(0);
            pstmtParaList =new BatchPstmtParaList();
            tableName = getRealTableName(dcs[i]);
            masterTableName = getMasterTableName(dcs[i]);
            // The history name is looked up before the flag is checked, so the lookup runs even
            // for containers that are then skipped.
            hisTableName=getRealHisTableName(dcs[i]);
            boolean bHisDataFlag = ServiceManager.getIdGenerator().getHisDataFlag(masterTableName);
            // Containers whose entity has history turned off are skipped.
            if(!bHisDataFlag){
                continue;
            }
            
            // 取得实体中的属性，全部保存到历史表
            String[] keys=dcs[i].getPropertyNames();
            ObjectType type = dcs[i].getObjectType();
            StringBuffer table_col = new StringBuffer();
            // Copies every non-virtual column, the same way as the single-row history copy.
            for(int k=0;k<keys.length;k++){
                if(!type.getProperty(keys[k]).getType().equalsIgnoreCase("VIRTUAL")){
                    String colName=type.getProperty(keys[k]).getMapingColName();
                    table_col.append(",").append(colName);
                }
            }
            // Gives "insert into H(H_ID,H_STATE,cols[,H_...]) select ? as H_ID, ? as
            // H_STATE,cols[,?...] from T where ...".
            sql.append("insert into ").append(hisTableName).append("(H_ID,H_STATE").append(table_col);
            value.append(") select ? as H_ID, ? as H_STATE").append(table_col);
            long hisState = 0;
            
            // Deleted containers get H_STATE -1. Modified ones keep 0.
            if (dcs[i].isDeleted()) {
                // 若是删除操作，则标识为-1
                hisState = -1;
            }
            // H_ID is a parameter, not part of the SQL text, so rows for one table still share the
            // same text and batch together.
            pstmtParaList.add("H_ID", "Long", new Long(ServiceManager.getIdGenerator().getHisTableNewId(masterTableName).longValue()));
            pstmtParaList.add("H_STATE", "Long", new Long(hisState));
            
            boolean bDoneCode = ServiceManager.getIdGenerator().getHisDoneCodeFlag(masterTableName);
            // The same H_ fill columns as recordDeleteHisData and recordUpdateHisData, in the same
            // order.
            if(bDoneCode){
                if(dcs[i].hasPropertyName("DONE_CODE")){
                    sql.append(",H_DONE_CODE");
                    value.append(",?");
                    pstmtParaList.add("H_DONE_CODE", "Long", new Long(ServiceManager.getDoneCode()));
                }
                if(dcs[i].hasPropertyName("DONE_DATE")){
                    sql.append(",H_DONE_DATE");
                    value.append(",?");
                    pstmtParaList.add("H_DONE_DATE", "DATETIME", ServiceManager.getOpDateTime());
                }
                if(dcs[i].hasPropertyName("OP_ID")){
                    if(ServiceManager.getUser()==null)
                        throw new AIException("批量数据记录历史时,未取到操作员信息");
                    sql.append(",H_OP_ID");
                    value.append(",?");
                    pstmtParaList.add("H_OP_ID", "Long", new Long(ServiceManager.getUser().getID()));
                }
                if(dcs[i].hasPropertyName("ORG_ID")){
                    if(ServiceManager.getUser()==null)
                        throw new AIException("批量数据记录历史时,未取到操作员组织信息");
                    sql.append(",H_ORG_ID");
                    value.append(",?");
                    pstmtParaList.add("H_ORG_ID", "Long", new Long(ServiceManager.getUser().getOrgId()));
                }
            }
            
            // The select list is appended to sql, then value is cleared and reused for the WHERE
            // conditions.
            sql.append(value).append(" from ").append(tableName);
            value.setLength(0);
            // WHERE
            if ((dcs[i] instanceof DataContainer) && ((DataContainer) dcs[i]).isHasRowId()) {
                // The ROWID or old-key values come after H_ID, H_STATE and the fills, in line with
                // the placeholder order.
                value.append(" ROWID = ? ");                    
                pstmtParaList.add("ROWID", "String", ((DataContainer) dcs[i]).getMRowId());
            }
            else {
                boolean isfirst = true;
                for (Iterator it = dcs[i].getObjectType().getKeyProperties().keySet().iterator(); it.hasNext();) {
                    String key = (String) it.next();
                    Object obj = dcs[i].getOldObj(key);
                    if (isfirst)
                        isfirst = false;
                    else
                        value.append(" and ");
                    
                    value.append(dcs[i].getObjectType().getProperty(key).getMapingColName()).append(" = ");
                    if (obj == null) {
                        // 空数据处理
                        throw new AIException("主键不能为空！");
                    }
                    value.append(" ? ");
                    pstmtParaList.add(key, dcs[i].getPropertyType(key), obj);
                }
            }
            if(value.length() > 0)
                sql.append(" where ").append(value);

            // Grouped by exact SQL text, as in saveBatch.
            if(sql.length() > 0){
                if(!pstmMap.containsKey(sql.toString()))
                    pstmMap.put(sql.toString(), new ArrayList());
                ((List)pstmMap.get(sql.toString())).add(pstmtParaList);
            }
        }

        // Returns without error when every container had history turned off.
        if(pstmMap.size() == 0){
            log.warn("批量保存的sql为零,没有需要进行的批量操作");
            return;
        }

        //执行SQL
        log.debug("************ 批量操作  首先保存历史记录 begin ************");
        // Each history group is prepared once, its parameter sets are added as a batch and run
        // together. A failure is logged, rethrown, and the statement is closed.
        for(Iterator iter = pstmMap.keySet().iterator(); iter.hasNext();){
            String sqlStr = (String) iter.next();
            PreparedStatement ptmt = null;
            try{
                ptmt = conn.prepareStatement(sqlStr);
                if(log.isDebugEnabled()) {
                    log.debug("执行批量历史提交的SQL:");
                    log.debug("    " + sqlStr);
                }
                List pstmList = (List)pstmMap.get(sqlStr);
                for(int j = 0; j < pstmList.size(); j++){
                    if(log.isDebugEnabled()) {
                        log.debug("-----------历史数据 参数组"+(j+1)+"-----------");
                    }
                    BatchPstmtParaList paraList = (BatchPstmtParaList)pstmList.get(j); 
                    for (int k = 0; k < paraList.getTypes().size(); k++) {
                        DataType.setPrepareStatementParameter(ptmt, k + 1, (String) paraList.getTypes().get(k), paraList.getValues().get(k));
                        if(log.isDebugEnabled()) {
                            log.debug("P_" + k + " = " + paraList.getValues().get(k));
                        }
                    }
                    ptmt.addBatch();
                }
                ptmt.executeBatch();
            }catch(Exception e){
                log.error("批量历史提交SQL出错:" + sqlStr, e);
                throw e;
            }finally{
                if(ptmt != null)
                    ptmt.close();
            }
        }
        log.debug("************ 批量操作  首先保存历史记录 end ************");
    }

    /**
     * Prepares the statement and binds plist in order, each value with its type from ptype. The
     * statement is closed again when a value cannot be bound.
     */
    private static PreparedStatement prepareBound(Connection conn, String sql, List plist, List ptype) throws Exception {
        PreparedStatement statement = conn.prepareStatement(sql);
        try {
            // Binds plist.size() values, taking each type from the same position in ptype. Literal
            // nulls are never in plist, so the count matches the ? marks.
            for (int i = 0; i < plist.size(); i++) {
                if (log.isDebugEnabled()) {
                    log.debug("P_" + i + " = " + plist.get(i));
                }
                DataType.setPrepareStatementParameter(statement, i + 1, (String) ptype.get(i), plist.get(i));
            }
        } catch (Exception e) {
            // On a binding failure the statement is closed here before rethrowing. On success the
            // caller owns it and closes it after executing.
            statement.close();
            throw e;
        }
        return statement;
    }
}
