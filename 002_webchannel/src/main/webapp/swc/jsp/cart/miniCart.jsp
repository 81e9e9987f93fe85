<%@ taglib prefix="s" uri="/struts-tags" %>
<div id="miniCart">
<s:if test="orderHeaderKey == null">Your cart is empty.</s:if>
<table>
  <s:iterator value="majorLineElements">
    <tr>
      <td><s:property value="getElementsByTagName('Item').item(0).getAttribute('ItemID')"/></td>
      <td><s:property value="utilBean.getElement(top, 'ItemDetails/PrimaryInformation').getAttribute('ShortDescription')"/></td>
      <td><s:property value="getAttribute('OrderedQty')"/></td>
      <td><s:property value="utilBean.getElement(top, 'LineOverallTotals').getAttribute('LineTotal')"/></td>
    </tr>
  </s:iterator>
</table>
<s:if test="hasMore">and more...</s:if>
</div>
