/*
 * Narrows calendar bookings from the Liferay calendar booking search by asset categories, then
 * optionally sorts them and expands recurring bookings over the searched time window. The first
 * overload fetches every match, keeps bookings whose asset entry has all (AND mode) or any (OR
 * mode) of a list of category ids, and can then narrow further by a single category. The second
 * overload only forwards paging to the service and expands. The third applies the single-category
 * filter to one page of results. A PortalException from an asset or category lookup is rethrown as
 * SystemException, so one failed lookup aborts the whole search.
 */
package as.asac.calendar.suite.web.util;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.calendar.util.RecurrenceUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarBookingCustomSearcher {
	
	/**
	 * Paging is fixed to ALL_POS so the category filters see every booking, which means the result
	 * count is not capped. Example: with categoryIds {"5","7"} and a booking tagged only with 5,
	 * AND mode drops it and OR mode keeps it.
	 */
	public static List<CalendarBooking> search(
			long companyId, long[] groupIds, long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId,
			String keywords, long startTime, long endTime, boolean recurring,
			int[] statuses, String[] categoryIds, long categoryId, 
			boolean categoryAndOperator, OrderByComparator orderByComparator)
		throws SystemException {
		
			List<CalendarBooking> results = new ArrayList<CalendarBooking>();
		
		
			List<CalendarBooking> calendarBookings =
				CalendarBookingLocalServiceUtil.search(
					companyId, groupIds, calendarIds, calendarResourceIds,
					parentCalendarBookingId, keywords, startTime, endTime,
					recurring, statuses, QueryUtil.ALL_POS, QueryUtil.ALL_POS, orderByComparator);
			
			// The string building runs only when debug logging is on, so it costs nothing
			// otherwise.
			if(_log.isDebugEnabled()) {
				_log.debug("CalendarIds:"+ListUtil.toList(calendarIds)+" Date: "+new Date(startTime));
				_log.debug("search with categories:"+ListUtil.toList(categoryIds));
				
				String calendarBookingsSTR = "";
				for(CalendarBooking calendarBooking : calendarBookings) {
					calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
				}
				
				_log.debug("search calendarBookings:"+calendarBookingsSTR);
			}
			
			try {
				// A null or empty categoryIds array lets every booking pass this stage unchanged.
				if (Validator.isNotNull(categoryIds) && categoryIds.length > 0) {
					
					
					for (CalendarBooking calendarbooking : calendarBookings) {
						
						// Finds the asset entry by class name and booking id. If none exists, the
						// PortalException is caught below and the whole search fails.
						AssetEntry asset = AssetEntryLocalServiceUtil.getEntry(CalendarBooking.class.getName(), calendarbooking.getCalendarBookingId());
						
						if(_log.isDebugEnabled()) {
							//para loggear categorias
							String assetCategoriesSTR = "";
							for (AssetCategory assetCategory : AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(asset.getEntryId())) {
								assetCategoriesSTR += assetCategory.getCategoryId()+", ";
							}
							_log.debug("categorias de "+calendarbooking.getCalendarBookingId()+": "+assetCategoriesSTR);
						}
						
						if (categoryAndOperator) {
							//debe tener todas las categorias
							boolean hasCategories = true;
							// Long.valueOf is applied to each id. A non-numeric string throws
							// NumberFormatException, which this method does not catch.
							for (String catId : categoryIds) {
								if (!AssetCategoryLocalServiceUtil.hasAssetEntryAssetCategory(
									asset.getEntryId(), Long.valueOf(catId))) {
									hasCategories = false;
									break;
								}
							}

							if (hasCategories) {
								_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene todas las categorias");
								results.add(calendarbooking);
							}
							
						} else {
							//alguna categoria
							for (String catId : categoryIds) {
								// The break after the first matching category adds each booking at
								// most once.
								if (AssetCategoryLocalServiceUtil.hasAssetEntryAssetCategory(
									asset.getEntryId(), Long.valueOf(catId))) {
									_log.debug("El evento"+calendarbooking.getTitle(LocaleUtil.getDefault())+" tiene la categoria");
									results.add(calendarbooking);
									break;
								}
							}
						}
					}
				} else {
					for (CalendarBooking calendarbooking : calendarBookings) {
						results.add(calendarbooking);
					}
				}
				
				// Zero disables this filter. Otherwise it narrows the output of the list filter,
				// so both filters must match.
				if (categoryId != 0) {
					List<CalendarBooking> calendarBookingsFiltrado =
						new ArrayList<CalendarBooking>();

					AssetCategory filtCat =
						AssetCategoryLocalServiceUtil.getAssetCategory(categoryId);
					AssetEntry assetEntry = null;
					List<AssetCategory> categories = Collections.emptyList();

					// This loop finds the asset entry by group id and uuid rather than by class
					// name and primary key.
					for (CalendarBooking cb : results) {
						assetEntry = AssetEntryLocalServiceUtil.getEntry(
							cb.getGroupId(), cb.getUuid());
						categories = AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(
							assetEntry.getEntryId());

						// The match depends on AssetCategory equality between the fetched category
						// and the entry's categories.
						if (categories.contains(filtCat)) {
							_log.debug("El evento"+cb.getTitle(LocaleUtil.getDefault())+" tiene la categoria de filtro");
							calendarBookingsFiltrado.add(cb);
						}
					}

					results = calendarBookingsFiltrado;
				}
			}

			catch (PortalException e) {
				throw new SystemException(e);
			}
			
			// Sorting is done on the filtered bookings before expansion. Occurrences produced by
			// the expansion are not sorted again here.
			if (Validator.isNotNull(orderByComparator)) {
				Collections.sort(results, orderByComparator);
			}
			
			// Each recurring booking is replaced by its occurrences between startTime and endTime.
			if (recurring) {
				results = RecurrenceUtil.expandCalendarBookings(
					results, startTime, endTime);
			}
			
			if(_log.isDebugEnabled()) {
				String calendarBookingsSTR = "";
				for(CalendarBooking calendarBooking : results) {
					calendarBookingsSTR += calendarBooking.getTitle(LocaleUtil.getDefault())+" ("+calendarBooking.getCalendarBookingId()+"), ";
				}
				
				_log.debug("results calendarBookings:"+calendarBookingsSTR);
			}
			
			return results;
	}
	/**
	 * Passes start and end through to the service, so paging happens in the database, with no
	 * category filtering.
	 */
	public static List<CalendarBooking> search(
			long companyId, long[] groupIds, long[] calendarIds,
			long[] calendarResourceIds, long parentCalendarBookingId,
			String keywords, long startTime, long endTime, boolean recurring,
			int[] statuses, int start, int end,
			OrderByComparator orderByComparator)
		throws SystemException {

		List<CalendarBooking> calendarBookings =
			CalendarBookingLocalServiceUtil.search(
				companyId, groupIds, calendarIds, calendarResourceIds,
				parentCalendarBookingId, keywords, startTime, endTime,
				recurring, statuses, start, end, orderByComparator);

		if (recurring) {
			calendarBookings = RecurrenceUtil.expandCalendarBookings(
				calendarBookings, startTime, endTime);
		}

		return calendarBookings;
	}

	/**
	 * categoryId comes right after calendarIds here, unlike in the first overload. Paging happens
	 * before the filter, so a page can hold fewer than end minus start bookings. The category is
	 * always looked up, so an id with no category makes getAssetCategory throw, and that becomes a
	 * SystemException.
	 */
	public static List<CalendarBooking> search(
			long companyId, long[] groupIds, long[] calendarIds,
			long categoryId, long[] calendarResourceIds,
			long parentCalendarBookingId, String keywords, long startTime,
			long endTime, boolean recurring, int[] statuses, int start,
			int end, OrderByComparator orderByComparator)
		throws SystemException {

		List<CalendarBooking> calendarBookings =
			CalendarBookingLocalServiceUtil.search(
				companyId, groupIds, calendarIds, calendarResourceIds,
				parentCalendarBookingId, keywords, startTime, endTime,
				recurring, statuses, start, end, orderByComparator);

		List<CalendarBooking> calendarBookingsFiltrado =
			new ArrayList<CalendarBooking>();

		try {
			AssetCategory filtCat =
				AssetCategoryLocalServiceUtil.getAssetCategory(categoryId);
			AssetEntry assetEntry = null;
			List<AssetCategory> categories = Collections.emptyList();

			for (CalendarBooking cb : calendarBookings) {
				assetEntry = AssetEntryLocalServiceUtil.getEntry(
					cb.getGroupId(), cb.getUuid());

				categories = AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(
					assetEntry.getEntryId());

				if (categories.contains(filtCat)) {
					calendarBookingsFiltrado.add(cb);
				}
			}
		}
		catch (PortalException e) {
			throw new SystemException(e);
		}

		// Expansion runs after filtering, so only kept bookings produce occurrences.
		if (recurring) {
			calendarBookingsFiltrado = RecurrenceUtil.expandCalendarBookings(
				calendarBookingsFiltrado, startTime, endTime);
		}

		return calendarBookingsFiltrado;
	}
	
	private static final Log _log = LogFactoryUtil.getLog(CalendarBookingCustomSearcher.class);

}
