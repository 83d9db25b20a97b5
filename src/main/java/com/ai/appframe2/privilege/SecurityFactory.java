package com.ai.appframe2.privilege;

/**
 * The permission checks of the web tags (SessionManager.getSecurityFactory): whether a user may
 * run an operation on a managed object, and the rows of it the user may see.
 */
public interface SecurityFactory
{
    public boolean checkPermission(String mo, String operator, UserInfoInterface user, Object ext) throws Exception;

    public QueryCondition getQueryCondition(String mo, UserInfoInterface user, String operator) throws Exception;
}
