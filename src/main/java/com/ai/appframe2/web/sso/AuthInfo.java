package com.ai.appframe2.web.sso;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One SSO login kept by the auth server: its id, times, the user's attributes (name=value&amp;..,
 * URL-encoded UTF-8) and the client servers that checked it.
 */
public class AuthInfo
{
    public String authId;

    public long loginTime;

    public long lastVisitTime;

    public String userAttrs;

    public Map clientHosts = Collections.synchronizedMap(new HashMap());

    /**
     * The fields joined by '$': authId$loginTime$lastVisitTime$userAttrs. Empty attributes are
     * written as "&amp;" so that no field is empty (split drops empty fields).
     */
    public String toString()
    {
        return authId + "$" + loginTime + "$" + lastVisitTime + "$"
                + (userAttrs == null || userAttrs.length() == 0 ? "&" : userAttrs);
    }

    /** The reverse of toString, from its fields. */
    public static AuthInfo toAuthInf(String[] fields)
    {
        AuthInfo info = new AuthInfo();
        info.authId = fields[0];
        info.loginTime = Long.parseLong(fields[1]);
        info.lastVisitTime = Long.parseLong(fields[2]);
        info.userAttrs = fields.length > 3 ? fields[3] : "";
        return info;
    }
}
