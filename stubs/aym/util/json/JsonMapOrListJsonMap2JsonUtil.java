// Stands in for the aym framework's JSON writer: maps and lists of maps to JSON text.
package aym.util.json;

import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	public String map2Json(Map<K, V> map) {
		StringBuilder sb = new StringBuilder();
		appendValue(sb, map);
		return sb.toString();
	}

	public String listJsonMap2Json(List<? extends Map<K, V>> list) {
		StringBuilder sb = new StringBuilder();
		appendValue(sb, list);
		return sb.toString();
	}

	/** 数字、布尔原样；Map为对象；集合为数组；json数组文本按数组写入；其余按字符串转义 */
	private static void appendValue(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') {
					sb.append(',');
				}
				sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
				appendValue(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			for (Object o : (Collection<?>) v) {
				if (sb.charAt(sb.length() - 1) != '[') {
					sb.append(',');
				}
				appendValue(sb, o);
			}
			sb.append(']');
		} else if (v == null || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? JSONObject.quote(v.toString()) : v.toString());
		} else {
			List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(v.toString());
			if (list.isEmpty()) {
				sb.append(JSONObject.quote(v.toString()));
			} else {
				appendValue(sb, list);
			}
		}
	}
}
