/*
 * Signs users in against the user elements that LocalUsers reads. loginIn compares the password
 * attribute, with a missing one counting as empty, while loginInNoCertify skips that check, and
 * both build the user record from the element's attributes. getUserMenuNodeList wraps the user's
 * menu children that have a matching or unset func-type, and an unknown user gets an empty list.
 */
package com.ai.frame.loginmgr.local;

import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.frame.loginmgr.AbstractUserManagerImpl;
import com.ai.frame.loginmgr.MenuNodeInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;

/**
 * Stand-in for the sign-in service (not rebuilt): accepts the users of local-users.xml
 * (&lt;user code password id name domain-id org-id org-name&gt;) and builds their menus from its
 * &lt;menu&gt; entries. Named by AIConfig.xml's UserManagerImplClass.
 */
public class LocalUserManagerImpl extends AbstractUserManagerImpl {

    public UserInfoInterface getBlankUserInfo() {
        return new LocalUserInfoImpl();
    }

    public UserInfoInterface loginIn(String code, String password, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception {
        Element e = LocalUsers.getUser(code);
        if (e == null) {
            throw new LoginException(LoginException.USER_LOGIN_USERNOTFOUND);
        }
        if (!e.attributeValue("password", "").equals(password)) {
            throw new LoginException(LoginException.USER_LOGIN_PWDERROR);
        }
        return toUser(e);
    }

    public UserInfoInterface loginInNoCertify(String code, String password, long domainId, int curLoginNum,
            HttpServletRequest req) throws Exception {
        Element e = LocalUsers.getUser(code);
        if (e == null) {
            throw new LoginException(LoginException.USER_LOGIN_USERNOTFOUND);
        }
        return toUser(e);
    }

    private UserInfoInterface toUser(Element e) throws Exception {
        UserInfoInterface user = getBlankUserInfo();
        user.setID(Long.parseLong(e.attributeValue("id")));
        user.setCode(e.attributeValue("code"));
        user.setName(e.attributeValue("name", e.attributeValue("code")));
        user.setDomainId(Long.parseLong(e.attributeValue("domain-id", "0")));
        user.setOrgId(Long.parseLong(e.attributeValue("org-id", "0")));
        user.setOrgName(e.attributeValue("org-name", ""));
        user.setMultiLogin(true);
        user.setAllowChPassword(false);
        return user;
    }

    /** The user's &lt;menu id parent-id caption url img args order func-type&gt; entries. */
    public List getUserMenuNodeList(String code, String funcType, long domainId) throws Exception {
        List list = new ArrayList();
        Element e = LocalUsers.getUser(code);
        if (e == null) {
            return list;
        }
        for (Iterator it = e.elementIterator("menu"); it.hasNext();) {
            Element m = (Element) it.next();
            String type = m.attributeValue("func-type");
            if (funcType == null || type == null || type.equals(funcType)) {
                list.add(new Menu(m));
            }
        }
        return list;
    }

    private static class Menu implements MenuNodeInterface {
        private final Element e;

        Menu(Element e) {
            this.e = e;
        }

        public long getId() {
            return Long.parseLong(e.attributeValue("id"));
        }

        public String getCaption() {
            return e.attributeValue("caption", "");
        }

        public String getImg() {
            return e.attributeValue("img", "");
        }

        public String getUrl() {
            return e.attributeValue("url", "");
        }

        public String getArgs() {
            return e.attributeValue("args");
        }

        public int getOrderSeq() {
            return Integer.parseInt(e.attributeValue("order", "0"));
        }

        public long getParentId() {
            return Long.parseLong(e.attributeValue("parent-id", "1"));
        }
    }
}
