/*
 * Helpers for display templates that turn calendar data into document library URLs, HTML
 * fragments, formatted dates and portlet URLs. getContextObjects hands templates the single enum
 * instance under the key "ADTUtil". The gallery and document builders read a comma-separated list
 * of file UUIDs from a CalendarData's type settings and resolve each one in the document library.
 * Each file that fails to load is logged and skipped, and the builders return an empty string when
 * there is no data or no list. The URL builders either start from SuiteUtil's calendar display URL
 * or create a URL on the current portlet and layout, and in both cases set "calendarPath" to pick
 * the JSP to render.
 */
package as.asac.calendar.suite.web.util;

import as.asac.calendar.data.model.CalendarData;
import as.asac.calendar.data.service.CalendarDataLocalServiceUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.calendar.model.CalendarBooking;
import com.liferay.calendar.service.CalendarBookingLocalServiceUtil;
import com.liferay.document.library.kernel.service.DLAppServiceUtil;
import com.liferay.document.library.kernel.util.DLUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FriendlyURLNormalizerUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.HttpUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.WindowStateException;

import org.apache.commons.lang3.StringUtils;

/**
 * A one-constant enum gives the templates a single shared instance whose methods take all their
 * state as arguments.
 */
public enum ADTUtil {

	INSTANCE;

	private static Log _log = LogFactoryUtil.getLog(ADTUtil.class);
	/**
	 * Filled the first time getContextObjects is called and returned to every later caller.
	 */
	private static Map<String, Object> contextObjects = null;

	/**
	 * Builds "/documents/{groupId}/{folderId}/{normalized title}/{uuid}" from the stored entry, so
	 * the URL shows the entry's own group and folder rather than the argument. A blank uuid or a
	 * failed lookup both give "", so callers cannot tell a missing file from no file.
	 */
	public String getFileEntryPath(String uuid, long groupId) {
		if (Validator.isNotNull(uuid)) {
			FileEntry fileEntry = null;
			try {
				fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(uuid, groupId);

				return "/documents/" + fileEntry.getGroupId() + "/" + fileEntry.getFolderId() + "/"
						+ FriendlyURLNormalizerUtil.normalize(fileEntry.getTitle()) + "/" + fileEntry.getUuid();

			} catch (SystemException e) {
				_log.error("Error al recuperar el fileEntry con uuid: " + uuid + " groupId: " + groupId);
				return "";
			} catch (PortalException e) {
				_log.error("Error al recuperar el fileEntry con uuid: " + uuid + " groupId: " + groupId, e);
				return "";
			}

		}
		return "";
	}

	/**
	 * Looks the image up in the page's scope group and never falls back to the banner.
	 */
	public String getImagePath(String uuid, int imageThumbnail, ThemeDisplay themeDisplay) {
		return getImagePath(uuid, imageThumbnail, themeDisplay.getScopeGroupId(), themeDisplay);
	}

	/**
	 * Passes banner=false, so a blank uuid yields "" here.
	 */
	public String getImagePath(String uuid, int imageThumbnail, long groupId, ThemeDisplay themeDisplay) {
		return getImagePath(uuid, imageThumbnail, groupId, themeDisplay, false);
	}

	/**
	 * Builds an adaptive-media URL whose second path segment is the caller's thumbnail number. For
	 * fileEntryId 345, thumbnail 1 and a modified time of 1000 ms, the result is
	 * "/o/adaptive-media/image/345/1/{uuid}?t=1000". Because of the "t" parameter, the URL changes
	 * whenever the file's modified date changes.
	 */
	public String getImagePath(String uuid, int imageThumbnail, long groupId, ThemeDisplay themeDisplay,
			boolean banner) {
		if (Validator.isNotNull(uuid)) {
			FileEntry fileEntry = null;
			try {
				fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(uuid, groupId);
				String path = "/o/adaptive-media/image/" + fileEntry.getFileEntryId() + "/" + imageThumbnail + "/"
						+ fileEntry.getUuid() + "?t=" + fileEntry.getModifiedDate().getTime();
				// The result is already HTML-escaped (the query string's characters become
				// entities), so callers put it straight into attributes without escaping it again.
				return HtmlUtil.escape(path);
			} catch (SystemException e) {
				_log.error("Error al recuperar la imagen con uuid: " + uuid + " groupId: " + groupId);
				return "";
			} catch (PortalException e) {
				_log.error("Error" + e);
				return "";
			}
		} else if (banner) {
			// Fall back to the site banner configured in the layout set
			LayoutSet layoutSet = themeDisplay.getLayoutSet();
			// The banner setting is read from the layout set of the current page and is prefixed
			// with the scope group id, not the groupId argument. An empty setting is returned
			// unchanged.
			String bannerURL = layoutSet.getSettingsProperty("banner");
			if (Validator.isNotNull(bannerURL)) {
				bannerURL = "/documents/" + themeDisplay.getScopeGroupId() + "/" + bannerURL;
			}

			return bannerURL;
		}

		return "";
	}

	/**
	 * calendarData must be non-null here, because its group id is read before the overload's null
	 * check.
	 */
	public String getGallery(CalendarData calendarData, ThemeDisplay themeDisplay) {
		return getGallery(calendarData, calendarData.getGroupId(), themeDisplay);
	}

	/**
	 * Builds a grid of preview images from the "gallery" type-settings list, looking files up in
	 * groupId. The wrapper divs are written whenever the list is non-empty, so if every lookup
	 * fails the result is two empty divs rather than "".
	 */
	public String getGallery(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {
		StringBuffer gallery = new StringBuffer();
		if (Validator.isNotNull(calendarData)) {
			UnicodeProperties calendarDataProperties = new UnicodeProperties();
			// The type settings are parsed as key=value lines, and only the "gallery" key is used.
			calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			String[] calendarGallery = StringUtil.split(calendarDataProperties.getProperty("gallery"));
			if (ArrayUtil.isNotEmpty(calendarGallery)) {
				gallery.append("<div class=\"gallery-wrapper\">");
				gallery.append("<div class=\"images row text-center text-lg-left\">");
				for (String fileUuid : calendarGallery) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);
						String imagePath = DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, "");
						// The thumbnail parameter is added before escaping, so the "&" it may
						// introduce is encoded too. Size 1 is used for the inline image and size 3
						// for the lightbox link.
						String imageSrc = HtmlUtil.escape(HttpUtil.addParameter(imagePath, "imageThumbnail", "1"));
						String imageHref = HtmlUtil.escape(HttpUtil.addParameter(imagePath, "imageThumbnail", "3"));
						String imageTitle = HtmlUtil.escape(fileEntry.getTitle());
						gallery.append("<div class=\"image-entry col-lg-3 col-md-4 col-6\">");
						gallery.append("<a href=\"" + imageHref
								+ "\" class=\"gallery-lightbox d-block mb-4 h-100\" title=\""
								+ imageTitle + "\">");
						gallery.append(
								"<img class=\"image img-fluid img-thumbnail\" src=\"" + imageSrc + "\" alt=\""
										+ imageTitle + "\" title=\""
										+ imageTitle + "\">");
						gallery.append("</a>");
						gallery.append("</div>");
					} catch (SystemException e) {
						// The SystemException and PortalException branches only log. The loop goes
						// on with the next UUID, so one bad entry does not drop the rest.
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					}
				}
				gallery.append("</div>");
				gallery.append("</div>");
			}
		}
		return gallery.toString();
	}

	/**
	 * Like getGallery, the caller must pass a non-null calendarData because its group id is read
	 * first.
	 */
	public String getGalleryTool(CalendarData calendarData, ThemeDisplay themeDisplay) {
		return getGalleryTool(calendarData, calendarData.getGroupId(), themeDisplay);
	}

	/**
	 * Same "gallery" list as getGallery, but rendered as a thumbnail list with adaptive-media URLs
	 * from getImagePath instead of preview URLs. Each file is therefore looked up twice: once here
	 * for its title and extension, and once inside getImagePath.
	 */
	public String getGalleryTool(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {
		StringBuffer gallery = new StringBuffer();
		if (Validator.isNotNull(calendarData)) {
			UnicodeProperties calendarDataProperties = new UnicodeProperties();
			calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			String[] calendarGallery = StringUtil.split(calendarDataProperties.getProperty("gallery"));
			if (ArrayUtil.isNotEmpty(calendarGallery)) {
				gallery.append("<div class=\"gallery-wrapper gallery-thumbs\">");
				gallery.append("<ul class=\"images list-unstyled list-inline\">");
				for (String fileUuid : calendarGallery) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);

						// getImagePath catches its own lookup errors and returns "", so a failure
						// there gives an empty src instead of skipping the item.
						String imageSrc = getImagePath(fileUuid, 1, groupId, themeDisplay);
						String imageHref = getImagePath(fileUuid, 3, groupId, themeDisplay);
						// Title without the file extension
						String alt = StringUtils.indexOf(fileEntry.getTitle(), fileEntry.getExtension()) > 0
								? StringUtil.extractFirst(fileEntry.getTitle(), "." + fileEntry.getExtension())
								: fileEntry.getTitle();
						// For title "photo.jpg" with extension "jpg", indexOf returns 6, so
						// extractFirst keeps "photo". If the extension is not found (-1) or the
						// title starts with it (0), the full title is kept. Escaping comes last so
						// that the match runs on the raw title.
						alt = HtmlUtil.escape(alt);

						gallery.append("<li class=\"image-entry\">");
						// The title attribute uses the full title while alt uses the trimmed one.
						// The already-escaped src is also used as an unquoted CSS background URL.
						gallery.append("<a href=\"" + imageHref + "\" class=\"image-wrapper lightbox\" title=\""
								+ HtmlUtil.escape(fileEntry.getTitle()) + "\" style=\"background-image: url(" + imageSrc + ")\">");
						gallery.append(
								"<img class=\"image\" src=\"" + imageSrc + "\" alt=\"" + alt + "\" title=\"" + alt
										+ "\">");
						gallery.append("</a>");
						gallery.append("</li>");
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					}
				}
				gallery.append("</ul>");
				gallery.append("</div>");
			}
		}
		return gallery.toString();
	}

	/**
	 * Reads the group id from calendarData before any null check, so calendarData must be
	 * non-null.
	 */
	public String getDocuments(CalendarData calendarData, ThemeDisplay themeDisplay) {
		return getDocuments(calendarData, calendarData.getGroupId(), themeDisplay);
	}

	/**
	 * Renders the "documents" type-settings list as cards. Each card shows the file-type icon,
	 * title, extension and size, and links to the preview URL.
	 */
	public String getDocuments(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {
		StringBuffer documents = new StringBuffer();
		if (Validator.isNotNull(calendarData)) {
			UnicodeProperties calendarDataProperties = new UnicodeProperties();
			calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			String[] calendarDocuments = StringUtil.split(calendarDataProperties.getProperty("documents"));
			if (ArrayUtil.isNotEmpty(calendarDocuments)) {
				documents.append("<div class=\"documents-wrapper\">");
				documents.append("<div class=\"documents row text-center text-lg-left\">");

				for (String fileUuid : calendarDocuments) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);

						// The escaped extension goes into class names, the icon class and the
						// visible label alike.
						String ext = HtmlUtil.escape(fileEntry.getExtension());
						// Integer division truncates the size to whole kilobytes: 1500 bytes shows
						// as 1 KB, and any file under 1024 bytes shows as 0 KB.
						long tam = GetterUtil.getLong(fileEntry.getSize()) / 1024;
						String filePath = HtmlUtil.escape(
								DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, ""));
						String title = HtmlUtil.escape(fileEntry.getTitle());

						documents.append("<div class=\"col-md-4 document-entry\">");
						documents.append("<div class=\"card card-horizontal card-type-directory\">");
						documents.append("<div class=\"card-body\">");
						documents.append("<div class=\"card-row\">");
						documents.append("<span class=\"flex-col\">");
						documents.append("<span class=\"sticker\">");
						documents.append("<span class=\"inline-item\">");
						documents.append("<span class=\"icon-file icon-"
								+ ext + "\">");
						documents.append("<span class=\"hide-accessible\">"
								+ ext + "</span>");
						documents.append("</span>");
						documents.append("</span>");
						documents.append("</span>");
						documents.append("</span>");
						// The link opens in a new window only because onclick sets its target when
						// clicked.
						documents.append("<a href=\""
								+ filePath
								+ "\" class=\"autofit-col autofit-col-expand autofit-col-gutters document document-"
								+ ext
								+ "\" onclick=\"this.target='_blank'\">");
						documents.append("<span class=\"card-title text-truncate\">");
						documents.append(title);
						documents.append("</span>");
						documents.append("<span class=\"meta\"> (");
						documents.append("<abbr class=\"ext\" title=\"" + ext
								+ "\">" + ext + "</abbr>&nbsp;");
						documents.append(tam
								+ "<abbr class=\"tam\" title=\"KiloBytes\">KB</abbr>");
						documents.append(")</span>");
						documents.append("</a>");
						documents.append("</div>");
						documents.append("</div>");
						documents.append("</div>");
						documents.append("</div>");
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					}
				}
				documents.append("</div>");
				documents.append("</div>");
			}
		}
		return documents.toString();
	}

	/**
	 * calendarData must be non-null, because its group id is read before the overload's check.
	 */
	public String getDocumentsTool(CalendarData calendarData, ThemeDisplay themeDisplay) {
		return getDocumentsTool(calendarData, calendarData.getGroupId(), themeDisplay);
	}

	/**
	 * Same "documents" list, size math and escaping as getDocuments, written as a plain list of
	 * links instead of cards.
	 */
	public String getDocumentsTool(CalendarData calendarData, long groupId, ThemeDisplay themeDisplay) {
		StringBuffer documents = new StringBuffer();
		if (Validator.isNotNull(calendarData)) {
			UnicodeProperties calendarDataProperties = new UnicodeProperties();
			calendarDataProperties.fastLoad(calendarData.getTypeSettings());
			String[] calendarDocuments = StringUtil.split(calendarDataProperties.getProperty("documents"));
			if (ArrayUtil.isNotEmpty(calendarDocuments)) {
				documents.append("<div class=\"documents-wrapper\">");
				documents.append("<ul class=\"documents list-unstyled\">");
				for (String fileUuid : calendarDocuments) {
					try {
						FileEntry fileEntry = DLAppServiceUtil.getFileEntryByUuidAndGroupId(fileUuid, groupId);
						String ext = HtmlUtil.escape(fileEntry.getExtension());
						long tam = GetterUtil.getLong(fileEntry.getSize()) / 1024;
						String filePath = HtmlUtil.escape(
								DLUtil.getPreviewURL(fileEntry, fileEntry.getFileVersion(), themeDisplay, ""));
						String title = HtmlUtil.escape(fileEntry.getTitle());
						documents.append("<li class=\"document-entry\">");
						documents.append("<a href=\"" + filePath + "\" class=\"document document-" + ext
								+ "\" onclick=\"this.target='_blank'\">");
						documents.append("<span class=\"title\">" + title + "</span> ");
						documents.append("<span class=\"meta\">(");
						documents.append("<abbr class=\"ext\" title=\"" + ext + "\">" + ext + "</abbr>&nbsp;");
						documents.append(tam + "<abbr class=\"tam\" title=\"KiloBytes\">KB</abbr>");
						documents.append(")</span>");
						documents.append("</a>");
						documents.append("</li>");
					} catch (SystemException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					} catch (PortalException e) {
						_log.error("Error al recuperar la imagen de galeria con uuid: " + fileUuid + " groupId: "
								+ groupId);
					}
				}
				documents.append("</ul>");
				documents.append("</div>");
			}
		}
		return documents.toString();
	}

	/**
	 * time is treated as epoch milliseconds and formatted in the user's locale and time zone. With
	 * pattern "dd/MM/yyyy", the same instant can print as a different day for users in different
	 * zones.
	 */
	public String formatDate(long time, String pattern, ThemeDisplay themeDisplay) {
		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat(pattern, themeDisplay.getLocale(),
				themeDisplay.getTimeZone());
		Date date = new Date(time);
		return df.format(date);
	}

	/**
	 * Delegates to SuiteUtil with the current site's layout set. The returned URL is changed in
	 * place by the callers below.
	 */
	public LiferayPortletURL getCalendarURL(long calendarId, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		return SuiteUtil.getCalendarDisplayURL(calendarId, themeDisplay.getLayoutSet(), portletRequest);
	}

	/**
	 * The booking must exist, because its calendar id is read from the fetched booking without a
	 * null check. The category id and the list view JSP are added on top of that calendar's
	 * display URL.
	 */
	public LiferayPortletURL getCategoryURL(long calendarBookingId, long idCategory, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {
		CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);

		LiferayPortletURL categoryURL = getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, portletRequest);
		categoryURL.setParameter("categoryId", String.valueOf(idCategory));
		categoryURL.setParameter("calendarPath", "/html/suite/displays/list.jsp");
		return categoryURL;
	}

	/**
	 * Builds a URL on the current portlet and layout that opens the detail view of a booking at a
	 * given time. The portlet instance's "showDetailMaximized" preference (default "false")
	 * decides whether the window is maximized.
	 */
	public LiferayPortletURL getDetailURL(long calendarBookingId, long time, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {
		PortletPreferences portletPreferences = themeDisplay.getStrictLayoutPortletSetup(themeDisplay.getLayout(),
				themeDisplay.getPortletDisplay().getId());
		_log.debug("showDetailMaximized: " + portletPreferences.getValue("showDetailMaximized", "false"));
		boolean showDetailMaximized = GetterUtil
				.getBoolean(portletPreferences.getValue("showDetailMaximized", "false"));

		CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);

		LiferayPortletURL detailURL = PortletURLFactoryUtil.create(
				portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(),
				"1");

		// "time" travels as a string of the epoch milliseconds so the detail view can show that
		// occurrence.
		detailURL.setParameter("time", String.valueOf(time));
		detailURL.setParameter("calendarPath", "/html/suite/displays/detail.jsp");
		detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));

		// If maximizing fails, the error is logged and the URL is still returned in its default
		// window state.
		if (showDetailMaximized) {
			try {
				detailURL.setWindowState(LiferayWindowState.MAXIMIZED);
			} catch (WindowStateException e) {
				_log.error(e);
			}
		}

		return detailURL;
	}

	/**
	 * String form of the time-aware detail URL, for templates that need plain text.
	 */
	public String getDetailURLString(long calendarBookingId, long time, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {
		return getDetailURL(calendarBookingId, time, themeDisplay, portletRequest).toString();
	}

	/**
	 * Same as the time-aware overload except that no "time" parameter is set.
	 */
	public LiferayPortletURL getDetailURL(long calendarBookingId, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {

		PortletPreferences portletPreferences = themeDisplay.getStrictLayoutPortletSetup(themeDisplay.getLayout(),
				themeDisplay.getPortletDisplay().getId());
		_log.debug("showDetailMaximized: " + portletPreferences.getValue("showDetailMaximized", "false"));
		boolean showDetailMaximized = GetterUtil
				.getBoolean(portletPreferences.getValue("showDetailMaximized", "false"));

		LiferayPortletURL detailURL = PortletURLFactoryUtil.create(
				portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(),
				"1");

		detailURL.setParameter("calendarPath", "/html/suite/displays/detail.jsp");
		detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));

		if (showDetailMaximized) {
			try {
				detailURL.setWindowState(LiferayWindowState.MAXIMIZED);
			} catch (WindowStateException e) {
				_log.error(e);
			}
		}

		return detailURL;
	}

	/**
	 * String form of the detail URL without a time.
	 */
	public String getDetailURLString(long calendarBookingId, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {
		return getDetailURL(calendarBookingId, themeDisplay, portletRequest).toString();
	}

	/**
	 * Unlike getDetailURL, this starts from the booking's calendar display URL rather than the
	 * current portlet and does not look at showDetailMaximized. The booking must exist, since its
	 * calendar id is read without a check.
	 */
	public LiferayPortletURL getDisplayDetailURL(long calendarBookingId, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {

		CalendarBooking calendarBooking = CalendarBookingLocalServiceUtil.fetchCalendarBooking(calendarBookingId);

		LiferayPortletURL detailURL = getCalendarURL(calendarBooking.getCalendarId(), themeDisplay, portletRequest);

		detailURL.setParameter("calendarPath", "/html/suite/displays/detail.jsp");
		detailURL.setParameter("calendarBookingId", String.valueOf(calendarBookingId));

		return detailURL;
	}

	/**
	 * String form of getDisplayDetailURL.
	 */
	public String getDisplayDetailURLString(long calendarBookingId, ThemeDisplay themeDisplay,
			PortletRequest portletRequest) {
		return getDisplayDetailURL(calendarBookingId, themeDisplay, portletRequest).toString();
	}

	/**
	 * Creates a URL on the current portlet that selects the day view for the given
	 * epoch-millisecond time.
	 */
	public LiferayPortletURL getDayURL(long time, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		LiferayPortletURL dayURL = PortletURLFactoryUtil.create(
				portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getLayout(),
				"1");
		dayURL.setParameter("calendarPath", "/html/suite/displays/day.jsp");
		dayURL.setParameter("time", String.valueOf(time));
		return dayURL;
	}

	/**
	 * String form of getDayURL.
	 */
	public String getDayURLString(long time, ThemeDisplay themeDisplay, PortletRequest portletRequest) {
		return getDayURL(time, themeDisplay, portletRequest).toString();
	}

	/**
	 * Finds the booking's asset entry by group id and UUID, then returns that entry's categories.
	 */
	public List<AssetCategory> getEventCategories(CalendarBooking calendarBooking) {
		// On any lookup failure the shared immutable empty list comes back, so callers must not
		// add to the result.
		List<AssetCategory> categories = Collections.emptyList();
		try {
			AssetEntry assetEntry = AssetEntryLocalServiceUtil.getEntry(calendarBooking.getGroupId(),
					calendarBooking.getUuid());
			categories = AssetCategoryLocalServiceUtil.getAssetEntryAssetCategories(assetEntry.getEntryId());
		} catch (SystemException e) {
			// SystemException goes to the log, while PortalException is only printed to standard
			// error.
			_log.error(e);

		} catch (PortalException e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * Returns null when the lookup throws any exception, so callers have to check for null before
	 * use.
	 */
	public CalendarData getCalendarData(CalendarBooking calendarBooking) {
		CalendarData calendarData = null;
		try {
			calendarData = CalendarDataLocalServiceUtil.getByCalendarBookingIdAndGroupId(
					calendarBooking.getCalendarBookingId(), calendarBooking.getGroupId());
		} catch (Exception e) {
			_log.error("CalendarData no encontrado para el calendarBooking: " + calendarBooking);
		}
		return calendarData;
	}

	// Objects exposed to display templates
	public static Map<String, Object> getContextObjects() {
		// The map is created on first use, holds the single "ADTUtil" entry, and the same instance
		// is returned from then on.
		if (contextObjects == null) {
			contextObjects = new HashMap<String, Object>();
			contextObjects.put("ADTUtil", ADTUtil.INSTANCE);
		}
		return contextObjects;
	}

	/**
	 * Calendar.compareTo compares the two instants in milliseconds, so the result is negative if
	 * the date is before now, 0 if it is equal and positive if it is later. A date one hour ago
	 * gives a negative result. Because "now" is taken when nowCal is created, an equal result is
	 * unlikely in practice.
	 */
	public static int compareDateWithCurrentTime(Date date, ThemeDisplay themeDisplay) {
		Calendar nowCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(), themeDisplay.getLocale());
		Calendar paramCal = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(), themeDisplay.getLocale());
		paramCal.setTime(date);

		return paramCal.compareTo(nowCal);
	}

}
