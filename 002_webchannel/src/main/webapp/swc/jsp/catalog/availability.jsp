<%@ taglib prefix="s" uri="/struts-tags" %>
<p id="availability">Availability of <s:property value="prodAvailabilityObj.itemID"/>: <s:property value="prodAvailabilityObj.availabilityStatus"/></p>
