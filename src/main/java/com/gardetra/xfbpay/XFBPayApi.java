/*
 * Public entry point: rejects null arguments with a RuntimeException, then starts a payment
 * through the shared XFBPay instance.
 */
package com.gardetra.xfbpay;

import android.app.Activity;

public class XFBPayApi {
    public static void doPay(Activity activity, String tradeInfo, IXFBPayCallback callback) {
        if (activity == null || tradeInfo == null || callback == null) {
            throw new RuntimeException("activity,tradeInfo or callback is null.");
        }
        XFBPay.getInstance(activity).pay(tradeInfo, callback);
    }
}
