package com.ai.appframe2.multicenter;

/**
 * The center (and region) that the current work is routed to.
 */
public interface ICenterInfo {
  public String getCenter();

  public String getRegion();

  public void setRegion(String aRegionId);
}
