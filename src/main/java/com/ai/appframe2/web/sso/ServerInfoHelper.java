package com.ai.appframe2.web.sso;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells the SSO classes about the server they run in (key "ServerPort"); the class is named in
 * sso.properties.
 */
public interface ServerInfoHelper
{
    public Properties getServerInfo(HttpServletRequest request, HttpServletResponse response);
}
