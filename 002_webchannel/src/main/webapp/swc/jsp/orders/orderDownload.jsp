<%@ page contentType="text/html; charset=UTF-8" %><% response.setHeader("Content-Disposition", "attachment; filename=order.html"); %><jsp:include page="orderDetails.jsp"/>
