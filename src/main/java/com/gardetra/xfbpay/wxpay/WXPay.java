/*
 * Lazily created singleton that reports no app support and answers any wxpay call synchronously
 * with an ERR_COMM response.
 */
package com.gardetra.xfbpay.wxpay;

import android.content.Context;

import com.gardetra.xfbpay.model.PayResult;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付。本工程不带微信SDK，视为未安装微信；直接调用wxpay时回调支付失败。
 */
public class WXPay {
	private static WXPay mInstance;
	private WXPayCallback mCallback;

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized WXPay getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WXPay();
		}
		return mInstance;
	}

	public void setCallback(WXPayCallback callback) {
		mCallback = callback;
	}

	public boolean isWXAppInstalled() {
		return false;
	}

	public boolean isSupportWXPay() {
		return false;
	}

	public void wxpay(PayResult result) {
		if (mCallback != null) {
			// Delivered on the caller's thread before wxpay returns; nothing happens when no
			// callback is set.
			BaseResp resp = new BaseResp() {
			};
			resp.errCode = BaseResp.ErrCode.ERR_COMM;
			mCallback.wxPayCallback(resp);
		}
	}
}
