/*
 * Asks the payment server for an order's state after a wallet reports success, and reports the
 * answer to the merchant callback. run performs a blocking network query with the stored fields,
 * and the callback is invoked on whatever thread runs it.
 */
package com.gardetra.xfbpay;

import com.gardetra.xfbpay.model.PayResult;
import com.gardetra.xfbpay.network.PayException;

final class QueryStateTask implements Runnable {
    final XFBPay pay;
    private final String tradeNo;
    private final String merId;
    private final String paymethod;
    private final String paykey;
    private final String result;
    private final IXFBPayCallback callback;
    
    QueryStateTask(XFBPay pay, String tradeNo, String merId, String paymethod, String paykey, String result, IXFBPayCallback callback) {
        this.pay = pay; this.tradeNo = tradeNo; this.merId = merId; this.paymethod = paymethod;
        this.paykey = paykey; this.result = result; this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            PayResult payResult = pay.mNetworkManager.queryOrder(tradeNo, merId, paymethod, paykey, result);
            if (null != payResult) {
                Object flag = payResult.getData().get("flag"); 
                if ("00".equals(flag)) {
                    callback.payResult("success", payResult.getResponse());
                } else {
                    // When the flag is not "00", the server's own state string becomes the
                    // reported status, so it is not limited to "success" or "failed".
                    callback.payResult(payResult.getState(), payResult.getResponse());
                }
            } else {
                callback.payResult("failed", "server_no_param");
            }
        } catch (PayException e) {
        	pay.processException(callback, e);
            e.printStackTrace();
        }
    }

}
