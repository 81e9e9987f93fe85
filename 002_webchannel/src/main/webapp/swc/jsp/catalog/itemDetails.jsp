<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Item details</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="item" value="utilBean.getElement(itemListElem, 'Item')"/>
<s:if test="#item == null"><p class="error">No item <s:property value="itemID"/> in the catalog.</p></s:if>
<s:else>
<s:set name="info" value="utilBean.getElement(#item, 'PrimaryInformation')"/>
<s:set name="price" value="utilBean.getElement(#item, 'ComputedPrice')"/>
<h2 id="item"><s:property value="#item.getAttribute('ItemID')"/>: <s:property value="#info.getAttribute('ShortDescription')"/></h2>
<p><s:property value="#info.getAttribute('ExtendedDescription')"/></p>
<p id="price">Price: <s:property value="#price.getAttribute('UnitPrice')"/> <s:property value="#price.getAttribute('Currency')"/>
  per <s:property value="#item.getAttribute('UnitOfMeasure')"/> (list price <s:property value="#price.getAttribute('ListPrice')"/>)</p>
<table id="attributes">
  <s:iterator value="utilBean.getElements(#item, 'AdditionalAttributeList/AdditionalAttribute')">
    <tr><th><s:property value="getAttribute('Name')"/></th><td><s:property value="getAttribute('Value')"/></td></tr>
  </s:iterator>
</table>
<form action="<s:url namespace="/order" action="addToCart" includeParams="none"/>" method="post">
  <input type="hidden" name="productID" value="<s:property value="#item.getAttribute('ItemID')"/>"/>
  <input type="hidden" name="productUOM" value="<s:property value="#item.getAttribute('UnitOfMeasure')"/>"/>
  Quantity <input name="quantity" size="3" value="1"/> <input type="submit" value="Add to cart"/>
</form>
<s:action name="productAvailability" namespace="/catalog" executeResult="true"><s:param name="itemID" value="#item.getAttribute('ItemID')"/></s:action>
<p>
  <a href="<s:url includeParams="none" action="addToCompare"><s:param name="itemKeys" value="#item.getAttribute('ItemKey')"/></s:url>">Add to compare</a>
  <a href="<s:url includeParams="none" action="emailItemDetails"><s:param name="itemID" value="#item.getAttribute('ItemID')"/><s:param name="unitOfMeasure" value="#item.getAttribute('UnitOfMeasure')"/></s:url>">E-mail this item</a>
  <a href="<s:url includeParams="none" action="itemImageViewer"><s:param name="itemID" value="#item.getAttribute('ItemID')"/></s:url>">Larger images</a>
</p>
</s:else>
</body>
</html>
