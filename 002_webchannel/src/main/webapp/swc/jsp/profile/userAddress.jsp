<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A user's address (GetAddress): the contact's own to change, the customer's to read; a new one (createAddress). --%>
<s:set name="a" value="address"/>
<html>
<head><title>Address</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<h2>Address <s:property value="#a.getAttribute('CustomerAdditionalAddressID')"/></h2>
<form method="post" action="<%= request.getContextPath() %>/profile/user/saveAddress.action">
  <input type="hidden" name="addressId" value="<s:property value="#a.getAttribute('CustomerAdditionalAddressID')"/>"/>
  <s:action name="editableAddress" namespace="/common" executeResult="true" ignoreContextParams="true">
    <s:param name="renderPersonInfo" value="personInfo"/><s:param name="editableAddress_disableFields" value="readOnlyFlag"/>
  </s:action>
  <s:iterator value="{'IsShipTo', 'IsBillTo', 'IsSoldTo'}" id="f">
    <label><input type="checkbox" name="<s:property value="'i' + #f.substring(1)"/>" value="Y" <s:if test="#a.getAttribute(#f) == \"Y\"">checked</s:if><s:if
      test="readOnlyFlag"> disabled="disabled"</s:if>/> <s:property value="#f.substring(2)"/></label>
  </s:iterator>
  <s:if test="!readOnlyFlag"><input type="submit" value="Save"/></s:if>
</form>
</body>
</html>
