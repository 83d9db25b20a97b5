/*
 * Declares the session-bound user record: identity and login data such as serial id, session id,
 * IP, login time, id, code, name, domain, organization and log id. It also holds flags for login
 * state, multi-login and password change, and a free name-to-object attribute map. Several setters
 * and the organization-name and log-id getters declare Exception, so callers must handle failure
 * there.
 */
package com.ai.appframe2.privilege;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A signed-in user: the typed fields kept by AbstractUserInfoImpl plus free attributes.
 */
public interface UserInfoInterface extends Serializable
{
    public String getSerialID();

    public void setSerialID(String serialID);

    public String getSessionID();

    public void setSessionID(String sessionID);

    public String getIP();

    public void setIP(String ip);

    public Timestamp getLoginTime();

    public void setLoginTime(Timestamp time);

    public long getID();

    public void setID(long id) throws Exception;

    public String getCode();

    public void setCode(String code) throws Exception;

    public String getName();

    public void setName(String name);

    public long getDomainId();

    public void setDomainId(long domainId);

    public long getOrgId();

    public void setOrgId(long orgId);

    public String getOrgName() throws Exception;

    public void setOrgName(String orgName) throws Exception;

    public long getLogID() throws Exception;

    public void setLogID(long logId) throws Exception;

    public boolean isLogined();

    public void setLoginFlag(boolean flag) throws Exception;

    public boolean isMultiLogin();

    public void setMultiLogin(boolean flag);

    public boolean isAllowChPassword();

    public void setAllowChPassword(boolean flag);

    /**
     * get, set and remove work on the free attributes, which getAttrs returns as a map.
     */
    public Object get(String name);

    public void set(String name, Object value);

    public Map getAttrs();

    public Object remove(String name);
}
