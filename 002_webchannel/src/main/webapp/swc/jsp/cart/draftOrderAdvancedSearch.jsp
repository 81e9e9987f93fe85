<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Search carts</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<form method="get" action="draftOrderList.action">
  <s:property value="startingDateHeader"/> <input name="submittedTSFrom"/>
  <s:property value="endingDateHeader"/> <input name="submittedTSTo"/>
  <input type="submit" value="Search"/>
</form>
</body>
</html>
