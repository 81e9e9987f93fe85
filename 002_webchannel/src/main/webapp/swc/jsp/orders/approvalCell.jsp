<%@ taglib prefix="s" uri="/struts-tags" %>
<form action="<s:url action="approveOrder" namespace="/order/approval" includeParams="none"/>" method="post">
  <input type="hidden" name="#action.name" value="approveOrder"/>
  <input type="hidden" name="#action.namespace" value="/order/approval"/>
  <input type="hidden" name="orderHeaderKey" value="<s:property value="value"/>"/>
  <input type="hidden" name="holdType" value="<s:property value="approvalHoldType"/>"/>
  Comment <input name="ReasonText"/> <button type="submit" name="ApprovalAction" value="Accept">Approve</button>
  <button type="submit" name="ApprovalAction" value="Reject">Reject</button>
</form>
