/*
 * Receives the raw result string that Result splits into its three fields.
 */
package com.gardetra.xfbpay.alipay;

public interface AliPayCallback {
	/** rawResult形如 resultStatus={9000};memo={...};result={...} */
	void aliPayCalledBack(String rawResult);
}
