/*
 * Serialises maps and lists of maps into JSON text by hand. map2Json walks a map's entries and
 * calls listJsonMap2Json for list values, which in turn calls map2Json for each element. Other
 * values become numbers, null, nested arrays or quoted strings.
 */
package so.shanku.winewarehouse.util.getdata;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**提交泛型源码微调*/
public class MyJsonMapOrList2JsonStrUtils<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 将Map转为json字符串
	 * 
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String map2Json(Map<K, V> data) {
		StringBuilder sb;
		if (data == null || data.size() == 0) {
			return "{}";
		} else {
			sb = new StringBuilder("{");
			Set<K> ks = data.keySet();
			Iterator<K> iterator = ks.iterator();
			while (iterator.hasNext()) {
				K key = iterator.next();
				// Keys are written through toString without escaping, unlike string values.
				sb.append("\"" + key.toString() + "\":");
				V value = data.get(key);
				// 空值写成null
				if (value == null || value instanceof Number) {
					sb.append(value + ",");
					continue;
				}
				// These are exact class comparisons, so a LinkedHashMap or any other subclass
				// skips these branches and is treated as a string.
				if (value.getClass().equals(ArrayList.class)) {
					sb.append(listJsonMap2Json((List<? extends Map<K, V>>) value) + ",");
					continue;
				} else if (value.getClass().equals(HashMap.class)) {
					sb.append(map2Json((Map<K, V>) value) + ",");
					continue;
				} else if (value.getClass().equals(JsonMap.class)) {
					sb.append(map2Json((Map<K, V>) value) + ",");
					continue;
				} else {
					// 字符串内容本身可能是json数组
					ArrayList<JsonMap<String, Object>> list_JsonMap = (ArrayList<JsonMap<String, Object>>) JsonParseHelper.getList_JsonMap(value.toString());
					if (list_JsonMap.isEmpty()) {
						// 引号、反斜杠、换行等按json转义
						sb.append(JSONObject.quote(value.toString()) + ",");
					} else {
						sb.append(listJsonMap2Json((List<? extends Map<K, V>>) (List<?>) list_JsonMap) + ",");
					}
				}
			}
			int length = sb.length();
			// Drops the trailing comma, which is always present because a non-empty map appended
			// at least one entry: {"a":1,"b":"x", becomes {"a":1,"b":"x"}.
			sb.deleteCharAt(length - 1);
			sb.append("}");
			return sb.toString();
		}
	}

	/**
	 * 将Map列表转为json数组字符串
	 * 
	 * @param data
	 * @return
	 */
	public String listJsonMap2Json(List<? extends Map<K, V>> data) {
		StringBuilder sb;
		if (data == null || data.size() == 0) {
			return "[]";
		} else {
			sb = new StringBuilder("[");
			// 迭代器遍历
			Iterator<? extends Map<K, V>> iterator = data.iterator();
			while (iterator.hasNext()) {
				Map<K, V> map = iterator.next();
				// A null element passes through map2Json and becomes {}.
				sb.append(map2Json(map) + ",");
			}
			int length = sb.length();
			sb.deleteCharAt(length - 1);
			sb.append("]");
			return sb.toString();
		}
	}

}
