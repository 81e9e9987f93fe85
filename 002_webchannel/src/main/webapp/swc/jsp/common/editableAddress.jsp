<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The address fields of the PersonInfo XML given in renderPersonInfo, inside the form of the page that includes this
     fragment (the checkout's address steps, the user's address); Verify checks them with the store. The request's
     renderPersonInfo is handed to the action's setter here: with its Element getter it is no property the params can set. --%>
<s:if test="renderPersonInfo == null && #parameters.renderPersonInfo != null"><s:set name="x" value="setRenderPersonInfo(#parameters.renderPersonInfo)"/></s:if>
<s:iterator value="{'FirstName', 'LastName', 'Company', 'AddressLine1', 'AddressLine2', 'City', 'State', 'ZipCode', 'Country', 'DayPhone', 'EMailID'}" id="f" status="st">
  <label><s:property value="#f"/> <input type="text" name="<s:property value="#f == 'EMailID' ? 'emailId' : #f.substring(0, 1).toLowerCase() + #f.substring(1)"/>"
    value="<s:property value="renderPersonInfo == null ? '' : renderPersonInfo.getAttribute(#f)"/>" tabindex="<s:property value="editAddressTabIndexStart + #st.index"/>"<s:if test="editableAddress_disableFields"> disabled="disabled"</s:if>/></label>
</s:iterator>
<s:if test="!editableAddress_disableFields"><input type="submit" value="Verify" formaction="<s:url action="verifyAddress" namespace="/common" includeParams="none"/>"/></s:if>
