package evreren.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.web.util.HtmlUtils;

import evreren.util.logging.Log;

/**
 * format and getFormatedDate share one static SimpleDateFormat and reapply their pattern on every
 * call before using it, one thread at a time.
 */
public class DateUtil {// Constants

	public static final int DATE     = 1;
	public static final int TIME     = 2;
	public static final int DATETIME = 3;

	private static SimpleDateFormat sdf       = new SimpleDateFormat();

	protected static Log            log       = Log.getInstance();

	/**
	 * Function used for calculation period
	 * 
	 * @param RYEAR1
	 *            string
	 * @param RYEAR2
	 *            string
	 * @param RPERIOD1
	 *            string
	 * @param RPERIOD2
	 *            string
	 * @param PERIODTYPE
	 *            string
	 * @param ALIAS
	 *            string
	 * @param DATEFIELD
	 *            year field name
	 * @param PERIODTYPEFIELD
	 *            period type field name
	 * @param PERIODFIELD
	 *            period field name
	 * @return period string
	 * 
	 */
	public static String toPeriod(String RYEAR1,
			String RYEAR2,
			String RPERIOD1,
			String RPERIOD2,
			String PERIODTYPE,
			String ALIAS,
			String DATEFIELD,
			String PERIODTYPEFIELD,
			String PERIODFIELD) {
		// Builds an SQL condition over a year field, period field and period-type field. Example
		// with "M", year 2020 period 3 to year 2022 period 5: "a.pt = 'M' and (( a.yr = 2020 and
		// a.per between 3 and 12) or (a.yr =2022 and  a.per between 1 and 5) or (a.yr =2021))".
		// Middle years carry no period limit.
		try {
			String period = "";
			// Years and periods go through int parsing. This trims them and drops leading zeros,
			// so "007" becomes "7". Non-numeric input throws and ends in the catch below.
			RYEAR1 = toSqlInteger(RYEAR1);
			RYEAR2 = toSqlInteger(RYEAR2);
			RPERIOD1 = toSqlInteger(RPERIOD1);
			RPERIOD2 = toSqlInteger(RPERIOD2);
			// -- Initialize variables
			// -- Set the maximum of periods in a Year, cause it's different for
			// Week/Month/Trimester/Semester
			int max = 0;
			// max is the last period number of a year for this type. An unknown type leaves max at
			// 0 and is then handled like "Y".
			if (PERIODTYPE.equals("W"))
				max = 53;
			else if (PERIODTYPE.equals("M"))
				max = 12;
			else if (PERIODTYPE.equals("T"))
				max = 4;
			else if (PERIODTYPE.equals("Y"))
				max = 0;
			else if (PERIODTYPE.equals("S"))
				max = 2;
			// -- Starting AND condition
			period = ALIAS + "." + PERIODTYPEFIELD + " = '" + PERIODTYPE.replace("'", "''") + "' and ((" +" "+ ALIAS + "."+ DATEFIELD+" = "
					+ RYEAR1;
			// -- Period when all dates are in the same year
			if (Integer.valueOf(RYEAR1).intValue() == Integer
					.valueOf(RYEAR2).intValue())
				period += " and " + ALIAS + "." + PERIODFIELD + " between "
						+ RPERIOD1 + " and " + RPERIOD2 + ")";
			else {

				// Whole years only, with the period field ignored. For "Y" from 2020 to 2022 the
				// result is "a.pt = 'Y' and (( a.yr = 2020 ) or a.yr = 2022 or a.yr =2021)".
				if (max == 0) // Needed for it to be considerated like Year and
								// not like Month/Semester/...
				{
					period += " ) or "+ ALIAS + "." + DATEFIELD + " = " + RYEAR2;
					// -- Period for years if there is more then 2 years
					for (int i = Integer.valueOf(RYEAR1).intValue() + 1; i <= Integer
							.valueOf(RYEAR2).intValue() - 1; i++)
						period += " or " + ALIAS + "." + DATEFIELD + " =" + String.valueOf(i);

				}

				else{
					// -- Period on first date with (max-date1+1) period as a "between"
					
					
					
					period += " and " + ALIAS + "." + PERIODFIELD + " between "
							+ RPERIOD1 + " and " + String.valueOf(max) + ")";
					// -- Period on last date between 1 and date2 period
					period += " or (" + ALIAS + "." + DATEFIELD + " =" + RYEAR2
							+ " and  "  + ALIAS + "." + PERIODFIELD + " between 1 and "
							+ RPERIOD2 + ")";
					// -- Period for years if there is more then 2 years
					for (int i = Integer.valueOf(RYEAR1).intValue() + 1; i <= Integer
							.valueOf(RYEAR2).intValue() - 1; i++)
						period += " or (" + ALIAS + "." + DATEFIELD + " ="
								+ String.valueOf(i) + ")";

				}

			}
			// -- LAST end Parenthesis
			period += ")";
			return period;
		} catch (Exception ex) {
			log.error(ex,
					"There was an error constructing the period in DateUtil");
			// Any failure, such as an unparsable number or a null argument, is logged and yields
			// an empty condition instead of an exception.
			return "";
		}

	}

	private static String toSqlInteger(String value) {
		return String.valueOf(Integer.parseInt(value.trim()));
	}

	/**
	 * This function allows you to format any date to whatever pattern. It uses
	 * the html utils to escape the Date string in case you use HTML tags in
	 * your pattern which is not recommended
	 * 
	 * @param Date
	 * @param pattern
	 * @return
	 */
	public static synchronized String format(Date zdate, String pattern) {
		// The pattern is applied before the null check, so an invalid pattern is logged even for a
		// null date. The output is HTML-escaped.
		try {
			sdf.applyPattern(pattern);
			if (zdate == null) {
				return "";
			} else {
				return HtmlUtils.htmlEscape(sdf.format(zdate));
			}
		} catch (Exception ex) {
			log.error(ex, "[DateUtil] Error caught in method format");
			return "";
		}
	}

	/**
	 * This method returns the date escaped in the default date pattern
	 * 
	 * @param zdate
	 * @return
	 */
	public static String format(Date zdate) {
		// This pattern yields only digits and slashes, so the second escape leaves the text
		// unchanged.
		return (HtmlUtils.htmlEscape(format(zdate, "dd/MM/yyyy")));
	}

	/**
	 * This method sets the date pattern depending on the date
	 * 
	 * @param date
	 *            String entered
	 * @return date pattern
	 */

	public static String getDatePattern(String s) {

		// A null argument throws. Each pattern must match the whole trimmed string. A
		// two-character suffix selects the 12-hour "hh ... aaa" form, and without one the 24-hour
		// "HH" form is used. Example: "05/03/2021 14:30" gives "dd/MM/yyyy HH:mm". The method
		// returns null if nothing matches.
		s = s.trim();
		String datePattern = "\\d\\d/\\d\\d/\\d\\d\\d\\d";
		String DTPattern1 = "\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d \\w\\w";
		String DTPattern2 = "\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d";
		String DTPattern3 = "\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d \\w\\w";
		String DTPattern4 = "\\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d";
		String timePattern1 = "\\d\\d:\\d\\d:\\d\\d \\w\\w";
		String timePattern2 = "\\d\\d:\\d\\d \\w\\w";
		String timePattern3 = "\\d\\d:\\d\\d:\\d\\d";
		String timePattern4 = "\\d\\d:\\d\\d";
		String choice = null;
		// Check for date pattern only
		if (s.matches(datePattern))
			choice = "dd/MM/yyyy";

		// Check for date and time patterns
		else if (s.matches(DTPattern1))
			choice = "dd/MM/yyyy hh:mm:ss aaa";
		else if (s.matches(DTPattern2))
			choice = "dd/MM/yyyy HH:mm:ss";
		else if (s.matches(DTPattern3))
			choice = "dd/MM/yyyy hh:mm aaa";
		else if (s.matches(DTPattern4))
			choice = "dd/MM/yyyy HH:mm";

		// Check for time patterns only
		else if (s.matches(timePattern1))
			choice = "hh:mm:ss aaa";
		else if (s.matches(timePattern2))
			choice = "hh:mm aaa";
		else if (s.matches(timePattern3))
			choice = "HH:mm:ss";
		else if (s.matches(timePattern4))
			choice = "HH:mm";

		return choice;
	}

	/**
	 * This function allows you to get the type of the date passed in parameter :
	 * just a date (dd/MM/yyyy), a time (hh:mm:ss aa) or both date and time
	 * (dd/MM/yyyy hh:mm:ss am/pm)
	 * 
	 * @param s
	 * @return the type of the desired format
	 */
	public static int getDateType(String s) {
		// Accepts the same shapes as getDatePattern. It returns -1 when nothing matches, and a
		// null argument throws.
		s = s.trim();
		int type = -1;

		// Prepare the date and time typical regular expressions.
		String dateRegExp = "\\d\\d/\\d\\d/\\d\\d\\d\\d";
		String timeRegExp_1 = "\\d\\d:\\d\\d:\\d\\d \\w\\w";
		String timeRegExp_2 = "\\d\\d:\\d\\d \\w\\w";
		String timeRegExp24_1 = "\\d\\d:\\d\\d:\\d\\d";
		String timeRegExp24_2 = "\\d\\d:\\d\\d";
		String dateTimeRegExp_1 = dateRegExp + " " + timeRegExp_1;
		String dateTimeRegExp_2 = dateRegExp + " " + timeRegExp_2;
		String dateTime24RegExp_1 = dateRegExp + " " + timeRegExp24_1;
		String dateTime24RegExp_2 = dateRegExp + " " + timeRegExp24_2;

		// Check for date pattern only
		if (s.matches(dateRegExp))
			type = DATE;

		// Check for time pattern only
		else if ((s.matches(timeRegExp_1)) || (s.matches(timeRegExp_2))
				|| (s.matches(timeRegExp24_1)) || (s.matches(timeRegExp24_2)))
			type = TIME;
		else if ((s.matches(dateTimeRegExp_1)) || (s.matches(dateTimeRegExp_2))
				|| (s.matches(dateTime24RegExp_1))
				|| (s.matches(dateTime24RegExp_2)))
			// Check for both date and time pattern
			type = DATETIME;
		return type;
	}

	/**
	 * This method allows you to get a formated date from the date string passed
	 * in parameter
	 * 
	 * @param date
	 *            String entered
	 * @return Date formated, or null if the string matches no known pattern
	 */

	public static synchronized Date getFormatedDate(String s) {
		// Returns null when no pattern fits or parsing fails, and a parse failure is logged. Day
		// comes before month, so "31/12/2020" is 31 December 2020.
		String pattern = getDatePattern(s);
		if (pattern == null) {
			return null;
		}
		sdf.applyPattern(pattern);
		Date dateObj = null;
		try {
			dateObj = sdf.parse(s);
		} catch (Exception ex) {
			log.error(ex, "");
		}
		return dateObj;
	}
}
