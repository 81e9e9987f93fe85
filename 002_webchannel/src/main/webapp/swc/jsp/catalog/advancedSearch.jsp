<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Advanced search</title></head>
<body>
<s:action name="Header" namespace="/common" executeResult="true"/>
<form action="<s:url includeParams="none" action="handleAdvancedSearchRequest"/>" method="post">
  <input type="hidden" name="#action.name" value="handleAdvancedSearchRequest"/>
  <input type="hidden" name="#action.namespace" value="/catalog"/>
  <p>The phrase: <input type="text" name="searchTerm_1" value="<s:property value="searchTerm_1"/>"/> in
    <select name="indexField_1"><option value="/">any field</option>
      <s:iterator value="utilBean.getElements(searchableIndexFieldListOutPutElement, 'SearchableIndexField')">
        <option value="<s:property value="getAttribute('IndexFieldName')"/>"><s:property value="getAttribute('Description')"/></option>
      </s:iterator></select></p>
  <p>All of the words: <input type="text" name="searchTerm_2" value="<s:property value="searchTerm_2"/>"/>
    <input type="hidden" name="indexField_2" value="/"/></p>
  <p>None of the words: <input type="text" name="searchTerm_3" value="<s:property value="searchTerm_3"/>"/>
    <input type="hidden" name="indexField_3" value="/"/></p>
  <p>Price from <input type="text" name="priceRange_From" value="<s:property value="priceRange_From"/>"/>
    to <input type="text" name="priceRange_To" value="<s:property value="priceRange_To"/>"/></p>
  <p>Category: <select name="path"><option value="/">all</option>
    <s:iterator value="utilBean.getElements(categoryListElement, 'Category')">
      <option value="<s:property value="getAttribute('CategoryPath')"/>"><s:property value="getAttribute('ShortDescription')"/></option>
    </s:iterator></select></p>
  <input type="submit" value="Search"/>
</form>
</body>
</html>
