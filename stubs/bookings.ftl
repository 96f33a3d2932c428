<#-- A display template for the portal stand-in's example: each booking with the ADTUtil helpers. -->
<#list entries as calendarBooking>
${calendarBooking.getTitle(locale)}: ${ADTUtil.formatDate(calendarBooking.getStartTime(), "dd/MM/yyyy HH:mm", themeDisplay)} - ${ADTUtil.formatDate(calendarBooking.getEndTime(), "dd/MM/yyyy HH:mm", themeDisplay)}
	detail: ${ADTUtil.getDetailURLString(calendarBooking.getCalendarBookingId(), themeDisplay, renderRequest)}
	day: ${ADTUtil.getDayURLString(calendarBooking.getStartTime(), themeDisplay, renderRequest)}
	calendar: ${(ADTUtil.getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, renderRequest))!}
	<#list ADTUtil.getEventCategories(calendarBooking) as category>
	category ${category.getTitle(locale)}: ${ADTUtil.getCategoryURL(calendarBooking.getCalendarBookingId(), category.getCategoryId(), themeDisplay, renderRequest)}
	</#list>
	<#assign calendarData = ADTUtil.getCalendarData(calendarBooking)!>
	<#if calendarData?has_content>
	<#list calendarData.getTypeSettings()?split("\n") as typeSetting>
	<#list typeSetting?keep_after("=")?split(",") as uuid>
	<#if uuid?has_content>
	file ${uuid}: ${ADTUtil.getFileEntryPath(uuid, calendarData.getGroupId())} ${ADTUtil.getImagePath(uuid, 1, themeDisplay)}
	</#if>
	</#list>
	</#list>
	gallery: ${ADTUtil.getGallery(calendarData, themeDisplay)}
	documents: ${ADTUtil.getDocuments(calendarData, themeDisplay)}
	</#if>
</#list>
