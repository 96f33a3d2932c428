<%@ include file="/init.jsp" %>

<%
int period = java.util.Calendar.DATE;
%>

<h3 class="calendar-suite-title"><%= ADTUtil.INSTANCE.formatDate(ParamUtil.getLong(renderRequest, "time", System.currentTimeMillis()), "EEEE d MMMM yyyy", themeDisplay) %></h3>

<%@ include file="/html/suite/bookings.jspf" %>
