<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Line-level shipping: each line with its current ship-to (its own, else the order's) or its pickup store, and where
     to change it. --%>
<s:set name="order" value="orderDetailsElem"/>
<s:set name="q" value="'orderHeaderKey=' + orderHeaderKey + '&draft=' + draft"/>
<html>
<head><title>Ship items to different addresses</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="progressBar" namespace="/order" executeResult="true">
  <s:param name="currentStep" value="'getOrderShipToAddress'"/><s:param name="orderHeaderKey" value="orderHeaderKey"/>
</s:action>
<h2>Ship items of <s:property value="#order.getAttribute('OrderName')"/> <s:property value="#order.getAttribute('OrderNo')"/></h2>
<table id="lines">
  <tr><th>Item</th><th>Quantity</th><th>Ship to</th><th></th></tr>
  <s:iterator value="utilBean.getElements(#order, 'OrderLines/OrderLine[@OrderedQty > 0]')">
    <s:set name="pi" value="utilBean.getElement(top, 'PersonInfoShipTo') != null ? utilBean.getElement(top, 'PersonInfoShipTo') : utilBean.getElement(#order, 'PersonInfoShipTo')"/>
    <tr><td><s:property value="utilBean.getElement(top, 'Item').getAttribute('ItemID')"/></td>
      <td><s:property value="getAttribute('OrderedQty')"/></td>
      <s:if test="getAttribute('DeliveryMethod') == 'PICK'">
        <td>pick up at <s:property value="getAttribute('ShipNode')"/></td>
        <td><a href="LineLevelISPU.action?<s:property value="#q"/>">Pick up in store</a></td>
      </s:if><s:else>
        <td><s:iterator value="{'FirstName', 'LastName', 'AddressLine1', 'AddressLine2', 'City', 'State', 'ZipCode'}"><s:property value="#pi.getAttribute(top)"/> </s:iterator></td>
        <td><a href="getOrderLineShippingAddress.action?<s:property value="#q"/>&amp;orderLineKey=<s:property value="getAttribute('OrderLineKey')"/>">Ship to another address</a></td>
      </s:else></tr>
  </s:iterator>
</table>
<p><a href="<s:property value="normalFlow ? 'getOrderShipToAddress.action?' + #q : returnURL"/>">Back</a>
  <a href="shippingOption.action?<s:property value="#q"/>">Continue</a></p>
</body>
</html>
