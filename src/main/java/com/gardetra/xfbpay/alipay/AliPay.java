/*
 * pay posts a fixed resultStatus 4000 string to the stored callback on a ThreadPool thread, or
 * does nothing when no callback is set.
 */
package com.gardetra.xfbpay.alipay;

import android.app.Activity;

import com.gardetra.xfbpay.thread.ThreadPool;

/**
 * 支付宝钱包支付。本工程不带支付宝SDK，无法调起支付宝，在后台线程回调支付失败（4000）。
 */
public class AliPay {
	private AliPayCallback mCallback;

	public void setAliPayCallback(AliPayCallback callback) {
		mCallback = callback;
	}

	public void pay(Activity activity, String signedOrderInfo) {
		// Read once here, so a later setAliPayCallback cannot redirect a result already queued.
		final AliPayCallback callback = mCallback;
		if (callback == null) {
			return;
		}
		ThreadPool.runOnPool(new Runnable() {
			@Override
			public void run() {
				callback.aliPayCalledBack("resultStatus={4000};memo={支付宝不可用};result={}");
			}
		});
	}
}
