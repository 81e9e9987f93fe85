<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Notes</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<ul id="notes">
  <s:iterator value="noteElements">
    <li><s:property value="getAttribute('NoteText')"/> (<s:property value="getAttribute('ContactUser')"/>)</li>
  </s:iterator>
</ul>
<form method="post" action="addOrderNote.action">
  <input type="hidden" name="orderHeaderKey" value="<s:property value="orderHeaderKey"/>"/>
  <input type="hidden" name="draft" value="<s:property value="draft"/>"/>
  <input name="noteText" size="60"/> <input type="submit" value="Add note"/>
</form>
</body>
</html>
