package evreren.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import evreren.util.logging.Log;

/**
 * 
 * <p>
 * Role: This class is used as a number utility
 * </p>
 */
public class NumberUtil {

	/**
	 * One shared formatter. The format methods are synchronized because each call reconfigures it.
	 */
	private static DecimalFormat       df        = new DecimalFormat();

	/**
	 * The default-locale symbols are taken once at class load and used to undo separator changes.
	 */
	private final static DecimalFormatSymbols defaultDFS = df.getDecimalFormatSymbols();

	protected static Log               log       = Log.getInstance();

	public static String nullToZero(String s) {
		// The literal string "null" and blank input also give "0". Other values are returned
		// untrimmed.
		return (((s == null) || s.equals("null") || s.trim().length() == 0) ? "0"
				: s);
	}

	public static BigDecimal nullToZero(BigDecimal b) {
		return (((b == null)) ? new BigDecimal("0") : b);
	}

	/**
	 * This method is used to set an Integer to 0 if it's null
	 * 
	 * @param i
	 * @return
	 */
	public static int nullToZero(Integer i) {
		return (((i == null)) ? 0 : i.intValue());
	}

	/**
	 * This method is used to set an Double to 0 if it's null
	 * 
	 * @param d
	 * @return
	 */
	public static double nullToZero(Double d) {
		return (((d == null)) ? 0 : d.doubleValue());
	}

	/**
	 * This method is used to set an Float to 0 if it's null
	 * 
	 * @param f
	 * @return
	 */
	public static float nullToZero(Float f) {
		return (((f == null)) ? 0 : f.floatValue());
	}

	/**
	 * This method is used to format an Object into a double
	 * 
	 * @param o
	 * @return
	 */
	public static double toDouble(Object o) {
		if (o == null) {
			return 0;
		} else {
			if (o.toString().equals("")) {
				return 0;
			} else {
				// Double.valueOf tolerates surrounding whitespace. Other non-numeric text throws
				// NumberFormatException.
				return Double.valueOf(o.toString()).doubleValue();
			}
		}
	}

	/**
	 * This function converts an object to an integer value for calculations
	 * 
	 * @param o
	 * @return
	 */
	public static int toInt(Object o) {
		if (o == null) {
			return 0;
		} else {
			if (o.toString().equals("")) {
				return 0;
			} else {
				// Uses the object's toString, so a Double 5.0 becomes "5.0" and throws
				// NumberFormatException, as does any surrounding whitespace.
				return Integer.valueOf(o.toString()).intValue();
			}
		}
	}

	/**
	 * This function is used to format a number depending on its pattern
	 * 
	 * @param Object
	 * @param String
	 *            pattern
	 * @return String
	 */
	public static synchronized String format(Object d, String dec) {
		try {
			// The four-argument overload leaves custom separators on the shared formatter, so the
			// defaults are restored here first.
			df.setDecimalFormatSymbols(defaultDFS);//restore the default symbols
			df.applyPattern(dec);
			if (d == null) {
				return "";
			} else {
				return df.format(d);
			}
		} catch (Exception ex) {
			log.error(ex, "[NumberUtil] Error caught in method format");
			return "";
		}
	}

	/**
	 * This function is used to format a number depending on its pattern
	 * 
	 * @param Object
	 * @param String
	 *            pattern
	 * @return String
	 */
	public static synchronized String format(Object d,
			String dec,
			char groupsepa,
			char decimalsepa) {
		try {
			// The separators stay set until the next two-argument call. Example: "#,##0.00" with '
			// ' and ',' formats 1234.5 as "1 234,50".
			java.text.DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			dfs.setGroupingSeparator(groupsepa);
			dfs.setDecimalSeparator(decimalsepa);
			df.setDecimalFormatSymbols(dfs);

			df.applyPattern(dec);
			if (d == null) {
				return "";
			} else {
				return df.format(d);
			}
		} catch (Exception ex) {
			log.error(ex, "[NumberUtil] Error caught in method format");
			return "";
		}
	}

	/**
	 * This method is used to format an int
	 * 
	 * @param i
	 * @param dec
	 * @return
	 */
	public static String format(int i, String dec) {
		return format(new Integer(i), dec);
	}

	/**
	 * This method is used to format a double
	 * 
	 * @param i
	 * @param dec
	 * @return
	 */
	public static String format(double i, String dec) {
		return format(new Double(i), dec);
	}

	/**
	 * This method is used to format a float
	 * 
	 * @param i
	 * @param dec
	 * @return
	 */
	public static String format(float i, String dec) {
		return format(new Float(i), dec);
	}

	/**
	 * This method is used to parse a string into integer when data is sent from
	 * the web
	 * 
	 * @param val
	 * @return
	 * @throws NumberFormatException
	 */
	public static int parseInt(String val) {
		// Blank input gives 0, but other input is parsed untrimmed, so " 5" throws.
		if (val == null || val.trim().length() == 0)
			return 0;
		else
			return Integer.parseInt(val);
	}

	/**
	 * This method is used to parse a string into double when data is sent from
	 * the web
	 * 
	 * @param val
	 * @return
	 * @throws NumberFormatException
	 */
	public static double parseDouble(String val) {
		// Blank input gives 0. Double.parseDouble accepts surrounding whitespace.
		if (val == null || val.trim().length() == 0)
			return 0;
		else
			return Double.parseDouble(val);
	}

	/**
	 * This method verify if the object is a string representing a number
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isNumber(Object obj) {
		String theString = (obj != null ? obj.toString() : null);

		boolean result = false;
		try {
			// Every '-' is stripped first, wherever it appears, so "-5" and "5-" both pass. The
			// method accepts "12", ".5" and "1.5E3". It rejects "1E3", "1.5e3", "+5" and " 5".
			if (theString != null
					&& StringUtil.nullToEmpty(
							theString = theString.replaceAll("-", "")).trim()
							.length() != 0) {
				if (theString.indexOf("E") > 0) {
					// XXX.YYY E ZZZ
					String fPart = theString.substring(0, theString
							.indexOf("E"));
					String sPart = theString.substring(theString.indexOf("E") + 1);
					if (fPart.matches("\\d+[.]\\d+")
							&& sPart.matches("\\d+")) {
						result = true;
					}

				} else if (theString.matches("\\d+") // XXXXX
						|| theString.matches("\\d*[.]\\d+")) { // XXX.YYY
					result = true;
				}
			}
		} catch (Exception ex) {
			log.error(ex, "");
			result = false;
		}
		return result;
	}

	/**
	 * Get an integer from a string without generating an exception if the input
	 * is not formated well.
	 * 
	 * @param input
	 * @return
	 */
	public static Integer parseInteger(String input) {
		Integer retValue = null;
		try {
			// A null or malformed input returns null instead of throwing.
			retValue = Integer.valueOf(input);
		} catch (Exception e) {
			retValue = null;
		}
		return retValue;
	}

}
