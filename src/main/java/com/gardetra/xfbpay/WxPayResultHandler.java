/*
 * Maps the WeChat SDK's payment response to the merchant callback: success triggers a server order
 * query with an empty result payload, while communication errors and user cancellation report
 * "failed".
 */
package com.gardetra.xfbpay;

import com.gardetra.xfbpay.model.TradeInfo;
import com.gardetra.xfbpay.util.LOG;
import com.gardetra.xfbpay.wxpay.WXPayCallback;
import com.tencent.mm.sdk.modelbase.BaseResp;

final class WxPayResultHandler implements WXPayCallback {
    final XFBPay pay;
    private final TradeInfo info;
    private final IXFBPayCallback callback;
    
	WxPayResultHandler(XFBPay pay, TradeInfo info, IXFBPayCallback callback) {
	    this.pay = pay; this.info = info; this.callback = callback;
	}

	@Override
	public final void wxPayCallback(BaseResp resp) {
		switch (resp.errCode) {
			// 支付成功
			case BaseResp.ErrCode.ERR_OK:
				LOG.logE("0");
				pay.queryState(info.getTradeNo(), info.getMerId(), info.getPaymethod(), info.getPaykey(), "", callback);
				break;
			case BaseResp.ErrCode.ERR_COMM:
				LOG.logE("-1");
				callback.payResult("failed", "failed_pay");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LOG.logE("-2");
				callback.payResult("failed", "cancel_pay");
				break;
			// Any other error code produces no callback at all.
			default:
				break;
		}
	}

}
