<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Reset password</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="req" value="mashupOutputs['requestPwdReset']"/>
<p>Password reset of <s:property value="userId"/>: <span id="status"><s:property value="resultStatus"/></span></p>
<s:if test="#req != null">
  <p>The link the user gets (<s:property value="resetType"/>):
  <a id="link" href="<%= request.getContextPath() %>/home/forgotPassword.action?requestId=<s:property value="#req.getAttribute('PasswordResetRequestKey')"/>">set a new password</a></p>
</s:if>
</body>
</html>
