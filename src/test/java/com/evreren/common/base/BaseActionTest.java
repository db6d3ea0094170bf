/*
 * Exercises BaseAction and BaseImageAction over HTTP in the running application: each test makes
 * users with newUser, signs them in through resetSession, and sends GET or form or multipart POST
 * requests with the session cookie. A filter added before the server starts copies two request
 * attributes after each *.do request, so the guard's settings can be read once the reply is in.
 * The tests then check reply text, status and headers, rows written through the shared
 * JdbcTemplate, and files under target/repository; a few call the BaseAction bean directly.
 */
package com.evreren.common.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.support.WebApplicationContextUtils;

import evreren.server.Start;
import evreren.server.WebAppTestCase;

/**
 * BaseAction (/common/base/baseAction.do) and BaseImageAction (/common/base/baseImageAction.do)
 * in the running application, with users signed in by the sign-in stand-in.
 */
public class BaseActionTest extends WebAppTestCase {

	/**
	 * The actionType parameter chooses the action's method.
	 */
	private static final String ACTION = "/common/base/baseAction.do?actionType=";
	private static final String IMAGE_ACTION = "/common/base/baseImageAction.do?actionType=";

	/**
	 * Seeds users, rights and settings and reads back what the actions saved; rows are never
	 * deleted, so keys come from nanoTime.
	 */
	private static JdbcTemplate db;
	/** The request attributes of the last action, as it left them. */
	private static final Map<String, Object> attributes = new HashMap<String, Object>();

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		// Added between startServer and runServer so it is in place when requests arrive.
		webapp.addFilter(new FilterHolder(new Filter() {
			public void init(FilterConfig config) {
			}

			public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
				// The attributes are read after the chain returns, so they hold what the action
				// and its forward left.
				chain.doFilter(request, response);
				// Each *.do request overwrites the values, so they belong to the last request
				// only.
				attributes.put("gridToolbarLocation", request.getAttribute("gridToolbarLocation"));
				attributes.put("btnInCtxtMenu", request.getAttribute("btnInCtxtMenu"));
			}

			public void destroy() {
			}
		}), "*.do", EnumSet.of(DispatcherType.REQUEST));
		runServer();
		db = new JdbcTemplate(Start.createDataSource());
	}

	/**
	 * A user of the language langId with all rights on the menus.
	 * @return its code
	 */
	private static int newUser(int langId, String... menus) {
		// The low digits of nanoTime, under 1,000,000,000, as a user code not used by earlier
		// runs.
		int code = (int) (System.nanoTime() % 1000000000);
		db.update("insert into stubs.usm_user (user_code, login, lang_id) values (?, ?, ?)", code, "u" + code, langId);
		for (String menu : menus) {
			// One privilege row per menu, with all six flags set to '1'.
			db.update("insert into stubs.usm_privilege values (?, ?, '1', '1', '1', '1', '1', '1')", code, menu);
		}
		return code;
	}

	/**
	 * @return the cookie of a new session that the user signed in on
	 */
	private static String signIn(int userCode) throws Exception {
		// The login parameter on resetSession signs the user in; the session cookie of the reply
		// carries that sign-in.
		return sessionCookie(get(ACTION + "resetSession&login=u" + userCode));
	}

	/**
	 * params are name and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value.
	 */
	private static Reply post(String cookie, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			// Only the values are URL-encoded, so names must need no encoding.
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return request("POST", "/common/base/baseAction.do", body.toString().getBytes("UTF-8"),
				"Content-Type", "application/x-www-form-urlencoded", "Cookie", cookie);
	}

	@Test
	public void dispatchGuardChecksRightsAndKickedOffSessions() throws Exception {
		// Saving is allowed: the reply is empty and the guard sets the toolbar location and
		// context menu flag.
		String allowed = signIn(newUser(1, "defaultPreferences"));
		String app = "guard" + System.nanoTime();
		assertEquals("", post(allowed, "actionType", "saveDefaultPreferences", "menuVar", "m", "appName", app, "uri", "u", "xmlData", "<p/>").text());
		assertEquals("toolBar", attributes.get("gridToolbarLocation"));
		assertEquals("false", attributes.get("btnInCtxtMenu"));
		// no right on the menu defaultPreferences: the forward errorPage, nothing saved
		String refused = signIn(newUser(1));
		// A user without rights on defaultPreferences gets the error page.
		assertTrue(post(refused, "actionType", "saveDefaultPreferences", "menuVar", "m", "appName", app + "x", "uri", "u", "xmlData", "<p/>")
				.text().contains("You are not allowed"));
		// the right to display only: no modify
		int viewer = newUser(1);
		// Display right only, with no modify right.
		db.update("insert into stubs.usm_privilege (user_code, menu_var, can_display) values (?, 'defaultPreferences', '1')", viewer);
		assertTrue(post(signIn(viewer), "actionType", "saveDefaultPreferences", "menuVar", "m", "appName", app + "v", "uri", "u", "xmlData", "<p/>")
				.text().contains("You are not allowed"));
		// The pattern app% matches all three names, and only the first save made a row.
		assertEquals(1, db.queryForInt("select count(*) from stubs.usm_default_preference where app_name like ?", app + "%"));
		// the same login signed in on a new session kicks the older one off
		int user = newUser(1);
		// The first session of the user, kept to check that the next sign-in ends it.
		String older = signIn(user);
		signIn(user);
		// The older session's next request reports the sign-in elsewhere.
		assertTrue(get(ACTION + "resetSession", "Cookie", older).text().contains("signed in on another session"));
	}

	@Test
	public void imageActionKeepsTheGuard() throws Exception {
		// no right on the menu gridChart
		assertTrue(get(IMAGE_ACTION + "generateChart", "Cookie", signIn(newUser(1))).text().contains("You are not allowed"));
	}

	@Test
	public void databaseFailuresOfTheStandInsAreTheActionsErrors() throws Exception {
		// Missing uri and missing menuVar both end in 200 with empty bodies, not an error page.
		String cookie = signIn(newUser(1, "defaultPreferences"));
		Reply noUri = post(cookie, "actionType", "savePreferences", "appName", "a", "xmlData", "<p/>");
		Reply noMenu = post(cookie, "actionType", "saveDefaultPreferences", "appName", "a", "uri", "u", "xmlData", "<p/>");
		assertEquals("200|200|", noUri.status + "|" + noMenu.status + "|" + noUri.text() + noMenu.text());
		// Adding itemSearch to favorites without a name replies with the duplicate-name message.
		assertEquals("Name is already used", post(cookie, "actionType", "addToFavorites", "menuVar", "itemSearch").text());
	}

	@Test
	public void preferencesAreSavedAndDeleted() throws Exception {
		int user = newUser(1, "defaultPreferences");
		String cookie = signIn(user);
		// A unique app name keeps the saved rows apart between runs.
		String app = "app" + System.nanoTime();
		post(cookie, "actionType", "savePreferences", "appName", app, "moduleName", "mod", "uri", "grid1", "xmlData", "<p w='1'/>");
		post(cookie, "actionType", "saveDefaultPreferences", "appName", app, "menuVar", "menu1", "uri", "grid1", "xmlData", "<d/>");
		// The user preference is stored per user, app, module and object.
		assertEquals("<p w='1'/>", db.queryForObject("select pref_value from stubs.usm_preference where user_code = ? and app_name = ?"
				+ " and module_name = 'mod' and object_name = 'grid1'", String.class, user, app));
		// The default preference is stored per menu and keeps the module of the user's save, so
		// module_name equals app here.
		assertEquals("<d/>|" + app, db.queryForObject("select pref_value || '|' || module_name from stubs.usm_default_preference"
				+ " where menu_var = 'menu1' and app_name = ? and object_name = 'grid1'", String.class, app));
		// a library call: the application's BaseAction bean, with its JNDI
		BaseAction action = (BaseAction) WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext())
				.getBean("/common/base/baseAction");
		// Makes the direct call run with the web application's class loader as the context loader.
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader());
		// Deletes the object's preferences for every user of that app and module.
		action.deleteObjectPreferences("grid1", app, "mod");
		assertEquals(0, db.queryForInt("select count(*) from stubs.usm_preference where app_name = ?", app));
	}

	@Test
	public void versioningFlagOfTheMenu() throws Exception {
		String menu = "vers" + System.nanoTime();
		// The flag '1' on the menu option should become isVers TRUE.
		db.update("insert into stubs.usm_menu_option (menu_var, display_versionning) values (?, '1')", menu);
		BaseAction action = (BaseAction) WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext())
				.getBean("/common/base/baseAction");
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader());
		MockHttpServletRequest request = new MockHttpServletRequest();
		action.getVersionningPref(menu, request);
		assertEquals(Boolean.TRUE, request.getAttribute("isVers"));
	}

	@Test
	public void clientConfigurationOfTheUser() throws Exception {
		// The access keys need no sign-in.
		assertEquals("<AccessKeys><grid ActivationSequence=\"ctrl+alt\"><AccessKey key=\"N\" name='nextPage'>nextPage</AccessKey>"
				+ "<AccessKey key=\"P\" name='previousPage'>previousPage</AccessKey><PopAccessKey key=\"C\" name=\"copy\"/>"
				+ "<flip key=\"F\" name=\"firstPage\"/></grid><butBar ActivationSequence=\"alt\"><AccessKey key=\"S\">save</AccessKey>"
				+ "</butBar></AccessKeys>", get(ACTION + "loadAccessKeys").text());
		// A new language whose dictionary has only "Next page", so the other entries fall back to
		// their English text.
		int lang = (int) (System.nanoTime() % 1000000000);
		db.update("insert into stubs.tns_language values (?, ?)", lang, "L" + lang);
		db.update("insert into stubs.tns_dictionary values (?, 'softsuite', 'Next page', 'Weiter')", "L" + lang);
		int user = newUser(lang);
		// A number format of the user, keyed by name.
		db.update("insert into stubs.usm_number_format values (?, 'amount', 'Big amount', '#,##0.00', 'red')", user);
		// Two user parameters, read back as the font and size in the CSS below.
		db.update("insert into stubs.usm_user_param values (?, '5_430_21', '4'), (?, '5_430_20', '9')", user, user);
		String cookie = signIn(user);
		// Only nextPage is translated, to "Weiter"; the rest keep their English text.
		assertEquals("<translator><calendar><today><![CDATA[Today]]></today></calendar><grid><nextPage><![CDATA[Weiter]]></nextPage>"
				+ "<previousPage><![CDATA[Previous page]]></previousPage></grid></translator>",
				get(ACTION + "loadTranslator", "Cookie", cookie).text());
		// The format name "Big amount" becomes the upper-cased tag BIGAMOUNT, its space removed.
		assertEquals("<numberFormat><BIGAMOUNT>#,##0.00</BIGAMOUNT></numberFormat>", get(ACTION + "getNbFormatXml", "Cookie", cookie).text());
		assertTrue(get(ACTION + "loadUserChosenCSS", "Cookie", cookie).text().contains(" *{font-family:Tahoma!important; font-size:15px !important;}"));
		// no choice of the user: the application's font (code 17) and size (code 8)
		assertTrue(get(ACTION + "loadUserChosenCSS", "Cookie", signIn(newUser(1))).text()
				.contains(" *{font-family:Calibri!important; font-size:14px !important;}"));
	}

	@Test
	public void favoritesKeepTheMenuParameters() throws Exception {
		String menu = "fav" + System.nanoTime();
		// itemCode is taken from the request; userCode is filled with the signed-in user's code.
		db.update("insert into stubs.usm_menu_param values (?, 'itemCode', '0', null), (?, 'userCode', '1', null)", menu, menu);
		int user = newUser(1);
		String cookie = signIn(user);
		// favComments is stored with the favorite, and the parameters as name and value rows.
		post(cookie, "actionType", "addToFavorites", "menuVar", menu, "name", "f1", "favComments", "mine", "itemCode", "IT9");
		assertEquals("f1|mine|itemCode=IT9,userCode=" + user, db.queryForObject("select fav_name || '|' || fav_comments || '|'"
				+ " || string_agg(param_name || '=' || param_value, ',' order by param_name) from stubs.usm_favorite"
				+ " join stubs.usm_favorite_param using (fav_id) where menu_var = ? group by fav_name, fav_comments", String.class, menu));
		// A second favorite with the same name on the menu is refused.
		assertEquals("Name is already used", post(cookie, "actionType", "addToFavorites", "menuVar", menu, "name", "f1").text());
		// Removes the favorite of the menu without a name.
		post(cookie, "actionType", "removeFromFavorites", "menuVar", menu);
		assertEquals(0, db.queryForInt("select count(*) from stubs.usm_favorite where menu_var = ?", menu));
	}

	@Test
	public void chartsOfGridData() throws Exception {
		int user = newUser(1, "gridChart");
		String cookie = signIn(user);
		// Grid XML of years and sales; the second sale has a cellData attribute beside the text
		// "x".
		String data = "<LstRoot><TableData groupSepa=',' decimalSepa='.'><thead><tr>"
				+ "<TD colId='c1'><table><tr><td/><td>Year</td></tr></table></TD><TD colId='c2'><table><tr><td/><td>Sales</td></tr></table></TD>"
				+ "</tr></thead><tbody><tr><td cellColId='c1'>2020</td><td cellColId='c2'>1,000.5</td></tr>"
				+ "<tr><td cellColId='c1'>2021</td><td cellColId='c2' cellData='1,200'>x</td></tr></tbody></TableData></LstRoot>";
		// Every chart type 1 to 8 is drawn at 300 by 200.
		for (int type = 1; type <= 8; type++) {
			String url = post(cookie, "actionType", "generateChart", "chartData", data, "vertical", "c2", "horizontal", "c1",
					"chartType", String.valueOf(type), "imgWidth", "300", "imgHeight", "200").text();
			// One file name per user, so each chart overwrites the last.
			assertEquals("/common/charts/grid/" + user + ".jpg", url);
			Reply image = get(url);
			assertEquals("image/jpeg", image.header("Content-Type"));
			assertEquals(300, ImageIO.read(new ByteArrayInputStream(image.body)).getWidth());
			// Type 1 is compared byte for byte with a 3D bar chart built here.
			if (type == 1) {
				// one bar a year, with the sales as its value
				DefaultCategoryDataset sales = new DefaultCategoryDataset();
				// "1,000.5" with ',' as group separator reads as 1000.5.
				sales.setValue(1000.5, "Year", "2020");
				// cellData "1,200" is used instead of the cell text "x".
				sales.setValue(1200, "Year", "2021");
				ByteArrayOutputStream expected = new ByteArrayOutputStream();
				ChartUtilities.writeChartAsJPEG(expected, ChartFactory.createBarChart3D(null, null, null, sales,
						PlotOrientation.VERTICAL, true, false, false), 300, 200);
				assertArrayEquals(expected.toByteArray(), image.body);
			}
		}
		// a dot as the group separator and a comma as the decimal one
		assertEquals("/common/charts/grid/" + user + ".jpg", post(cookie, "actionType", "generateChart", "chartData",
				data.replace(",", "#").replace(".", ",").replace("#", "."), "vertical", "c2", "horizontal", "c1",
				"chartType", "1", "imgWidth", "300", "imgHeight", "200").text());
	}

	@Test
	public void exportPollWaitsForTheFile() throws Exception {
		int user = newUser(1);
		String cookie = signIn(user);
		// The file the export poll looks for, named by the user code.
		File export = new File("target/repository/export_" + user + ".temp");
		// No file yet gives "false".
		assertEquals("false", get(ACTION + "checkForExport", "Cookie", cookie).text());
		// Content starting with '>' still gives "false".
		Files.write(export.toPath(), ">a;b".getBytes());
		assertEquals("false", get(ACTION + "checkForExport", "Cookie", cookie).text());
		Files.write(export.toPath(), " a;b".getBytes());
		// Content starting otherwise returns the path.
		assertEquals("target/repository/export_" + user + ".temp", get(ACTION + "checkForExport", "Cookie", cookie).text());
	}

	@Test
	public void resetSessionKeepsTheSession() throws Exception {
		String cookie = signIn(newUser(1));
		// resetSession with no login on a signed-in session.
		Reply reply = get(ACTION + "resetSession", "Cookie", cookie);
		assertEquals(200, reply.status);
		assertEquals("", reply.text());
		// The session is kept: no new cookie is set.
		assertEquals(null, reply.header("Set-Cookie"));
	}

	@Test
	public void imageRepository() throws Exception {
		String cookie = signIn(newUser(1));
		String name = "img" + System.nanoTime();
		// Arbitrary bytes; they only need to come back unchanged.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// Saved under the app "shop", in its grid folder as a .png.
		assertTrue(uploadImg(cookie, name, "shop", png).text().contains("The image has been saved"));
		String path = "target/repository/shop/grid/" + name + ".png";
		// uploadIcon returns the saved file's bytes unchanged.
		assertArrayEquals(png, get(IMAGE_ACTION + "uploadIcon&path=" + path, "Cookie", cookie).body);
		get(IMAGE_ACTION + "deleteImg&appName=shop&imgName=" + name + ".png", "Cookie", cookie);
		// deleteImg removes that file from the repository.
		assertFalse(new File(path).exists());
		// paths outside the repository are refused
		assertTrue(get(IMAGE_ACTION + "uploadIcon&path=pom.xml", "Cookie", cookie).text().startsWith("<error>"));
		// without appName, upload and delete both use the application of the URI
		uploadImg(cookie, name, null, png);
		// With no appName the image goes to the common folder.
		assertTrue(new File("target/repository/common/grid/" + name + ".png").exists());
		get(IMAGE_ACTION + "deleteImg&imgName=" + name + ".png", "Cookie", cookie);
		assertFalse(new File("target/repository/common/grid/" + name + ".png").exists());
	}

	private static Reply uploadImg(String cookie, String name, String appName, byte[] image) throws Exception {
		// A boundary from nanoTime, which the bytes sent are not expected to contain.
		String boundary = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each form part has its headers, a blank line and its value; the file part ends its
		// headers with a blank line so the bytes follow as written.
		String fields = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"actionType\"\r\n\r\nuploadImg\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"imgName\"\r\n\r\n" + name + "\r\n"
				+ (appName == null ? "" : "--" + boundary + "\r\nContent-Disposition: form-data; name=\"appName\"\r\n\r\n" + appName + "\r\n")
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileImg\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n";
		body.write(fields.getBytes("UTF-8"));
		// The image bytes go in raw, with no encoding.
		body.write(image);
		// The final boundary ends with "--" to close the body.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return request("POST", "/common/base/baseImageAction.do", body.toByteArray(),
				"Content-Type", "multipart/form-data; boundary=" + boundary, "Cookie", cookie);
	}
}
