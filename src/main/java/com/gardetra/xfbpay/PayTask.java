/*
 * Runs order creation off the main thread and dispatches on the outcome. doInBackground calls the
 * network manager's createOrder with the TradeInfo given to execute, saving the trade and any
 * PayException in fields. onPostExecute reads those fields on the main thread and either launches
 * the wallet or quick-pay flow chosen by the trade's paymethod, or reports a failure.
 */
package com.gardetra.xfbpay;

import android.os.AsyncTask;

import com.gardetra.xfbpay.model.PayResult;
import com.gardetra.xfbpay.model.TradeInfo;
import com.gardetra.xfbpay.network.PayException;
import com.gardetra.xfbpay.util.LOG;

public final class PayTask extends AsyncTask {

	final XFBPay pay;
	private IXFBPayCallback callback;
	private TradeInfo info;
	private PayException exception;

	public PayTask(XFBPay pay, IXFBPayCallback callback) {
		this.pay = pay;
		this.callback = callback;
	}

	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The raw varargs array is cast to TradeInfo[], so execute must receive a TradeInfo array,
		// as XFBPay.pay passes; any other array type throws ClassCastException.
		return createOrder((TradeInfo[]) params);
	}

	private PayResult createOrder(TradeInfo... params) {
		PayResult payResult = null;
		info = params[0];
		try {
			payResult = pay.mNetworkManager.createOrder(info);
		} catch (PayException e) {
			// 在onPostExecute中回调失败原因
			exception = e;
			e.printStackTrace();
		}
		return payResult;
	}

	@Override
	protected final void onPostExecute(Object payResult) {
		PayResult result = (PayResult) payResult;
		LOG.logE("onPostExecute:" + result);
		if (null != result) {
			// 判断交易是否成功
			Object flag = result.getData().get("flag");
			if ("00".equals(flag)) {
				/* 根据订单的支付渠道，调用相应的支付模块，其他渠道使用快捷支付 */
				// 调用支付宝钱包支付
				if ("zfbapp".equals(info
						.getPaymethod())) {
					pay.doAlipay(callback, result);
				} else if ("wxapp".equals(info
						.getPaymethod())) {
					// 微信钱包支付
					pay.doWechatPay(callback, result);
				} else {
					// 调用快捷支付
					pay.doQuickPay(callback, result);
				}
			} else {
				// A flag other than "00" passes the server's raw response text as the failure
				// reason.
				callback.payResult("failed", result.getResponse());
			}
		} else if (null != exception) {
			pay.processException(callback, exception);
		} else {
			// Reached when createOrder neither returned a result nor threw PayException.
			callback.payResult("failed",
					"server_no_param");
		}

	}

}
