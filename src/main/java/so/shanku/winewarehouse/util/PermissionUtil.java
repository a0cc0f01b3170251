/*
 * Checks the given runtime permissions one at a time and stops at the first one that is denied; an
 * empty list passes.
 */
package so.shanku.winewarehouse.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** 运行时权限 */
public class PermissionUtil {

	/** 全部已授权时为true(6.0以下总为true) */
	public static boolean hasPermissions(Context context, String... perms) {
		// Below API 23, permissions are granted when the app is installed.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		for (String perm : perms) {
			if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
