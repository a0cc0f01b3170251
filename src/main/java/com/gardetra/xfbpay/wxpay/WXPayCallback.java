/*
 * Receives the response object that WXPay passes back after a payment attempt.
 */
package com.gardetra.xfbpay.wxpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WXPayCallback {
	void wxPayCallback(BaseResp resp);
}
