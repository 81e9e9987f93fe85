<%@ taglib prefix="s" uri="/struts-tags" %>
<div id="header">
  <img src="<s:property value="logoURL"/>" alt="<s:property value="WCContext.storefrontId"/>"/>
  <s:if test="WCContext.guestUser">
    <span id="user">Guest<s:if test="#session.WM_UserName != null"> - <s:property value="#session.WM_UserName"/>
      <a href="<s:url namespace="/home" action="ifThisIsNotYou"/>">Not you?</a></s:if></span>
    <a href="<s:url namespace="/home" action="loginFullPage"/>">Sign in</a>
  </s:if>
  <s:else>
    <span id="user"><s:property value="WCContext.loggedInUserName"/> (<s:property value="WCContext.loggedInUserId"/>)</span>
    <a href="<s:url namespace="/profile" action="navigationTab"/>">My profile</a>
    <a href="<s:url namespace="/home" action="logout"/>">Sign out</a>
  </s:else>
  <s:if test="@com.obbenor.webchannel.utilities.UtilBean@isFlowInContext(#session.FlowContext)">
    <a id="flowReturn" href="<s:property value="#session.FlowContext.returnURL"/>">Back to the order</a></s:if>
</div>
