/*
 * Part of the backend stand-in (see ShopServer): one request's parameters, read leniently
 * (keys in any case, numbers and booleans as text or values, strings trimmed, "null" as empty).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class Req {
	public final String action;
	public final JSONObject params;

	Req(String action, JSONObject params) {
		this.action = action;
		this.params = params;
	}

	/** The raw value under key, whatever its case; null when absent. */
	public Object get(String key) {
		if (params.has(key)) {
			return params.opt(key);
		}
		for (Iterator<String> it = params.keys(); it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(key)) {
				return params.opt(k);
			}
		}
		return null;
	}

	public boolean has(String key) {
		return get(key) != null;
	}

	/** Trimmed text, "" when absent or null. */
	public String s(String key) {
		Object v = get(key);
		if (v == null || v == JSONObject.NULL) {
			return "";
		}
		String t = String.valueOf(v).trim();
		return "null".equals(t) ? "" : t;
	}

	public int i(String key) {
		return i(key, 0);
	}

	public int i(String key, int def) {
		try {
			return (int) Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double d(String key) {
		try {
			return Double.parseDouble(s(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean b(String key) {
		return "true".equalsIgnoreCase(s(key)) || "1".equals(s(key));
	}

	/** A list sent as a JSON array or as JSON text; empty when absent. */
	public JSONArray list(String key) {
		Object v = get(key);
		if (v instanceof JSONArray) {
			return (JSONArray) v;
		}
		try {
			return new JSONArray(s(key));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** 1-based page number from pageIndex / PageIndex / currentPage; values below 1 give 1. */
	public int page() {
		int p = has("pageIndex") ? i("pageIndex") : i("currentPage");
		return p < 1 ? 1 : p;
	}

	public int pageSize() {
		int n = i("pageSize");
		return n < 1 ? 10 : n;
	}
}
