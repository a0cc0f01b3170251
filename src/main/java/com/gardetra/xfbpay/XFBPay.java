/*
 * Coordinates a payment from order creation to final result. pay validates input, starts a PayTask
 * to create the order on the server and installs Alipay and WeChat result handlers for the same
 * trade. PayTask then calls doAlipay, doWechatPay or doQuickPay, and the wallet handlers later
 * call queryState to confirm success. One shared instance holds the wallet SDK objects and network
 * manager, and processException turns PayException codes into failure strings.
 */
package com.gardetra.xfbpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gardetra.xfbpay.alipay.AliPay;
import com.gardetra.xfbpay.model.PayResult;
import com.gardetra.xfbpay.model.TradeInfo;
import com.gardetra.xfbpay.network.PayException;
import com.gardetra.xfbpay.network.PayNetworkManager;
import com.gardetra.xfbpay.thread.ThreadPool;
import com.gardetra.xfbpay.util.LOG;
import com.gardetra.xfbpay.util.SystemUtils;
import com.gardetra.xfbpay.wxpay.WXPay;

public class XFBPay {
	/**
	 * Replaced by every getInstance call; doAlipay casts it to Activity, so the latest caller must
	 * have passed an Activity.
	 */
	private Context mContext; // android上下文

	private AliPay mAliPay; // 支付宝SDK
	private WXPay mWxPay; // 微信SDK

	// 单例模式
	private static XFBPay mInstance;
	PayNetworkManager mNetworkManager;

	private XFBPay(Context context) {
		mContext = context;
		mAliPay = new AliPay(); // create the api instance of AliPay object
		mWxPay = WXPay.getInstance(context);
		mNetworkManager = PayNetworkManager.getInstance(context);
	}

	/* 获取全局单例对象 */
	public static XFBPay getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new XFBPay(context);
		}
		// 支付宝从当前发起支付的Activity调起
		mInstance.mContext = context;
		return mInstance;
	}
	
	public void pay(final String param, IXFBPayCallback callback) {
		if (callback == null) {
			LOG.logI("Callback is null!");
			return;
		}
		if (param == null || param.equals("")) {
			if (callback != null) {
				callback.payResult("failed", "no_param");
			}
			return;
		}

		// The PayTask starts before the handlers are installed; because onPostExecute is posted to
		// the main thread, a call made on the main thread installs both handlers before any wallet
		// is launched.
		TradeInfo info = new TradeInfo(param);
		// 根据订单信息开始获取支付订单
		new PayTask(this, callback).execute(new TradeInfo[]{info});
		// 设置支付回调任务
		setPayCallback(info, callback);
	}
	
	/**
	 * 查询订单状态
	 */
	public void queryState(final String tradeNo, final String merId, final String paymethod, final String paykey, final String result, final IXFBPayCallback callback) {
		if (callback == null) {
			LOG.logI("Callback is null!");
			return;
		}

		if (TextUtils.isEmpty(tradeNo) || TextUtils.isEmpty(merId)
				|| TextUtils.isEmpty(paymethod)) {
			if (callback != null) {
				callback.payResult("failed", "no_param");
			}
			return;
		}
		// paykey and result are not checked; the WeChat path passes an empty result.
		ThreadPool.runOnPool(new QueryStateTask(this, tradeNo, merId, paymethod, paykey, result, callback));
	}
	
	private void setPayCallback(TradeInfo info, IXFBPayCallback callback) {
		mAliPay.setAliPayCallback(new AliPayResultHandler(this, info, callback));
		mWxPay.setCallback(new WxPayResultHandler(this, info, callback));
	}
	
	/**
	 * 调起微信支付
	 *
	 * @param result
	 */
	final void doWechatPay(IXFBPayCallback callback, PayResult result) {
	    try {
	        // Exceptions from the SDK are only printed, leaving the callback unanswered.
	        if (null != callback && null != result && mWxPay.isWXAppInstalled() && mWxPay.isSupportWXPay()) {
	        	// call wechat
	        	mWxPay.wxpay(result);
	        } else if (null != callback) {
	        	// 未安装微信或版本不支持
	        	callback.payResult("failed", "failed_pay");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 支付宝钱包支付
	 *
	 * @param result
	 */
	final void doAlipay(IXFBPayCallback callback, PayResult result) {
		if (callback != null && result != null) {
			try {
				// payContent from the server response is handed to the Alipay SDK as is; a failure
				// here is only printed and no callback follows.
				SystemUtils.clearSystem(mContext);
				final String signedString = (String)result.getData().get("payContent");
				mAliPay.pay((Activity)mContext, signedString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 快捷支付
	 *
	 * @param result
	 */
	final void doQuickPay(IXFBPayCallback callback, PayResult result) {
	    try {
	        final String quickPayUrl = (String) result.getData().get("quickPaymentUrl");
			LOG.logI("PayResult:" + result);
	        // Quick pay ends here, reporting "success" with the quickPaymentUrl value as the
	        // message.
	        callback.payResult("success", quickPayUrl);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	// 根据PayException的错误码回调失败原因
	final void processException(IXFBPayCallback callback, PayException e) {
	    // Codes 1 to 3 share "HttpStatusException"; anything else, including -1 for an unset code
	    // and 7 from an empty server reply, ends in "server_no_param".
	    switch (e.getErrorCode()) {
	    case 0:
	        callback.payResult("failed", "noNetwork");
	        break;
	    case 1:
	        callback.payResult("failed", "HttpStatusException");
	        break;
	    case 2:
	        callback.payResult("failed", "HttpStatusException");
	        break;
	    case 3:
	        callback.payResult("failed", "HttpStatusException");
	        break;
	    case 4:
	        callback.payResult("failed", "IOException");
	        break;
	    case 5:
	        callback.payResult("failed", "dataError");
	        break;
	    default:
	        // 服务器无返回内容
	        callback.payResult("failed", "server_no_param");
	    }
	}
	
	/**
	 * 订单退款
	 */
	public PayResult refundOrder(String merId, String tradeNo, String paymethod, String refundAmount, String paykey) {
		// Runs the refund request on the calling thread and returns null when it fails with a
		// PayException, so callers must check for null.
		PayResult payResult = null;
		try {
			payResult = mNetworkManager.refund(merId, tradeNo, paymethod, refundAmount, paykey);
		} catch (PayException e) {
			e.printStackTrace();
		}
		return payResult;
	}
}
