<%@ taglib prefix="s" uri="/struts-tags" %>
<div id="header">
  <img src="<s:property value="logoURL"/>" alt="<s:property value="WCContext.storefrontId"/>"/>
  <a href="<s:url namespace="/catalog" action="navigate" includeParams="none"/>">Catalog</a>
  <s:action name="miniCartLinkDisplay" namespace="/order" executeResult="true"/>
  <s:if test="WCContext.guestUser">
    <span id="user">Guest<s:if test="WCContext.rememberedDisplayUserId != null && WCContext.rememberedDisplayUserId.length() > 0"> - <s:property value="#session.WM_UserName"/>
      <a href="<s:url namespace="/home" action="ifThisIsNotYou"/>">Not you?</a></s:if></span>
    <a href="<s:url namespace="/home" action="loginFullPage"/>">Sign in</a>
  </s:if>
  <s:else>
    <span id="user"><s:property value="WCContext.loggedInUserName"/> (<s:property value="WCContext.loggedInUserId"/>)</span>
    <a href="<s:url namespace="/order" action="orderList" includeParams="none"/>">Order history</a>
    <s:if test="@com.obbenor.webchannel.core.wcaas.ResourceAccessAuthorizer@getInstance().isAuthorized('/swc/order/approvals', WCContext)">
      <a href="<s:url namespace="/order/approval" action="approvalList" includeParams="none"/>">Approvals</a></s:if>
    <a href="<s:url namespace="/profile" action="navigationTab"/>">My profile</a>
    <a href="<s:url namespace="/home" action="logout"/>">Sign out</a>
  </s:else>
  <s:if test="@com.obbenor.webchannel.utilities.UtilBean@isFlowInContext(#session.FlowContext)">
    <a id="flowReturn" href="<s:property value="#session.FlowContext.returnURL"/>">Back to the order</a></s:if>
</div>
