package com.ai.frame.loginmgr.local;

import com.ai.appframe2.privilege.QueryCondition;
import com.ai.appframe2.privilege.SecurityFactory;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * Stand-in for the permission service (not rebuilt): a user may run the operations of its
 * &lt;permission mo op&gt; entries in local-users.xml ('*' for any); rows are not restricted.
 */
public class LocalSecurityFactoryImpl implements SecurityFactory {

    public boolean checkPermission(String mo, String operator, UserInfoInterface user, Object ext) throws Exception {
        Element e = user == null ? null : LocalUsers.getUser(user.getCode());
        if (e == null) {
            return false;
        }
        for (Iterator it = e.elementIterator("permission"); it.hasNext();) {
            Element p = (Element) it.next();
            if (matches(p.attributeValue("mo"), mo) && matches(p.attributeValue("op"), operator)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String pattern, String value) {
        return "*".equals(pattern) || (pattern != null && pattern.equals(value));
    }

    public QueryCondition getQueryCondition(String mo, UserInfoInterface user, String operator) {
        return new QueryCondition();
    }
}
