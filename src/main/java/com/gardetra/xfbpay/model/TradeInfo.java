/*
 * Parses an ampersand-joined key=value string once in the constructor and serves each field by an
 * exact, case-sensitive key lookup, returning null when the key is missing.
 */
package com.gardetra.xfbpay.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单信息，由 k=v&k=v 格式的字符串解析而来；没有的键返回null。
 */
public class TradeInfo {
	private final Map<String, String> map = new HashMap<String, String>();

	public TradeInfo(String param) {
		for (String kv : param.split("&")) {
			int i = kv.indexOf('=');
			// Splits at the first '=', so values may themselves contain '='; pieces with no '=' or
			// an empty key are dropped, and a repeated key keeps its last value. Example:
			// "tradeNo=A1&x" stores only tradeNo=A1.
			if (i > 0) {
				map.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
	}

	public String getTradeNo() {
		return map.get("tradeNo");
	}

	public String getMerId() {
		return map.get("merId");
	}

	public String getPaymethod() {
		return map.get("paymethod");
	}

	public String getPaykey() {
		return map.get("paykey");
	}

	public String getSubject() {
		return map.get("subject");
	}

	public String getBody() {
		return map.get("body");
	}

	public String getTotalfee() {
		return map.get("totalfee");
	}

	public String getOrderTiem() {
		return map.get("orderTiem");
	}

	public String getUserid() {
		return map.get("userId");
	}

	public String getNotifyUrl() {
		return map.get("notifyUrl");
	}

	public String getReturnUrl() {
		return map.get("returnUrl");
	}
}
