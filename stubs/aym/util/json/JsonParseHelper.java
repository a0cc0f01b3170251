// Stands in for the aym framework's JSON reader (over Android's org.json); results are never null.
package aym.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonParseHelper {

	/** json数组中的对象；不是数组时为空ArrayList */
	public static List<JsonMap<String, Object>> getList_JsonMap(String json) {
		ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		if (json != null && json.trim().startsWith("[")) {
			try {
				for (Object o : toList(new JSONArray(json.trim()))) {
					if (o instanceof JsonMap) {
						list.add(cast(o));
					}
				}
			} catch (Exception e) {
				list.clear();
			}
		}
		return list;
	}

	/** json对象；不是对象时为空JsonMap */
	public static JsonMap<String, Object> getJsonMap(String json) {
		if (json != null && json.trim().startsWith("{")) {
			try {
				return toMap(new JSONObject(json.trim()));
			} catch (Exception e) {
				// 按空对象处理
			}
		}
		return new JsonMap<String, Object>();
	}

	public static List<JsonMap<String, Object>> getJsonMap_List_JsonMap(String json, String key) {
		return getJsonMap(json).getList_JsonMap(key);
	}

	public static JsonMap<String, Object> getJsonMap_JsonMap(String json, String key) {
		return getJsonMap(json).getJsonMap(key);
	}

	/** 顶层(多个键时逐层)的值文本，没有时为"" */
	public static String getAttribute(String json, String... keys) {
		JsonMap<String, Object> map = getJsonMap(json);
		for (int i = 0; i < keys.length - 1; i++) {
			map = map.getJsonMap(keys[i]);
		}
		return keys.length == 0 ? "" : map.getStringNoNull(keys[keys.length - 1]);
	}

	private static JsonMap<String, Object> toMap(JSONObject o) {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, toJava(o.opt(k)));
		}
		return map;
	}

	private static ArrayList<Object> toList(JSONArray a) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < a.length(); i++) {
			list.add(toJava(a.opt(i)));
		}
		return list;
	}

	private static Object toJava(Object v) {
		if (v instanceof JSONObject) {
			return toMap((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			return toList((JSONArray) v);
		}
		return v == JSONObject.NULL ? null : v;
	}

	@SuppressWarnings("unchecked")
	private static JsonMap<String, Object> cast(Object o) {
		return (JsonMap<String, Object>) o;
	}
}
