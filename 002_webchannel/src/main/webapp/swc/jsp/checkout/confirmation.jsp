<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Order placed</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<p id="confirmation">Thank you. Your order <b><s:property value="orderNo"/></b> is placed; its total is
  <s:property value="orderTotal"/>.</p>
<p><a href="<s:url namespace="/catalog" action="navigate" includeParams="none"/>">Continue shopping</a></p>
</body>
</html>
