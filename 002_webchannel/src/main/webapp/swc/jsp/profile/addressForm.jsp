<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Address</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<%-- a new address (the blank customer of DefaultAction) or the customer's address picked by GetCustomerAddress --%>
<s:set name="a" value="customerAddrEle"/>
<s:set name="pi" value="#a.getElementsByTagName('PersonInfo').item(0)"/>
<h2>Address <s:property value="#a.getAttribute('CustomerAdditionalAddressID')"/> of customer <s:property value="customerId"/></h2>
<form method="post" action="<%= request.getContextPath() %>/profile/org/updateCustomerAddress.action">
  <input type="hidden" name="#action.name" value="updateCustomerAddress"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="customerId" value="<s:property value="customerId"/>"/>
  <input type="hidden" name="customerAddressID" value="<s:property value="#a.getAttribute('CustomerAdditionalAddressID')"/>"/>
  <s:iterator value="{'FirstName', 'LastName', 'Company', 'AddressLine1', 'AddressLine2', 'City', 'ZipCode', 'Country', 'DayPhone', 'EMailID'}" id="f">
    <label><s:property value="#f"/> <input type="text" name="<s:property value="#f == 'EMailID' ? 'emailId' : #f.substring(0, 1).toLowerCase() + #f.substring(1)"/>" value="<s:property value="#pi.getAttribute(#f)"/>"/></label>
  </s:iterator>
  <label>State <s:action name="getRegion" namespace="/profile/org" executeResult="true">
    <s:param name="countryCode" value="#pi.getAttribute('Country').length() == 0 ? 'US' : #pi.getAttribute('Country')"/><s:param name="state" value="#pi.getAttribute('State')"/>
  </s:action></label>
  <s:iterator value="{'IsBillTo', 'IsDefaultBillTo', 'IsShipTo', 'IsDefaultShipTo', 'IsSoldTo', 'IsDefaultSoldTo', 'IsCommercialAddress'}" id="f">
    <label><input type="checkbox" name="<s:property value="'i' + #f.substring(1)"/>" value="Y" <s:if test="#a.getAttribute(#f) == \"Y\"">checked</s:if>/> <s:property value="#f.substring(2)"/></label>
  </s:iterator>
  <input type="hidden" name="__checkbox_isCommercialAddress" value="N"/>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
