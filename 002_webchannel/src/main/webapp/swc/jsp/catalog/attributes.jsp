<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Attributes</title></head>
<body>
<s:actionerror/>
<pre><s:property value="@com.obbenor.framework.utils.SCXmlUtils@getString(#request.getAttributeList)"/></pre>
</body>
</html>
