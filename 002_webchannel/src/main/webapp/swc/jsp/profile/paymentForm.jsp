<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Payment method</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<%-- a customer's payment method (DefaultAction: new, GetCustomerPaymentMethod) or a user's (GetPayment) --%>
<s:set name="pm" value="customerPaymentEle != null ? customerPaymentEle : payment"/>
<s:set name="user" value="customerContactId != null"/>
<s:set name="exp" value="#pm == null ? null : #pm.getAttribute('CreditCardExpDate')"/>
<s:bean name="com.obbenor.webchannel.utilities.PaymentUtilBean" id="pay"/>
<h2>Payment method <s:property value="#pm.getAttribute('CustomerPaymentMethodKey')"/></h2>
<form method="post" action="<%= request.getContextPath() %>/profile/<s:property value="#user ? 'user/savePayment' : 'org/updateCustomerPaymentMethod'"/>.action">
  <s:if test="#user">
    <input type="hidden" name="#action.name" value="savePayment"/><input type="hidden" name="#action.namespace" value="/profile/user"/>
    <input type="hidden" name="customerContactId" value="<s:property value="customerContactId"/>"/>
    <input type="hidden" name="paymentId" value="<s:property value="#pm.getAttribute('CustomerPaymentMethodKey')"/>"/>
  </s:if><s:else>
    <input type="hidden" name="#action.name" value="updateCustomerPaymentMethod"/><input type="hidden" name="#action.namespace" value="/profile/org"/>
    <input type="hidden" name="customerPmtKey" value="<s:property value="#pm.getAttribute('CustomerPaymentMethodKey')"/>"/>
    <input type="hidden" name="isInheritedPayment" value="<s:property value="#pm == null || #pm.getAttribute('IsInherited') == '' ? 'N' : #pm.getAttribute('IsInherited')"/>"/>
  </s:else>
  <input type="hidden" name="customerId" value="<s:property value="customerId"/>"/>
  <input type="hidden" name="isTokenized" value="false"/>
  <label>Type <s:select name="paymentType" list="paymentTypeCodes" value="#pm.getAttribute('PaymentType')"/></label>
  <label>Card type <input type="text" name="creditCardType" value="<s:property value="#pm.getAttribute('CreditCardType')"/>"/></label>
  <label>Name on card <input type="text" name="creditCardName" value="<s:property value="#pm.getAttribute('CreditCardName')"/>"/></label>
  <s:if test="#pm == null || #pm.getAttribute('CustomerPaymentMethodKey') == ''">
    <label>Card number <input type="text" name="cardToken"/></label>
    <label>Account number <input type="text" name="customerAccountNo"/></label>
  </s:if>
  <label>Expires (month, year) <s:select name="creditCardExpMonth" headerKey="" headerValue="" list="#pay.getMonths(#exp, WCContext)" value="#pay.getCreditCardExpMonth(#exp, WCContext)"/>
    <s:select name="creditCardExpYear" headerKey="" headerValue="" list="#pay.getYears(#exp, WCContext)" value="#pay.getCreditCardExpYear(#exp, WCContext)"/></label>
  <label>Account limit <input type="text" name="accountLimit" value="<s:property value="#pm.getAttribute('MaxChargeLimit')"/>"/></label>
  <label>Limit currency <input type="text" name="accountLimitCurrency" value="<s:property value="#pm.getAttribute('Currency')"/>"/></label>
  <label><input type="checkbox" name="isDefaultMethod" value="Y" <s:if test="#pm.getAttribute('IsDefaultMethod') == \"Y\"">checked</s:if>/> Default</label>
  <input type="submit" value="Save"/>
</form>
</body>
</html>
