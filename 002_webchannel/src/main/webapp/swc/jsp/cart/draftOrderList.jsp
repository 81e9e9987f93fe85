<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Carts</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<h2>Carts</h2>
<form method="post" action="draftOrderCreate.action">New cart <input name="orderName"/> <input type="submit" value="Create"/></form>
<table id="carts">
  <tr><th>Name</th><th>Number</th><th>Changed</th><th>Total</th><th></th></tr>
  <s:iterator value="orderElement">
    <s:set name="key" value="getAttribute('OrderHeaderKey')"/>
    <tr>
      <td><a href="draftOrderDetails.action?orderHeaderKey=<s:property value="#key"/>&amp;draft=Y&amp;fromDraftListPage=Y"><s:property value="getAttribute('OrderName')"/></a></td>
      <td><s:property value="getAttribute('OrderNo')"/></td>
      <td><s:property value="getAttribute('Modifyts')"/></td>
      <td><s:property value="utilBean.getElement(top, 'OverallTotals').getAttribute('GrandTotal')"/></td>
      <td><a href="draftOrderMakeCartInContext.action?orderHeaderKey=<s:property value="#key"/>">make current</a>
        <s:iterator value="{'draftOrderCopy', 'draftOrderDelete'}">
          <form method="post" action="<s:property/>.action">
            <input type="hidden" name="#action.name" value="<s:property/>"/>
            <input type="hidden" name="#action.namespace" value="/order"/>
            <input type="hidden" name="#sourcepage" value="draftOrderList"/>
            <input type="hidden" name="OrderHeaderKey" value="<s:property value="#key"/>"/>
            <input type="submit" value="<s:property value="top == 'draftOrderCopy' ? 'Copy' : 'Delete'"/>"/>
          </form>
        </s:iterator></td>
    </tr>
  </s:iterator>
</table>
<s:set name="page" value="utilBean.getElement(outputDoc, 'Page')"/>
<p>Page <s:property value="#page.getAttribute('PageNumber')"/> of <s:property value="#page.getAttribute('TotalNumberOfPages')"/>
  <a href="draftOrderAdvancedSearch.action">Search</a></p>
</body>
</html>
