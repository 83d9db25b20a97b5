package com.ai.frame.desktopui.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * A function a user opened lately (business object SysUserRecentFunc), as
 * UserVisitControlDAOImpl lists it.
 */
public interface ISysUserRecentFuncValue extends DataContainerInterface
{
}
