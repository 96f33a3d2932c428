create table CalendarData (
	calendarDataId bigint not null primary key,
	groupId bigint,
	calendarBookingId bigint,
	typeSettings varchar(4000)
);
