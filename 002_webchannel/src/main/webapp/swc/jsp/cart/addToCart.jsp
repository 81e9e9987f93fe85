<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Add to cart</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<p class="error"><s:property value="errorText"/> <s:property value="summaryErrorMessage"/></p>
</body>
</html>
