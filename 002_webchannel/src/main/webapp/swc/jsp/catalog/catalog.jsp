<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Catalog</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:actionerror/>
<s:actionmessage/>
<s:set name="result" value="outDoc.documentElement"/>
<p>Page <s:property value="#result.getAttribute('PageNumber')"/> of <s:property value="#result.getAttribute('TotalNumberOfPages')"/>,
   <s:property value="#result.getAttribute('TotalHits')"/> items</p>
<table id="items">
  <tr><th>Item</th><th>Description</th><th>Unit</th><th>Price</th></tr>
  <s:iterator value="utilBean.getElements(outDoc, '//ItemList/Item')">
    <tr>
      <td><s:property value="getAttribute('ItemID')"/></td>
      <td><s:property value="utilBean.getElement(top, 'PrimaryInformation').getAttribute('ShortDescription')"/></td>
      <td><s:property value="getAttribute('UnitOfMeasure')"/></td>
      <td><s:property value="utilBean.getElement(top, 'ComputedPrice').getAttribute('UnitPrice')"/></td>
    </tr>
  </s:iterator>
</table>
</body>
</html>
