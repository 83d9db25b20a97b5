package com.ai.appframe2.bo;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base of the data stores: saving containers is left to the subclass; statements and queries
 * take SQL with :name parameters, bound from a Map, and read rows into containers.
 * A braced table name {T} in a type's table is replaced by the parameter T (the real table name a
 * sub-table store puts there).
 */
public abstract class DataStoreImpl {
  private static transient Log log = LogFactory.getLog(DataStoreImpl.class);

  public abstract void save(Connection conn, DataContainerInterface dc) throws Exception;

  public abstract void save(Connection conn, DataContainerInterface[] dcs) throws Exception;

  public abstract void saveBatch(Connection conn, DataContainerInterface[] dcs) throws Exception;

  /**
   * Runs an insert, update or delete; returns the number of rows changed.
   */
  public int execute(Connection conn, String sql, Map parameters) throws Exception {
    PreparedStatement ps = prepare(conn, sql, parameters);
    try {
      return ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /**
   * Runs a query; the caller closes the result set (closing it closes its statement).
   */
  public ResultSet retrieve(Connection conn, String sql, Map parameters) throws Exception {
    PreparedStatement ps = prepare(conn, sql, parameters);
    try {
      ps.closeOnCompletion();
      return ps.executeQuery();
    } catch (Exception ex) {
      ps.close();
      throw ex;
    }
  }

  /**
   * Counts the rows of the type's table that meet the condition.
   */
  public int retrieveCount(Connection conn, ObjectType type, String condition, Map parameters, String[] extendBOAttrs)
      throws Exception {
    String sql = "select count(*) from " + getQueryTableName(type, parameters) + whereClause(condition);
    ResultSet rs = retrieve(conn, sql, parameters);
    try {
      rs.next();
      return rs.getInt(1);
    } finally {
      rs.close();
    }
  }

  /**
   * Reads the rows of the type's table that meet the condition into containers of dcClass (an
   * array of that class). cols limits the properties read (null: all stored ones); startNum and
   * endNum give the 1-based range of rows, -1 for no limit.
   */
  public DataContainerInterface[] retrieve(Connection conn, Class dcClass, ObjectType type, String[] cols,
      String condition, Map parameters, int startNum, int endNum, boolean isShowFK, boolean isShowIdle,
      String[] extendBOAttrs) throws Exception {
    StringBuffer sql = new StringBuffer("select ");
    boolean first = true;
    for (Iterator it = type.getProperties().values().iterator(); it.hasNext();) {
      ObjectType.Property p = (ObjectType.Property) it.next();
      if ("VIRTUAL".equalsIgnoreCase(p.getType()))
        continue;
      if (cols != null && !contains(cols, p.getName()))
        continue;
      if (!first)
        sql.append(",");
      first = false;
      sql.append(p.getMapingColName());
      if (!p.getMapingColName().equalsIgnoreCase(p.getName()))
        sql.append(" as ").append(p.getName());
    }
    if (first)
      sql.append("*");
    sql.append(" from ").append(getQueryTableName(type, parameters)).append(whereClause(condition));
    ResultSet rs = retrieve(conn, sql.toString(), parameters);
    try {
      return retrieve(rs, dcClass, type, startNum, endNum);
    } finally {
      rs.close();
    }
  }

  /**
   * Reads the rows of a result set into containers of dcClass, giving untyped containers the
   * type when one is given. Columns the type does not define are skipped.
   */
  public DataContainerInterface[] retrieve(ResultSet rs, Class dcClass, ObjectType type, int startNum, int endNum)
      throws Exception {
    if (dcClass == null)
      dcClass = DataContainer.class;
    ResultSetMetaData meta = rs.getMetaData();
    List result = new ArrayList();
    int row = 0;
    while (rs.next()) {
      row++;
      if (startNum > 0 && row < startNum)
        continue;
      if (endNum > 0 && row > endNum)
        break;
      DataContainerInterface dc = (DataContainerInterface) dcClass.newInstance();
      if (type != null && dc.getObjectType() instanceof ObjectTypeNull)
        dc.setObjectType(type);
      for (int i = 1; i <= meta.getColumnCount(); i++) {
        String name = meta.getColumnLabel(i).toUpperCase();
        if (!(dc.getObjectType() instanceof ObjectTypeNull) && !dc.hasPropertyName(name))
          continue;
        Object value = rs.getObject(i);
        if (value != null && dc.getObjectType().getProperty(name) != null)
          value = DataType.transfer(value, dc.getPropertyType(name));
        dc.initProperty(name, value);
      }
      result.add(dc);
    }
    return (DataContainerInterface[]) result.toArray((Object[]) Array.newInstance(dcClass, result.size()));
  }

  /**
   * The type's table, with a braced name replaced by the parameter of that name.
   */
  protected String getQueryTableName(ObjectType type, Map parameters) {
    String table = type.getMapingEnty().trim();
    int begin = table.indexOf('{');
    int end = table.indexOf('}', begin + 1);
    if (begin >= 0 && end > begin && parameters != null) {
      Object real = parameters.get(table.substring(begin + 1, end));
      if (real != null)
        table = table.substring(0, begin) + real + table.substring(end + 1);
    }
    return table;
  }

  private static String whereClause(String condition) {
    if (condition == null || condition.trim().length() == 0)
      return "";
    return " where " + condition;
  }

  private static boolean contains(String[] names, String name) {
    for (int i = 0; i < names.length; i++) {
      if (name.equalsIgnoreCase(names[i]))
        return true;
    }
    return false;
  }

  /**
   * Prepares the SQL with each :name (outside quoted text) turned into ? and bound to
   * parameters.get(name).
   */
  protected PreparedStatement prepare(Connection conn, String sql, Map parameters) throws Exception {
    List values = new ArrayList();
    String jdbcSql = toJdbcSql(sql, parameters, values);
    if (log.isDebugEnabled())
      log.debug(jdbcSql + " " + values);
    PreparedStatement ps = conn.prepareStatement(jdbcSql);
    try {
      for (int i = 0; i < values.size(); i++) {
        Object v = values.get(i);
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Time)
            && !(v instanceof Timestamp))
          v = new Timestamp(((java.util.Date) v).getTime());
        ps.setObject(i + 1, v);
      }
    } catch (Exception ex) {
      ps.close();
      throw ex;
    }
    return ps;
  }

  /**
   * Turns :name parameters into ?, adding their values in order; text in single quotes is kept.
   */
  public static String toJdbcSql(String sql, Map parameters, List values) throws Exception {
    StringBuffer result = new StringBuffer();
    boolean quoted = false;
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      if (c == '\'')
        quoted = !quoted;
      if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
        int end = i + 1;
        while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end)))
          end++;
        String name = sql.substring(i + 1, end);
        if (parameters == null || !parameters.containsKey(name))
          throw new Exception("SQL中的参数:" + name + "没有设置值:" + sql);
        values.add(parameters.get(name));
        result.append('?');
        i = end;
        continue;
      }
      result.append(c);
      i++;
    }
    return result.toString();
  }
}
