/*
 * Checks the application's dataTransformer bean, which copies same-named properties from a source
 * bean (second argument) into a target bean (first argument). It converts values between types as
 * it goes and returns the names of the properties it set. The bean is taken once from the main
 * Spring context, after a JNDI data source is bound. All tests share it, and the context is closed
 * after the last test.
 */
package com.evreren.common.beantransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.evreren.common.vo.GridParamsSCImpl;
import com.evreren.common.web.grid.DefaultGridForm;

import evreren.server.JndiDataSource;

/**
 * Form to search criteria copies through the application's dataTransformer bean.
 */
public class DataTransformerTest {

	/**
	 * Set once in load and shared by every test; close releases the context after the last one.
	 */
	private static FileSystemXmlApplicationContext context;
	private static DataTransformerInterface transformer;

	/** A form field and a search criteria field of other types. */
	public static class DateForm {
		private String day;

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}
	}

	/**
	 * The criteria side of the date pair: the same property name as DateForm but typed as Date, so
	 * each copy has to convert through a date pattern.
	 */
	public static class DateSC {
		private Date day;

		public Date getDay() {
			return day;
		}

		public void setDay(Date day) {
			this.day = day;
		}
	}

	@BeforeClass
	public static void load() throws Exception {
		// the search criteria ask the database which SQL keywords to use
		JndiDataSource.bind();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		context = new FileSystemXmlApplicationContext("src/main/webapp/WEB-INF/applicationContext.xml");
		transformer = (DataTransformerInterface) context.getBean("dataTransformer");
	}

	@AfterClass
	public static void close() {
		context.close();
	}

	@Test
	public void gridFormToSearchCriteria() {
		DefaultGridForm form = new DefaultGridForm();
		form.setGridName("orders");
		form.setSortOrder("order by name desc");
		form.setWhereQuery("( ( name = 'x' ) )");
		form.setSqlCond("AND ( ( qty > 1 ) )");
		form.setBmObjectId("42");
		form.setPredictNBPages(true);
		form.setNbRec(20);
		GridParamsSCImpl sc = new GridParamsSCImpl();
		// The returned list names the properties that were set. Here it has 8, including flip and
		// flipPage, which the test never sets, and leaving out sqlCond.
		ArrayList copied = transformer.copyObject(sc, form, Locale.ENGLISH);
		assertEquals("orders", sc.getGridName());
		assertEquals("order by name desc", sc.getSortOrder());
		assertEquals("( ( name = 'x' ) )", sc.getWhereQuery());
		assertEquals(Integer.valueOf(42), sc.getBmObjectId());
		assertEquals("true", sc.getPredictNBPages());
		assertEquals(20, sc.getNbRec());
		// Sorted first, so the check does not depend on the order the transformer visits
		// properties.
		Collections.sort(copied);
		assertEquals(Arrays.asList("bmObjectId", "flip", "flipPage", "gridName", "nbRec", "predictNBPages", "sortOrder",
				"whereQuery"), copied);
	}

	@Test
	public void sqlFragmentsOfTheFormScreened() {
		DefaultGridForm form = new DefaultGridForm();
		form.setSortOrder("order by name; drop table x");
		form.setWhereQuery("( ( x ) ) ; DELETE ( ( y ) )");
		form.setSqlCond("AND ( ( 1 = 1 ) ) ; EXEC ( ( x ) )");
		// The screening writes back into the form, the source. So the checks read the form, not
		// the criteria: fragments holding a statement separator are nulled, and sqlCond keeps only
		// " AND 1=1".
		transformer.copyObject(new GridParamsSCImpl(), form, Locale.ENGLISH);
		assertNull(form.getSortOrder());
		assertNull(form.getWhereQuery());
		assertEquals(" AND 1=1", form.getSqlCond());
		// the sort only of columns, the conditions without a query of their own
		form.setSortOrder("order by length(name) asc");
		form.setWhereQuery("( ( code in (select code from items) ) )");
		transformer.copyObject(new GridParamsSCImpl(), form, Locale.ENGLISH);
		assertNull(form.getSortOrder());
		assertNull(form.getWhereQuery());
		// A plain list of columns with a direction passes the screening unchanged.
		form.setSortOrder("order by code, name desc");
		transformer.copyObject(new GridParamsSCImpl(), form, Locale.ENGLISH);
		assertEquals("order by code, name desc", form.getSortOrder());
	}

	@Test
	public void datesThroughTheConfiguredPatterns() {
		// 5 March 2021, 14:30:15 local time, with zero milliseconds, so the text round trip below
		// can give back an equal Date.
		Date day = new GregorianCalendar(2021, Calendar.MARCH, 5, 14, 30, 15).getTime();
		DateSC sc = new DateSC();
		sc.setDay(day);
		DateForm form = new DateForm();
		assertEquals(Arrays.asList("day"), transformer.copyObject(form, sc, Locale.ENGLISH));
		// Date to text follows the pattern dd/MM/yyyy HH:mm:ss, day first.
		assertEquals("05/03/2021 14:30:15", form.getDay());
		DateSC back = new DateSC();
		assertEquals(Arrays.asList("day"), transformer.copyObject(back, form, Locale.ENGLISH));
		assertEquals(day, back.getDay());
		// a value that does not convert is not set, and not listed as copied
		form.setDay("5 March");
		// The empty list, together with the unchanged earlier day, shows that a failed conversion
		// is skipped rather than nulling the target.
		assertEquals(Arrays.asList(), transformer.copyObject(back, form, Locale.ENGLISH));
		assertEquals(day, back.getDay());
	}
}
