package evreren.common;

import java.math.BigDecimal;
import java.util.Map;

import com.evreren.common.vo.CommonFormatCO;
import com.evreren.common.vo.CommonFormatVO;
import com.evreren.common.vo.SecurityVO;

/**
 * Helpers shared by the form and grid renderers: field security and number colours.
 */
public class RootUtil {

	/**
	 * @return the security of the field, or all rights (a field the map does not restrict) when
	 *         the map is null or has no entry for the field; never null
	 */
	public static SecurityVO getSecurityVO(Map<String, SecurityVO> securityMap, String fieldName) {
		SecurityVO securityVO = securityMap == null ? null : securityMap.get(fieldName);
		return securityVO == null ? new SecurityVO(true) : securityVO;
	}

	/**
	 * Picks the colour of a number from the user's number format nbFormatType: the colour of the
	 * first condition it meets ("value condition conditionValue", with condition one of =, &lt;&gt;,
	 * !=, &lt;, &lt;=, &gt;, &gt;=), else the default colour of the format.
	 * @return the CSS colour, or null when the map has no such format
	 */
	public static String manageNumberColor(String nbFormatType, String value, Map<String, CommonFormatCO> numberFormats) {
		CommonFormatCO format = numberFormats == null ? null : numberFormats.get(nbFormatType);
		if (format == null) {
			return null;
		}
		BigDecimal number = toNumber(value);
		if (number != null && format.getListCondition() != null) {
			for (CommonFormatVO condition : format.getListCondition()) {
				BigDecimal limit = toNumber(condition.getValue());
				if (limit != null && meets(number.compareTo(limit), condition.getCondition())) {
					return condition.getConditionColor();
				}
			}
		}
		return format.getDefaultColor();
	}

	private static BigDecimal toNumber(String value) {
		try {
			return value == null ? null : new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param cmp the sign of the comparison of the value with the condition's value
	 */
	private static boolean meets(int cmp, String operator) {
		String op = operator == null ? "" : operator.trim();
		if ("=".equals(op)) {
			return cmp == 0;
		} else if ("<>".equals(op) || "!=".equals(op)) {
			return cmp != 0;
		} else if ("<".equals(op)) {
			return cmp < 0;
		} else if ("<=".equals(op)) {
			return cmp <= 0;
		} else if (">".equals(op)) {
			return cmp > 0;
		} else if (">=".equals(op)) {
			return cmp >= 0;
		}
		return false;
	}
}
