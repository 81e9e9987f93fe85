<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Shipping options: the carrier service of the order (or of each line to ship) and the delivery dates it gives. --%>
<s:set name="order" value="orderFulfillmentDetailsElem"/>
<html>
<head><title>Shipping options</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="progressBar" namespace="/order" executeResult="true">
  <s:param name="currentStep" value="'shippingOption'"/><s:param name="orderHeaderKey" value="orderHeaderKey"/>
</s:action>
<s:iterator value="errorList"><p class="error"><s:property/></p></s:iterator>
<form id="shippingOption" method="post" action="saveShippingOption.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  Ship by <select name="orderCarrierServiceCode"><s:iterator value="carrierServiceList"><option value="<s:property value="key"/>"
    <s:if test="key == #order.getAttribute('CarrierServiceCode')">selected="selected"</s:if>><s:property value="value"/></option></s:iterator></select>
  <input type="submit" value="Save"/>
</form>
<form id="lineShippingOptions" method="post" action="saveLineShippingOptions.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <table id="lines">
  <s:iterator value="utilBean.getElements(#order, 'OrderLines/OrderLine[@DeliveryMethod=\"SHP\"]')">
    <s:set name="code" value="getAttribute('CarrierServiceCode') == '' ? #order.getAttribute('CarrierServiceCode') : getAttribute('CarrierServiceCode')"/>
    <s:set name="cs" value="utilBean.getElementByAttribute(top, 'CarrierServiceList/CarrierService', 'CarrierServiceCode', #code, true)"/>
    <tr><td><s:property value="utilBean.getElement(top, 'Item').getAttribute('ItemID')"/> x <s:property value="getAttribute('OrderedQty')"/>
      <input type="hidden" name="orderLineKey" value="<s:property value="getAttribute('OrderLineKey')"/>"/>
      <input type="hidden" name="reqDeliveryDate" value="<s:property value="getAttribute('ReqDeliveryDate')"/>"/></td>
    <td><select name="carrierServiceCode"><s:iterator value="carrierServiceList"><option value="<s:property value="key"/>"
      <s:if test="key == #code">selected="selected"</s:if>><s:property value="value"/></option></s:iterator></select></td>
    <td>arrives <s:property value="#cs.getAttribute('DeliveryStartDate')"/> to <s:property value="#cs.getAttribute('DeliveryEndDate')"/></td></tr>
  </s:iterator>
  </table>
  <input type="submit" value="Ship items by these"/>
</form>
<p><a href="<s:property value="backURL"/>.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="draft"/>">Back</a></p>
</body>
</html>
