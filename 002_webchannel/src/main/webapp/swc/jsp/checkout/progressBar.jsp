<%@ taglib prefix="s" uri="/struts-tags" %>
<p id="progress">
<s:iterator value="#@java.util.LinkedHashMap@{'LineLevelISPU':'Pickup', 'getOrderSoldToAddress':'Sold to', 'getOrderShipToAddress':'Ship to',
    'shippingOption':'Shipping', 'getOrderBillToAddress':'Billing and payment', 'draftOrderSummary':'Review'}">
  <s:if test="linked"><a class="<s:property value="findStepClass(key)"/>"
    href="<s:property value="key"/>.action?orderHeaderKey=<s:property value="orderHeaderKey"/>&amp;draft=<s:property value="#parameters.draft[0]"/>"><s:property value="value"/></a></s:if>
  <s:else><span class="<s:property value="findStepClass(key)"/>"><s:property value="value"/></span></s:else> &gt;
</s:iterator>
</p>
