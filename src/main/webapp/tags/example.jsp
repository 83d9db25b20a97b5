<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/appframe-tags" prefix="ai" %>
<%-- The README's example: each tag of the tag library once. The common tree starts at node type 1000
     (CommonTreeNode.xml); the grid and the form show the set example.Staff, the grid's rows come from
     the service example.service.StaffQuery, filtered by the request parameter NAME. --%>
<% request.setAttribute("TREE_TYPE_ID", "1000"); %>
<html>
<head><title>appframe tags</title></head>
<body>
<ai:tab id="tabs" type="H" width="600px" height="120px">
  <ai:tabitem id="home" title="首页" src="about:blank" initial="true"/>
  <ai:tabitem id="admin" title="管理" src="about:blank" mo="EXAMPLE_ADMIN" operator="view"/>
</ai:tab>
<ai:dbtreenew id="menuTree" datamodel="com.ai.appframe2.web.datamodel.CommonTreeModel" width="200px" height="200px"/>
<ai:dbtreequery id="staffTree" datamodel="example.service.impl.StaffQueryImpl" rootvalue="0" roottext="员工" valuefield="STAFF_ID" textfield="NAME"/>
<ai:dbgrid tableid="staffGrid" setname="example.Staff" invoke_type="service" implservice_name="example.service.StaffQuery"
  implservice_querymethod="query" implservice_countmethod="count" pagesize="2" conditionname="NAME"/>
<ai:dbform formid="staffForm" setname="example.Staff" colNum="2"/>
</body>
</html>
