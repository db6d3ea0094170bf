package evreren.jspfilters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import evreren.jspfilters.gzip.GZIPFilter;
import evreren.jspfilters.session.SoftSolDwrSessionFilter;
import evreren.server.WebAppTestCase;

/**
 * The four filters as web.xml joins them to the running application.
 */
public class FiltersTest extends WebAppTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		runServer();
		// sessions made from now on expire after 2 s without activity
		webapp.getSessionHandler().setMaxInactiveInterval(2);
	}

	@Test
	public void dynamicPagesAreNotCached() throws Exception {
		Reply r = get("/index.jsp");
		assertEquals(200, r.status);
		assertEquals("no-cache, no-store", r.header("Cache-Control"));
		assertEquals("no-cache", r.header("Pragma"));
		assertTrue(r.header("Expires").startsWith("Thu, 01 Jan 1970"));
		assertTrue(r.header("Last-Modified") != null);
	}

	@Test
	public void secureRequestsGetNoCacheHeaders() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/index.jsp");
		req.setSecure(true);
		MockHttpServletResponse res = new MockHttpServletResponse();
		SoftSolJSPFilter jspFilter = new SoftSolJSPFilter();
		jspFilter.doFilter(req, res, new MockFilterChain());
		SoftSolStaticFilter staticFilter = new SoftSolStaticFilter();
		staticFilter.init(new MockFilterConfig());
		staticFilter.doFilter(req, res, new MockFilterChain());
		assertTrue(res.getHeaderNames().isEmpty());
	}

	@Test
	public void staticFilesAreCachedForMaxAge() throws Exception {
		Reply r = get("/desktop/login/LockAccess.html");
		assertEquals(200, r.status);
		assertEquals("max-age=86400, must-revalidate", r.header("Cache-Control"));
	}

	@Test
	public void staticFilterDefaultsToSixtyDays() throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		SoftSolStaticFilter filter = new SoftSolStaticFilter();
		filter.init(new MockFilterConfig());
		filter.doFilter(new MockHttpServletRequest(), res, new MockFilterChain());
		assertEquals("max-age=5184000, must-revalidate", res.getHeader("Cache-Control"));
	}

	@Test
	public void responsesAreGzippedWhenAccepted() throws Exception {
		Reply plain = get("/desktop/login/LockAccess.html");
		assertNull(plain.header("Content-Encoding"));
		Reply zipped = get("/desktop/login/LockAccess.html", "Accept-Encoding", "gzip, deflate");
		assertEquals("gzip", zipped.header("Content-Encoding"));
		assertArrayEquals(plain.body, readAll(new GZIPInputStream(new ByteArrayInputStream(zipped.body))));

		Reply page = get("/index.jsp", "Accept-Encoding", "gzip");
		assertEquals("gzip", page.header("Content-Encoding"));
		assertTrue(new String(readAll(new GZIPInputStream(new ByteArrayInputStream(page.body))), "UTF-8")
				.contains("The application is running"));
	}

	@Test
	public void fopPathsAreNotGzipped() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/fop/report.pdf");
		req.setServletPath("/fop/report.pdf");
		req.addHeader("Accept-Encoding", "gzip");
		MockHttpServletResponse res = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		new GZIPFilter().doFilter(req, res, chain);
		assertSame(res, chain.getResponse());
	}

	@Test
	public void idleSessionIsLockedAndDwrCallsDoNotKeepItActive() throws Exception {
		String cookie = sessionCookie(get("/index.jsp"));
		// a user request records the activity time
		assertTrue(get("/index.jsp", "Cookie", cookie).text().contains("The application is running"));
		// background calls keep the container session alive, but not the activity time
		for (int i = 0; i < 2; i++) {
			Thread.sleep(800);
			assertEquals(404, get("/dwr/poll", "Cookie", cookie).status);
		}
		Thread.sleep(800);
		Reply locked = get("/index.jsp", "Cookie", cookie);
		assertTrue(locked.text().contains("Your session has been locked"));
		// the session was dropped: the next page opens a new one
		Reply next = get("/index.jsp", "Cookie", cookie);
		assertTrue(next.text().contains("The application is running"));
		assertNotEquals(cookie, sessionCookie(next));
	}

	@Test
	public void idleGuardStopsTheChainAndSparesSessionsWithoutLimit() throws Exception {
		SoftSolDwrSessionFilter filter = new SoftSolDwrSessionFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest idle = new MockHttpServletRequest("GET", "/index.jsp");
		idle.getSession().setMaxInactiveInterval(1);
		idle.getSession().setAttribute("LAST_ACTIVITY", System.currentTimeMillis() - 5000);
		MockHttpServletResponse res = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(idle, res, chain);
		assertEquals("/desktop/login/LockAccess.html", res.getForwardedUrl());
		assertNull(chain.getRequest());
		// a session that never expires
		MockHttpServletRequest endless = new MockHttpServletRequest("GET", "/index.jsp");
		endless.getSession().setMaxInactiveInterval(-1);
		chain = new MockFilterChain();
		filter.doFilter(endless, new MockHttpServletResponse(), chain);
		assertSame(endless, chain.getRequest());
		assertFalse(((MockHttpSession) endless.getSession()).isInvalid());
	}

	@Test
	public void userRequestsKeepTheSessionActive() throws Exception {
		String cookie = sessionCookie(get("/index.jsp"));
		for (int i = 0; i < 3; i++) {
			Thread.sleep(900);
			assertTrue(get("/index.jsp", "Cookie", cookie).text().contains("The application is running"));
		}
	}
}
