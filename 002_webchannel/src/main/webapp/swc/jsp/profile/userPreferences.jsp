<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/profile/user/"; %>
<html>
<head><title>User preferences</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="ct" value="customerContact"/>
<h2>User <span id="login"><s:property value="loginid"/></span></h2>
<p>Locale: <span id="locale"><s:property value="locale"/></span></p>

<h3>Preferences</h3>
<form method="post" action="<%= c %>saveUserPreference.action">
  <input type="hidden" name="loginid" value="<s:property value="loginid"/>"/>
  <input type="hidden" name="customerContactId" value="<s:property value="customerContactId"/>"/>
  <input type="hidden" name="customerId" value="<s:property value="customerId"/>"/>
  <p>Checkout: <s:radio name="userCheckOutType" list="singleStepList" value="userCheckOutType"/> <s:radio name="userCheckOutType" list="multiStepList" value="userCheckOutType"/></p>
  <p>Home page: <s:radio name="homePageViewMode" list="homePageViewList" value="homePageViewMode"/> <s:radio name="homePageViewMode" list="acctActivityPageViewList" value="homePageViewMode"/></p>
  <input type="submit" value="Save"/>
</form>
<form method="post" action="<%= c %>resetUserPreference.action">
  <input type="hidden" name="loginid" value="<s:property value="loginid"/>"/>
  <input type="hidden" name="customerContactId" value="<s:property value="customerContactId"/>"/>
  <input type="hidden" name="customerId" value="<s:property value="customerId"/>"/>
  <input type="submit" value="Back to the storefront's settings"/>
</form>

<s:if test="customerContactId == WCContext.customerContactId">
<h3>User information</h3>
<form method="post" action="<%= c %>saveUserInfo.action">
  <input type="hidden" name="#action.name" value="saveUserInfo"/><input type="hidden" name="#action.namespace" value="/profile/user"/>
  <input type="hidden" name="userName" value="<s:property value="loginid"/>"/><input type="hidden" name="validateUserId" value="false"/>
  <label>First name <input type="text" name="firstName" value="<s:property value="#ct.getAttribute('FirstName')"/>"/></label>
  <label>Last name <input type="text" name="lastName" value="<s:property value="#ct.getAttribute('LastName')"/>"/></label>
  <label>E-mail <input type="text" name="emailId" value="<s:property value="#ct.getAttribute('EmailID')"/>"/></label>
  <label>Locale <input type="text" name="preferredLocale" value="<s:property value="locale"/>"/></label>
  <input type="submit" value="Save"/>
</form>

<h3>Addresses</h3>
<form method="post" action="<%= c %>deleteAddress.action">
  <input type="hidden" name="#action.name" value="deleteAddress"/><input type="hidden" name="#action.namespace" value="/profile/user"/>
  <table id="addresses">
  <s:iterator value="utilBean.getElements(#ct, 'CustomerAdditionalAddressList/CustomerAdditionalAddress')">
    <s:set name="id" value="getAttribute('CustomerAdditionalAddressID')"/>
    <tr><td><input type="checkbox" name="states" value="<s:property value="#id"/>"/></td>
      <td><a href="<%= c %>getAddress.action?customerContactId=<s:property value="customerContactId"/>&amp;addressId=<s:property value="#id"/>&amp;isContact=true"><s:property value="#id"/></a></td>
      <td><s:property value="getFirstChild().getAttribute('AddressLine1')"/>, <s:property value="getFirstChild().getAttribute('City')"/></td></tr>
  </s:iterator>
  </table>
  <input type="submit" value="Delete the selected addresses"/>
  <a href="<%= c %>createAddress.action?customerContactId=<s:property value="customerContactId"/>&amp;customerId=<s:property value="customerId"/>">New address</a>
</form>
</s:if>
</body>
</html>
