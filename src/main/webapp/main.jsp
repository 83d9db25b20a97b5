<%@ page contentType="text/html; charset=GBK" import="com.ai.appframe2.web.BaseServer,com.ai.appframe2.privilege.*" %><%
// The main page (SessionManager.getMainWebPageUrl): the signed-in user and the user's menu XML.
UserInfoInterface user = BaseServer.getCurUser(request);
%><html><head><title>Main</title></head><body>
<% if (user == null) { %>Not signed in. <a href="login.jsp">Sign in</a><% } else { %>
Signed in: <%=user.getCode()%> (<%=user.getSerialID()%>) <a href="logout.jsp">Sign out</a>
<pre><%=org.apache.commons.lang.StringEscapeUtils.escapeHtml(UserManagerFactory.getUserManager().getUserMenuXml(user.getCode(), null, user.getDomainId()))%></pre>
<% } %></body></html>
