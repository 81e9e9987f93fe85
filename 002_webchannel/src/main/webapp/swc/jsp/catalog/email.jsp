<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>E-mail an item</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:if test="emailResponseResult != ''"><p id="emailResult"><s:property value="getText(emailResponseResult)"/></p></s:if>
<s:else>
<form action="<s:url includeParams="none" action="emailItemDetails"/>" method="post">
  <input type="hidden" name="#action.name" value="emailItemDetails"/>
  <input type="hidden" name="#action.namespace" value="/catalog"/>
  <s:hidden name="messageType"/><s:hidden name="itemID"/><s:hidden name="unitOfMeasure"/>
  <p>E-mail item <s:property value="itemID"/></p>
  <p>To: <input type="text" name="toAddress"/> Cc: <input type="text" name="ccAddress"/>
     From: <input type="text" name="fromAddress"/></p>
  <input type="submit" value="Send"/>
</form>
</s:else>
</body>
</html>
