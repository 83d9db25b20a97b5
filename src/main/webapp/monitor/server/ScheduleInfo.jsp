<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
  import="com.ai.appframe2.common.Util,com.ai.appframe2.service.ServiceFactory,com.ai.monitor.server.impl.ServerInfoBean,com.ai.monitor.server.interfaces.IServerMonitor" %>
<%-- The queue schedule of the server named by rmiurl (empty: this JVM), which the schedule nodes of
     the server tree link to: the queue manager's attributes, then each queue with its settings
     (ServerMonitor.getQueueScheduleInfo). A queue's type cell holds the buttons the service writes. --%>
<%! static String text(ServerInfoBean bean, String key) {
        Object value = bean.get(key);
        return value == null ? "" : Util.checkAndTransStr(value.toString());
    } %>
<% ServerInfoBean[] beans = ((IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor"))
        .getQueueScheduleInfo(request.getParameter("rmiurl")); %>
<html>
<head><title>调度信息</title></head>
<body>
<table>
<tr><th>名称</th><th>值</th><th>类型</th><th>可修改</th></tr>
<% for (int i = 0; i < beans.length; i++) { %>
<tr><td style="padding-left:<%= beans[i].getLevel() * 16 %>px"><%= text(beans[i], ServerInfoBean.NAME) %></td><td><%= text(beans[i], ServerInfoBean.VALUE) %></td><td><%= beans[i].get(ServerInfoBean.TYPE) %></td><td><%= text(beans[i], ServerInfoBean.ACCESS) %></td></tr>
<% } %>
</table>
</body>
</html>
