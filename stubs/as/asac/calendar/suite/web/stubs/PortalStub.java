/**
 * Stand-in for the Liferay portal that hosts this bundle: loads a site data
 * file, deploys the bundle's components from their Declarative Services
 * descriptors as the portal does (each created, its references injected, each
 * portlet init()ed with its init parameters) and calls them for one portal
 * event at a time. The portal's utilities are Liferay's real implementations
 * where they work on their own, PortalServices elsewhere.
 */
package as.asac.calendar.suite.web.stubs;

import as.asac.calendar.data.service.CalendarDataLocalService;
import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;
import as.asac.calendar.suite.web.util.ADTUtil;
import as.asac.calendar.suite.web.util.CalendarBookingCustomSearcher;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.calendar.model.Calendar;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.model.CalendarResource;
import com.liferay.calendar.recurrence.RecurrenceSerializer;
import com.liferay.calendar.service.CalendarBookingLocalService;
import com.liferay.calendar.service.CalendarLocalService;
import com.liferay.calendar.service.CalendarResourceLocalService;
import com.liferay.calendar.service.CalendarService;
import com.liferay.calendar.util.comparator.CalendarBookingStartTimeComparator;
import com.liferay.document.library.kernel.util.DL;
import com.liferay.document.library.kernel.util.DLUtil;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.expando.kernel.util.ExpandoBridgeFactoryUtil;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.configuration.ConfigurationFactory;
import com.liferay.portal.kernel.configuration.ConfigurationFactoryUtil;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.model.ModelListener;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;
import com.liferay.portal.kernel.portlet.PortletLayoutListener;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.toolbar.contributor.PortletToolbarContributor;
import com.liferay.portal.kernel.portletdisplaytemplate.PortletDisplayTemplateManager;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.FileVersion;
import com.liferay.portal.kernel.search.IndexSearcherHelper;
import com.liferay.portal.kernel.search.RelatedEntryIndexerRegistry;
import com.liferay.portal.kernel.search.query.FieldQueryFactory;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.service.permission.PortletPermission;
import com.liferay.portal.kernel.service.permission.PortletPermissionUtil;
import com.liferay.portal.kernel.servlet.BrowserSniffer;
import com.liferay.portal.kernel.servlet.BrowserSnifferUtil;
import com.liferay.portal.kernel.servlet.taglib.ui.Menu;
import com.liferay.portal.kernel.servlet.taglib.ui.MenuItem;
import com.liferay.portal.kernel.servlet.taglib.ui.URLMenuItem;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FriendlyURLNormalizer;
import com.liferay.portal.kernel.util.FriendlyURLNormalizerUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.Http;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.TimeZoneUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.xml.SAXReader;
import com.liferay.portal.kernel.xml.UnsecureSAXReaderUtil;
import com.liferay.portal.util.CalendarFactoryImpl;
import com.liferay.portal.util.DateFormatFactoryImpl;
import com.liferay.portal.util.HtmlImpl;
import com.liferay.portal.util.LocalizationImpl;
import com.liferay.registry.BasicRegistryImpl;
import com.liferay.registry.RegistryUtil;
import com.liferay.registry.collections.ServiceTrackerMapFactory;
import com.liferay.registry.collections.ServiceTrackerMapFactoryUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;

import java.net.URL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import java.time.Instant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.Manifest;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.ResourceServingPortlet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hsqldb.jdbc.JDBCDataSource;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalStub {

	/**
	 * Loads the data file, by its path or as a resource beside the stand-in
	 * (site.json is shipped), and deploys the bundle on it.
	 */
	public static PortalStub start(String dataFile) throws Exception {
		PortalStub portalStub = new PortalStub();

		_portalServices.portal = portalStub;

		portalStub._load(JSONFactoryUtil.createJSONObject(_read(dataFile)));
		portalStub._deploy();

		return portalStub;
	}

	/**
	 * The name=value pairs as a map of parameters or preferences.
	 */
	public static Map<String, String> map(String... pairs) {
		Map<String, String> map = new LinkedHashMap<>();

		for (String pair : pairs) {
			String[] parts = pair.split("=", 2);

			map.put(parts[0], parts[1]);
		}

		return map;
	}

	/**
	 * A configuration action's processAction: the portlet's stored
	 * preferences, the layout set's settings and the redirect, if any.
	 */
	public String action(
			String portletName, Map<String, String> parameters,
			Map<String, String> preferences)
		throws Exception {

		MockActionRequest actionRequest = _request(
			new MockActionRequest(), portletName, parameters, preferences);
		MockActionResponse actionResponse = new MockActionResponse();

		if (!parameters.containsKey("portletResource")) {
			actionRequest.setParameter(
				"portletResource",
				(String)actionRequest.getAttribute(WebKeys.PORTLET_ID));
		}

		_component(
			ConfigurationAction.class, portletName
		).processAction(
			_portletConfigs.get(portletName), actionRequest, actionResponse
		);

		Map<String, String> values = new TreeMap<>();

		actionRequest.getPreferences().getMap().forEach(
			(name, strings) -> values.put(name, String.join(",", strings)));

		return "preferences: " + values + "\nsettings: " + _settings() +
			"\nredirect: " + actionResponse.getRedirectedUrl();
	}

	/**
	 * A display template rendered by FreeMarker as the portal renders the
	 * suite's templates: the bookings of the configured calendars for the
	 * month from the time parameter (as the suite's views find them) as
	 * calendarBookings and entries, beside ADTUtil.getContextObjects().
	 */
	public String adt(String templateFile, Map<String, String> parameters)
		throws Exception {

		PortletRequest portletRequest = renderRequest(
			"calendarsuite", parameters);

		java.util.Calendar calendar = CalendarFactoryUtil.getCalendar(
			Long.parseLong(
				parameters.getOrDefault(
					"time", String.valueOf(System.currentTimeMillis()))),
			themeDisplay.getTimeZone());

		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);

		long startTime = calendar.getTimeInMillis();

		calendar.add(java.util.Calendar.MONTH, 1);

		List<CalendarBooking> calendarBookings =
			CalendarBookingCustomSearcher.search(
				companyId, null,
				StringUtil.split(
					portletRequest.getPreferences().getValue(
						"calendarIds", ""),
					0L),
				new long[0], -1, null, startTime,
				calendar.getTimeInMillis() - 1, true, new int[] {0, 9, 1},
				new String[0], 0, false,
				new CalendarBookingStartTimeComparator(true));

		Map<String, Object> context = new HashMap<>(
			ADTUtil.getContextObjects());

		context.put("calendarBookings", calendarBookings);
		context.put("entries", calendarBookings);
		context.put("locale", themeDisplay.getLocale());
		context.put("renderRequest", portletRequest);
		context.put("themeDisplay", themeDisplay);

		StringWriter stringWriter = new StringWriter();

		Template template = new Template(
			templateFile, new StringReader(_read(templateFile)),
			new Configuration(Configuration.VERSION_2_3_28));

		template.process(context, stringWriter);

		return stringWriter.toString();
	}

	/**
	 * Whether the booking's CalendarData is there before and after the portal
	 * removed the booking and called its model listeners.
	 */
	@SuppressWarnings("unchecked")
	public String removeBooking(long calendarBookingId) throws Exception {
		CalendarBooking calendarBooking = bookings.remove(calendarBookingId);

		String before = String.valueOf(
			CalendarDataLocalServiceUtil.getByCalendarBookingIdAndGroupId(
				calendarBookingId, calendarBooking.getGroupId()));

		for (Object component : _components(ModelListener.class, null)) {
			ParameterizedType parameterizedType =
				(ParameterizedType)component.getClass().getGenericSuperclass();

			if (parameterizedType.getActualTypeArguments()[0] ==
					CalendarBooking.class) {

				ModelListener<CalendarBooking> modelListener =
					(ModelListener<CalendarBooking>)component;

				// Both callbacks run after the booking has already left the map, with nothing
				// deleted between them; Liferay's persistence calls onBeforeRemove before it
				// removes the entity and onAfterRemove after.
				modelListener.onBeforeRemove(calendarBooking);
				modelListener.onAfterRemove(calendarBooking);
			}
		}

		return "calendarData before: " + before + "\ncalendarData after: " +
			CalendarDataLocalServiceUtil.getByCalendarBookingIdAndGroupId(
				calendarBookingId, calendarBooking.getGroupId());
	}

	/**
	 * The layout set's settings after the portal called the portlet's layout
	 * listener and removed the portlet from the page.
	 */
	public String removePortlet(String portletId, long plid)
		throws Exception {

		_component(
			PortletLayoutListener.class,
			portletId.replaceFirst("_INSTANCE_.*", "")
		).onRemoveFromLayout(
			portletId, plid
		);

		preferences.get(plid).remove(portletId);

		return "settings: " + _settings();
	}

	/**
	 * A portlet's render: the view that it dispatched to, after MVCPortlet's
	 * own check of the path against the bundle's files.
	 */
	public String render(
			String portletName, Map<String, String> parameters,
			Map<String, String> preferences)
		throws Exception {

		MockRenderResponse renderResponse = renderResponse();

		_component(
			Portlet.class, portletName
		).render(
			_request(
				new MockRenderRequest(), portletName, parameters, preferences),
			renderResponse
		);

		return "view: " + renderResponse.getIncludedUrl();
	}

	/**
	 * A render request of the portlet, as the portal hands it to the portlet
	 * and its views.
	 */
	public MockRenderRequest renderRequest(
			String portletName, Map<String, String> parameters)
		throws Exception {

		return _request(
			new MockRenderRequest(), portletName, parameters, new HashMap<>());
	}

	/**
	 * A render response whose URLs are the portal's, of the portlet of the
	 * last request.
	 */
	public MockRenderResponse renderResponse() {
		return new MockRenderResponse() {

			@Override
			public PortletURL createRenderURL() {
				return _portalServices.getLiferayPortletResponse(
					this
				).createLiferayPortletURL(
					PortletRequest.RENDER_PHASE
				);
			}

		};
	}

	/**
	 * A portlet's serveResource: the response body.
	 */
	public String resource(
			String portletName, String resourceId,
			Map<String, String> parameters, Map<String, String> preferences)
		throws Exception {

		MockResourceResponse resourceResponse = new MockResourceResponse();

		resourceResponse.setCharacterEncoding("UTF-8");

		ResourceServingPortlet resourceServingPortlet =
			(ResourceServingPortlet)_component(Portlet.class, portletName);

		resourceServingPortlet.serveResource(
			_request(
				new MockResourceRequest(resourceId), portletName, parameters,
				preferences),
			resourceResponse);

		return resourceResponse.getContentAsString();
	}

	/**
	 * The suite's portlet title menus: each menu and item with its URL.
	 */
	public String toolbar() throws Exception {
		StringBuilder sb = new StringBuilder();

		for (Menu menu :
				_component(
					PortletToolbarContributor.class, "calendarsuite"
				).getPortletTitleMenus(
					renderRequest("calendarsuite", new HashMap<>()),
					renderResponse()
				)) {

			sb.append("menu: " + menu.getMessage());

			for (MenuItem menuItem : menu.getMenuItems()) {
				sb.append(
					"\n  " + menuItem.getLabel() + ": " +
						((URLMenuItem)menuItem).getURL());
			}
		}

		return sb.toString();
	}

	public final Map<Long, long[]> bookingCategoryIds = new HashMap<>();
	public final Map<Long, CalendarBooking> bookings = new TreeMap<>();
	public final Map<Long, CalendarResource> calendarResources =
		new TreeMap<>();
	public final Map<Long, Calendar> calendars = new TreeMap<>();
	public final Map<Long, AssetCategory> categories = new TreeMap<>();
	public long companyId;
	public final List<FileEntry> fileEntries = new ArrayList<>();
	public final Map<Long, Group> groups = new TreeMap<>();
	public final Map<Long, Layout> layouts = new TreeMap<>();
	public final Map<Long, LayoutSet> layoutSets = new TreeMap<>();
	public final Set<Locale> locales = new LinkedHashSet<>();
	public PermissionChecker permissionChecker;
	public final Set<String> permissions = new LinkedHashSet<>();
	public final Map<Long, Map<String, PortletPreferences>> preferences =
		new HashMap<>();
	public ThemeDisplay themeDisplay;
	public final Set<Long> userGroupIds = new LinkedHashSet<>();

	/**
	 * A file by its path or, failing that, a resource beside the stand-in.
	 */
	private static String _read(String fileName) throws Exception {
		URL url = PortalStub.class.getResource("/" + fileName);

		if (new File(fileName).exists()) {
			url = new File(fileName).toURI().toURL();
		}

		try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}

	/**
	 * Hands each of the portal's utilities its implementation: Liferay's
	 * own, or the stand-in, as the portal's Spring context does.
	 */
	private static void _setUp() throws Exception {
		System.setProperty("system.properties.quiet", "true");

		RegistryUtil.setRegistry(new BasicRegistryImpl());

		Object[][] utilities = {
			{BrowserSnifferUtil.class, BrowserSniffer.class},
			{CalendarFactoryUtil.class, new CalendarFactoryImpl()},
			{ConfigurationFactoryUtil.class, ConfigurationFactory.class},
			{DateFormatFactoryUtil.class, new DateFormatFactoryImpl()},
			{DLUtil.class, DL.class},
			{ExpandoBridgeFactoryUtil.class, ExpandoBridgeFactory.class},
			{FriendlyURLNormalizerUtil.class, FriendlyURLNormalizer.class},
			{HtmlUtil.class, new HtmlImpl()},
			{HttpUtil.class, Http.class},
			{JSONFactoryUtil.class, JSONFactory.class},
			{LanguageUtil.class, Language.class},
			{LocalizationUtil.class, new LocalizationImpl()},
			{PortalUtil.class, Portal.class},
			{PortletPermissionUtil.class, PortletPermission.class},
			{
				PortletPreferencesFactoryUtil.class,
				PortletPreferencesFactory.class
			},
			{PortletURLFactoryUtil.class, PortletURLFactory.class},
			{PropsUtil.class, Props.class},
			{
				ServiceTrackerMapFactoryUtil.class,
				ServiceTrackerMapFactory.class
			},
			{UnsecureSAXReaderUtil.class, SAXReader.class}
		};

		for (Object[] utility : utilities) {
			Object implementation = utility[1];

			if (implementation instanceof Class) {
				implementation = Stub.of(
					(Class<?>)implementation, _portalServices, true);
			}

			for (Method method : ((Class<?>)utility[0]).getMethods()) {
				Class<?>[] parameterTypes = method.getParameterTypes();

				if (method.getName().startsWith("set") &&
					(parameterTypes.length == 1) &&
					parameterTypes[0].isInstance(implementation)) {

					Object util = null;

					if (!Modifier.isStatic(method.getModifiers())) {
						util = ((Class<?>)utility[0]).newInstance();
					}

					method.invoke(util, implementation);
				}
			}
		}

		PortalBeanLocatorUtil.setBeanLocator(
			Stub.of(BeanLocator.class, new Object() {

				public ClassLoader getClassLoader() {
					return PortalStub.class.getClassLoader();
				}

				public Object locate(String name) throws Exception {
					return Stub.of(Class.forName(name), _portalServices, false);
				}

			}, false));

		for (Class<?> clazz : new Class<?>[] {
				FieldQueryFactory.class, IndexSearcherHelper.class,
				PortletDisplayTemplateManager.class,
				RelatedEntryIndexerRegistry.class
			}) {

			RegistryUtil.getRegistry().registerService(
				clazz.getName(), Stub.of(clazz, _portalServices, true));
		}

		for (Class<?> clazz : new Class<?>[] {
				CalendarBookingLocalService.class, CalendarLocalService.class,
				CalendarResourceLocalService.class, CalendarService.class
			}) {

			OSGiStub.register(clazz, Stub.of(clazz, _portalServices, false));
		}

		JDBCDataSource dataSource = new JDBCDataSource();

		dataSource.setUrl("jdbc:hsqldb:mem:portal");
		dataSource.setUser("SA");

		// CalendarData rows live in an in-memory HSQLDB database that every PortalStub in the JVM
		// shares, not in the portal's configured database; _load drops and recreates the table on
		// each start.
		new InfrastructureUtil().setDataSource(dataSource);
	}

	private <T> T _component(Class<T> clazz, String portletName) {
		return clazz.cast(_components(clazz, portletName).get(0));
	}

	private List<Object> _components(Class<?> clazz, String portletName) {
		List<Object> components = new ArrayList<>();

		_components.forEach(
			(component, properties) -> {
				if (properties.get("objectClass").contains(clazz.getName()) &&
					((portletName == null) ||
					 portletName.equals(properties.get("javax.portlet.name")))) {

					components.add(component);
				}
			});

		return components;
	}

	/**
	 * Creates each component that the bundle's manifest names, injects its
	 * references and, for a portlet, calls init with the portlet's config.
	 */
	private void _deploy() throws Exception {
		String serviceComponent = null;

		for (URL url :
				Collections.list(
					PortalStub.class.getClassLoader().getResources(
						"META-INF/MANIFEST.MF"))) {

			Manifest manifest = new Manifest(url.openStream());

			if ("as.asac.calendar.suite.web".equals(
					manifest.getMainAttributes().getValue(
						"Bundle-SymbolicName"))) {

				serviceComponent = manifest.getMainAttributes().getValue(
					"Service-Component");
			}
		}

		Map<Object, Element> elements = new LinkedHashMap<>();

		for (String descriptor : serviceComponent.split(",")) {
			Element element = DocumentBuilderFactory.newInstance(
			).newDocumentBuilder(
			).parse(
				PortalStub.class.getResource("/" + descriptor).toString()
			).getDocumentElement();

			Element implementation = (Element)element.getElementsByTagName(
				"implementation").item(0);

			Object component = Class.forName(
				implementation.getAttribute("class")).newInstance();

			Map<String, String> properties = new HashMap<>();

			for (Element property : _elements(element, "property")) {
				String value = property.getAttribute("value");

				if (!property.hasAttribute("value")) {
					value = property.getTextContent();
				}

				properties.put(property.getAttribute("name"), value);
			}

			String objectClass = "";

			for (Element provide : _elements(element, "provide")) {
				objectClass += provide.getAttribute("interface") + ",";
			}

			properties.put("objectClass", objectClass);

			_components.put(component, properties);

			elements.put(component, element);
		}

		for (Map.Entry<Object, Element> entry : elements.entrySet()) {
			Object component = entry.getKey();

			for (Element reference :
					_elements(entry.getValue(), "reference")) {

				Class<?> clazz = Class.forName(
					reference.getAttribute("interface"));

				List<Object> services = _components(clazz, null);

				Object service = Stub.of(clazz, _portalServices, false);

				if (!services.isEmpty()) {
					service = services.get(0);
				}

				// References are bound once and eagerly, through the bind method alone, to the
				// first deployed provider of the interface or else a stub. Target filters,
				// cardinality, policy and unbind are not read, and no activate method is called,
				// whereas a Declarative Services runtime honours all of these.
				Method method = component.getClass().getMethod(
					reference.getAttribute("bind"), clazz);

				method.invoke(component, service);
			}

			if (component instanceof CalendarDataLocalService) {
				OSGiStub.register(CalendarDataLocalService.class, component);
			}

			if (component instanceof Portlet) {
				PortletConfig portletConfig = _portletConfig(
					_components.get(component));

				((Portlet)component).init(portletConfig);

				_portletConfigs.put(
					portletConfig.getPortletName(), portletConfig);
			}
		}
	}

	private List<Element> _elements(Element element, String tagName) {
		List<Element> elements = new ArrayList<>();

		NodeList nodeList = element.getElementsByTagName(tagName);

		for (int i = 0; i < nodeList.getLength(); i++) {
			elements.add((Element)nodeList.item(i));
		}

		return elements;
	}

	/**
	 * Loads the site data: the company, sites, pages with their portlets'
	 * preferences, layout set settings, calendar resources, calendars,
	 * categories, bookings, file entries, CalendarData rows and the user.
	 */
	private void _load(JSONObject data) throws Exception {
		companyId = data.getLong("companyId");

		for (String languageId :
				StringUtil.split(_string(data.getJSONArray("locales")))) {

			locales.add(LocaleUtil.fromLanguageId(languageId, false));
		}

		LocaleUtil.setDefault(
			locales.iterator().next().getLanguage(),
			locales.iterator().next().getCountry(), "");

		for (Map<String, Object> properties : _maps(data, "groups")) {
			properties.put("descriptiveName", properties.get("name"));

			groups.put(
				(Long)properties.get("groupId"),
				Stub.model(Group.class, properties));
		}

		for (Map<String, Object> properties : _maps(data, "layoutSets")) {
			properties.put(
				"settingsProperties",
				(Function<Object[], Object>)args -> {
					UnicodeProperties unicodeProperties =
						new UnicodeProperties(true);

					unicodeProperties.fastLoad(
						(String)properties.get("settings"));

					return unicodeProperties;
				});
			properties.put(
				"settingsProperty",
				(Function<Object[], Object>)args -> _settings(
					properties
				).getProperty(
					(String)args[0]
				));

			layoutSets.put(
				(Long)properties.get("groupId"),
				Stub.model(LayoutSet.class, properties));
		}

		for (JSONObject jsonObject : _objects(data, "layouts")) {
			Map<String, Object> properties = _map(jsonObject);

			properties.put(
				"layoutSet",
				(Function<Object[], Object>)args -> layoutSets.get(
					properties.get("groupId")));

			Map<String, PortletPreferences> portletPreferencesMap =
				new LinkedHashMap<>();

			JSONObject portlets = jsonObject.getJSONObject("portlets");

			Iterator<String> iterator = portlets.keys();

			while (iterator.hasNext()) {
				String portletId = iterator.next();

				MockPortletPreferences portletPreferences =
					new MockPortletPreferences();

				for (Map.Entry<String, Object> entry :
						_map(portlets.getJSONObject(portletId)).entrySet()) {

					portletPreferences.setValue(
						entry.getKey(), String.valueOf(entry.getValue()));
				}

				portletPreferencesMap.put(portletId, portletPreferences);
			}

			preferences.put(
				(Long)properties.get("plid"), portletPreferencesMap);

			layouts.put(
				(Long)properties.get("plid"),
				Stub.model(Layout.class, properties));
		}

		for (Map<String, Object> properties :
				_maps(data, "calendarResources")) {

			properties.put(
				"classNameId",
				_portalServices.getClassNameId(
					(String)properties.get("className")));

			calendarResources.put(
				(Long)properties.get("calendarResourceId"),
				Stub.model(CalendarResource.class, properties));
		}

		for (Map<String, Object> properties : _maps(data, "calendars")) {
			CalendarResource calendarResource = calendarResources.get(
				properties.get("calendarResourceId"));

			properties.put("calendarResource", calendarResource);
			properties.put("groupId", calendarResource.getGroupId());

			calendars.put(
				(Long)properties.get("calendarId"),
				Stub.model(Calendar.class, properties));
		}

		for (JSONObject jsonObject : _objects(data, "vocabularies")) {
			for (Map<String, Object> properties :
					_maps(jsonObject, "categories")) {

				properties.put("groupId", jsonObject.getLong("groupId"));
				properties.put(
					"vocabularyId", jsonObject.getLong("vocabularyId"));

				categories.put(
					(Long)properties.get("categoryId"),
					Stub.model(AssetCategory.class, properties));
			}
		}

		for (Map<String, Object> properties : _maps(data, "bookings")) {
			Calendar calendar = calendars.get(properties.get("calendarId"));
			long calendarBookingId = (Long)properties.get("calendarBookingId");

			properties.put(
				"calendarResourceId", calendar.getCalendarResourceId());
			properties.put(
				"duration",
				(Long)properties.get("endTime") -
					(Long)properties.get("startTime"));
			properties.put("groupId", calendar.getGroupId());
			properties.put("parentCalendarBookingId", calendarBookingId);
			properties.put(
				"recurrenceObj",
				(Function<Object[], Object>)args ->
					RecurrenceSerializer.deserialize(
						(String)properties.get("recurrence"),
						TimeZoneUtil.getTimeZone("UTC")));
			properties.put("recurring", properties.containsKey("recurrence"));
			properties.put("timeZone", TimeZoneUtil.getTimeZone("UTC"));
			properties.putIfAbsent("uuid", "booking-" + calendarBookingId);

			bookingCategoryIds.put(
				calendarBookingId,
				StringUtil.split((String)properties.get("categoryIds"), 0L));

			bookings.put(
				calendarBookingId,
				Stub.model(CalendarBooking.class, properties));
		}

		for (Map<String, Object> properties : _maps(data, "fileEntries")) {
			properties.put(
				"fileVersion",
				Stub.model(
					FileVersion.class,
					Collections.singletonMap("version", "1.0")));

			fileEntries.add(Stub.model(FileEntry.class, properties));
		}

		try (Connection connection =
				InfrastructureUtil.getDataSource().getConnection();
			Statement statement = connection.createStatement()) {

			statement.execute("drop table CalendarData if exists");
			statement.execute(_read("META-INF/sql/tables.sql"));

			for (JSONObject jsonObject : _objects(data, "calendarData")) {
				PreparedStatement preparedStatement =
					connection.prepareStatement(
						"insert into CalendarData values (?, ?, ?, ?)");

				preparedStatement.setLong(
					1, jsonObject.getLong("calendarDataId"));
				preparedStatement.setLong(2, jsonObject.getLong("groupId"));
				preparedStatement.setLong(
					3, jsonObject.getLong("calendarBookingId"));
				preparedStatement.setString(
					4, jsonObject.getString("typeSettings"));

				preparedStatement.executeUpdate();
			}
		}

		Map<String, Object> userProperties = _map(data.getJSONObject("user"));

		userProperties.put(
			"timeZone",
			TimeZoneUtil.getTimeZone(
				(String)userProperties.get("timeZoneId")));

		for (long groupId :
				StringUtil.split((String)userProperties.get("groupIds"), 0L)) {

			userGroupIds.add(groupId);
		}

		Collections.addAll(
			permissions,
			StringUtil.split((String)userProperties.get("permissions")));

		permissionChecker = Stub.of(
			PermissionChecker.class, _portalServices, true);

		String languageId = (String)userProperties.get("languageId");
		User user = Stub.model(User.class, userProperties);

		themeDisplay = new ThemeDisplay();

		themeDisplay.setCompany(
			Stub.model(
				Company.class,
				Collections.singletonMap("companyId", companyId)));
		themeDisplay.setLanguageId(languageId);
		themeDisplay.setLocale(LocaleUtil.fromLanguageId(languageId));
		themeDisplay.setPermissionChecker(permissionChecker);
		themeDisplay.setSignedIn(true);
		themeDisplay.setTimeZone(user.getTimeZone());
		themeDisplay.setUser(user);

		_page(data.getLong("plid"));
	}

	/**
	 * A data object's properties: ISO dates of names ending in Time or Date
	 * as milliseconds, numbers as longs, arrays as comma separated strings.
	 */
	private Map<String, Object> _map(JSONObject jsonObject) {
		Map<String, Object> properties = new HashMap<>();

		Iterator<String> iterator = jsonObject.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();

			Object value = jsonObject.get(key);

			if (key.endsWith("Time") || key.endsWith("Date")) {
				value = Instant.parse((String)value).toEpochMilli();
			}
			else if (value instanceof Number) {
				value = ((Number)value).longValue();
			}
			else if (value instanceof JSONArray) {
				value = _string((JSONArray)value);
			}

			properties.put(key, value);
		}

		return properties;
	}

	private List<Map<String, Object>> _maps(JSONObject data, String key) {
		List<Map<String, Object>> maps = new ArrayList<>();

		for (JSONObject jsonObject : _objects(data, key)) {
			maps.add(_map(jsonObject));
		}

		return maps;
	}

	private List<JSONObject> _objects(JSONObject data, String key) {
		List<JSONObject> jsonObjects = new ArrayList<>();

		JSONArray jsonArray = data.getJSONArray(key);

		for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
			jsonObjects.add(jsonArray.getJSONObject(i));
		}

		return jsonObjects;
	}

	private void _page(long plid) {
		Layout layout = layouts.get(plid);

		themeDisplay.setLayout(layout);
		themeDisplay.setLayoutSet(layout.getLayoutSet());
		themeDisplay.setPlid(plid);
		themeDisplay.setScopeGroupId(layout.getGroupId());
		themeDisplay.setSiteGroupId(layout.getGroupId());
	}

	/**
	 * The portlet's config: its init parameters, name, resource bundle and a
	 * context that serves the bundle's files under META-INF/resources.
	 */
	private PortletConfig _portletConfig(Map<String, String> properties) {
		Map<String, String> initParameters = new HashMap<>();

		properties.forEach(
			(name, value) -> {
				if (name.startsWith("javax.portlet.init-param.")) {
					initParameters.put(name.substring(25), value);
				}
			});

		String portletName = properties.get("javax.portlet.name");

		String initJSP = PortalStub.class.getResource(
			"/META-INF/resources/init.jsp"
		).toString();

		PortletContext portletContext = new MockPortletContext(
			initJSP.substring(0, initJSP.lastIndexOf("/")),
			new DefaultResourceLoader()) {

			@Override
			public Set<String> getResourcePaths(String path) {
				File[] files = new File(getRealPath(path)).listFiles();

				if (files == null) {
					return null;
				}

				Set<String> paths = new HashSet<>();

				for (File file : files) {
					paths.add(
						path + file.getName() +
							(file.isDirectory() ? "/" : ""));
				}

				return paths;
			}

		};

		return Stub.of(LiferayPortletConfig.class, new Object() {

			public String getInitParameter(String name) {
				return initParameters.get(name);
			}

			public PortletContext getPortletContext() {
				return portletContext;
			}

			public String getPortletId() {
				return portletName;
			}

			public String getPortletName() {
				return portletName;
			}

		}, true);
	}

	/**
	 * A request of the portlet on the page that p_l_id names, else on the
	 * data file's page, as the portal hands it to the portlet.
	 */
	private <T extends MockPortletRequest> T _request(
			T portletRequest, String portletName,
			Map<String, String> parameters, Map<String, String> preferences)
		throws Exception {

		if (parameters.containsKey("p_l_id")) {
			_page(Long.parseLong(parameters.get("p_l_id")));
		}

		String portletId = null;

		for (String curPortletId :
				this.preferences.get(themeDisplay.getPlid()).keySet()) {

			// The portlet is the last one on the page whose id starts with portletName, a prefix
			// match, where the portal addresses a portlet by its exact id.
			if (curPortletId.startsWith(portletName)) {
				portletId = curPortletId;
			}
		}

		if (portletId == null) {
			throw new IllegalArgumentException(
				"No " + portletName + " on page " + themeDisplay.getPlid());
		}

		PortletPreferences portletPreferences = this.preferences.get(
			themeDisplay.getPlid()
		).get(
			portletId
		);

		// Preferences passed in are written straight into the page's stored MockPortletPreferences
		// and stay set for later requests with no store() call; in the portal, changed preferences
		// persist only when they are stored.
		for (Map.Entry<String, String> entry : preferences.entrySet()) {
			portletPreferences.setValue(entry.getKey(), entry.getValue());
		}

		MockHttpServletRequest httpServletRequest =
			new MockHttpServletRequest();

		parameters.forEach(
			(name, value) -> {
				portletRequest.setParameter(name, value);
				httpServletRequest.setParameter(name, value);
			});

		portletRequest.setAttribute(WebKeys.PORTLET_ID, portletId);
		portletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		portletRequest.setPreferences(portletPreferences);

		httpServletRequest.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);

		_portalServices.httpServletRequests.put(
			portletRequest, httpServletRequest);

		themeDisplay.getPortletDisplay().setId(portletId);
		themeDisplay.setRequest(httpServletRequest);

		return portletRequest;
	}

	private String _settings() {
		return new TreeMap<>(
			layoutSets.get(
				themeDisplay.getScopeGroupId()
			).getSettingsProperties()
		).toString();
	}

	private UnicodeProperties _settings(Map<String, Object> properties) {
		return (UnicodeProperties)((Function<Object[], Object>)properties.get(
			"settingsProperties")).apply(null);
	}

	private String _string(JSONArray jsonArray) {
		String[] strings = new String[jsonArray.length()];

		for (int i = 0; i < strings.length; i++) {
			strings[i] = jsonArray.getString(i);
		}

		return StringUtil.merge(strings);
	}

	private static final PortalServices _portalServices = new PortalServices();

	static {
		try {
			_setUp();
		}
		catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Map<Object, Map<String, String>> _components =
		new LinkedHashMap<>();
	private final Map<String, PortletConfig> _portletConfigs =
		new HashMap<>();

}
