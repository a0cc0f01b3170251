/*
 * Turns the Alipay client's result status into a report for the merchant callback. A success
 * status is not passed straight on: it starts a server-side order query through XFBPay.queryState,
 * carrying the trade fields and Alipay's result payload, and that query delivers the final answer.
 * Every other status ends the payment with a "failed" report.
 */
package com.gardetra.xfbpay;

import android.text.TextUtils;

import com.gardetra.xfbpay.alipay.AliPayCallback;
import com.gardetra.xfbpay.model.Result;
import com.gardetra.xfbpay.model.TradeInfo;
import com.gardetra.xfbpay.util.LOG;

final class AliPayResultHandler implements AliPayCallback {
    final XFBPay pay;
    private final TradeInfo info;
    private final IXFBPayCallback callback;
    
	AliPayResultHandler(XFBPay pay, TradeInfo info, IXFBPayCallback callback) {
	    this.pay = pay; this.info = info; this.callback = callback;
	}


    @Override
    public final void aliPayCalledBack(String resultStatus) {
		// 获取callbackInfo
		Result resultObj = new Result(resultStatus);
		LOG.logE("resultObj =====> " + resultObj);
		// TextUtils.equals tolerates a null status; a null or unknown status matches no branch and
		// ends in the final else with "HttpStatusException".
		String resultString = resultObj.resultStatus;

		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultString, "9000")) {
			pay.queryState(info.getTradeNo(), info.getMerId(), info.getPaymethod(), info.getPaykey(), resultObj.result, callback);
		} else if (TextUtils.equals(resultString, "8000")) {
			// 判断resultStatus 为“8000”则代表正在处理中
			callback.payResult("failed",
					"processed_pay");
		} else if (TextUtils.equals(resultString, "4000")) {
			// 判断resultStatus 为“4000”则代表订单支付失败
			callback.payResult("failed",
					"failed_pay");
		} else if (TextUtils.equals(resultString, "6001")) {
			// 判断resultStatus 为“6001”则代表用户中途取消
			callback.payResult("failed",
					"cancel_pay");
		} else {
			// 其他的resultStatus则为订单支付失败
			callback.payResult("failed",
					"HttpStatusException");
		}
    }
    
}
