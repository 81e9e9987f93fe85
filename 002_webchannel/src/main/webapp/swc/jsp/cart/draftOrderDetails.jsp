<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Cart</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="order" value="outputDocument.documentElement"/>
<s:set name="currency" value="utilBean.getElement(#order, 'PriceInfo').getAttribute('Currency')"/>
<s:set name="keys" value="'orderHeaderKey=' + orderHeaderKey + '&draft=' + draft"/>
<h2>Cart <s:property value="#order.getAttribute('OrderName')"/> (<s:property value="#order.getAttribute('OrderNo')"/>)</h2>
<s:if test="#parameters.couponOperationErrorSessionKey != null">
  <p class="error"><s:property value="#session[#parameters.couponOperationErrorSessionKey[0]]"/></p>
</s:if>
<form method="post" action="draftOrderModifyLineItems.action">
  <input type="hidden" name="#action.name" value="draftOrderModifyLineItems"/>
  <input type="hidden" name="#action.namespace" value="/order"/>
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <table id="lines">
    <tr><th>Item</th><th>Description</th><th>Quantity</th><th>Price</th><th>Total</th><th>Delivery</th><th></th></tr>
    <s:iterator value="majorLineElements">
      <s:set name="key" value="getAttribute('OrderLineKey')"/>
      <s:set name="methods" value="deliveryMethodHelper.getDeliveryMethodsForLine(top)"/>
      <tr>
        <td><s:property value="getElementsByTagName('Item').item(0).getAttribute('ItemID')"/></td>
        <td><s:property value="getShortDescriptionForOrderLine(top)"/></td>
        <td><input name="orderLineQuantities" size="5" value="<s:property value="getAttribute('OrderedQty')"/>"/>
          <input type="hidden" name="orderLineKeys" value="<s:property value="#key"/>"/>
          <input type="hidden" name="minLineQuantity" value="<s:property value="getMinimumLineQuantity(top)"/>"/>
          <input type="hidden" name="maxLineQuantity" value="<s:property value="getMaximumLineQuantity(top)"/>"/>
          <input type="hidden" name="originalDeliveryMethods" value="<s:property value="getAttribute('DeliveryMethod')"/>"/></td>
        <td><s:property value="utilBean.getElement(top, 'LineOverallTotals').getAttribute('UnitPrice')"/></td>
        <td><s:property value="utilBean.getElement(top, 'LineOverallTotals').getAttribute('LineTotal')"/></td>
        <td><s:if test="#methods == null || #methods.isEmpty()"><s:property value="getAttribute('DeliveryMethod')"/>
            <input type="hidden" name="selectedDeliveryMethods" value="<s:property value="getAttribute('DeliveryMethod')"/>"/></s:if>
          <s:else><s:select name="selectedDeliveryMethods" list="#methods" value="getAttribute('DeliveryMethod')"/></s:else></td>
        <td><s:property value="orderLineAvailabilityMap[#key]"/> <span class="error"><s:property value="invalidOrderLinesMap[#key]"/></span>
          <a href="configPunchIn.action?<s:property value="#keys"/>&orderLineKey=<s:property value="#key"/>">configure</a>
          <a href="draftOrderDeleteLineItems.action?<s:property value="#keys"/>&selectedLineItem=<s:property value="#key"/>&%23action.name=draftOrderDeleteLineItems&%23action.namespace=%2Forder">remove</a></td>
      </tr>
    </s:iterator>
  </table>
  <p>Subtotal <s:property value="utilBean.getElement(#order, 'OverallTotals').getAttribute('LineSubTotal')"/>,
     total <span id="total"><s:property value="utilBean.getElement(#order, 'OverallTotals').getAttribute('GrandTotal')"/></span>
     <s:property value="#currency"/></p>
  <input type="submit" value="Update"/>
</form>
<h3>Coupons</h3>
<s:iterator value="utilBean.getElements(#order, 'Promotions/Promotion')">
  <p class="coupon"><s:property value="getAttribute('PromotionId')"/>
    <a href="deleteCoupon.action?<s:property value="#keys"/>&currency=<s:property value="#currency"/>&deleteCouponID=<s:property value="getAttribute('PromotionId')"/>">remove</a></p>
</s:iterator>
<form method="post" action="addCoupon.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <input type="hidden" name="currency" value="<s:property value="#currency"/>"/>
  <input name="couponID"/> <input type="submit" value="Apply"/>
</form>
<p><a href="draftOrderNotesList.action?<s:property value="#keys"/>">Notes</a>
  <a href="draftOrderList.action">Carts</a>
  <a href="LineLevelISPU.action?<s:property value="#keys"/>">Checkout</a></p>
</body>
</html>
