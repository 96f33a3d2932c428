/**
 * Stand-in for the Liferay portal's services: the calendar, asset, documents,
 * layout, group, permission, language, URL and search services and host
 * utilities that the module reaches, in memory over the site data that
 * PortalStub loads. Each method answers the interface method of the same
 * signature (see Stub).
 */
package as.asac.calendar.suite.web.stubs;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.portal.json.JSONArrayImpl;
import com.liferay.portal.json.JSONObjectImpl;
import com.liferay.portal.kernel.configuration.Configuration;
import com.liferay.portal.kernel.exception.NoSuchModelException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.model.PortletPreferences;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.FileVersion;
import com.liferay.portal.kernel.search.BooleanClause;
import com.liferay.portal.kernel.search.BooleanClauseOccur;
import com.liferay.portal.kernel.search.BooleanQuery;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.DocumentImpl;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.Hits;
import com.liferay.portal.kernel.search.HitsImpl;
import com.liferay.portal.kernel.search.Query;
import com.liferay.portal.kernel.search.QueryTerm;
import com.liferay.portal.kernel.search.SearchContext;
import com.liferay.portal.kernel.search.TermQuery;
import com.liferay.portal.kernel.search.WildcardQuery;
import com.liferay.portal.kernel.search.generic.TermQueryImpl;
import com.liferay.portal.kernel.search.generic.WildcardQueryImpl;
import com.liferay.portal.kernel.security.auth.PrincipalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.template.TemplateVariableGroup;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.xml.Element;
import com.liferay.registry.collections.ServiceReferenceMapper;
import com.liferay.util.dao.orm.CustomSQLUtil;
import com.liferay.registry.collections.ServiceTrackerMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import java.text.Normalizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.WindowState;

import javax.servlet.http.HttpServletRequest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.portlet.MockPortletPreferences;

import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

public class PortalServices {

	// Calendar

	public Calendar fetchCalendar(long calendarId) {
		return portal.calendars.get(calendarId);
	}

	public CalendarBooking fetchCalendarBooking(long calendarBookingId) {
		return portal.bookings.get(calendarBookingId);
	}

	public CalendarResource fetchCalendarResource(long calendarResourceId) {
		return portal.calendarResources.get(calendarResourceId);
	}

	public CalendarResource fetchCalendarResource(
		long classNameId, long classPK) {

		for (CalendarResource calendarResource :
				portal.calendarResources.values()) {

			if ((calendarResource.getClassNameId() == classNameId) &&
				(calendarResource.getClassPK() == classPK)) {

				return calendarResource;
			}
		}

		return null;
	}

	public List<Calendar> getCalendarResourceCalendars(
		long groupId, long calendarResourceId) {

		return _filter(
			portal.calendars.values(),
			calendar -> (calendar.getGroupId() == groupId) &&
			(calendar.getCalendarResourceId() == calendarResourceId));
	}

	/**
	 * This stub ignores keywords, companyId, andOperator, start, end and the comparator, unlike
	 * the portal's calendar search, which matches keywords and returns one sorted page.
	 */
	public List<Calendar> search(
		long companyId, long[] groupIds, long[] calendarResourceIds,
		String keywords, boolean andOperator, int start, int end,
		OrderByComparator<Calendar> orderByComparator, String actionId) {

		return _filter(
			portal.calendars.values(),
			calendar -> _in(groupIds, calendar.getGroupId()) &&
			_in(calendarResourceIds, calendar.getCalendarResourceId()) &&
			hasPermission(
				calendar.getGroupId(), Calendar.class.getName(),
				calendar.getCalendarId(), actionId));
	}

	/**
	 * The bookings of the groups, calendars and resources (all, where none is
	 * given) with one of the statuses that overlap the range or, when asked,
	 * recur from before its end.
	 */
	public List<CalendarBooking> search(
		long companyId, long[] groupIds, long[] calendarIds,
		long[] calendarResourceIds, long parentCalendarBookingId,
		String keywords, long startTime, long endTime, boolean recurring,
		int[] statuses, int start, int end,
		OrderByComparator<CalendarBooking> orderByComparator) {

		// Unlike the portal, this stub does not apply keywords, parentCalendarBookingId,
		// companyId, start or end, so every match comes back in one list.
		List<CalendarBooking> calendarBookings = _filter(
			portal.bookings.values(),
			calendarBooking -> _in(groupIds, calendarBooking.getGroupId()) &&
			_in(calendarIds, calendarBooking.getCalendarId()) &&
			_in(
				calendarResourceIds,
				calendarBooking.getCalendarResourceId()) &&
			(ArrayUtil.isEmpty(statuses) ||
			 ArrayUtil.contains(statuses, calendarBooking.getStatus())) &&
			(calendarBooking.getStartTime() <= endTime) &&
			((calendarBooking.getEndTime() >= startTime) ||
			 (recurring && calendarBooking.isRecurring())));

		if (orderByComparator != null) {
			calendarBookings.sort(orderByComparator);
		}

		return calendarBookings;
	}

	// Asset: a booking's asset entry has the booking's id

	public AssetCategory getAssetCategory(long categoryId)
		throws NoSuchModelException {

		return _get(portal.categories, categoryId);
	}

	public List<AssetCategory> getAssetEntryAssetCategories(long entryId) {
		List<AssetCategory> assetCategories = new ArrayList<>();

		for (long categoryId : portal.bookingCategoryIds.get(entryId)) {
			assetCategories.add(portal.categories.get(categoryId));
		}

		return assetCategories;
	}

	public AssetEntry getEntry(long groupId, String classUuid)
		throws NoSuchModelException {

		for (CalendarBooking calendarBooking : portal.bookings.values()) {
			if ((calendarBooking.getGroupId() == groupId) &&
				classUuid.equals(calendarBooking.getUuid())) {

				return getEntry(
					CalendarBooking.class.getName(),
					calendarBooking.getCalendarBookingId());
			}
		}

		throw new NoSuchModelException(classUuid);
	}

	public AssetEntry getEntry(String className, long classPK)
		throws NoSuchModelException {

		Map<String, Object> properties = new HashMap<>();

		properties.put("classNameId", getClassNameId(className));
		properties.put("classPK", classPK);
		properties.put("entryId", classPK);
		properties.put(
			"groupId", _get(portal.bookings, classPK).getGroupId());

		return Stub.model(AssetEntry.class, properties);
	}

	/**
	 * This stub ignores start, end and the comparator and returns every category of the
	 * vocabulary, where the portal pages and sorts.
	 */
	public List<AssetCategory> getVocabularyCategories(
		long vocabularyId, int start, int end,
		OrderByComparator<AssetCategory> orderByComparator) {

		return _filter(
			portal.categories.values(),
			assetCategory -> assetCategory.getVocabularyId() == vocabularyId);
	}

	public boolean hasAssetEntryAssetCategory(long entryId, long categoryId) {
		return ArrayUtil.contains(
			portal.bookingCategoryIds.get(entryId), categoryId);
	}

	// Documents

	public FileEntry getFileEntryByUuidAndGroupId(String uuid, long groupId)
		throws NoSuchModelException {

		for (FileEntry fileEntry : portal.fileEntries) {
			if (uuid.equals(fileEntry.getUuid()) &&
				(fileEntry.getGroupId() == groupId)) {

				return fileEntry;
			}
		}

		throw new NoSuchModelException(uuid);
	}

	public String getPreviewURL(
		FileEntry fileEntry, FileVersion fileVersion, ThemeDisplay themeDisplay,
		String queryString) {

		return "/documents/" + fileEntry.getGroupId() + "/" +
			fileEntry.getFolderId() + "/" + fileEntry.getTitle() + "/" +
				fileEntry.getUuid() + "?version=" + fileVersion.getVersion() +
					queryString;
	}

	// Class names, groups, layouts and portlet preferences

	public MockPortletPreferences fromDefaultXML(String xml) throws Exception {
		MockPortletPreferences portletPreferences =
			new MockPortletPreferences();

		NodeList nodeList = DocumentBuilderFactory.newInstance(
		).newDocumentBuilder(
		).parse(
			new InputSource(new StringReader(xml))
		).getElementsByTagName(
			"preference"
		);

		for (int i = 0; i < nodeList.getLength(); i++) {
			// The first child node is read as the name and the rest as values, so no whitespace
			// may sit between elements, unlike in the portal's parser. The XML that
			// getPortletPreferencesByPlid writes has no such whitespace.
			NodeList values = nodeList.item(i).getChildNodes();

			String[] strings = new String[values.getLength() - 1];

			for (int j = 0; j < strings.length; j++) {
				strings[j] = values.item(j + 1).getTextContent();
			}

			portletPreferences.setValues(
				values.item(0).getTextContent(), strings);
		}

		return portletPreferences;
	}

	public long getClassNameId(Class<?> clazz) {
		return getClassNameId(clazz.getName());
	}

	public long getClassNameId(String value) {
		// Ids are made on first request as 10000 plus the number of names seen so far: the first
		// name gets 10000 and the next gets 10001. Unlike the portal's stored ids, these last only
		// as long as this object.
		return _classNameIds.computeIfAbsent(
			value, className -> 10000L + _classNameIds.size());
	}

	public Group getGroup(long groupId) throws NoSuchModelException {
		return _get(portal.groups, groupId);
	}

	public Layout getLayout(long plid) throws NoSuchModelException {
		return _get(portal.layouts, plid);
	}

	public Layout getLayoutByUuidAndGroupId(
			String uuid, long groupId, boolean privateLayout)
		throws NoSuchModelException {

		// privateLayout is ignored here, so public and private pages are searched together, unlike
		// in the portal.
		for (Layout layout : portal.layouts.values()) {
			if (uuid.equals(layout.getUuid()) &&
				(layout.getGroupId() == groupId)) {

				return layout;
			}
		}

		throw new NoSuchModelException(uuid);
	}

	/**
	 * The portlets of the page, each with its preferences as the portal
	 * stores them, in XML.
	 */
	public List<PortletPreferences> getPortletPreferencesByPlid(long plid) {
		List<PortletPreferences> portletPreferencesList = new ArrayList<>();

		portal.preferences.get(plid).forEach(
			(portletId, portletPreferences) -> {
				StringBuilder sb = new StringBuilder("<portlet-preferences>");

				portletPreferences.getMap().forEach(
					(name, values) -> {
						sb.append("<preference><name>" + name + "</name>");

						for (String value : values) {
							sb.append("<value>" + value + "</value>");
						}

						sb.append("</preference>");
					});

				Map<String, Object> properties = new HashMap<>();

				properties.put("portletId", portletId);
				properties.put(
					"preferences", sb + "</portlet-preferences>");

				portletPreferencesList.add(
					Stub.model(PortletPreferences.class, properties));
			});

		return portletPreferencesList;
	}

	public javax.portlet.PortletPreferences getPortletSetup(
		Layout layout, String portletId, String defaultPreferences) {

		// defaultPreferences is ignored, so nothing is built from the defaults for a portlet
		// without stored preferences, as the portal would do.
		return portal.preferences.get(layout.getPlid()).get(portletId);
	}

	public javax.portlet.PortletPreferences getStrictLayoutPortletSetup(
		Layout layout, String portletId) {

		return getPortletSetup(layout, portletId, null);
	}

	/**
	 * The user's sites, personal ones left out, whose name is like one of the
	 * name's keywords, as the portal's group finder matches them.
	 */
	public List<Group> search(
		long companyId, String name, String description,
		LinkedHashMap<String, Object> params, boolean andOperator, int start,
		int end) {

		String[] keywords = CustomSQLUtil.keywords(name);

		// This stub ignores description, params, andOperator, start and end, so all matching sites
		// come back unpaged.
		return _filter(
			portal.groups.values(),
			group -> !group.isUser() &&
			portal.userGroupIds.contains(group.getGroupId()) &&
			Arrays.stream(
				keywords
			).anyMatch(
				keyword -> (keyword == null) ||
				_like(keyword).matcher(group.getName()).matches()
			));
	}

	public LayoutSet updateSettings(
			long groupId, boolean privateLayout, String settings)
		throws NoSuchModelException {

		// privateLayout is ignored: this stub keeps one layout set per group and changes it in
		// memory only.
		LayoutSet layoutSet = _get(portal.layoutSets, groupId);

		layoutSet.setSettings(settings);

		return layoutSet;
	}

	// Permissions: the user's granted "name primKey actionId", * for any key

	public void check(
			PermissionChecker permissionChecker, long groupId, Layout layout,
			String portletId, String actionId)
		throws PrincipalException {

		if (!hasPermission(
				groupId, portletId.replaceFirst("_INSTANCE_.*", ""),
				layout.getPlid(), actionId)) {

			throw new PrincipalException.MustHavePermission(
				permissionChecker, portletId, layout.getPlid(), actionId);
		}
	}

	/**
	 * This stub ignores groupId, unlike the portal's checker, which weighs roles. Only granted
	 * strings count: "com.liferay.calendar.model.Calendar 5 VIEW" or
	 * "com.liferay.calendar.model.Calendar * VIEW" lets the user view calendar 5.
	 */
	public boolean hasPermission(
		long groupId, String name, long primKey, String actionId) {

		return portal.permissions.contains(
			name + " " + primKey + " " + actionId) ||
			portal.permissions.contains(name + " * " + actionId);
	}

	// Portal, properties, settings, JSON, language and URLs

	public String addParameter(String url, String name, String value) {
		// The value is appended as given, without the URL encoding that the portal's HttpUtil
		// applies.
		return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
	}

	public LiferayPortletURL create(
		PortletRequest portletRequest, String portletId, Layout layout,
		String lifecycle) {

		return Stub.of(
			LiferayPortletURL.class,
			new PortletURLStub(portletId, layout.getPlid(), lifecycle), true);
	}

	public JSONArray createJSONArray() {
		return new JSONArrayImpl();
	}

	public JSONArray createJSONArray(String json) throws JSONException {
		return new JSONArrayImpl(json);
	}

	public JSONObject createJSONObject() {
		return new JSONObjectImpl();
	}

	public JSONObject createJSONObject(String json) throws JSONException {
		return new JSONObjectImpl(json);
	}

	/**
	 * This stub returns the URL unchanged, whereas the portal checks a redirect against its
	 * allowed hosts and may return null.
	 */
	public String escapeRedirect(String url) {
		return url;
	}

	/**
	 * The request is ignored and the default locale is used, where the portal takes the request's
	 * locale.
	 */
	public String get(HttpServletRequest request, String key) {
		return get(LocaleUtil.getDefault(), key);
	}

	public String get(Locale locale, String key) {
		return get(ResourceBundle.getBundle("content.Language", locale), key);
	}

	public String get(ResourceBundle resourceBundle, String key) {
		if (resourceBundle.containsKey(key)) {
			return resourceBundle.getString(key);
		}

		return key;
	}

	/**
	 * The portal's own portal.properties.
	 */
	public String get(String key) throws IOException {
		if (_properties.isEmpty()) {
			try (InputStream inputStream =
					PortalServices.class.getResourceAsStream(
						"/portal.properties")) {

				_properties.load(inputStream);
			}
		}

		return _properties.getProperty(key);
	}

	public String[] getArray(String key) throws IOException {
		return StringUtil.split(get(key));
	}

	public Set<Locale> getAvailableLocales() {
		return portal.locales;
	}

	/**
	 * The bundle's configuration: no custom SQL and no other setting.
	 */
	public Configuration getConfiguration(
		ClassLoader classLoader, String name) {

		return Stub.of(Configuration.class, new Object(), true);
	}

	/**
	 * The display template engine's variable groups: the fields that a
	 * template handler fills.
	 */
	public Map<String, TemplateVariableGroup> getTemplateVariableGroups(
		String language) {

		return Collections.singletonMap(
			"fields", new TemplateVariableGroup("fields"));
	}

	public HttpServletRequest getHttpServletRequest(
		PortletRequest portletRequest) {

		// Only requests put into httpServletRequests resolve and any other gives null, whereas the
		// portal unwraps the portlet request.
		return httpServletRequests.get(portletRequest);
	}

	public LiferayPortletRequest getLiferayPortletRequest(
		PortletRequest portletRequest) {

		String portletName = getPortletId(
			portletRequest
		).replaceFirst(
			"_INSTANCE_.*", ""
		);

		return Stub.of(LiferayPortletRequest.class, new Object() {

			public String getPortletName() {
				return portletName;
			}

		}, true);
	}

	public LiferayPortletResponse getLiferayPortletResponse(
		PortletResponse portletResponse) {

		ThemeDisplay themeDisplay = portal.themeDisplay;

		return Stub.of(LiferayPortletResponse.class, new Object() {

			public LiferayPortletURL createLiferayPortletURL(String lifecycle) {
				return create(
					null, themeDisplay.getPortletDisplay().getId(),
					themeDisplay.getLayout(), lifecycle);
			}

		}, true);
	}

	public HttpServletRequest getOriginalServletRequest(
		HttpServletRequest httpServletRequest) {

		// The request comes back as given, without the unwrapping down to the original request
		// that the portal does.
		return httpServletRequest;
	}

	/**
	 * The bundle's portlet application, deployed from a plugin, not the
	 * portal's own.
	 */
	public PortletApp getPortletApp(String servletContextName) {
		// servletContextName is ignored here, so every name gets the same application.
		return Stub.of(PortletApp.class, this, true);
	}

	public String getPortletId(PortletRequest portletRequest) {
		return (String)portletRequest.getAttribute("PORTLET_ID");
	}

	public String getPortletTitle(String portletId, Locale locale) {
		return get(locale, "javax.portlet.title." + portletId);
	}

	public boolean isWARFile() {
		return true;
	}

	public String normalize(String friendlyURL) {
		String normalized = Normalizer.normalize(
			friendlyURL.toLowerCase(), Normalizer.Form.NFD);

		return normalized.replaceAll(
			"\\p{M}", ""
		).replaceAll(
			"[^a-z0-9_.]+", "-"
		);
	}

	public ServiceTrackerMap<?, ?> openSingleValueMap(
		Class<?> clazz, String filter,
		ServiceReferenceMapper<?, ?> serviceReferenceMapper) {

		return Stub.of(ServiceTrackerMap.class, new Object(), true);
	}

	// XML: the portal's custom SQL files, which no service here runs, read as
	// holding no query

	public Element getRootElement() {
		return Stub.of(Element.class, new Object(), true);
	}

	public com.liferay.portal.kernel.xml.Document read(
		InputStream inputStream) {

		return Stub.of(
			com.liferay.portal.kernel.xml.Document.class, this, true);
	}

	// Search engine: the company's calendars by name and resource name

	public Query createQuery(
		String field, String value, boolean like, boolean splitKeywords) {

		if (like) {
			return new WildcardQueryImpl(field, "*" + value + "*");
		}

		return new TermQueryImpl(field, value);
	}

	/**
	 * This stub builds documents afresh from the calendars on each call instead of reading an
	 * index. It uses only the context's company id, ignoring its start and end, so all matches
	 * come back.
	 */
	public Hits search(SearchContext searchContext, Query query) {
		List<Document> documents = new ArrayList<>();

		for (Calendar calendar : portal.calendars.values()) {
			Document document = new DocumentImpl();

			document.addKeyword(
				Field.ENTRY_CLASS_NAME, Calendar.class.getName());
			document.addKeyword(
				Field.ENTRY_CLASS_PK, calendar.getCalendarId());
			document.addKeyword(Field.GROUP_ID, calendar.getGroupId());
			document.addText(Field.NAME, calendar.getName());
			document.addText(
				"resourceName",
				fetchCalendarResource(
					calendar.getCalendarResourceId()
				).getName());

			if ((portal.companyId == searchContext.getCompanyId()) &&
				_matches(query, document)) {

				documents.add(document);
			}
		}

		Hits hits = new HitsImpl();

		hits.setDocs(documents.toArray(new Document[0]));
		hits.setLength(documents.size());

		return hits;
	}

	public final Map<PortletRequest, HttpServletRequest> httpServletRequests =
		new IdentityHashMap<>();
	public PortalStub portal;

	/**
	 * A portal URL, as /c/portal/layout?p_l_id=...&p_p_id=... with the
	 * portlet's namespaced parameters.
	 */
	public static class PortletURLStub {

		public String getLifecycle() {
			return _lifecycle;
		}

		public Map<String, String[]> getParameterMap() {
			return _parameters;
		}

		public String getPortletId() {
			return _portletId;
		}

		public WindowState getWindowState() {
			return _windowState;
		}

		public void setParameter(String name, String value) {
			_parameters.put(name, new String[] {value});
		}

		public void setParameters(Map<String, String[]> parameters) {
			_parameters.clear();
			_parameters.putAll(parameters);
		}

		public void setPortletId(String portletId) {
			_portletId = portletId;
		}

		public void setWindowState(WindowState windowState) {
			_windowState = windowState;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(
				"/c/portal/layout?p_l_id=" + _plid + "&p_p_id=" + _portletId +
					"&p_p_lifecycle=" + _lifecycle);

			if (_windowState != null) {
				sb.append("&p_p_state=" + _windowState);
			}

			_parameters.forEach(
				(name, values) -> {
					for (String value : values) {
						sb.append(
							"&_" + _portletId + "_" + name + "=" + value);
					}
				});

			return sb.toString();
		}

		private PortletURLStub(String portletId, long plid, String lifecycle) {
			_portletId = portletId;
			_plid = plid;
			_lifecycle = lifecycle;
		}

		private final String _lifecycle;
		private final Map<String, String[]> _parameters = new TreeMap<>();
		private final long _plid;
		private String _portletId;
		private WindowState _windowState;

	}

	private <T> List<T> _filter(Collection<T> models, Predicate<T> predicate) {
		return models.stream(
		).filter(
			predicate
		).collect(
			Collectors.toList()
		);
	}

	private <T> T _get(Map<Long, T> models, long id)
		throws NoSuchModelException {

		T model = models.get(id);

		if (model == null) {
			throw new NoSuchModelException(String.valueOf(id));
		}

		return model;
	}

	private boolean _in(long[] ids, long id) {
		if (ArrayUtil.isEmpty(ids)) {
			return true;
		}

		return ArrayUtil.contains(ids, id);
	}

	/**
	 * SQL's like: % for any characters, case ignored.
	 */
	private Pattern _like(String value) {
		return Pattern.compile(
			"\\Q" + value.replace("%", "\\E.*\\Q") + "\\E",
			Pattern.CASE_INSENSITIVE);
	}

	private boolean _matches(Query query, Document document) {
		if (query instanceof BooleanQuery) {
			boolean should = false;
			boolean shouldMatched = false;

			for (BooleanClause<Query> booleanClause :
					((BooleanQuery)query).clauses()) {

				boolean matches = _matches(booleanClause.getClause(), document);

				BooleanClauseOccur booleanClauseOccur =
					booleanClause.getBooleanClauseOccur();

				if (booleanClauseOccur.equals(BooleanClauseOccur.SHOULD)) {
					should = true;
					shouldMatched |= matches;
				}
				else if (matches != booleanClauseOccur.equals(
							BooleanClauseOccur.MUST)) {

					return false;
				}
			}

			return !should || shouldMatched;
		}

		QueryTerm queryTerm = null;

		if (query instanceof TermQuery) {
			queryTerm = ((TermQuery)query).getQueryTerm();
		}
		else if (query instanceof WildcardQuery) {
			queryTerm = ((WildcardQuery)query).getQueryTerm();
		}
		else {
			return true;
		}

		Pattern pattern = _like(queryTerm.getValue().replace('*', '%'));

		return pattern.matcher(
			String.valueOf(document.get(queryTerm.getField()))
		).matches();
	}

	private final Map<String, Long> _classNameIds = new HashMap<>();
	private final Properties _properties = new Properties();

}
