<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% String c = request.getContextPath() + "/home/"; %>
<html>
<head><title>Forgot password</title></head>
<body>
<h2>Forgot password</h2>
<s:if test="errorMessageType != ''"><p class="error"><s:property value="getText(errorMessageType)"/></p></s:if>
<s:if test="successMessageType != ''"><p class="message"><s:property value="getText(successMessageType)"/></p></s:if>
<%-- the step comes from the flow's session attributes --%>
<s:if test="#session.userInProcess != null && (#session.answer != null || #session.requestId != null)">
<form method="post" action="<%= c %>changePwdForgotPwd.action">
  <input type="hidden" name="#action.name" value="changePwdForgotPwd"/><input type="hidden" name="#action.namespace" value="/home"/>
  <label>New password <input type="password" name="newPassword"/></label>
  <label>Confirm <input type="password" name="confirmNewPassword"/></label>
  <input type="submit" value="Change the password"/>
</form>
</s:if>
<s:elseif test="#session.userInProcess != null && #session.question != null">
<form method="post" action="<%= c %>answerSubmit.action">
  <input type="hidden" name="#action.name" value="answerSubmit"/><input type="hidden" name="#action.namespace" value="/home"/>
  <p id="question"><s:property value="#session.question"/></p>
  <label>Answer <input type="text" name="answer"/></label>
  <input type="submit" value="Next"/>
</form>
</s:elseif>
<s:else>
<form method="post" action="<%= c %>usernameSubmit.action">
  <input type="hidden" name="#action.name" value="usernameSubmit"/><input type="hidden" name="#action.namespace" value="/home"/>
  <label>User ID <input type="text" name="UserId"/></label>
  <input type="submit" value="Next"/>
</form>
</s:else>
<p><a href="<%= c %>cancelForgotPassword.action">Cancel</a> <a href="<%= c %>loginFullPage.action">Sign in</a></p>
</body>
</html>
