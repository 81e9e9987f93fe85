<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Search orders</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true" ignoreContextParams="true"/>
<h2>Search orders</h2>
<form action="<s:url action="orderList" includeParams="none"/>" method="get">
  <input type="hidden" name="#action.name" value="orderList"/>
  <input type="hidden" name="#action.namespace" value="/order"/>
  <p>Order number <input name="OrderNumberValue"/></p>
  <p>Purchase order number (* at the end: starts with) <input name="purchaseOrderNumberValue"/></p>
  <p>Status <s:select name="statusSearchFieldName" list="statusSearchList"/></p>
  <s:if test="isApprovalEnabled == 'true'"><p>Hold <s:select name="holdSearchFieldName" list="holdSearchList"/></p></s:if>
  <p><s:property value="startingDateHeader"/> <input name="submittedTSFrom"/></p>
  <p><s:property value="endingDateHeader"/> <input name="submittedTSTo"/></p>
  <input type="submit" value="Search"/>
</form>
</body>
</html>
