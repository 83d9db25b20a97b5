/*
 * Exposes one stored statistics row through getters only: its name, type, server and parent with
 * their hash codes, its time window, and its call counts and timings.
 */
package com.ai.monitor.stat.db;

import com.ai.appframe2.common.DataStructInterface;

import java.sql.Timestamp;

/**
 * The values of one com.ai.monitor.stat.db.AppframeStat (APPFRAME_STAT) row.
 */
public interface IAppframeStatValue extends DataStructInterface {
  /**
   * No setters are declared, so nothing can change a row through this type.
   */
  public String getStatName();
  public long getMinTime();
  public String getStatType();
  public long getSpendTime();
  public long getBeyondNum();
  public long getFetNum();
  public long getSuccessNum();
  public Timestamp getEndTime();
  public String getParent();
  public String getServerId();
  public Timestamp getStartTime();
  public long getMaxTime();
  public long getFailNum();
  public long getId();
  public long getNameHashCode();
  public long getParentHashCode();
}
