/*
 * Session listener that logs each new session and, when a session ends, logs out the user bound to
 * its id and then clears that session's cached data.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.SessionCasheFactory;
import com.ai.appframe2.privilege.UserManagerFactory;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseListenerServer extends HttpServlet implements HttpSessionListener {
    private static transient Log log = LogFactory.getLog(BaseListenerServer.class);

    public void sessionCreated(HttpSessionEvent se) {
        if (log.isDebugEnabled()){
            log.debug("开始一个新的session:" + se.getSession().getId());
        }
    }

    /**
     * On session end, a logout failure is logged and rethrown as a RuntimeException. The finally
     * block still clears the session cache whether or not the logout succeeds.
     */
    public void sessionDestroyed(HttpSessionEvent se) {
        String sessionID = se.getSession().getId();
        try {
            if (log.isDebugEnabled()){
                log.debug("结束一个Session:" + sessionID);
            }
            //session失效的时候，需要进行登录出的操作
            if (UserManagerFactory.getUserManager() != null) {
                UserManagerFactory.getUserManager().loginOut(sessionID);
            }
        }
        catch (Exception ex) {
            log.error(ex);
            throw new RuntimeException("在session失效的时候出错", ex);
        }
        finally {
            SessionCasheFactory.clear(sessionID);
        }
    }
}
