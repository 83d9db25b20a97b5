package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out new ids per table from the sequences named in the id-generator rows (read once), and
 * answers the tables' history settings: whether a changed or deleted row is first copied into
 * its history table (HIS_DATA_FLAG), whether the done code, dates and operator columns are
 * filled (HIS_DONE_CODE_FLAG), the history table and the ids of its rows.
 */
public class IdGenerator {
  private static transient Log log = LogFactory.getLog(IdGenerator.class);

  private Map m_beans = null;
  private Map m_items = new HashMap();

  /**
   * A new id for the type's table.
   */
  public long getNewId(ObjectType type) throws Exception {
    return getNewId(getEntityName(type.getMapingEnty()));
  }

  public long getNewId(String tableName) throws Exception {
    return getNewId(null, tableName);
  }

  /**
   * A new id for the table, from its sequence in the given data source (null: the row's).
   */
  public long getNewId(String dataSourceName, String tableName) throws Exception {
    SysIdGeneratorBean bean = getBean(tableName, true);
    return getItem(dataSourceName, bean, bean.getSequenceName()).getNewId();
  }

  public boolean getHisDataFlag(String tableName) throws Exception {
    SysIdGeneratorBean bean = getBean(tableName, false);
    return bean != null && "Y".equalsIgnoreCase(bean.getHisDataFlag());
  }

  public boolean getHisDoneCodeFlag(String tableName) throws Exception {
    SysIdGeneratorBean bean = getBean(tableName, false);
    return bean != null && "Y".equalsIgnoreCase(bean.getHisDoneCodeFlag());
  }

  /**
   * The table's history table: HIS_TABLE_NAME of its row, else H_ and the table name (the batch
   * save asks before it checks the history flag).
   */
  public String getHisTableName(String tableName) throws Exception {
    SysIdGeneratorBean bean = getBean(tableName, false);
    String result = bean == null ? null : bean.getHisTableName();
    if (result == null || result.trim().length() == 0)
      return "H_" + tableName.trim();
    return result.trim();
  }

  /**
   * A new id for a row of the table's history table, from its history sequence.
   */
  public Number getHisTableNewId(String tableName) throws Exception {
    SysIdGeneratorBean bean = getBean(tableName, true);
    return new Long(getItem(null, bean, bean.getHisSequenceName()).getNewId());
  }

  /**
   * Forgets the rows and sequences read, so they are read again.
   */
  public synchronized void clear() {
    m_beans = null;
    m_items.clear();
  }

  private static String getEntityName(String mapingEnty) {
    return mapingEnty.replace("{", "").replace("}", "").trim();
  }

  private SequenceCacheItem getItem(String dataSourceName, SysIdGeneratorBean bean, String sequenceName)
      throws Exception {
    if (dataSourceName == null || dataSourceName.trim().length() == 0)
      dataSourceName = bean.getDataSource();
    if (sequenceName == null || sequenceName.trim().length() == 0)
      throw new AIException("在ID_GENERATOR中没有为" + bean.get(SysIdGeneratorBean.S_TableName) + "配置序列");
    String key = dataSourceName + "|" + sequenceName;
    synchronized (this) {
      SequenceCacheItem item = (SequenceCacheItem) m_items.get(key);
      if (item == null) {
        item = new SequenceCacheItem(dataSourceName, bean.getSkipType(), sequenceName.trim(),
            bean.getIncrementValue(), bean.getSequenceDealClass());
        m_items.put(key, item);
      }
      return item;
    }
  }

  private SysIdGeneratorBean getBean(String tableName, boolean required) throws Exception {
    Map beans;
    synchronized (this) {
      if (m_beans == null)
        m_beans = load();
      beans = m_beans;
    }
    SysIdGeneratorBean result = (SysIdGeneratorBean) beans.get(tableName.trim().toUpperCase());
    if (result == null && required)
      throw new AIException("在ID_GENERATOR中没有配置表" + tableName);
    return result;
  }

  private static Map load() throws Exception {
    SysIdGeneratorBean[] beans = SysIdGeneratorEngine.getBeans();
    Map result = new HashMap();
    for (int i = 0; i < beans.length; i++)
      result.put(beans[i].getAsString(SysIdGeneratorBean.S_TableName).trim().toUpperCase(), beans[i]);
    if (log.isDebugEnabled())
      log.debug("载入ID_GENERATOR配置" + result.keySet());
    return result;
  }
}
