<%-- The secure filter forwards here after ending a session that came over plain http. --%>
<% response.sendRedirect(request.getContextPath() + "/"); %>
