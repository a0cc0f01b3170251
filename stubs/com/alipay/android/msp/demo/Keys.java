// Stand-in for the Alipay demo's key holder: the app fills these from the server's GetWebAlipayConfig.
package com.alipay.android.msp.demo;

public class Keys {
	public static String PRIVATE = "";
	public static String DEFAULT_PARTNER = "";
	public static String DEFAULT_SELLER = "";
	public static String URL = "";
	public static String PUBLIC = "";
}
