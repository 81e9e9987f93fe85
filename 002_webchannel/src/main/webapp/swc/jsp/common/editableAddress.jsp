<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Address</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<%-- The address of the PersonInfo XML given in renderPersonInfo, to edit; Verify checks it with the store. The request's
     renderPersonInfo is handed to the action's setter here: with its Element getter it is no property the params can set. --%>
<s:if test="renderPersonInfo == null && #parameters.renderPersonInfo != null"><s:set name="x" value="setRenderPersonInfo(#parameters.renderPersonInfo)"/></s:if>
<form method="post" action="<s:url action="verifyAddress" includeParams="none"/>">
  <s:iterator value="{'FirstName', 'LastName', 'Company', 'AddressLine1', 'AddressLine2', 'City', 'State', 'ZipCode', 'Country', 'DayPhone', 'EMailID'}" id="f" status="st">
    <label><s:property value="#f"/> <input type="text" name="<s:property value="#f == 'EMailID' ? 'emailId' : #f.substring(0, 1).toLowerCase() + #f.substring(1)"/>"
      value="<s:property value="renderPersonInfo == null ? '' : renderPersonInfo.getAttribute(#f)"/>" tabindex="<s:property value="editAddressTabIndexStart + #st.index"/>"<s:if test="editableAddress_disableFields"> disabled="disabled"</s:if>/></label>
  </s:iterator>
  <input type="submit" value="Verify"/>
</form>
</body>
</html>
