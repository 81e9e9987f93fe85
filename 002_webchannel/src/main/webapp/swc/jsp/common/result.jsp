<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Storefront</title></head>
<body>
<s:set name="validationErrors" value="#session.ValidationErrorList"/>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:actionerror/>
<s:actionmessage/>
<s:fielderror/>
<s:if test="summaryErrorMessage != null && summaryErrorMessage.length() > 0">
  <p class="error"><s:property value="summaryErrorMessage"/></p>
</s:if>
<s:iterator value="#validationErrors">
  <p class="error"><s:property value="getAttribute('FieldName')"/>: <s:property value="getAttribute('ErrorMessage')"/></p>
</s:iterator>
<s:iterator value="mashupOutputs">
  <h3><s:property value="key"/></h3>
  <pre><s:property value="utilBean.getXMLDocString(value.ownerDocument)"/></pre>
</s:iterator>
</body>
</html>
