/*
 * Computes the difference between two timestamp strings in whole seconds, returning a sentinel
 * when parsing fails.
 */
package so.shanku.winewarehouse.util;

import java.text.SimpleDateFormat;

/** 时间工具 */
public class DateTools {

	/** later减earlier的秒数，格式yyyy/MM/dd HH:mm:ss；无法解析时为Integer.MAX_VALUE */
	public static int getTimeDelta(String later, String earlier) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			// Times one minute apart give 60; if later is actually earlier, the result is
			// negative, and the division truncates toward zero.
			return (int) ((format.parse(later).getTime() - format.parse(earlier).getTime()) / 1000);
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}
}
