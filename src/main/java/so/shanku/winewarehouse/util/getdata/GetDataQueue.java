/*
 * Configures a non-GET request to the server at GetDataConfing.ip and shapes the data in both
 * directions. Before sending, setParamsNoJson or setParamsNoJsonOld turns a caller's map into form
 * fields. The entries are either copied as they are or folded into one JSON field named by the
 * Params_key entry. On return, getInfo strips the XML string wrapper so callers receive the bare
 * body.
 */
package so.shanku.winewarehouse.util.getdata;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import so.shanku.winewarehouse.util.StringUtil;

/** 有参请求队列 来自服务器 */
public class GetDataQueue extends GetServicesDataQueue {

	/**
	 * Both constructors point at GetDataConfing.ip with GET switched off. This one leaves the
	 * action and parameters to be supplied later.
	 */
	public GetDataQueue() {
		super.setIp(GetDataConfing.ip);
		super.setGet(false);
	}

	public GetDataQueue(int what, Object tag, String actionName, Map<String, String> params, GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		super(what, tag, false, GetDataConfing.ip, actionName, params, callBack);
	}

	/**
	 * 服务器返回的结果带有XML外壳 <string> XXXXXXX </string>
	 * 
	 * 去掉XML声明与string标签，只留下内容
	 */
	@Override
	public String getInfo() {
		String result = super.getInfo();
		// Only bodies that begin with an XML declaration are unwrapped. Trace: <?xml
		// version="1.0"?><string xmlns="x">{"Code":1}</string> loses the declaration at the first
		// '>', then the opening tag at the next, then the 9 characters of </string>, leaving
		// {"Code":1}.
		if (result != null && result.startsWith("<?xml")) {
			result = result.substring(result.indexOf(">") + 1).trim();
			if (result.startsWith("<string")) {
				result = result.substring(result.indexOf(">") + 1).trim();
				if (result.endsWith("</string>")) {
					result = result.substring(0, result.length() - 9);
				}
			}
		}
		return result;
	}

	/**
	 * 设置参数集合key=params_key时 全部发json字符
	 * 
	 * @param params
	 */
	public void setParamsNoJsonOld(Map<String, Object> params) {

		String requsetName = (String) params.get(Params_key);

		Map<String, String> map = new HashMap<String, String>();

		if ("".equals(requsetName) || "null".equals(requsetName)) {
			Set<String> sps = params.keySet();
			for (String string : sps) {
				map.put(string, (String) params.get(string));
			}
		} else {
			Map<String, Object> map_params = new HashMap<String, Object>();
			map_params.putAll(params);
			map_params.remove(Params_key);
			String postData_json = new JsonMapOrListJsonMap2JsonUtil().map2Json(map_params);
			map.put(requsetName, postData_json);
		}
		super.setParams(map);

	}
	
	public void setParamsNoJson(Map<String, Object> params) {
		
		String requsetName = (String) params.get(Params_key);

		Map<String, String> map = new HashMap<String, String>();

		// An empty or "null" field name sends every entry, Params_key included, as its own field.
		// Values must be Strings here, or the cast throws ClassCastException.
		if ("".equals(requsetName) || "null".equals(requsetName)) {
			Set<String> sps = params.keySet();
			for (String string : sps) {
				map.put(string, (String) params.get(string));
			}
		} else {
			Map<String, Object> map_params = new HashMap<String, Object>();
			map_params.putAll(params);
			map_params.remove(Params_key);
			String postData_json = new JsonMapOrListJsonMap2JsonUtil().map2Json(map_params);
			// json先AES加密，再转为16进制字符串
			try {
				// The JSON is encrypted first and then hex-encoded.
				// ShowGetDataCipher.DataDecryptCipher undoes a response in the reverse order.
				String postData_json_to_aeses = AESUtil.encrypt(postData_json);
				String postData_json_to_aeses_to_16 = StringUtil.str2HexStr(postData_json_to_aeses);
				map.put(requsetName, postData_json_to_aeses_to_16);
			} catch (Exception e) {
				// On failure the field is never added, so the request goes out with an empty
				// parameter map.
				e.printStackTrace();
			}
		}
		super.setParams(map);
	}

	/**
	 * 设置参数集合
	 * 
	 * @param params
	 */
	@Override
	public void setParams(Map<String, String> params) {
		super.setParams(params);
	}

	/**
	 * Entry name whose value, in maps passed to the setParamsNoJson methods, names the form field
	 * that carries the JSON body.
	 */
	public static final String Params_key = "Params_key";

}
