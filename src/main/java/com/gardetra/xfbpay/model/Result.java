/*
 * Splits a raw result string into resultStatus, memo and result, each defaulting to "" when its
 * key is absent or raw is null.
 */
package com.gardetra.xfbpay.model;

/**
 * 支付宝返回的原始结果：resultStatus={..};memo={..};result={..}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String raw) {
		resultStatus = get(raw, "resultStatus");
		memo = get(raw, "memo");
		result = get(raw, "result");
	}

	private static String get(String raw, String key) {
		String start = key + "={";
		int i = raw == null ? -1 : raw.indexOf(start);
		if (i < 0) {
			return "";
		}
		i += start.length();
		int j = raw.indexOf("};", i);
		// Example: for a trailing "result={}" no "};" follows, so it cuts at the last '}' and
		// returns "".
		return raw.substring(i, j < 0 ? raw.lastIndexOf('}') : j);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
