<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>My account</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:set name="pi" value="customerContactAddressEle.getElementsByTagName('PersonInfo').item(0)"/>
<h2>My account</h2>
<s:if test="#pi != null">
<p id="address"><s:property value="#pi.getAttribute('FirstName')"/> <s:property value="#pi.getAttribute('LastName')"/><br/>
  <s:property value="#pi.getAttribute('Company')"/><br/>
  <s:property value="#pi.getAttribute('AddressLine1')"/> <s:property value="#pi.getAttribute('AddressLine2')"/><br/>
  <s:property value="#pi.getAttribute('City')"/> <s:property value="#pi.getAttribute('State')"/> <s:property value="#pi.getAttribute('ZipCode')"/> <s:property value="#pi.getAttribute('Country')"/></p>
</s:if>
<p><a href="<%= request.getContextPath() %>/profile/navigationTab.action">My profile</a></p>
</body>
</html>
