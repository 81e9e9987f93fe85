<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- In-store pickup: the stores near a zip code that have each pickup line's quantity, and the pickup date there. --%>
<html>
<head><title>Pick up in store</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="progressBar" namespace="/order" executeResult="true">
  <s:param name="currentStep" value="'LineLevelISPU'"/><s:param name="orderHeaderKey" value="orderHeaderKey"/>
</s:action>
<form method="get" action="LineLevelISPU.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  Stores within <select name="searchDistance"><s:iterator value="searchDistanceList"><option value="<s:property value="key"/>"
    <s:if test="key == searchDistance">selected="selected"</s:if>><s:property value="value"/></option></s:iterator></select>
  of zip code <input name="zipCode" value="<s:property value="zipCode"/>"/>
  <select name="country"><s:iterator value="countryList"><option value="<s:property value="key"/>"
    <s:if test="key == country">selected="selected"</s:if>><s:property value="value"/></option></s:iterator></select>
  <input type="submit" value="Find stores"/>
</form>
<ul id="stores"><s:iterator value="allShipNodeList"><s:set name="a" value="utilBean.getElement(top, 'ShipNodePersonInfo')"/>
  <li><s:property value="getAttribute('Description')"/>: <s:property value="#a.getAttribute('AddressLine1')"/>,
    <s:property value="#a.getAttribute('City')"/> <s:property value="#a.getAttribute('ZipCode')"/></li></s:iterator></ul>
<form id="pickup" method="post" action="LineLevelISPUSave.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <input type="hidden" name="zipCode" value="<s:property value="zipCode"/>"/>
  <table>
  <s:iterator value="utilBean.getElements(orderOutputDoc, 'OrderLines/OrderLine[@DeliveryMethod=\"PICK\" and @OrderedQty > 0]')">
    <s:set name="key" value="getAttribute('OrderLineKey')"/>
    <s:set name="stores" value="pickupLineShipNodeList[#key]"/>
    <tr><td><s:property value="utilBean.getElement(top, 'Item').getAttribute('ItemID')"/> x <s:property value="getAttribute('OrderedQty')"/>
      <input type="hidden" name="lineKeys" value="<s:property value="#key"/>"/>
      <input type="hidden" name="originalShipNodes" value="<s:property value="getAttribute('ShipNode')"/>"/>
      <input type="hidden" name="originalPickupDates" value="<s:property value="getAttribute('ReqShipDate')"/>"/>
      <s:if test="#stores == null || #stores.isEmpty()"><input type="hidden" name="pickupDates" value=""/></s:if>
      <s:else><s:iterator value="#stores" status="st"><s:if test="#st.first"><input type="hidden" name="pickupDates" value="<s:property value="lineKeyShipNodeAndPickupDateMap[#key + '_' + key]"/>"/></s:if></s:iterator></s:else></td>
    <td><select name="deliveryMethods"><s:iterator value="deliveryMethodHelper.getDeliveryMethodsForLine(top)"><option
      value="<s:property value="key"/>" <s:if test="key == 'PICK'">selected="selected"</s:if>><s:property value="value"/></option></s:iterator></select></td>
    <td><select name="myPickupStores"><s:if test="#stores == null || #stores.isEmpty()"><option value="">No store has it</option></s:if>
      <s:else><s:iterator value="#stores"><option value="<s:property value="key"/>"><s:property value="value"/>, <s:property
        value="lineKeyShipNodeAndPickupDateMap[#key + '_' + key]"/></option></s:iterator></s:else></select></td></tr>
  </s:iterator>
  </table>
  <s:if test="isOtherItemPresent"><p>The other items of the order are shipped.</p></s:if>
  <input type="submit" value="Continue"/>
</form>
</body>
</html>
