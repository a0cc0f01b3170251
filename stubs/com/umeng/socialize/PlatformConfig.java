// Stand-in for the umeng share SDK's platform keys: no share service exists here, so they are not used.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setWeixin(String id, String secret) {
	}

	public static void setSinaWeibo(String key, String secret) {
	}

	public static void setQQZone(String id, String key) {
	}
}
