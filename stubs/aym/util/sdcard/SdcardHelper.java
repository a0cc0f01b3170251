// Stands in for the aym framework's SD card helper.
package aym.util.sdcard;

import android.os.Environment;

public class SdcardHelper {

	/** 外部存储已挂载 */
	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
