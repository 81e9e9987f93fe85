<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/profile/user/"; %>
<html>
<head><title>Payment methods</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<h2>Payment methods of <s:property value="customerContactId"/></h2>
<form method="post" action="<%= c %>deletePayment.action">
  <input type="hidden" name="#action.name" value="deletePayment"/><input type="hidden" name="#action.namespace" value="/profile/user"/>
  <table id="payments">
  <s:iterator value="utilBean.getElements(contact, 'CustomerPaymentMethodList/CustomerPaymentMethod')">
    <s:set name="key" value="getAttribute('CustomerPaymentMethodKey')"/>
    <tr><td><input type="checkbox" name="states" value="<s:property value="#key"/>"/></td>
      <td><a href="<%= c %>getPayment.action?customerContactId=<s:property value="customerContactId"/>&amp;paymentId=<s:property value="#key"/>&amp;isContact=true"><s:property value="getAttribute('PaymentType')"/></a></td>
      <td><s:property value="getAttribute('CreditCardType')"/> <s:property value="getAttribute('DisplayCreditCardNo')"/><s:property value="getAttribute('DisplayCustomerAccountNo')"/></td>
      <td><s:if test="#key == defContactPaymentKey">default</s:if></td></tr>
  </s:iterator>
  </table>
  <input type="submit" value="Delete the selected payment methods"/>
  <a href="<%= c %>createPayment.action?customerContactId=<s:property value="customerContactId"/>&amp;customerId=<s:property value="customerId"/>">New payment method</a>
</form>

<h3>Payment methods of the customer <s:property value="customerId"/></h3>
<ul id="customerPayments">
<s:iterator value="creditCardList"><li><s:property value="getAttribute('CreditCardType')"/> <s:property value="getAttribute('DisplayCreditCardNo')"/></li></s:iterator>
<s:iterator value="accountList"><li><s:property value="getAttribute('PaymentType')"/> <s:property value="getAttribute('DisplayCustomerAccountNo')"/></li></s:iterator>
<s:iterator value="otherTypeList"><li><s:property value="getAttribute('PaymentType')"/></li></s:iterator>
</ul>
<p>Currencies: <s:iterator value="currencyList"><s:property value="key"/> </s:iterator></p>

<s:if test="approverListEnabled">
<h3>Spending limit</h3>
<form method="post" action="<%= c %>saveSpendingLimit.action">
  <input type="hidden" name="#action.name" value="saveSpendingLimit"/><input type="hidden" name="#action.namespace" value="/profile/user"/>
  <input type="hidden" name="customerContactId" value="<s:property value="customerContactId"/>"/>
  <label>Limit <input type="text" name="SpendingLimit" value="<s:property value="contact.getAttribute('SpendingLimit')"/>"/></label>
  <label>Currency <s:select name="SpendingLimitCurrency" list="currencyList" headerKey="" headerValue="" value="contact.getAttribute('SpendingLimitCurrency')"/></label>
  <label>Approver <s:select name="ApproverUserId" list="approverList" headerKey="" headerValue="" value="contact.getAttribute('ApproverUserId')"/></label>
  <input type="submit" value="Save"/>
</form>
</s:if>
</body>
</html>
