/*
 * Declares the data access behind a user's desktop: reading and saving desktop icons, reading and
 * updating recently used functions, and renaming an icon, each scoped by a domain id.
 */
package com.ai.frame.desktopui.dao.interfaces;

import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

/**
 * A user's desktop icons and recently used functions (service
 * com.ai.frame.desktopui.dao.UserVisitControlDAO).
 */
public interface IUserVisitControlDAO
{
	public ISysUserDesktopValue[] getUserDesktopValues(long domainId, long operatorId) throws Exception;

	/**
	 * Takes the operator id before the domain id, the reverse of getUserDesktopValues and the
	 * other methods.
	 */
	public ISysUserRecentFuncValue[] getUserRecentFuncValues(long operatorId, long domainId, int menu_number)
			throws Exception;

	public void updateUserRecentFunc(long domainId, long operatorId, long menuId, String menuName, String url)
			throws Exception;

	public void saveUserDesktop(long domainId, ISysUserDesktopValue[] values) throws Exception;

	public void renamePicName(long domainId, long operatorId, long func_id, String newName) throws Exception;
}
