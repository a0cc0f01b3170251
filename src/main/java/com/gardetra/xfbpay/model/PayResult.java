/*
 * Wraps a key-to-value map of a server reply: getResponse joins the entries in the map's own
 * iteration order, and getState reads only the flag key.
 */
package com.gardetra.xfbpay.model;

import java.util.Map;

/**
 * 支付服务器的应答：XML各元素按顺序放入data（flag为"00"表示成功）。
 */
public class PayResult {
	private final Map<String, String> data;

	public PayResult(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** 应答内容，k=v&k=v 格式 */
	public String getResponse() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** 应答状态：flag为"00"时"success"，否则"failed" */
	public String getState() {
		// An empty map or a missing flag yields "failed".
		return "00".equals(data.get("flag")) ? "success" : "failed";
	}

	@Override
	public String toString() {
		return getResponse();
	}
}
