<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Sign in</title></head>
<body>
<h2>Sign in</h2>
<% Object error = request.getAttribute("SCUI_EXCEPTION_ATTR"); if (error != null) { %>
<p class="error"><%= error instanceof Throwable ? ((Throwable) error).getMessage() : error %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/login.do">
  <label>User ID <input type="text" name="UserId"/></label>
  <label>Password <input type="password" name="Password"/></label>
  <label><input type="checkbox" name="RememberMe"/> Remember me</label>
  <input type="submit" value="Sign in"/>
</form>
<p><a href="<%= request.getContextPath() %>/catalog/navigate.action">Shop as a guest</a></p>
<p><a href="<%= request.getContextPath() %>/home/forgotPassword.action">Forgot your password?</a></p>
</body>
</html>
