/*
 * Supplies the ServerPort property from request.getServerPort(), which SSOAuth uses as the port in
 * its auth URL.
 */
package com.ai.appframe2.web.sso;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultServerInfoHelper implements ServerInfoHelper
{
    public DefaultServerInfoHelper()
    {
        super();
    }

    public Properties getServerInfo(HttpServletRequest request,
            HttpServletResponse response)
    {
        Properties p = new Properties();
        p.setProperty("ServerPort", String.valueOf(request.getServerPort()));
        return p;
    }
}
