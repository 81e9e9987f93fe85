<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Item images</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:if test="itemAssetList.isEmpty()"><p>No larger image of this item.</p></s:if>
<s:iterator value="itemAssetList">
  <img src="<s:property value="getAttribute('ContentLocation')"/>/<s:property value="getAttribute('ContentID')"/>" alt="<s:property value="getAttribute('ContentID')"/>"/>
</s:iterator>
</body>
</html>
