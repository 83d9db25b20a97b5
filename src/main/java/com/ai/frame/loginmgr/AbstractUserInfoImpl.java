/*
 * Holds one logged-in user's details in a single thread-safe attribute map keyed by the S_
 * constants, and offers typed accessors over it. Every named setter writes through setPrivateAttr
 * and every named getter reads through getPrivateAttr, so the typed accessors and the generic set,
 * get and remove methods all see and change the same entries. Numeric and boolean getters convert
 * the stored object with DataType rather than casting it, while String getters cast it directly.
 * The class is abstract, so any UserInfoInterface methods not defined here are left to subclasses.
 */
package com.ai.frame.loginmgr;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.sql.Timestamp;
import java.util.Map;

public abstract class AbstractUserInfoImpl implements UserInfoInterface {

    static public final String S_SessionId = "SESSION_ID";

    static public final String S_SerialId = "SERIAL_ID";

    static public final String S_IP = "IP";

    static public final String S_LoginInTime = "LOGIN_TIME";

    static public final String S_LogId = "LOG_ID";

    static public final String S_IsLogin = "IS_LOGIN";

    static public final String S_ID = "ID";

    static public final String S_Code = "CODE";

    static public final String S_Name = "NAME";

    static public final String S_DomainId = "DOMAIN_ID";

    static public final String S_OrgName = "ORG_NAME";

    static public final String S_OrgId = "ORG_ID";

    static public final String S_MultiLogin = "MULTILOGIN";

    static public final String S_AllowChPassword = "ALLOWCHPASSWORD";

    /**
     * Backing store for every attribute; getAttrs returns this map directly, so changes made
     * through that map change this user.
     */
    protected Map attrHashMap = new ConcurrentHashMap();

    public AbstractUserInfoImpl() {

    }

    public String getSerialID() {
        return (String) getPrivateAttr(S_SerialId);
    }

    /**
     * A failure from the store is printed and swallowed here, so the caller never sees it; most
     * setters below do the same, while setLoginTime, setID and setDomainId let failures propagate.
     */
    public void setSerialID(String serialID) {
        try {
            setPrivateAttr(S_SerialId, serialID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getIP() {
        return (String) getPrivateAttr(S_IP);
    }

    public void setIP(String aIP) {
        try {
            setPrivateAttr(S_IP, aIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as a Boolean object; isLogined reads it back through DataType.transfer rather than a
     * cast, so a value put in through set(S_IsLogin, ...) is converted, not cast.
     */
    public void setLoginFlag(boolean flag) throws Exception {
        try {
            setPrivateAttr(S_IsLogin, new Boolean(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLogined() {
        try {
            // Any conversion failure surfaces as an unchecked RuntimeException that wraps the
            // cause.
            return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_IsLogin), "Boolean"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getSessionID() {
        return (String) getPrivateAttr(S_SessionId);
    }

    public void setSessionID(String aSessionID) {
        try {
            setPrivateAttr(S_SessionId, aSessionID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getLogID() throws Exception {
        // Unlike the other numeric getters, this one lets a conversion failure from DataType
        // propagate as a checked exception.
        return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_LogId), "Long"));
    }

    public void setLogID(long pLogId) throws Exception {
        try {
            setPrivateAttr(S_LogId, new Long(pLogId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Timestamp getLoginTime() {
        try {
            return DataType.getAsDateTime(DataType.transfer(getPrivateAttr(S_LoginInTime), "DateTime"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setLoginTime(Timestamp pTime) {
        setPrivateAttr(S_LoginInTime, pTime);
    }

    public long getID() {
        try {
            return DataType.getAsLong(DataType.transfer(getPrivateAttr(S_ID), "Long"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setID(long Id) throws Exception {
        setPrivateAttr(S_ID, new Long(Id));
    }

    public long getDomainId() {
        try {
            // The literal key equals S_DomainId, so this reads the same entry that setDomainId
            // writes.
            return DataType.getAsLong(DataType.transfer(getPrivateAttr("DOMAIN_ID"), "Long"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setDomainId(long domainID) {
        setPrivateAttr("DOMAIN_ID", new Long(domainID));
    }

    public long getOrgId() {
        try {
            // The literal key equals S_OrgId, so setOrgId and this getter share one entry.
            return DataType.getAsLong(DataType.transfer(getPrivateAttr("ORG_ID"), "Long"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setOrgId(long orgId) {
        try {
            setPrivateAttr(S_OrgId, new Long(orgId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        // The value is cast, not converted, so a non-String stored under CODE through set() makes
        // this throw ClassCastException.
        return (String) getPrivateAttr(S_Code);
    }

    public void setCode(String code) throws Exception {
        try {
            setPrivateAttr(S_Code, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return (String) getPrivateAttr(S_Name);
    }

    public void setName(String name) {
        try {
            setPrivateAttr(S_Name, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOrgName() throws Exception {
        return (String) getPrivateAttr(S_OrgName);
    }

    public void setOrgName(String org_name) throws Exception {
        try {
            setPrivateAttr(S_OrgName, org_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMultiLogin(boolean flag) {
        try {
            setPrivateAttr(S_MultiLogin, new Boolean(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMultiLogin() {
        try {
            return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_MultiLogin), "Boolean"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setAllowChPassword(boolean flag) {
        try {
            setPrivateAttr(S_AllowChPassword, new Boolean(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAllowChPassword() {
        try {
            return DataType.getAsBoolean(DataType.transfer(getPrivateAttr(S_AllowChPassword), "Boolean"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Object getPrivateAttr(String name) {
        return attrHashMap.get(name);
    }

    /**
     * A null name is rejected with a RuntimeException before the map is touched; set() below does
     * not make this check.
     */
    protected void setPrivateAttr(String pName, Object pObj) {
        if (pName == null) {
            throw new RuntimeException("name is null");
        }
        attrHashMap.put(pName, pObj);
    }

    /**
     * Writes into the same map as the typed setters, so set(S_ID, x) changes what getID returns;
     * keys outside the S_ constants are allowed too, such as the "_AUTHID" entry that
     * clearUserByAuthId reads.
     */
    public void set(String pName, Object pObj) {
        attrHashMap.put(pName, pObj);
    }

    public Object get(String name) {
        return attrHashMap.get(name);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getAttrs() {
        return attrHashMap;
    }

    /**
     * Returns the removed value, or null if the key was absent.
     */
    public Object remove(String pName) {
        return attrHashMap.remove(pName);
    }

}
