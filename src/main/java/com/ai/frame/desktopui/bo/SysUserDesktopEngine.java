package com.ai.frame.desktopui.bo;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

/**
 * Reads SysUserDesktop rows into SysUserDesktopBean and hands out their ids.
 */
public class SysUserDesktopEngine
{
	/**
	 * The rows meeting the condition (SQL after WHERE, with :name parameters from the map).
	 */
	public static SysUserDesktopBean[] getBeans(String condition, Map parameter) throws Exception
	{
		return (SysUserDesktopBean[]) ServiceManager.getDataStore().retrieve(SysUserDesktopBean.class,
				SysUserDesktopBean.getObjectTypeStatic(), condition, parameter);
	}

	/** A new DESK_PICT_ID from the id generator. */
	public static Number getNewId() throws Exception
	{
		return ServiceManager.getIdGenerator().getNewId(SysUserDesktopBean.getObjectTypeStatic());
	}
}
