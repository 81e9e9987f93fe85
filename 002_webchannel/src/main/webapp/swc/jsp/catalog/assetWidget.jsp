<%@ taglib prefix="s" uri="/struts-tags" %>
<s:if test="assetURL != null"><img id="asset" src="<s:property value="assetURL"/>" alt="<s:property value="assetType"/>"/></s:if>
