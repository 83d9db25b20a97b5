package com.ai.appframe2.multicenter;

/**
 * Gives the center of a value of one route type (a region id, a customer id...).
 */
public interface ICenter {
  public ICenterInfo getCenterByValue(String value) throws Exception;
}
