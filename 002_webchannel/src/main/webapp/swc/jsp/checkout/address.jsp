<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The sold-to, ship-to and bill-to steps (and a line's ship-to): the address of the order and the addresses of the
     customer's address book to choose from; the bill-to step also takes the payment. --%>
<s:set name="type" value="mashupIds.contains('me_getOrderSoldToAddress') ? 'SoldTo' : mashupIds.contains('me_getOrderBillToAddress') ? 'BillTo' : 'ShipTo'"/>
<s:set name="save" value="orderLineKey == null ? 'saveOrder' + #type + 'Address' : 'saveOrderLineShippingAddress'"/>
<s:set name="flag" value="'Is' + #type"/>
<s:set name="order" value="outputDocument.documentElement"/>
<s:set name="current" value="utilBean.getElement(#order, 'PersonInfo' + #type)"/>
<s:set name="fields" value="{'FirstName', 'LastName', 'Company', 'AddressLine1', 'AddressLine2', 'City', 'State', 'ZipCode', 'Country', 'DayPhone', 'EMailID'}"/>
<s:action name="checkoutAddressBook" namespace="/order" id="book"/>
<html>
<head><title>Checkout</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="progressBar" namespace="/order" executeResult="true">
  <s:param name="currentStep" value="#type == 'SoldTo' ? 'getOrderSoldToAddress' : #type == 'ShipTo' ? 'getOrderShipToAddress' : 'getOrderBillToAddress'"/>
  <s:param name="orderHeaderKey" value="orderHeaderKey"/>
</s:action>
<s:actionerror/>
<s:if test="summaryErrorMessage != null && summaryErrorMessage.length() > 0"><p class="error"><s:property value="summaryErrorMessage"/></p></s:if>
<h2 id="step"><s:property value="#type"/> address of <s:property value="#order.getAttribute('OrderName')"/>
  <s:property value="#order.getAttribute('OrderNo')"/></h2>
<p id="current"><s:iterator value="#fields"><s:property value="#current.getAttribute(top)"/> </s:iterator></p>
<s:iterator value="utilBean.getElements(#book.mashupOutputs['getAddressBook'], '//CustomerAdditionalAddress')">
  <s:if test='getAttribute(#flag) == "Y" && (parentNode.parentNode.nodeName == "Customer"
      || parentNode.parentNode.getAttribute("CustomerContactID") == WCContext.customerContactId)'>
    <s:set name="pi" value="utilBean.getElement(top, 'PersonInfo')"/>
    <form class="address" method="post" action="<s:property value="#save"/>.action">
      <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
      <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
      <input type="hidden" name="orderLineKey" value="<s:property value="orderLineKey"/>"/>
      <input type="hidden" name="addressId" value="<s:property value="getAttribute('CustomerAdditionalAddressID')"/>"/>
      <s:iterator value="#fields"><input type="hidden" name="<s:property value="top == 'EMailID' ? 'emailId' : substring(0, 1).toLowerCase() + substring(1)"/>" value="<s:property value="#pi.getAttribute(top)"/>"/>
      </s:iterator><s:property value="getAttribute('CustomerAdditionalAddressID')"/>:
      <s:iterator value="#fields"><s:property value="#pi.getAttribute(top)"/> </s:iterator>
      <input type="submit" value="Use this address"/>
    </form>
  </s:if>
</s:iterator>
<form id="newAddress" method="post" action="<s:property value="#save"/>.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <input type="hidden" name="orderLineKey" value="<s:property value="orderLineKey"/>"/>
  New address: <s:action name="editableAddress" namespace="/common" executeResult="true" ignoreContextParams="true"/>
  <input type="submit" value="Use this new address"/>
</form>
<s:if test="#type == 'ShipTo'">
  <p><a href="getLineLevelShippingInfo.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="draft"/>"><s:property
    value="orderLineKey == null ? 'Ship items to different addresses' : 'Back to the items'"/></a></p>
</s:if>
<s:if test="#type == 'BillTo'">
  <h3>Payment</h3>
  <table id="payments">
    <s:iterator value="utilBean.getElements(#order, 'PaymentMethods/PaymentMethod')">
      <tr><td><s:property value="getAttribute('PaymentType')"/></td>
        <td><s:property value="getAttribute('CreditCardType')"/> <s:property value="getAttribute('DisplayCreditCardNo')"/><s:property
          value="getAttribute('DisplayCustomerAccountNo')"/><s:property value="getAttribute('DisplaySvcNo')"/></td>
        <td>charged <s:property value="getAttribute('ChargeSequence')"/></td>
        <td><form method="post" action="saveOrderPayment.action">
          <input type="hidden" name="#action.name" value="saveOrderPayment"/><input type="hidden" name="#action.namespace" value="/order"/>
          <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
          <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
          <input type="hidden" name="messageType" value="RemovePayment"/>
          <input type="hidden" name="paymentKey" value="<s:property value="getAttribute('PaymentKey')"/>"/>
          <input type="submit" value="Remove"/></form></td></tr>
    </s:iterator>
  </table>
  <s:iterator value="utilBean.getElements(#book.mashupOutputs['getAddressBook'], '/Customer/CustomerPaymentMethodList/CustomerPaymentMethod')">
    <form class="storedPayment" method="post" action="saveOrderPayment.action">
      <input type="hidden" name="#action.name" value="saveOrderPayment"/><input type="hidden" name="#action.namespace" value="/order"/>
      <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
      <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
      <input type="hidden" name="messageType" value="AddOrEditPayment"/>
      <input type="hidden" name="paymentOnPB" value="true"/>
      <input type="hidden" name="useMorePayment" value="true"/>
      <input type="hidden" name="paymentType" value="<s:property value="getAttribute('PaymentType')"/>"/>
      <input type="hidden" name="customerPaymentKey" value="<s:property value="getAttribute('CustomerPaymentMethodKey')"/>"/>
      <input type="hidden" name="creditCardType" value="<s:property value="getAttribute('CreditCardType')"/>"/>
      <input type="hidden" name="displayCreditCardNo" value="<s:property value="getAttribute('DisplayCreditCardNo')"/>"/>
      <input type="hidden" name="displayCustomerAccountNo" value="<s:property value="getAttribute('DisplayCustomerAccountNo')"/>"/>
      <s:property value="getAttribute('PaymentType')"/> <s:property value="getAttribute('CreditCardType')"/>
      <s:property value="getAttribute('DisplayCreditCardNo')"/><s:property value="getAttribute('DisplayCustomerAccountNo')"/>
      <input type="submit" value="Pay with this"/>
    </form>
  </s:iterator>
  <form id="creditCard" method="post" action="saveOrderPayment.action">
    <input type="hidden" name="#action.name" value="saveOrderPayment"/><input type="hidden" name="#action.namespace" value="/order"/>
    <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
    <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
    <input type="hidden" name="messageType" value="AddOrEditPayment"/>
    <input type="hidden" name="paymentType" value="CREDIT_CARD"/>
    <s:iterator value="#fields"><input type="hidden" name="<s:property value="top == 'EMailID' ? 'emailId' : substring(0, 1).toLowerCase() + substring(1)"/>" value="<s:property value="#current.getAttribute(top)"/>"/>
    </s:iterator>
    Card <select name="creditCardType"><option>VISA</option><option>MASTERCARD</option><option>AMEX</option><option>DISCOVER</option></select>
    number <input name="creditCardToken"/> name on card <input name="creditCardName"/>
    <s:bean name="com.obbenor.webchannel.utilities.PaymentUtilBean" id="pay"/>
    expires <s:select name="creditCardExpMonth" headerKey="-1" headerValue="" list="#pay.getMonths(null, WCContext)"/>/<s:select
      name="creditCardExpYear" headerKey="-1" headerValue="" list="#pay.getYears(null, WCContext)"/>
    CVV <input name="creditCVVNo" size="4"/>
    <label><input type="checkbox" name="saveAddressToCustomerAddressBook" value="Y"/> keep this billing address in the address book</label>
    <input type="submit" value="Pay by card"/>
  </form>
  <form id="giftCard" method="post" action="saveOrderPayment.action">
    <input type="hidden" name="#action.name" value="saveOrderPayment"/><input type="hidden" name="#action.namespace" value="/order"/>
    <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
    <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
    <input type="hidden" name="messageType" value="AddGiftPayment"/><input type="hidden" name="isTokenized" value="false"/>
    <input type="hidden" name="giftPaymentIndex" value="0"/><input type="hidden" name="paymentType" value="GIFT_CARD"/>
    <input type="hidden" name="giftPaymentPaymentType" value="GIFT_CARD"/>
    Gift card <input name="svcNo_0"/> <input type="submit" value="Apply gift card"/>
  </form>
  <form method="get" action="verifyStoreValueCardPayment.action">
    <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
    <input type="hidden" name="draft" value="<s:property value="draft"/>"/><input type="hidden" name="paymentType" value="GIFT_CARD"/>
    Gift card <input name="svcNo"/> <input type="submit" value="Check balance"/>
  </form>
  <p><a id="review" href="draftOrderSummary.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="draft"/>">Review the order</a></p>
</s:if>
<s:if test="backURL != null && backURL.length() > 0">
  <p><a href="<s:property value="backURL"/>.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="draft"/>">Back</a></p>
</s:if>
</body>
</html>
