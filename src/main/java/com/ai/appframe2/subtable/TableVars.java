package com.ai.appframe2.subtable;

import java.util.ArrayList;
import java.util.List;

/**
 * The split-column values of the tables in one SQL text, given directly rather than in a
 * parameter map.
 */
public class TableVars {
  private List m_crossVars = new ArrayList();

  /**
   * Gives the table's split column its (already converted) value.
   */
  public void add(String tableName, String column, String value) {
    CrossVar item = null;
    for (int i = 0; i < m_crossVars.size(); i++) {
      CrossVar c = (CrossVar) m_crossVars.get(i);
      if (c.getTableName().equalsIgnoreCase(tableName))
        item = c;
    }
    if (item == null) {
      item = new CrossVar();
      item.setTableName(tableName);
      m_crossVars.add(item);
    }
    item.addColAndValue(column, value);
  }

  public List getCrossVar() {
    return m_crossVars;
  }
}
