<%@ page contentType="text/html; charset=GBK" import="org.apache.commons.lang.StringEscapeUtils" %><%
// The sign-in page (BaseServer.getLoginHTML): posts to SSOAuth, which signs in through
// BaseServer.processLogin, sets the SSO cookie and goes on to jumpurl.
String jump = request.getParameter("goto");
if (jump == null || jump.length() == 0) {
    jump = request.getContextPath() + com.ai.appframe2.common.SessionManager.getMainWebPageUrl();
}
%><html><head><title>Sign in</title></head><body>
<form method="post" action="<%=request.getContextPath()%>/SSOAuth">
<input type="hidden" name="jumpurl" value="<%=StringEscapeUtils.escapeHtml(jump)%>"/>
User <input name="UserCode"/> Password <input type="password" name="PassWord"/>
<input type="submit" value="Sign in"/>
</form></body></html>
