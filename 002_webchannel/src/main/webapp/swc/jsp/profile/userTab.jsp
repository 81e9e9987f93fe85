<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/profile/user/"; %>
<html>
<head><title>User</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="q" value="'?customerContactId=' + customerContactId + '&customerId=' + customerId"/>
<ul id="tabs">
  <s:if test="userPrefAllwdRuleValue == \"Y\"">
    <li><s:if test="selectedTab == 'preferences'">* </s:if><a href="<%= c %>userPreferences.action<s:property value="#q"/>">Preferences</a></li>
  </s:if>
  <li><s:if test="selectedTab == 'payment'">* </s:if><a href="<%= c %>userPaymentInfo.action<s:property value="#q"/>">Payment methods</a></li>
</ul>
</body>
</html>
