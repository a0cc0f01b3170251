// Stands in for the aym framework's JSON object map: a HashMap with lenient typed getters; toString() gives JSON.
package aym.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	/** 值的文本：嵌套的Map/List转为json，null为null */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getString(String key) {
		Object v = get(key);
		if (v instanceof Map) {
			return new JsonMapOrListJsonMap2JsonUtil().map2Json((Map) v);
		}
		if (v instanceof List) {
			return new JsonMapOrListJsonMap2JsonUtil().listJsonMap2Json((List) v);
		}
		return v == null ? null : String.valueOf(v);
	}

	public String getStringNoNull(String key) {
		String s = getString(key);
		return s == null ? "" : s;
	}

	public String getStringNoNull(String key, String def) {
		String s = getString(key);
		return s == null || s.length() == 0 ? def : s;
	}

	public boolean getBoolean(String key) {
		return "true".equalsIgnoreCase(getString(key));
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(getString(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public double getDouble(String key) {
		return getDouble(key, 0);
	}

	public double getDouble(String key, double def) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(getString(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public float getFloat(String key, float def) {
		return (float) getDouble(key, def);
	}

	/** 值为列表或json数组文本，取其中的对象；没有时为空列表 */
	@SuppressWarnings("unchecked")
	public List<JsonMap<String, Object>> getList_JsonMap(String key) {
		Object v = get(key);
		if (v instanceof String) {
			return JsonParseHelper.getList_JsonMap((String) v);
		}
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		if (v instanceof List) {
			boolean same = v instanceof ArrayList;
			for (Object o : (List<?>) v) {
				same &= o instanceof JsonMap;
				if (o instanceof Map) {
					list.add(toJsonMap((Map<String, Object>) o));
				}
			}
			if (same) {
				return (List<JsonMap<String, Object>>) v;
			}
		}
		return list;
	}

	/** 值为对象或json对象文本；没有时为空JsonMap */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(String key) {
		Object v = get(key);
		if (v instanceof Map) {
			return toJsonMap((Map<String, Object>) v);
		}
		return JsonParseHelper.getJsonMap(v instanceof String ? (String) v : null);
	}

	@SuppressWarnings("unchecked")
	private static JsonMap<String, Object> toJsonMap(Map<String, Object> m) {
		if (m instanceof JsonMap) {
			return (JsonMap<String, Object>) m;
		}
		JsonMap<String, Object> jm = new JsonMap<String, Object>();
		jm.putAll(m);
		return jm;
	}

	/** json文本 */
	@Override
	public String toString() {
		return new JsonMapOrListJsonMap2JsonUtil<K, V>().map2Json(this);
	}
}
