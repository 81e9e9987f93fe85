<%@ taglib prefix="s" uri="/struts-tags" %>
<ul id="categories">
  <s:iterator value="utilBean.getElements(prodCategoryOutputDoc, '//CategoryDomain/CategoryList/Category')" status="st">
    <s:if test="#st.count <= numOfCatToDisplay">
      <li><a href="<s:url includeParams="none" namespace="/catalog" action="navigate"><s:param name="path" value="getAttribute('CategoryPath')"/><s:param name="newOP" value="true"/></s:url>"><s:property value="getAttribute('ShortDescription')"/></a></li>
    </s:if>
  </s:iterator>
</ul>
