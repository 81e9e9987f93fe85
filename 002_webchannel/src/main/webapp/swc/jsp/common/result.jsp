<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Storefront</title></head>
<body>
<%-- Read before the header action, whose passing validation clears the list --%>
<s:set name="validationErrors" value="#session.ValidationErrorList"/>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:actionerror/>
<s:actionmessage/>
<s:fielderror/>
<s:if test="summaryErrorMessage != null && summaryErrorMessage.length() > 0">
  <p class="error"><s:property value="summaryErrorMessage"/></p>
</s:if>
<%-- A mashup action's failed API call (WCMashupAction.getExecuteErrorXML), as the summary message shows one --%>
<s:if test="executeErrorXML != null">
  <p class="error">[<s:property value="executeErrorXML.getChildElement('Error').getAttribute('ErrorCode')"/>].</p>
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
