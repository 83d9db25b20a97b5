package com.ai.frame.desktopui.bo;

import com.ai.appframe2.common.ServiceManager;

import java.util.Map;

/**
 * Reads SysUserRecentFunc rows into SysUserRecentFuncBean.
 */
public class SysUserRecentFuncEngine
{
	/**
	 * The rows meeting the condition (SQL after WHERE, with :name parameters from the map).
	 */
	public static SysUserRecentFuncBean[] getBeans(String condition, Map parameter) throws Exception
	{
		return (SysUserRecentFuncBean[]) ServiceManager.getDataStore().retrieve(SysUserRecentFuncBean.class,
				SysUserRecentFuncBean.getObjectTypeStatic(), condition, parameter);
	}
}
