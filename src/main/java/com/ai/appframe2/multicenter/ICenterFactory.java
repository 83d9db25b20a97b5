package com.ai.appframe2.multicenter;

/**
 * The center manager behind CenterFactory: route types with their ICenter, and the per-thread
 * stack of centers.
 */
public interface ICenterFactory {
  public String[] getCenterIds();

  public void addImplInstance(String type, String implClass) throws Exception;

  public void setCenterInfoEmpty();

  public ICenterInfo getCenterInfoByValue(String type, String value) throws Exception;

  public void pushCenterInfo(String type, String value) throws Exception;

  public void pushCenterInfoDirect(ICenterInfo objCenterInfo);

  public void pushCenterInfoDirect(String centerId, String regionId);

  public ICenterInfo peekCenterInfo();

  public void popCenterInfo();
}
