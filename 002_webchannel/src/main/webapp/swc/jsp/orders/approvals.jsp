<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Approvals</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true" ignoreContextParams="true"/>
<h2>Orders on hold</h2>
<s:action name="SimpleTableBuilder" namespace="/order/approval" executeResult="true">
  <s:param name="id" value="'approvals'"/>
  <s:param name="iterable" value="utilBean.getElements(outputDoc, 'Page/Output/OrderList/Order')"/>
  <s:param name="columnConfigResource" value="'/com/obbenor/webchannel/order/approval/approvalColumns.properties'"/>
</s:action>
</body>
</html>
