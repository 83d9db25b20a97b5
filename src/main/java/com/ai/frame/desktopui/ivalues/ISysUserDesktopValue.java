package com.ai.frame.desktopui.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/**
 * A desktop icon of a user (business object SysUserDesktop), as UserVisitControlDAOImpl
 * lists and saves it.
 */
public interface ISysUserDesktopValue extends DataContainerInterface
{
	public void setState(long value);

	public void setDeskPictId(long value);

	public void setDomainId(long value);
}
