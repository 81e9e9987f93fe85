<%@ taglib prefix="s" uri="/struts-tags" %><s:property value="getUserName(value)"/>
