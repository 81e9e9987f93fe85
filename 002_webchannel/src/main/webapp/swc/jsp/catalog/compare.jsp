<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Compare items</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="items" value="prodComparisonOutputDoc == null ? {} : utilBean.getElements(prodComparisonOutputDoc, '//ItemList/Item')"/>
<s:if test="#items.isEmpty()"><p>No items to compare: tick items in the catalog and press Compare.</p></s:if>
<table id="compare">
  <tr><th>Item</th><s:iterator value="#items"><th><s:property value="getAttribute('ItemID')"/>
    <a href="<s:url includeParams="none" action="prodCompare"><s:param name="prodCompareAction" value="'RemoveIncl'"/><s:param name="itemKeys" value="getAttribute('ItemKey')"/></s:url>">Remove</a></th></s:iterator></tr>
  <tr><th>Name</th><s:iterator value="#items"><td><s:property value="utilBean.getElement(top, 'PrimaryInformation').getAttribute('ShortDescription')"/></td></s:iterator></tr>
  <tr><th>Price</th><s:iterator value="#items"><td><s:property value="utilBean.getElement(top, 'ComputedPrice').getAttribute('UnitPrice')"/></td></s:iterator></tr>
  <tr><th>Attributes</th><s:iterator value="#items"><td><s:iterator value="utilBean.getElements(top, 'AdditionalAttributeList/AdditionalAttribute')"><s:property value="getAttribute('Name')"/>: <s:property value="getAttribute('Value')"/>; </s:iterator></td></s:iterator></tr>
</table>
<s:if test="prodComparisonExclOutputDoc != null">
  <p>Waiting to be compared (at most 4 at a time):
  <s:iterator value="utilBean.getElements(prodComparisonExclOutputDoc, '//ItemList/Item')"><s:property value="getAttribute('ItemID')"/> </s:iterator></p>
</s:if>
</body>
</html>
