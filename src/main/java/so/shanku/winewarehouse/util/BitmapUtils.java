/*
 * Delegates to ImageUtils.calculateInSampleSize, so both classes compute the same sample size.
 */
package so.shanku.winewarehouse.util;

import android.graphics.BitmapFactory;

/** 位图工具 */
public class BitmapUtils {

	/** 按目标宽高计算2的幂次采样率 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		return ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
	}
}
