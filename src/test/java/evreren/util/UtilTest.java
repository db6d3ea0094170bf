/*
 * Checks the static helpers of DateUtil, NumberUtil, StreamUtil, URLUtil and Tishfeer with fixed
 * inputs and exact expected strings. One test runs parsing and formatting in two threads at once
 * and counts wrong results. The stream tests feed wrappers that hide their length or split their
 * content, so a reader passes only if it loops until end of stream. Servlet requests and contexts
 * come from Spring's mocks.
 */
package evreren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import evreren.util.xml.XmlToString;

/**
 * Dates, numbers, streams and request bodies, the redirect whitelist and the string cipher.
 */
public class UtilTest {

	@Test
	public void periodCondition() {
		// Monthly span over three years: the first year runs from period 3 (leading zero dropped)
		// up to 12, the last from 1 to 5, and the middle year is taken whole; the exact spacing of
		// the expected text matters.
		assertEquals("a.pt = 'M' and (( a.yr = 2020 and a.per between 3 and 12) or (a.yr =2022 and  a.per between 1 and 5)"
				+ " or (a.yr =2021))", DateUtil.toPeriod("2020", "2022", "03", "5", "M", "a", "yr", "pt", "per"));
		// The yearly type adds no period ranges, and the padded second year is trimmed.
		assertEquals("a.pt = 'Y' and (( a.yr = 2020 ) or a.yr = 2021)",
				DateUtil.toPeriod("2020", " 2021", "1", "1", "Y", "a", "yr", "pt", "per"));
		// When both years are equal a single clause with one period range is written.
		assertEquals("a.pt = 'T' and (( a.yr = 2020 and a.per between 1 and 2))",
				DateUtil.toPeriod("2020", "2020", "1", "2", "T", "a", "yr", "pt", "per"));
		// A year that is not a number gives the empty string instead of a condition.
		assertEquals("", DateUtil.toPeriod("2020", "x", "1", "2", "T", "a", "yr", "pt", "per"));
	}

	@Test
	public void datesFormattedAndRecognised() {
		Calendar day = new GregorianCalendar(2021, Calendar.MARCH, 5, 14, 30, 0);
		assertEquals("05/03/2021", DateUtil.format(day.getTime()));
		// Literal text in the pattern comes out HTML-escaped, and a null date gives the empty
		// string.
		assertEquals("&lt;05&gt; 14:30", DateUtil.format(day.getTime(), "'<'dd'>' HH:mm"));
		assertEquals("", DateUtil.format(null, "dd"));
		// Patterns are recognised after trimming; the dash-separated form is not one of them and
		// gives null.
		assertEquals("dd/MM/yyyy HH:mm", DateUtil.getDatePattern(" 05/03/2021 14:30 "));
		assertEquals("hh:mm:ss aaa", DateUtil.getDatePattern("02:30:00 PM"));
		assertNull(DateUtil.getDatePattern("2021-03-05"));
		// getDateType maps text to the DATE, TIME or DATETIME constants, and to -1 for text that
		// fits none.
		assertEquals(DateUtil.DATE, DateUtil.getDateType("05/03/2021"));
		assertEquals(DateUtil.TIME, DateUtil.getDateType("14:30"));
		assertEquals(DateUtil.DATETIME, DateUtil.getDateType("05/03/2021 02:30 PM"));
		assertEquals(-1, DateUtil.getDateType("5 March"));
		// The parsed value equals the calendar built above, seconds included; text that is not a
		// date gives null.
		assertEquals(day.getTime(), DateUtil.getFormatedDate("05/03/2021 14:30:00"));
		assertNull(DateUtil.getFormatedDate("March"));
	}

	@Test
	public void datesFormattedAndParsedByThreadsAtOnce() throws Exception {
		final Date day = new GregorianCalendar(2021, Calendar.MARCH, 5, 14, 30, 0).getTime();
		final AtomicInteger wrong = new AtomicInteger();
		// One thread parses while the main thread formats, 20000 times each; any result that
		// differs from the expected day or year is counted.
		Thread parsing = new Thread() {
			public void run() {
				for (int i = 0; i < 20000; i++) {
					if (!day.equals(DateUtil.getFormatedDate("05/03/2021 14:30:00"))) wrong.incrementAndGet();
				}
			}
		};
		parsing.start();
		for (int i = 0; i < 20000; i++) {
			if (!"2021".equals(DateUtil.format(day, "yyyy"))) wrong.incrementAndGet();
		}
		// Waits for the parsing thread so every one of its failures is counted before the check.
		parsing.join();
		assertEquals(0, wrong.get());
	}

	@Test
	public void numbersParsedAndFormatted() {
		// Blank text parses to 0, surrounding spaces are ignored, and parseInteger returns null
		// rather than failing on 1x.
		assertEquals(12, NumberUtil.parseInt(""+12));
		assertEquals(0, NumberUtil.parseInt(" "));
		assertEquals(2.5, NumberUtil.parseDouble(" 2.5"), 0);
		assertNull(NumberUtil.parseInteger("1x"));
		// Explicit separators, space for grouping and comma for decimals, turn 1234.5 into 1
		// 234,50.
		assertEquals("1 234,50", NumberUtil.format(1234.5, "#,##0.00", ' ', ','));
		// the next call without separators goes back to the default ones
		assertEquals(new DecimalFormat("#,##0.00").format(1234.5), NumberUtil.format(1234.5, "#,##0.00"));
		assertEquals("", NumberUtil.format(null, "0"));
		// The exponent form is accepted in -1.5E3 but not in 1E3, and null is not a number.
		assertTrue(NumberUtil.isNumber("12") && NumberUtil.isNumber(".5") && NumberUtil.isNumber("-1.5E3"));
		assertFalse(NumberUtil.isNumber("1E3") || NumberUtil.isNumber("abc") || NumberUtil.isNumber(null));
	}

	@Test
	public void streamsAndBodiesComeBackWhole() throws Exception {
		// 20000 bytes ending in y, so a short or reordered read fails the comparison.
		byte[] big = new byte[20000];
		Arrays.fill(big, (byte) 'x');
		big[19999] = 'y';
		// a stream that cannot tell its length, as a socket does
		InputStream unknownLength = new FilterInputStream(new ByteArrayInputStream(big)) {
			public int available() {
				return 0;
			}
		};
		assertArrayEquals(big, StreamUtil.getInputStreamAsString(unknownLength, "UTF-8").getBytes("UTF-8"));
		// A content length of -1 means the body size is unknown, so both readers must read until
		// the stream ends.
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/x") {
			public int getContentLength() {
				return -1;
			}
		};
		post.setContent(big);
		assertArrayEquals(big, StreamUtil.getPostStreamAsRawBytes(post));
		assertArrayEquals(big, StreamUtil.getInputStreamAsBytes(new StreamUtil().getPostStreamAsInputStream(post)));
		// Names and values are decoded as UTF-8; an absent name gives null, and the name ab does
		// not match a search for b.
		post.setContent("na\u00efve=\u00e9t\u00e9&b=2".getBytes("UTF-8"));
		String body = StreamUtil.getPostStreamAsUTFString(post);
		assertEquals("\u00e9t\u00e9", StreamUtil.getParameter(body, "na\u00efve"));
		assertEquals("2", StreamUtil.getParameter(body, "b"));
		assertNull(StreamUtil.getParameter(body, "c"));
		assertEquals("2", StreamUtil.getParameter("ab=1&b=2", "b"));
		// 20000 mostly identical bytes compress below 100 bytes and decompress to the original.
		byte[] gzip = StreamUtil.compressStream(new ByteArrayInputStream(big));
		assertTrue(gzip.length < 100);
		assertArrayEquals(big, StreamUtil.decompressStream(new ByteArrayInputStream(gzip)));
		// The resource is served from the real webapp folder and must match web.xml byte for byte.
		MockServletContext application = new MockServletContext("file:src/main/webapp");
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")),
				StreamUtil.getInputStreamAsBytes(StreamUtil.getResourceStream(application, "/WEB-INF/web.xml")));
	}

	@Test
	public void streamsArrivingInPartsAreReadWhole() throws Exception {
		// SequenceInputStream hands over its two parts in separate reads, so the text is whole
		// only if reading continues until end of stream.
		assertEquals("<a>bar_part</a>", XmlToString.getXMLFromStream(new SequenceInputStream(new ByteArrayInputStream("<a>bar_".getBytes()),
				new ByteArrayInputStream("part</a>".getBytes()))));
		MockServletContext application = new MockServletContext() {
			public InputStream getResourceAsStream(String path) {
				return new SequenceInputStream(new ByteArrayInputStream("<a>bar_".getBytes()), new ByteArrayInputStream("part</a>".getBytes()));
			}
		};
		assertEquals("<a>bar_part</a>", new String(StreamUtil.getInputStreamAsBytes(StreamUtil.getResourceStream(application, "/a.xml"))));
	}

	@Test
	public void redirectsOnlyInsideTheApplications() {
		// A path inside the application passes with its query; an absolute URL or a
		// scheme-relative one gives the empty string.
		assertEquals("/desktop/home.jsp?a=1", URLUtil.escapeURLRedirect("/desktop/home.jsp?a=1"));
		assertEquals("", URLUtil.escapeURLRedirect("http://elsewhere.example/desktop/"));
		assertEquals("", URLUtil.escapeURLRedirect("//elsewhere.example/"));
	}

	@Test
	public void cipherRoundTrip() throws Exception {
		Tishfeer cipher = Tishfeer.getInstance();
		for (String text : new String[] { "Hello World 42", "a&b", "LIST_NAME" }) {
			// ridda must give back the text passed to shaffir for each sample, including an
			// ampersand and an underscore.
			assertEquals(text, cipher.ridda(cipher.shaffir(text)));
		}
	}
}
