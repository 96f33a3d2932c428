<%@ include file="/init.jsp" %>

<%
AssetCategory assetCategory = AssetCategoryLocalServiceUtil.fetchAssetCategory(ParamUtil.getLong(renderRequest, "categoryId"));

int period = java.util.Calendar.MONTH;
%>

<c:if test="<%= assetCategory != null %>">
	<h3 class="calendar-suite-title"><%= HtmlUtil.escape(assetCategory.getTitle(locale)) %></h3>
</c:if>

<%@ include file="/html/suite/bookings.jspf" %>
