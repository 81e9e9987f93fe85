<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Quick view</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="item" value="outDoc == null ? null : utilBean.getElement(outDoc, 'Item')"/>
<s:if test="#item == null"><p class="error">No item <s:property value="#parameters.itemID"/> in the catalog.</p></s:if>
<s:else>
<s:set name="info" value="utilBean.getElement(#item, 'PrimaryInformation')"/>
<img src="<s:property value="#info.getAttribute('ImageLocation')"/>/<s:property value="#info.getAttribute('ImageID')"/>" alt="<s:property value="#item.getAttribute('ItemID')"/>"/>
<h2 id="item"><s:property value="#item.getAttribute('ItemID')"/>: <s:property value="#info.getAttribute('ShortDescription')"/></h2>
<p><s:property value="#info.getAttribute('ExtendedDescription')"/></p>
<p id="price">Price: <s:property value="utilBean.getElement(#item, 'ComputedPrice').getAttribute('UnitPrice')"/> <s:property value="effectiveCurrency"/></p>
<a href="<s:url includeParams="none" action="itemDetails"><s:param name="itemID" value="#item.getAttribute('ItemID')"/><s:param name="unitOfMeasure" value="#item.getAttribute('UnitOfMeasure')"/></s:url>">Item details</a>
</s:else>
</body>
</html>
