<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The order summary: lines with their committed delivery dates, addresses, totals and payment; placing the order. --%>
<s:set name="order" value="outputDocument.documentElement"/>
<s:set name="fields" value="{'FirstName', 'LastName', 'Company', 'AddressLine1', 'AddressLine2', 'City', 'State', 'ZipCode', 'Country'}"/>
<html>
<head><title>Review the order</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="progressBar" namespace="/order" executeResult="true">
  <s:param name="currentStep" value="'draftOrderSummary'"/><s:param name="orderHeaderKey" value="orderHeaderKey"/>
</s:action>
<s:if test="couponOperationError != null"><p class="error"><s:property value="couponOperationError"/></p></s:if>
<h2><s:property value="#order.getAttribute('OrderName')"/> <s:property value="#order.getAttribute('OrderNo')"/></h2>
<table id="lines">
  <tr><th>Item</th><th>Description</th><th>Quantity</th><th>Price</th><th>Total</th><th>Delivery</th></tr>
  <s:iterator value="majorLineElements">
    <tr><td><s:property value="utilBean.getElement(top, 'Item').getAttribute('ItemID')"/></td>
      <td><s:property value="getShortDescriptionForOrderLine(top)"/></td>
      <td><s:property value="getAttribute('OrderedQty')"/></td>
      <td><s:property value="utilBean.getElement(top, 'LinePriceInfo').getAttribute('UnitPrice')"/></td>
      <td><s:property value="utilBean.getElement(top, 'LineOverallTotals').getAttribute('LineTotal')"/></td>
      <td><s:if test="getAttribute('DeliveryMethod') == 'PICK'">pick up at <s:property value="getAttribute('ShipNode')"/>
        <s:property value="getAttribute('ReqShipDate')"/></s:if>
        <s:else>ships by <s:property value="getAttribute('CarrierServiceCode') == '' ? #order.getAttribute('CarrierServiceCode') : getAttribute('CarrierServiceCode')"/>,
          arrives <s:property value="utilBean.getElement(top, 'OrderDates/OrderDate[@DateTypeId=\"MIN_DELIVERY\"]').getAttribute('CommittedDate')"/> to
          <s:property value="utilBean.getElement(top, 'OrderDates/OrderDate[@DateTypeId=\"MAX_DELIVERY\"]').getAttribute('CommittedDate')"/></s:else></td></tr>
  </s:iterator>
</table>
<s:iterator value="{'SoldTo', 'ShipTo', 'BillTo'}"><s:set name="pi" value="utilBean.getElement(#order, 'PersonInfo' + top)"/>
  <p id="<s:property/>"><s:property/>: <s:iterator value="#fields"><s:property value="#pi.getAttribute(top)"/> </s:iterator></p></s:iterator>
<p><a href="getLineLevelShippingInfo.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="draft"/>">Ship items to different addresses</a></p>
<s:set name="totals" value="utilBean.getElement(#order, 'OverallTotals')"/>
<p id="totals">Subtotal <s:property value="#totals.getAttribute('LineSubTotal')"/>,
  total <s:property value="#totals.getAttribute('GrandTotal')"/> <s:property value="utilBean.getElement(#order, 'PriceInfo').getAttribute('Currency')"/></p>
<ul id="payment">
  <s:iterator value="paymentMethodHelper.listOfNonStoredValueCardElements">
    <li><s:property value="getAttribute('PaymentType')"/> <s:property value="getAttribute('CreditCardType')"/> <s:property
      value="getAttribute('DisplayCreditCardNo')"/><s:property value="getAttribute('DisplayCustomerAccountNo')"/>
      <s:if test="creditCardCVVStorageHelper.getCVVForPaymentKey(getAttribute('PaymentKey')) != null">(CVV <s:property value="creditCardCVVStorageHelper.getMaskedCVVForPaymentKey(getAttribute('PaymentKey'))"/>)</s:if></li>
  </s:iterator>
  <s:iterator value="paymentMethodHelper.listOfStoredValueCardElements">
    <li><s:property value="getAttribute('PaymentType')"/> <s:property value="getAttribute('DisplaySvcNo')"/></li>
  </s:iterator>
</ul>
<p>Left to authorize: <s:property value="paymentMethodHelper.remainingAmountToAuth"/></p>
<form method="post" action="orderSummaryUpdate.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  Purchase order <input name="customerPONo" value="<s:property value="#order.getAttribute('CustomerPONo')"/>"/>
  <input type="submit" value="Update"/>
</form>
<s:if test='draft == "Y"'><%-- a placed order's changes (draft N) stay pending: placing confirms a cart only --%>
<form id="placeOrder" method="post" action="placeOrder.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="submit" value="Place the order"/>
</form>
</s:if>
</body>
</html>
