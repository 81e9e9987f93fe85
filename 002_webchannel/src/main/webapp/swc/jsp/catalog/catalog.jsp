<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="swc" uri="/WEB-INF/swc.tld" %>
<html>
<head><title>Catalog</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<s:action name="catalogNavBar" namespace="/catalog" executeResult="true"/>
<form action="<s:url includeParams="none" action="newSearch"/>" method="get">
  <input type="text" name="searchTerm"/> <input type="submit" value="Search"/>
  <a href="<s:url includeParams="none" action="advancedSearch"><s:param name="isNewOP" value="true"/></s:url>">Advanced search</a>
</form>
<s:actionerror/>
<s:actionmessage/>
<p class="error"><s:property value="WCContext.SCUIContext.getAttribute('WC_ERROR_MSG')"/></p>
<%-- The trail of this result, carried by the links that sort, page or filter it --%>
<s:set name="bcs" value="@com.obbenor.webchannel.common.BreadcrumbHelper@serializeBreadcrumb(#request._bcl_)"/>
<s:if test="#bcs == null || #bcs.length() == 0"><s:action name="catalogHomePageAssetWidget" namespace="/home" executeResult="true">
  <s:param name="assetType" value="'HOME_PAGE_BANNER'"/></s:action></s:if>
<s:if test="outDoc != null">
<p id="breadcrumb"><swc:breadcrumb/></p>
<s:set name="result" value="outDoc.documentElement"/>
<p>Page <s:property value="#result.getAttribute('PageNumber')"/> of <s:property value="#result.getAttribute('TotalNumberOfPages')"/>,
   <s:property value="#result.getAttribute('TotalHits')"/> items</p>
<p id="sort">Sort by:
  <s:iterator value="sortFieldList"><a href="<s:url includeParams="none" action="sortResultBy"><s:param name="sortField" value="key"/><s:param name="_bcs_" value="#bcs"/></s:url>"><s:property value="value"/></a> </s:iterator>
</p>
<p id="pages">Pages:
  <s:bean name="org.apache.struts2.util.Counter" id="pages"><s:param name="first" value="1"/><s:param name="last" value="#result.getAttribute('TotalNumberOfPages')"/></s:bean>
  <s:iterator value="#pages"><a href="<s:url includeParams="none" action="goToPage"><s:param name="pageNumber" value="top"/><s:param name="_bcs_" value="#bcs"/></s:url>"><s:property/></a> </s:iterator>
  Items per page:
  <s:iterator value="{'3', '5', '10', '20'}"><a href="<s:url includeParams="none" action="selectPageSize"><s:param name="pageSize" value="top"/><s:param name="_bcs_" value="#bcs"/></s:url>"><s:property/></a> </s:iterator>
  View: <s:property value="selectedView"/>
  <s:iterator value="{'normal-view', 'condensed-view'}"><a href="<s:url includeParams="none" action="selectView"><s:param name="selectedView" value="top"/></s:url>"><s:property/></a> </s:iterator>
</p>
<s:if test="expandAttribute != 'None'"><p id="allValues">All values of <s:property value="expandAttribute"/></p></s:if>
<ul id="facets">
  <s:iterator value="utilBean.getElements(outDoc, '//FacetList/ItemAttribute')">
    <li><s:set name="field" value="getAttribute('IndexFieldName')"/><s:property value="#field"/>:
      <s:iterator value="utilBean.getElements(top, 'AssignedValueList/AssignedValue')">
        <a href="<s:url includeParams="none" action="filter"><s:param name="indexField" value="#field"/><s:param name="facet" value="getAttribute('Value')"/><s:param name="_bcs_" value="#bcs"/></s:url>"><s:property value="getAttribute('Value')"/></a>
        (<s:property value="getAttribute('Count')"/>)
      </s:iterator>
      <s:if test="#field != viewAllIndexFieldName"><a href="<s:url includeParams="none" action="viewAllAssignedValues"><s:param name="viewAllIndexFieldName" value="#field"/><s:param name="_bcs_" value="#bcs"/></s:url>">all values</a></s:if></li>
  </s:iterator>
</ul>
<form id="compare" action="<s:url includeParams="none" action="prodCompare"/>" method="post"></form>
<table id="items">
  <swc:breadcrumbScope><s:url id="sortUrl" includeParams="none" action="sortResultBy" escapeAmp="false"/></swc:breadcrumbScope>
  <swc:sortControl url="%{#sortUrl}"><tr><th></th><th>Item</th><s:if test="selectedView == 'normal-view'"><th><swc:sortable
    fieldname="'ShortDescription'">Description</swc:sortable></th></s:if><th>Unit</th><th><swc:sortable fieldname="'UnitPrice'">Price</swc:sortable></th></tr></swc:sortControl>
  <s:iterator value="utilBean.getElements(outDoc, '//ItemList/Item')">
    <tr>
      <td><input form="compare" type="checkbox" name="itemKeys" value="<s:property value="getAttribute('ItemKey')"/>"/></td>
      <td><a href="<s:url includeParams="none" action="itemDetails"><s:param name="itemID" value="getAttribute('ItemID')"/><s:param name="unitOfMeasure" value="getAttribute('UnitOfMeasure')"/><s:param name="_bcs_" value="#bcs"/></s:url>"><s:property value="getAttribute('ItemID')"/></a></td>
      <s:if test="selectedView == 'normal-view'"><td><s:property value="utilBean.getElement(top, 'PrimaryInformation').getAttribute('ShortDescription')"/></td></s:if>
      <td><s:property value="getAttribute('UnitOfMeasure')"/></td>
      <td><s:property value="utilBean.getElement(top, 'ComputedPrice').getAttribute('UnitPrice')"/></td>
      <td><a href="<s:url includeParams="none" action="catalogItemInfo"><s:param name="itemID" value="getAttribute('ItemID')"/><s:param name="unitOfMeasure" value="getAttribute('UnitOfMeasure')"/></s:url>">Quick view</a></td>
      <td><form action="<s:url namespace="/order" action="addToCart" includeParams="none"/>" method="post">
        <input type="hidden" name="productID" value="<s:property value="getAttribute('ItemID')"/>"/>
        <input type="hidden" name="productUOM" value="<s:property value="getAttribute('UnitOfMeasure')"/>"/>
        <input name="quantity" size="3" value="1"/> <input type="submit" value="Add to cart"/></form></td>
    </tr>
  </s:iterator>
</table>
<input form="compare" type="submit" value="Compare"/>
</s:if>
</body>
</html>
