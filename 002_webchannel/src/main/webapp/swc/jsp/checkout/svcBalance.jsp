<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<p id="svcBalance" class="<s:property value="resultStatus"/>"><s:property value="resultStatus"/>
<s:if test="resultStatus == 'PASS'">: <s:property value="utilBean.getElement(mashupOutputs['me_OrderGiftCardFundAvailableUE'], 'XMLData/PaymentMethod').getAttribute('FundsAvailable')"/></s:if>
<s:elseif test="resultStatus == 'ZERO_VALUE_CARD'">: <s:property value="getText(errorMessage)"/></s:elseif>
<s:else>: <s:property value="errorMessage"/></s:else></p>
