<%@ taglib prefix="s" uri="/struts-tags" %>
<div id="notes"><h3>Notes</h3>
<s:iterator value="noteElements"><p><s:property value="getAttribute('NoteText')"/> (<s:property value="getAttribute('ContactUser')"/>)</p></s:iterator>
</div>
