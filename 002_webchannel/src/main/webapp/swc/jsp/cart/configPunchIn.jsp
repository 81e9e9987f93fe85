<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Configure</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<p>Configure <s:property value="itemID"/> <s:property value="model"/> (<s:property value="currency"/>)</p>
<form method="post" action="configPunchOut.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="orderLineKey" value="<s:property value="orderLineKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <textarea name="configXML" rows="8" cols="80"><s:property value="configXML"/></textarea>
  <input type="submit" value="<s:property value="doneButton"/>"/>
</form>
</body>
</html>
