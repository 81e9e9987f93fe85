<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- the state field of an address form: the states of the country (DefaultAction.getRegion), else a text field --%>
<s:if test="regionCodes == null || regionCodes.isEmpty()"><input type="text" name="state" value="<s:property value="#parameters.state"/>"/></s:if>
<s:else><s:select name="state" list="regionCodes" value="#parameters.state"/></s:else>
