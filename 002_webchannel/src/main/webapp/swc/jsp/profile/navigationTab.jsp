<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/profile/"; %>
<html>
<head><title>My profile</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<ul id="tabs">
  <li><s:if test="navSelectedTab == 'user'">* </s:if><a href="<%= c %>user/userTab.action?customerContactId=<s:property value="WCContext.customerContactId"/>&amp;customerId=<s:property value="WCContext.customerId"/>">My user profile</a></li>
  <li><s:if test="navSelectedTab == 'customer'">* </s:if><a href="<%= c %>org/customerProfile.action">My company</a></li>
</ul>
</body>
</html>
