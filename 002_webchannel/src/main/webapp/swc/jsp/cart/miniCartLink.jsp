<%@ taglib prefix="s" uri="/struts-tags" %>
<s:set name="cic" value="commerceContextHelper.getCartInContext(WCContext)"/>
<div id="miniCartLink">
<s:if test="#cic == null || #cic.orderHeaderKey == '_NONE_'">Cart: empty</s:if>
<s:else>
  <a href="<s:url namespace="/order" action="draftOrderDetails" includeParams="none"><s:param name="orderHeaderKey" value="#cic.orderHeaderKey"/><s:param name="draft" value="'Y'"/></s:url>">Cart:
  <s:property value="#cic.majorLineCount"/> item(s), <s:property value="#cic.adjustedSubtotalWithoutTaxes"/> <s:property value="#cic.currency"/></a>
  <a href="<s:url namespace="/order" action="miniCartDisplay" includeParams="none"/>">lines</a>
</s:else>
</div>
