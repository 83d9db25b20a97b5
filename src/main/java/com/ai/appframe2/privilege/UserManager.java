/*
 * Declares sign-in, sign-out and the lookup of logged-in users by serial id or session id, along
 * with per-user-key fault counters, menu retrieval and password change. loginIn and
 * loginInNoCertify take the same arguments: code, password, domain, current login count and the
 * HTTP request. loginOut accepts either a user or a session id, and its failures surface as
 * LoginException.
 */
package com.ai.appframe2.privilege;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Sign-in and the registry of logged-in users (AbstractUserManagerImpl).
 */
public interface UserManager
{
    public UserInfoInterface[] getLogedUsers() throws Exception;

    public UserInfoInterface getLogedUsersBySerialID(String serialID) throws Exception;

    public UserInfoInterface getLogedUsersBySessionID(String sessionID) throws Exception;

    /**
     * addFaultTime, getFaultTime and clearFaultTime share one counter per userKey, read back as an
     * int.
     */
    public void addFaultTime(String userKey);

    public int getFaultTime(String userKey);

    public void clearFaultTime(String userKey);

    /**
     * The menu of one staff code, function type and domain, as XML here and as a node list in
     * getUserMenuNodeList.
     */
    public String getUserMenuXml(String staffCode, String funcType, long domainId) throws Exception;

    public List getUserMenuNodeList(String staffCode, String funcType, long domainId) throws Exception;

    public void loginOut(UserInfoInterface user) throws LoginException;

    public void loginOut(String sessionID) throws LoginException;

    public String getMainWebPageUrl() throws Exception;

    public void setLogined(UserInfoInterface user) throws Exception;

    public boolean isLoginedUser(String staffCode);

    public void clearUserByAuthId(String authid);

    public UserInfoInterface getGuestUser() throws Exception;

    public void login(UserInfoInterface user) throws Exception;

    public void changePassword(String userCode, String oldPass, String newPass) throws Exception;

    public UserInfoInterface loginIn(String userCode, String passWord, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception;

    public UserInfoInterface loginInNoCertify(String userCode, String passWord, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception;

    /** An empty user record of the manager's own user-info class. */
    public UserInfoInterface getBlankUserInfo() throws Exception;
}
