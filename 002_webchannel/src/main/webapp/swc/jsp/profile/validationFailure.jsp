<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Check the form</title></head>
<body>
<%-- no header here: its action would take over the field errors of this action and fail validation in turn --%>
<s:iterator value="#session.ValidationErrorList">
  <p class="error"><s:property value="getAttribute('FieldName')"/>: <s:property value="getAttribute('ErrorMessage')"/></p>
</s:iterator>
<p><a href="javascript:history.back()">Back to the form</a></p>
</body>
</html>
