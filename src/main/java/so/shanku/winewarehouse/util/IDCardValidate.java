/*
 * Checks a resident ID number in a fixed order: length, digits, birth date, region prefix and, for
 * 18-digit numbers, the check character. The first failure's message is returned, and "right" is
 * returned only when every check passes.
 */
package so.shanku.winewarehouse.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 身份证号码校验 */
public class IDCardValidate {

	private static final String AREAS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 正确返回"right"，否则返回错误提示 */
	public static String IDCardValidate(String id) {
		if (id == null || (id.length() != 15 && id.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		// For 18-digit numbers the body leaves out the last character, which may be X.
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
		}
		// 15-digit numbers carry a six-digit yymmdd birth field, which is prefixed with 19 here to
		// match the 18-digit yyyyMMdd form.
		String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible values, such as month 13, instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			// The string comparison with 1900 rejects any year before 1900, and after() rejects
			// birth dates in the future.
			if (date.after(new Date()) || birth.compareTo("1900") < 0) {
				return "身份证生日不在有效范围";
			}
		} catch (Exception e) {
			return "身份证生日无效";
		}
		// The commas on both sides force an exact two-digit match, so a prefix cannot match part
		// of a neighbouring code.
		if (!AREAS.contains("," + id.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted sum mod 11 indexes the check table, so remainder 0 expects 1 and
			// remainder 2 expects X; toUpperCase also accepts a lower-case x.
			if (Character.toUpperCase(id.charAt(17)) != "10X98765432".charAt(sum % 11)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "right";
	}
}
