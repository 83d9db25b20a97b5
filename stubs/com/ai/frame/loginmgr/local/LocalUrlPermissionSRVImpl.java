package com.ai.frame.loginmgr.local;

import com.ai.appframe2.privilege.IUrlPermissionSRV;
import com.ai.appframe2.privilege.UserInfoInterface;

import org.dom4j.Element;

/**
 * Stand-in for the URL permission service (not rebuilt): the &lt;uncheck-url&gt; entries of
 * local-users.xml are open to all, a user's &lt;url&gt; entries to that user.
 */
public class LocalUrlPermissionSRVImpl implements IUrlPermissionSRV {

    public String[] getAllUncheckUrls() throws Exception {
        return LocalUsers.texts(LocalUsers.getRoot(), "uncheck-url");
    }

    public String[] getValidUrls(UserInfoInterface user, long domainId) throws Exception {
        Element e = LocalUsers.getUser(user.getCode());
        return e == null ? new String[0] : LocalUsers.texts(e, "url");
    }
}
