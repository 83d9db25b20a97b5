package com.ai.appframe2.privilege;

/**
 * Service that names the URLs open to everyone and the URLs a user may visit (patterns, '*' as
 * wildcard).
 */
public interface IUrlPermissionSRV
{
    public String[] getAllUncheckUrls() throws Exception;

    public String[] getValidUrls(UserInfoInterface user, long domainId) throws Exception;
}
