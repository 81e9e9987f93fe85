<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/profile/org/"; %>
<html>
<head><title>Customer profile</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="cust" value="output"/>
<s:set name="cid" value="#cust.getAttribute('CustomerID')"/>
<s:set name="bo" value="utilBean.getElement(#cust, 'BuyerOrganization')"/>
<s:set name="cp" value="utilBean.getElement(#cust, 'BuyerOrganization/CorporatePersonInfo')"/>
<s:set name="cur" value="utilBean.getElement(#cust, 'CustomerCurrencyList/CustomerCurrency[@IsDefaultCurrency=\"Y\"]')"/>
<h2 id="customer"><s:property value="#cid"/> - <s:property value="#bo.getAttribute('OrganizationName')"/></h2>

<h3>General information</h3>
<form method="post" action="<%= c %>manageGeneralInfo.action">
  <input type="hidden" name="#action.name" value="manageGeneralInfo"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="customerId" value="<s:property value="#cid"/>"/>
  <input type="hidden" name="customerCurrencyKey" value="<s:property value="#cur.getAttribute('CustomerCurrencyKey')"/>"/>
  <label>Name <input type="text" name="organizationName" value="<s:property value="#bo.getAttribute('OrganizationName')"/>"/></label>
  <label>Currency <input type="text" name="currency" value="<s:property value="#cur.getAttribute('Currency')"/>"/></label>
  <input type="submit" value="Save"/>
</form>

<h3>Corporate information</h3>
<form method="post" action="<%= c %>manageCorporateInfo.action">
  <input type="hidden" name="#action.name" value="manageCorporateInfo"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="customerId" value="<s:property value="#cid"/>"/>
  <label>Web site <input type="text" name="primaryUrl" value="<s:property value="#bo.getAttribute('PrimaryUrl')"/>"/></label>
  <s:iterator value="{'AddressLine1', 'City', 'State', 'ZipCode', 'Country', 'DayPhone', 'EMailID'}" id="a">
    <label><s:property value="#a"/> <input type="text" name="<s:property value="#a == 'EMailID' ? 'emailId' : #a.substring(0, 1).toLowerCase() + #a.substring(1)"/>" value="<s:property value="#cp.getAttribute(#a)"/>"/></label>
  </s:iterator>
  <input type="submit" value="Save"/>
</form>

<h3>Billing</h3>
<form method="post" action="<%= c %>managePaymentInfo.action">
  <input type="hidden" name="customerId" value="<s:property value="#cid"/>"/>
  <label><input type="checkbox" name="taxExemptFlag" value="Y" <s:if test="#bo.getAttribute('TaxExemptFlag') == \"Y\"">checked</s:if>/> Tax exempt</label>
  <label>Certificate <input type="text" name="taxExemptCertificate" value="<s:property value="#bo.getAttribute('TaxExemptionCertificate')"/>"/></label>
  <input type="submit" value="Save"/>
</form>

<h3>Addresses</h3>
<form method="post" action="<%= c %>deleteCustomerAddress.action">
  <input type="hidden" name="#action.name" value="deleteCustomerAddress"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="customerId" value="<s:property value="#cid"/>"/>
  <table id="addresses">
  <s:iterator value="utilBean.getElements(#cust, 'CustomerAdditionalAddressList/CustomerAdditionalAddress')">
    <s:set name="id" value="getAttribute('CustomerAdditionalAddressID')"/>
    <s:set name="pi" value="utilBean.getElement(top, 'PersonInfo')"/>
    <tr><td><input type="checkbox" name="custAddressID" value="<s:property value="#id"/>"/></td>
      <td><s:property value="#id"/></td>
      <td><s:property value="#pi.getAttribute('FirstName')"/> <s:property value="#pi.getAttribute('LastName')"/>, <s:property value="#pi.getAttribute('AddressLine1')"/>,
        <s:property value="#pi.getAttribute('City')"/> <s:property value="#pi.getAttribute('State')"/> <s:property value="#pi.getAttribute('ZipCode')"/> <s:property value="#pi.getAttribute('Country')"/></td>
      <td><s:if test="getAttribute('IsDefaultBillTo') == \"Y\"">default bill-to </s:if><s:if test="getAttribute('IsDefaultShipTo') == \"Y\"">default ship-to </s:if><s:if test="getAttribute('IsDefaultSoldTo') == \"Y\"">default sold-to</s:if></td>
      <td><a href="<%= c %>customerAddress.action?customerId=<s:property value="#cid"/>&amp;customerAddressID=<s:property value="#id"/>">Edit</a>
        <a href="<%= c %>duplicateCustomerAddress.action?customerId=<s:property value="#cid"/>&amp;custAddressID=<s:property value="#id"/>&amp;%23action.name=duplicateCustomerAddress&amp;%23action.namespace=/profile/org">Duplicate</a></td></tr>
  </s:iterator>
  </table>
  <input type="submit" value="Delete the selected addresses"/>
  <a href="<%= c %>newAddress.action?customerId=<s:property value="#cid"/>">New address</a>
</form>

<h3>Payment methods</h3>
<form method="post" action="<%= c %>deleteCustomerPaymentMethod.action">
  <input type="hidden" name="#action.name" value="deleteCustomerPaymentMethod"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="customerId" value="<s:property value="#cid"/>"/>
  <table id="payments">
  <s:iterator value="utilBean.getElements(#cust, 'CustomerPaymentMethodList/CustomerPaymentMethod')">
    <s:set name="key" value="getAttribute('CustomerPaymentMethodKey')"/>
    <tr><td><input type="checkbox" name="custPmtMethodKey" value="<s:property value="#key"/>"/></td>
      <td><s:property value="getAttribute('PaymentType')"/> <s:property value="getAttribute('CreditCardType')"/></td>
      <td><s:property value="getAttribute('DisplayCreditCardNo')"/><s:property value="getAttribute('DisplayCustomerAccountNo')"/></td>
      <td><s:property value="getAttribute('CreditCardName')"/> <s:property value="getAttribute('CreditCardExpDate')"/> <s:property value="getAttribute('MaxChargeLimit')"/></td>
      <td><s:if test="getAttribute('IsDefaultMethod') == \"Y\"">default</s:if></td>
      <td><a href="<%= c %>customerPaymentMethod.action?customerId=<s:property value="#cid"/>&amp;customerPmtKey=<s:property value="#key"/>">Edit</a></td></tr>
  </s:iterator>
  </table>
  <input type="submit" value="Delete the selected payment methods"/>
  <a href="<%= c %>newPaymentMethod.action?customerId=<s:property value="#cid"/>">New payment method</a>
</form>

<h3>Users</h3>
<ul id="users">
<s:iterator value="utilBean.getElements(#cust, 'CustomerContactList/CustomerContact')">
  <li><a href="<%= request.getContextPath() %>/profile/user/userTab.action?customerContactId=<s:property value="getAttribute('CustomerContactID')"/>&amp;customerId=<s:property value="#cid"/>"><s:property
    value="getAttribute('FirstName')"/> <s:property value="getAttribute('LastName')"/></a> (<s:property value="getAttribute('UserID')"/>)</li>
</s:iterator>
</ul>

<h3>Notes</h3>
<s:iterator value="noteElements"><p class="note"><s:property value="getAttribute('NoteText')"/></p></s:iterator>

<h3>Customers of this customer</h3>
<form method="post" action="<%= c %>newCustomerProfile.action">
  <input type="hidden" name="#action.name" value="newCustomerProfile"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <input type="hidden" name="parentCustomerId" value="<s:property value="#cid"/>"/>
  <label>Customer ID <input type="text" name="customerId"/></label>
  <label>Name <input type="text" name="organizationName"/></label>
  <label>Currency <input type="text" name="currency"/></label>
  <input type="submit" value="Create"/>
</form>
<form method="post" action="<%= c %>childCustomerGeneralInfo.action">
  <input type="hidden" name="#action.name" value="childCustomerGeneralInfo"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
  <label>Customer ID <input type="text" name="customerId"/></label>
  <input type="submit" value="Show"/>
</form>
</body>
</html>
