<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<s:set name="o" value="elementOrder"/>
<html>
<head><title>Order <s:property value="#o.getAttribute('OrderNo')"/></title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true" ignoreContextParams="true"/>
<h2>Order <s:property value="#o.getAttribute('OrderNo')"/>: <s:property value="#o.getAttribute('OrderName')"/></h2>
<p>Date <s:property value="#o.getAttribute('OrderDate')"/>, status <span id="status"><s:property value="#o.getAttribute('Status')"/></span>,
  purchase order <s:property value="#o.getAttribute('CustomerPONo')"/></p>
<s:iterator value="utilBean.getElements(#o, 'OrderHoldTypes/OrderHoldType')">
  <p class="hold">Hold <s:property value="getAttribute('HoldType')"/>: <s:if test='getAttribute("Status") == "1200"'>rejected</s:if><s:elseif
    test='getAttribute("Status") == "1300"'>approved</s:elseif><s:else>open</s:else>, <s:property value="getAttribute('ReasonText')"/></p>
</s:iterator>
<table id="lines">
  <tr><th>Line</th><th>Item</th><th>Description</th><th>Quantity</th><th>Status</th><th>Total</th></tr>
  <s:iterator value="majorLineElements">
    <tr>
      <td><s:property value="getAttribute('PrimeLineNo')"/></td>
      <td><s:property value="utilBean.getElement(top, 'Item').getAttribute('ItemID')"/></td>
      <td><s:property value="getShortDescriptionForOrderLine(top)"/></td>
      <td><s:property value="getAttribute('OrderedQty')"/></td>
      <td><s:property value="getAttribute('Status')"/></td>
      <td><s:property value="utilBean.getElement(top, 'LineOverallTotals').getAttribute('LineTotal')"/></td>
    </tr>
  </s:iterator>
</table>
<p>Total <s:property value="utilBean.getElement(#o, 'OverallTotals').getAttribute('GrandTotal')"/>
  <s:property value="utilBean.getElement(#o, 'PriceInfo').getAttribute('Currency')"/>; paid by
  <s:iterator value="paymentMethodHelper.listOfNonStoredValueCardElements"><s:property value="getAttribute('PaymentType')"/> </s:iterator></p>
<s:action name="orderNotesList" namespace="/order" executeResult="true"/>
<form id="addNote" action="<s:url action="addOrderNote" includeParams="none"/>" method="post">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/><input type="hidden" name="draft" value="N"/>
  <input name="noteText" size="60"/> <input type="submit" value="Add note"/>
</form>
<p>
  <a href="<s:url action="orderDownload" includeParams="get"/>">Download</a>
  <a href="<s:url action="emailOrder" includeParams="none"><s:param name="orderHeaderKey" value="orderHeaderKey"/><s:param name="draft" value="draft"/><s:param name="messageType" value="'ComposeMail'"/></s:url>">E-mail</a>
</p>
<s:if test='draft == "N" && #o.getAttribute("MaxOrderStatus").compareTo("3700") < 0'>
<form action="<s:url action="orderCancel" includeParams="none"/>" method="post">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="submit" value="Cancel order"/>
</form>
</s:if>
<s:if test='draft == "N" && isOrderModificationAllowed("OTHERS")'>
<s:url id="back" action="orderDetails" includeParams="none" escapeAmp="false"><s:param name="orderHeaderKey" value="orderHeaderKey"/><s:param name="draft" value="'N'"/></s:url>
<p><a id="changeOrder" href="<s:url action="draftOrderDetails" includeParams="none"><s:param name="orderHeaderKey" value="orderHeaderKey"/><s:param
  name="draft" value="'N'"/><s:param name="flowID" value="'2'"/><s:param name="currency" value="utilBean.getElement(#o, 'PriceInfo').getAttribute('Currency')"/><s:param
  name="_r_url_" value="#back"/></s:url>">Change order</a></p>
</s:if>
<s:if test='#o.getAttribute("HasPendingChanges") == "Y"'>
<p id="pending">The order has changes pending.</p>
<form action="<s:url action="resetPendingOrder" includeParams="none"/>" method="post">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="submit" value="Discard pending changes"/>
</form>
</s:if>
</body>
</html>
