<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Storefront not found</title></head>
<body>
<h2>The storefront you asked for does not exist.</h2>
<p><a href="<%= request.getContextPath() %>/catalog/navigate.action?sfId=DefaultSF">Go to the storefront</a></p>
</body>
</html>
