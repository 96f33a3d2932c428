/*
 * Gathers string keys for the calendar web layer: attribute names, data section names, display
 * mode identifiers and page paths. It implements the platform WebKeys interface, so the inherited
 * constants also resolve through this class.
 */
package as.asac.calendar.suite.web.util;

public class WebKeys implements com.liferay.portal.kernel.util.WebKeys  {
	  /**
	   * Attribute keys; each value is the same as its field name.
	   */
	  public static final String CALENDAR = "CALENDAR";
	  public static final String CALENDAR_BOOKING = "CALENDAR_BOOKING";
	  public static final String CALENDAR_RESOURCE = "CALENDAR_RESOURCE";

	  /**
	   * Data section names, written in lowercase, unlike the keys above.
	   */
	  public static final String CALENDAR_DATA_DOCUMENTS = "documents";
	  public static final String CALENDAR_DATA_GALLERY = "gallery";
	  
	  /**
	   * Display mode identifiers; all but DISPLAY_DETAIL carry the display- prefix.
	   */
	  public static final String DISPLAY_LIST = "display-list";
	  public static final String DISPLAY_AUI_CALENDAR = "display-aui-calendar";
	  public static final String DISPLAY_MONTH = "display-month";
	  public static final String DISPLAY_CALENDAR = "display-calendar";
	  public static final String DISPLAY_WEEK = "display-week";
	  public static final String DISPLAY_DAY = "display-day";
	  public static final String DISPLAY_YEAR = "display-year";
	  public static final String DISPLAY_DETAIL = "detail";
	  
	  /**
	   * Camel-case key, unlike the uppercase attribute keys.
	   */
	  public static final String FIRST_DAY_OF_WEEK = "firstDayOfWeek";

	  /**
	   * Context-relative JSP paths, all under /html/suite/displays.
	   */
	  public static final String WEEK_JSP = "/html/suite/displays/week.jsp";
	  public static final String DETAIL_JSP = "/html/suite/displays/detail.jsp";
	  public static final String DETAIL_SERVICE_JSP = "/html/suite/displays/detail-service.jsp";
	  public static final String LIST_JSP = "/html/suite/displays/list.jsp";
	  public static final String DAY_JSP = "/html/suite/displays/day.jsp";
	  public static final String MONTH_JSP = "/html/suite/displays/month.jsp";
	  public static final String YEAR_JSP = "/html/suite/displays/year.jsp";
	  public static final String PUBLIC_TIME_PARAM = "PUBLIC-TIME-PARAM";
}
