<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="swc" uri="/WEB-INF/swc.tld" %>
<html>
<head><title>Order history</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true" ignoreContextParams="true"/>
<h2>Order history</h2>
<p id="breadcrumb"><swc:breadcrumb displayGroup="Order history" replaceLast="true"/></p>
<form action="<s:url action="orderList" includeParams="none"/>" method="get">
  <s:iterator value="searchList"><s:property value="value"/> <input name="<s:property value="key"/>" value="<s:property value="#parameters[key][0]"/>"/></s:iterator>
  <input type="submit" value="Search"/> <a href="<s:url action="orderAdvancedSearch" includeParams="none"/>">Advanced search</a>
</form>
<s:set name="page" value="utilBean.getElement(outputDoc, 'Page')"/>
<p>Page <s:property value="#page.getAttribute('PageNumber')"/> of <s:property value="#page.getAttribute('TotalNumberOfPages')"/></p>
<table id="orders">
  <swc:breadcrumbScope><s:url id="sortUrl" includeParams="get" action="orderList" escapeAmp="false"/></swc:breadcrumbScope>
  <swc:sortControl url="%{#sortUrl}"><tr>
    <s:iterator value="{'OrderNo', 'OrderName', 'OrderDate', 'Status'}" id="field">
    <th><swc:sortable fieldname="#field"><s:property value="#field"/></swc:sortable></th>
    </s:iterator>
    <th>Total</th>
  </tr></swc:sortControl>
  <s:iterator value="orderElement">
    <tr>
      <td><a href="<s:url action="orderDetails" includeParams="none"><s:param name="orderHeaderKey" value="getAttribute('OrderHeaderKey')"/><s:param name="draft" value="'N'"/></s:url>"><s:property value="getAttribute('OrderNo')"/></a></td>
      <td><s:property value="getAttribute('OrderName')"/></td>
      <td><s:property value="getAttribute('OrderDate')"/></td>
      <td><s:property value="getAttribute('Status')"/></td>
      <td><s:property value="utilBean.getElement(top, 'OverallTotals').getAttribute('GrandTotal')"/></td>
    </tr>
  </s:iterator>
</table>
<s:if test='#page.getAttribute("IsFirstPage") == "N"'><a href="<s:url includeParams="get"><s:param name="pageNumber" value="pageNumber - 1"/></s:url>">Previous page</a></s:if>
<s:if test='#page.getAttribute("IsLastPage") == "N"'><a href="<s:url includeParams="get"><s:param name="pageNumber" value="pageNumber + 1"/></s:url>">Next page</a></s:if>
</body>
</html>
