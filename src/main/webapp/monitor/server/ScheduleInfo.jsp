<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
  import="com.ai.appframe2.common.Util,com.ai.appframe2.service.ServiceFactory,com.ai.monitor.server.impl.ServerInfoBean,com.ai.monitor.server.interfaces.IServerMonitor" %>
<%-- The queue schedule of the server named by rmiurl (empty: this JVM), which the schedule nodes of
     the server tree link to: the queue manager's attributes, then each queue with its settings
     (ServerMonitor.getQueueScheduleInfo). A queue's type cell holds the buttons the service writes;
     they call the scripts below, which post to ServerMonitorAction and show its answer. A value that
     may be changed is an input carrying its queue, set method and type, which reset posts. --%>
<%! static String text(ServerInfoBean bean, String key) {
        Object value = bean.get(key);
        return value == null ? "" : Util.checkAndTransStr(value.toString());
    } %>
<% String rmiurl = request.getParameter("rmiurl");
   ServerInfoBean[] beans = ((IServerMonitor) ServiceFactory.getService("com.ai.appframe.monitor.ServerMonitor"))
        .getQueueScheduleInfo(rmiurl); %>
<html>
<head><title>调度信息</title>
<script type="text/javascript">
function post(action, id, body) {
  var x = new XMLHttpRequest();
  x.open("POST", "<%= request.getContextPath() %>/business/com.ai.monitor.server.ServerMonitorAction?action=" + action
      + "&rmiUrl=" + encodeURIComponent(document.getElementById("rmiurl").value) + "&beanName=" + encodeURIComponent(id), false);
  x.setRequestHeader("Content-Type", "text/xml");
  x.send(body);
  alert(x.responseText);
  location.reload();
}
function xml(s) {
  return s.replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
}
function stop(id) { post("stopSchedule", id, ""); }
function startSchedule(id) { post("startSchedule", id, ""); }
function reset(id) {
  var inputs = document.getElementsByName("VALUE"), body = "<DataContainerList>";
  for (var i = 0; i < inputs.length; i++) {
    if (inputs[i].getAttribute("queueid") == id) {
      body += "<Row><DC><Att name=\"SET_METHOD\">" + inputs[i].getAttribute("setmethod") + "</Att><Att name=\"TYPE\">"
          + inputs[i].getAttribute("datatype") + "</Att><Att name=\"VALUE\">" + xml(inputs[i].value) + "</Att></DC></Row>";
    }
  }
  post("reset", id, body + "</DataContainerList>");
}
</script>
</head>
<body>
<input type="hidden" id="rmiurl" value="<%= rmiurl == null ? "" : Util.checkAndTransStr(rmiurl) %>"/>
<table>
<tr><th>名称</th><th>值</th><th>类型</th><th>可修改</th></tr>
<% for (int i = 0; i < beans.length; i++) { %>
<tr><td style="padding-left:<%= beans[i].getLevel() * 16 %>px"><%= text(beans[i], ServerInfoBean.NAME) %></td><td><% if ("是".equals(beans[i].get(ServerInfoBean.ACCESS))) { %><input name="VALUE" queueid="<%= text(beans[i], ServerInfoBean.QUEUE_ID) %>" setmethod="<%= text(beans[i], ServerInfoBean.SET_METHOD) %>" datatype="<%= text(beans[i], ServerInfoBean.TYPE) %>" value="<%= text(beans[i], ServerInfoBean.VALUE) %>"/><% } else { %><%= text(beans[i], ServerInfoBean.VALUE) %><% } %></td><td><%= beans[i].get(ServerInfoBean.TYPE) %></td><td><%= text(beans[i], ServerInfoBean.ACCESS) %></td></tr>
<% } %>
</table>
</body>
</html>
