/*
 * Part of the backend stand-in (see ShopServer): one reply in the app's envelope.
 */
package server;

import org.json.JSONObject;

public class Reply {
	final int code;
	final String msg;
	/** JSONArray, JSONObject or any JSON text; null for no Info. */
	final Object info;

	private Reply(int code, String msg, Object info) {
		this.code = code;
		this.msg = msg;
		this.info = info;
	}

	/** Code 0 with the data as Info. */
	public static Reply ok(Object info) {
		return new Reply(0, "操作成功", info);
	}

	public static Reply ok(String msg, Object info) {
		return new Reply(0, msg, info);
	}

	/** Code 1: failure or no data; the app shows msg. */
	public static Reply fail(String msg) {
		return new Reply(1, msg, null);
	}

	/** plain: Info as JSON text instead of hex(AES(JSON)). */
	String toJson(boolean plain) {
		JSONObject o = new JSONObject();
		try {
			o.put("Code", code);
			o.put("Msg", msg);
			o.put("Info", info == null ? "" : plain ? info.toString() : ShopServer.seal(info.toString()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o.toString();
	}
}
