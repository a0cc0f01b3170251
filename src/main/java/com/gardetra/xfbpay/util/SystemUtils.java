/*
 * Holds one hook whose body is empty, so calling it has no effect.
 */
package com.gardetra.xfbpay.util;

import android.content.Context;

public class SystemUtils {
	/** 调起支付宝前的清理；不带支付宝SDK，无可清理 */
	public static void clearSystem(Context context) {
	}
}
