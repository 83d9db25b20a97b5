/*
 * Value holder for the center id and region id that the center stack carries; the center is fixed
 * at construction, while the region can be changed later.
 */
package com.ai.appframe2.multicenter;

/**
 * 中心信息
 */
public class CenterInfo implements ICenterInfo {

	private String center = null;		//中心标识
	private String regionId = null;			//区域标识
	
	public CenterInfo(String center, String regionId) {
		this.center = center;
		this.regionId = regionId;
	}
	
	public String getCenter() {
		return this.center;
	}

	public String getRegion() {
		return this.regionId;
	}
	
	public void setRegion(String aRegionId) {
		this.regionId = aRegionId;		
	}
	
	/**
	 * 重写toString()方法
	 */
	public String toString(){
		return "路由信息,中心:" + center + ",区域:" + regionId;
	}

}
