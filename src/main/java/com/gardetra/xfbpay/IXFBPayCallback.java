/*
 * Single-method callback through which payment code reports a status string and a message.
 */
package com.gardetra.xfbpay;

/**
 * 支付结果回调：status为"success"或"failed"等，message为错误码或服务器返回内容。可能在后台线程回调。
 */
public interface IXFBPayCallback {
	void payResult(String status, String message);
}
