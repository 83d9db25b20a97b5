/*
 * Keeps the registry of logged-in users and the per-key login failure counts, and turns a flat
 * list of menu nodes into a menu XML tree. Both registries are static maps taken from the session
 * cache manager, so every instance shares them. setLogined gives a user a fresh serial ID and
 * files it under that ID; lookups either key into that map or scan it; each logout path removes
 * the user by serial ID, drops any failure count keyed by its session ID and clears that session's
 * cache. getUserMenuXml(String, String, long) depends on getUserMenuNodeList, which here only
 * throws until a subclass overrides it.
 */
package com.ai.frame.loginmgr;

import com.ai.appframe2.common.SessionCasheFactory;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractUserManagerImpl implements UserManager {

    private static transient Log log = LogFactory.getLog(AbstractUserManagerImpl.class);

    /**
     * Maps serial ID to user object; only setLogined in this class adds to it, and the logout and
     * clearUserByAuthId paths remove from it.
     */
    protected static Map m_loginUserHashMap = SessionManager.getCacheManager().getMap("SYS_LOGIN_USERS");

    /**
     * Failure counts are stored as decimal strings, for example "3", keyed by whatever user key
     * the caller passes; logout removes the entry keyed by the session ID.
     */
    private static Map m_loginFaultHashMap = SessionManager.getCacheManager().getMap("SYS_LOGINFAULT_USERS");

    /**
     * The next serial number; it is public and mutable, and it starts again at 10000 whenever the
     * class is loaded.
     */
    public static long initSerialID = 10000;

    // 产生serialID
    public synchronized static String getSerialID() {
        // Post-increment under the class lock, so concurrent callers get distinct numbers: the
        // first call yields AppframeSerial_10000, the next AppframeSerial_10001.
        long serialID = initSerialID++;
        return "AppframeSerial_" + serialID;
    }

    // 取得所有登录用户
    public UserInfoInterface[] getLogedUsers() throws Exception {
        // Copies the current values into a new array, so later logins or logouts do not change the
        // array that was returned.
        return (UserInfoInterface[]) (UserInfoInterface[]) m_loginUserHashMap.values().toArray(new UserInfoInterface[0]);
    }

    // 通过SerialID取得登录用户
    public UserInfoInterface getLogedUsersBySerialID(String pSerialID) throws Exception {
        // A null key, or one not in the registry, returns null rather than throwing.
        if ((pSerialID == null) || (pSerialID.trim() == "") || (!(m_loginUserHashMap.containsKey(pSerialID)))) {
            return null;
        }
        return ((UserInfoInterface) m_loginUserHashMap.get(pSerialID));
    }

    // 通过SessionID取得登录用户
    public UserInfoInterface getLogedUsersBySessionID(String pSessionID) throws Exception {
        UserInfoInterface selUser = null;
        if (m_loginUserHashMap.isEmpty())
            return selUser;
        // A linear scan that returns the first user whose session ID equals the argument, or null;
        // each stored user needs a non-null session ID, because equals is called on it.
        Iterator iter = m_loginUserHashMap.values().iterator();
        while (iter.hasNext()) {
            UserInfoInterface item = (UserInfoInterface) iter.next();
            if (item.getSessionID().equals(pSessionID)) {
                selUser = item;
                break;
            }
        }
        return selUser;
    }

    // 添加登录失败次数
    public synchronized void addFaultTime(String pUserKey) {
        // A null or blank key is ignored and never counted.
        if ((pUserKey == null) || (pUserKey.trim().length() == 0))
            return;
        if (m_loginFaultHashMap.containsKey(pUserKey)) {
            // Counts are strings, so the stored value is parsed, incremented and written back,
            // e.g. "2" becomes "3"; a key not yet present starts at "1".
            int curKeyValue = Integer.parseInt((String) m_loginFaultHashMap.get(pUserKey));
            curKeyValue++;
            m_loginFaultHashMap.put(pUserKey, curKeyValue + "");
        } else
            m_loginFaultHashMap.put(pUserKey, "1");
    }

    // 取得登录失败次数
    public synchronized int getFaultTime(String pUserKey) {
        if ((pUserKey == null) || (pUserKey.trim() == ""))
            return 0;
        if (m_loginFaultHashMap.containsKey(pUserKey)) {
            // An unknown key reports zero failures.
            return Integer.parseInt((String) m_loginFaultHashMap.get(pUserKey));
        }
        return 0;
    }

    // 清除登录失败次数
    public synchronized void clearFaultTime(String pUserKey) {
        if ((pUserKey == null) || (pUserKey.trim() == ""))
            return;
        if (m_loginFaultHashMap.containsKey(pUserKey))
            m_loginFaultHashMap.remove(pUserKey);
    }

    // 返回用户菜单xml
    public String getUserMenuXml(String pStaffCode, String pFuncType, long domainId) throws Exception {
        List menuList = getUserMenuNodeList(pStaffCode, pFuncType, domainId);
        return getUserMenuXml(menuList);
    }

    /**
     * Builds the tree under a synthetic root whose ID is ROOT_FUNC_ID, comparing IDs as strings. A
     * node whose parent has already been seen is attached at once; otherwise it waits in backMap
     * and is attached in the second pass, so a child may come before its parent in the list. For
     * example, with the list (id 5, parent 3) then (id 3, parent 1), node 5 goes to backMap, node
     * 3 joins the root, and the second pass hangs node 5 under node 3. Nodes whose parent never
     * appears are left out of the XML.
     */
    protected String getUserMenuXml(List menuList) throws Exception {

        FuncNode rootNode = null;
        try {
            rootNode = new FuncNode(new MenuRootNode());
            HashMap funcNodeHashMap = new HashMap();
            HashMap backMap = new HashMap();

            funcNodeHashMap.put(rootNode.getMenuID() + "", rootNode);
            FuncNode funcNode = null;
            Iterator iter = menuList.iterator();
            while (iter.hasNext()) {
                MenuNodeInterface item = (MenuNodeInterface) iter.next();
                funcNode = new FuncNode(item);
                // Every node is registered before its parent check, so items later in the list can
                // find it as their parent.
                funcNodeHashMap.put(item.getId() + "", funcNode);
                if (funcNodeHashMap.containsKey(item.getParentId() + "")) {
                    ((FuncNode) funcNodeHashMap.get(item.getParentId() + "")).addChild(funcNode);
                } else {
                    backMap.put(item.getId() + "", funcNode);
                    if (backMap.containsKey(item.getParentId() + ""))
                        ((FuncNode) backMap.get(item.getParentId() + "")).addChild(funcNode);
                }
            }
            Iterator iter1 = backMap.values().iterator();

            while (iter1.hasNext()) {
                FuncNode item = (FuncNode) iter1.next();
                if (funcNodeHashMap.containsKey(item.getParentId() + ""))
                    ((FuncNode) funcNodeHashMap.get(item.getParentId() + "")).addChild(item);
            }
        } catch (Exception ex) {
            // The error is logged, and the part of the tree built so far is still rendered.
            log.error(ex.getMessage(), ex);
        }
        return rootNode.toXmlString();
    }

    // 用户退出
    public void loginOut(UserInfoInterface pUser) throws LoginException {
        // Removal uses the serial ID that setLogined assigned, which is also the registry key.
        if ((pUser.getSerialID() != null) && (pUser.getSerialID().trim() != ""))
            m_loginUserHashMap.remove(pUser.getSerialID());
        if (m_loginFaultHashMap.containsKey(pUser.getSessionID()))
            m_loginFaultHashMap.remove(pUser.getSessionID());

        // Clears SessionManager's current user whichever user is being logged out, then drops that
        // session's cache.
        SessionManager.setUser(null);
        SessionCasheFactory.clear(pUser.getSessionID());

    }

    // 通过sessionID退出
    public synchronized void loginOut(String pSessionID) throws LoginException {
        if (m_loginUserHashMap.isEmpty())
            return;
        // Session IDs are matched ignoring case, and every user sharing the session is logged out.
        // Matches are collected first and logged out afterwards, because
        // loginOut(UserInfoInterface) removes entries from the map whose values are being
        // iterated.
        List selItem = new ArrayList();
        Iterator iter = m_loginUserHashMap.values().iterator();
        while (iter.hasNext()) {
            UserInfoInterface item = (UserInfoInterface) iter.next();
            if (item.getSessionID().equalsIgnoreCase(pSessionID))
                selItem.add(item);
        }
        for (int i = 0; i < selItem.size(); i++) {
            loginOut((UserInfoInterface) selItem.get(i));
        }
    }

    // 取得主页面
    public String getMainWebPageUrl() throws Exception {
        return SessionManager.getContextName() + SessionManager.getMainWebPageUrl();
    }

    // 设置用户登录
    public synchronized void setLogined(UserInfoInterface pUser) throws Exception {
        // A null user is logged and ignored rather than thrown.
        if (pUser == null) {
            log.error("set logined error UserInferInterface is null");
            return;
        }
        // The serial ID is set on the user before the user is filed under that key, so the user's
        // getSerialID matches its registry key, which both logout paths rely on.
        String serialID = getSerialID();
        pUser.setSerialID(serialID);
        m_loginUserHashMap.put(serialID, pUser);
        // The login time is the current wall-clock time at registration.
        Calendar cal = Calendar.getInstance();
        long timeLong = cal.getTime().getTime();
        Timestamp timeStamp = new Timestamp(timeLong);
        pUser.setLoginTime(timeStamp);

    }

    // 判断用户是否已经登录
    public synchronized boolean isLoginedUser(String pStaffCode) {
        // True if any logged-in user's code equals pStaffCode; the scan does not stop at the first
        // match, and each stored user needs a non-null code.
        boolean reVal = false;
        if (!m_loginUserHashMap.isEmpty()) {
            Iterator iter = m_loginUserHashMap.values().iterator();
            while (iter.hasNext()) {
                UserInfoInterface item = (UserInfoInterface) iter.next();
                if (item.getCode().equals(pStaffCode)) {
                    reVal = true;
                }
            }
        }
        return reVal;
    }

    /**
     * 通过认证票据清除用户
     */
    public synchronized void clearUserByAuthId(String authid) {
        if (m_loginUserHashMap.isEmpty())
            return;
        // Users are matched on their "_AUTHID" attribute, and authid must not be null. The cleanup
        // follows loginOut(UserInfoInterface) but is written out inline, and clears the current
        // thread's user only when it is one of the users removed.
        List selItem = new ArrayList();
        // Matches are collected first and removed afterwards, for the same iteration reason as in
        // loginOut(String).
        Iterator iter = m_loginUserHashMap.values().iterator();
        while (iter.hasNext()) {
            UserInfoInterface item = (UserInfoInterface) iter.next();
            if (authid.equals(item.get("_AUTHID")))
                selItem.add(item);
        }
        for (int i = 0; i < selItem.size(); i++) {
            UserInfoInterface pUser = (UserInfoInterface) selItem.get(i);
            if ((pUser.getSerialID() != null) && (pUser.getSerialID().trim() != ""))
                m_loginUserHashMap.remove(pUser.getSerialID());
            if (m_loginFaultHashMap.containsKey(pUser.getSessionID()))
                m_loginFaultHashMap.remove(pUser.getSessionID());
            UserInfoInterface curUser = SessionManager.getUser();
            if ((curUser != null) && (pUser.getSerialID() != null) && pUser.getSerialID().equals(curUser.getSerialID()))
                SessionManager.setUser(null);
            SessionCasheFactory.clear(pUser.getSessionID());
        }
    }

    /**
     * This method and the login, password and menu-list methods below only throw an Exception
     * saying they are not implemented, so subclasses must override the ones they use.
     */
    public UserInfoInterface getGuestUser() throws Exception {
        throw new Exception("没有实现方法getGuestUser()");

    }

    public void login(UserInfoInterface pUser) throws Exception {
        throw new Exception("没有实现方法login(UserInfoInterface pUser)");

    }

    public void changePassword(String pUserCode, String pOldPass, String pNewPass) throws Exception {
        throw new Exception("没有实现方法changePassword(String pUserCode, String pOldPass, String pNewPass)");

    }

    public UserInfoInterface loginIn(String pUserCode, String pPassWord, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception {
        throw new Exception(
                "没有实现方法loginIn(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)");

    }

    // 取得用户菜单节点列表
    public List getUserMenuNodeList(String pStaffCode, String pFuncType, long domainId) throws Exception {
        throw new Exception("没有实现方法getUserMenuNodeList(String pStaffCode,String pFuncType,long domainId)");

    }

    public UserInfoInterface loginInNoCertify(String pUserCode, String pPassWord, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception {
        throw new Exception(
                "没有实现方法loginInNoCertify(String pUserCode, String pPassWord,long domainId,int curLoginNum,HttpServletRequest req)");
    }

}
