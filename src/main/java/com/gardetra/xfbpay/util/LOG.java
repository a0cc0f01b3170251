/*
 * Thin wrappers over android Log that always use the tag XFBPay.
 */
package com.gardetra.xfbpay.util;

import android.util.Log;

public class LOG {
	private static final String TAG = "XFBPay";

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void logI(String msg) {
		Log.i(TAG, msg);
	}
}
