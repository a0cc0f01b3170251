/*
 * Converts between px and dp using the screen density, and works out banner heights from widths
 * with integer division.
 */
package so.shanku.winewarehouse.util;

import android.content.Context;

/** 尺寸换算 */
public class UnitTransformUtil {

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest value: 15dp at density 1.5 is 22.5,
		// which gives 23px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 根据首页banner的宽拿高度(2:1) */
	public int getIndexBannerHeight1(int width) {
		return width / 2;
	}

	/** 根据活动banner的宽拿高度(5:2) */
	public int getActHeight(int width) {
		return width * 2 / 5;
	}
}
