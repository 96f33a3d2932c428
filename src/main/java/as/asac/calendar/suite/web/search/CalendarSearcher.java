/*
 * Lets the portal search find Calendar entities: Calendar is the only class it searches. Each hit
 * carries company, class name, primary key, group, name and uid fields. The request's keywords are
 * added as like-matches on the calendar name and on a resourceName field.
 */
package as.asac.calendar.suite.web.search;

import com.liferay.calendar.model.Calendar;
import com.liferay.portal.kernel.search.BaseSearcher;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.filter.BooleanFilter;

public class CalendarSearcher extends BaseSearcher {

	public static final String[] CLASS_NAMES = {Calendar.class.getName()};

	public CalendarSearcher() {
		setDefaultSelectedFieldNames(
			Field.COMPANY_ID, Field.ENTRY_CLASS_NAME, Field.ENTRY_CLASS_PK,
			Field.GROUP_ID, Field.NAME, Field.UID);
	}

	@Override
	public String[] getSearchClassNames() {
		return CLASS_NAMES;
	}

	@Override
	public void postProcessSearchQuery(
			BooleanQuery searchQuery, BooleanFilter fullQueryBooleanFilter,
			SearchContext searchContext)
		throws Exception {

		addSearchTerm(searchQuery, searchContext, Field.NAME, true);
		addSearchTerm(searchQuery, searchContext, "resourceName", true);
	}

}
