<%@ include file="/init.jsp" %>

<%
int period = java.util.Calendar.MONTH;
%>

<%@ include file="/html/suite/bookings.jspf" %>
