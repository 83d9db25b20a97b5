<%@ page contentType="text/html; charset=GBK" %><%
// The page a request without a user is sent to (BaseServer.getLogoutHTML): signs out the
// session's user, if any, and goes to the sign-in page.
com.ai.appframe2.web.BaseServer.processLogout(request, response);
%>
