package evreren.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import evreren.util.logging.Log;

/**
 * String helpers for the XML, HTML and URL output of the framework.
 */
public class StringUtil {

	private static final String AR_ENC_PREFIX = "ArENC-";

	protected static Log log = Log.getInstance();

	/**
	 * @return "" for null, otherwise the string itself
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * @return "" for null, otherwise the text of the object
	 */
	public static String nullToEmpty(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * URL-encodes the string with the given encoding ("" for null).
	 */
	public static String encode(String str, String enc) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, enc);
		} catch (UnsupportedEncodingException e) {
			log.error(e, "[StringUtil] encode: unknown encoding " + enc);
			return str;
		}
	}

	/**
	 * URL-decodes the string with the given encoding; a string that is not URL-encoded comes
	 * back as it is.
	 */
	public static String decode(String str, String enc) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, enc);
		} catch (UnsupportedEncodingException e) {
			log.error(e, "[StringUtil] decode: unknown encoding " + enc);
		} catch (IllegalArgumentException e) {
			log.debug("[StringUtil] decode: not URL-encoded [" + str + "]");
		}
		return str;
	}

	/**
	 * Writes every character above ASCII as a decimal character reference (&amp;#N;); other
	 * characters, "&amp;" included, are left as they are ("" for null).
	 */
	public static String toUnicode(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			int c = str.codePointAt(i);
			if (c > 127) {
				sb.append("&#").append(c).append(';');
				if (Character.isSupplementaryCodePoint(c)) {
					i++;
				}
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes a value for an XML attribute: &amp;, &lt;, &gt; and the double quote. The single
	 * quote is kept; callers URL-encode values that hold one.
	 */
	public static String escapeString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence of find (taken literally) by repl.
	 */
	public static String replaceInString(String src, String find, String repl) {
		if (src == null || find == null || find.length() == 0) {
			return src;
		}
		return src.replace(find, repl == null ? "" : repl);
	}

	/**
	 * @return the characters of the string in reverse order
	 */
	public static String reverseStr(String str) {
		return str == null ? null : new StringBuilder(str).reverse().toString();
	}

	/**
	 * Turns a value encoded as character codes, "ArENC-" followed by the codes separated by
	 * commas, into character references: "ArENC-1575,1604" gives "ArENC-&amp;#1575;&amp;#1604;",
	 * or "&amp;#1575;&amp;#1604;" when removePrefix is true. Other values come back as they are.
	 */
	public static String unicodeToArUnicode(String str, boolean removePrefix) {
		if (str == null || !str.startsWith(AR_ENC_PREFIX)) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		if (!removePrefix) {
			sb.append(AR_ENC_PREFIX);
		}
		for (String code : str.substring(AR_ENC_PREFIX.length()).split(",")) {
			if (code.trim().length() > 0) {
				sb.append("&#").append(code.trim()).append(';');
			}
		}
		return sb.toString();
	}
}
