<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>E-mail the order</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true" ignoreContextParams="true"/>
<s:if test="messageType == 'EmailResponse'">
  <s:set name="m" value="mashupOutputs['me_emailOrder']"/>
  <p id="emailResult"><s:property value="getText(emailResponseResult)"/></p>
  <s:if test="#m != null"><p>Message <s:property value="#m.getAttribute('OrderEmailKey')"/> to <s:property value="#m.getAttribute('ToAddress')"/></p></s:if>
</s:if>
<s:else>
<form action="<s:url action="emailOrder" includeParams="none"/>" method="post">
  <input type="hidden" name="#action.name" value="emailOrder"/>
  <input type="hidden" name="#action.namespace" value="/order"/>
  <input type="hidden" name="messageType" value="<s:property value="messageType"/>"/>
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <p>To <input name="toAddress"/></p>
  <p>Cc <input name="ccAddress"/></p>
  <p>From <input name="fromAddress"/></p>
  <p>Message <textarea name="memo"></textarea></p>
  <input type="submit" value="Send"/>
</form>
</s:else>
</body>
</html>
