package com.ai.monitor.analyse;

/**
 * The values of one com.ai.monitor.analyse.AppframeStatSelectByServerId (stat rows summed by server) row.
 */
public interface IAppframeStatSelectByServerIdValue extends ImonitorSelectByTypeValue {
  public String getServerId();
}
