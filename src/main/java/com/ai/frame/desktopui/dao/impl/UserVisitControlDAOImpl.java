/*
 * Reads and writes per-user desktop icons and recently used menu entries, with each query filtered
 * by user and domain through named SQL parameters. updateUserRecentFunc keeps one dated row per
 * user, domain and menu, and getUserRecentFuncValues reads those rows back and trims them to a
 * count. Desktop rows are saved as a batch on a session connection, with active rows carrying
 * state 1 and retired rows state 0; the state=1 filters in the read and rename queries rely on
 * this.
 */
package com.ai.frame.desktopui.dao.impl;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;
import com.ai.frame.desktopui.bo.SysUserDesktopEngine;
import com.ai.frame.desktopui.bo.SysUserRecentFuncBean;
import com.ai.frame.desktopui.bo.SysUserRecentFuncEngine;
import com.ai.frame.desktopui.dao.interfaces.IUserVisitControlDAO;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class UserVisitControlDAOImpl implements IUserVisitControlDAO
{
    public ISysUserDesktopValue[] getUserDesktopValues(long domainId,
            long operatorId) throws Exception
    {
        String sql = "USER_ID= :user_id and DOMAIN_ID= :domain_id and state=1";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        return SysUserDesktopEngine.getBeans(sql, map);
    }

    /**
     * Takes operatorId before domainId, the reverse of the other methods here, so callers must
     * mind the argument order.
     */
    public ISysUserRecentFuncValue[] getUserRecentFuncValues(long operatorId,
            long domainId, int menu_number) throws Exception
    {
        // menu_number limits the number of returned rows. Returned rows are ordered newest
        // STATE_DATE first.
        String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id ORDER BY STATE_DATE DESC ";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        SysUserRecentFuncBean[] beans = SysUserRecentFuncEngine.getBeans(sql,
                map);
        // When no more rows exist than were requested, the fetched array itself is returned, and a
        // copy is made only to trim. For example, 10 rows with menu_number 6 copy the first 6,
        // while 4 rows with menu_number 6 return all 4.
        if (beans == null || beans.length <= menu_number) return beans;
        // Clamps the size to 0: with 3 rows and menu_number -1 the check above fails, and the
        // result is an empty array instead of a NegativeArraySizeException.
        SysUserRecentFuncBean[] result = new SysUserRecentFuncBean[Math.max(menu_number, 0)];
        System.arraycopy(beans, 0, result, 0, result.length);
        return result;
    }

    public void updateUserRecentFunc(long domainId, long operatorId,
            long menuId, String menuName, String url) throws Exception
    {
        String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id and MENU_ID= :menu_id ";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        map.put("menu_id", new Long(menuId));
        SysUserRecentFuncBean[] beans = SysUserRecentFuncEngine.getBeans(sql,
                map);
        SysUserRecentFuncBean saveBean = null;
        // If several rows share the key, only the first one is updated.
        if (beans != null && beans.length > 0)
        {
            saveBean = beans[0];
            saveBean.setMenuName(menuName);
            saveBean.setUrlAddr(url);
        }
        else
        {
            saveBean = new SysUserRecentFuncBean();
            saveBean.setUserId(operatorId);
            saveBean.setMenuId(menuId);
            saveBean.setDomainId(domainId);
            saveBean.setMenuName(menuName);
            saveBean.setUrlAddr(url);
        }
        // Stamped on both branches, so reopening a menu moves it to the top of
        // getUserRecentFuncValues.
        saveBean.setStateDate(DataType.getAsDateTime(Util.getSysDate()));
        saveBean.save();
    }

    public void saveUserDesktop(long domainId, ISysUserDesktopValue[] values)
            throws Exception
    {
        Connection conn = null;
        // Returns before a connection is taken, so null or empty input does no database work.
        if (values == null || values.length == 0) return;
        ArrayList list = new ArrayList();
        try
        {
            conn = ServiceManager.getSession().getConnection();
            for (int i = 0; i < values.length; i++)
            {
                // Deleted entries stay in the array handed to save but with state 0, which the
                // state=1 filters in getUserDesktopValues and renamePicName exclude.
                if (values[i].isDeleted())
                {
                    values[i].setState(0);
                }
                else if (values[i].isNew())
                {
                    // New rows get an id from the engine, state 1 and the domain; rows that are
                    // neither new nor deleted pass through unchanged.
                    long newId = SysUserDesktopEngine.getNewId().longValue();
                    values[i].setDeskPictId(newId);
                    values[i].setState(1);
                    values[i].setDomainId(domainId);
                }
            }
            // The cast needs the array's runtime type to be SysUserDesktopBean[]; any other array
            // type fails with ClassCastException before anything is saved.
            ServiceManager.getDataStore().save(conn,
                    (SysUserDesktopBean[]) values);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            if (conn != null) conn.close();
        }
    }

    public void renamePicName(long domainId, long operatorId, long func_id,
            String newName) throws Exception
    {
        String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id and FUNC_ID= :func_id and state=1";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        map.put("func_id", new Long(func_id));
        SysUserDesktopBean[] beans = SysUserDesktopEngine.getBeans(sql, map);
        // With no active match the rename is skipped silently, and with several matches only the
        // first is renamed.
        if (beans == null || beans.length == 0) return;
        beans[0].setDispText(newName);
        beans[0].save();
    }
}
