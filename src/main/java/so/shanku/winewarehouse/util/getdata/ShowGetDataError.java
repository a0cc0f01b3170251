/*
 * Checks the Code field of a server JSON reply. On failure it shows the server's Msg, or a generic
 * network error, as a toast posted to the main thread, so callers on worker threads can use it.
 */
package so.shanku.winewarehouse.util.getdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import so.shanku.winewarehouse.R;

/** 接口返回结果的判断与错误提示 */
public class ShowGetDataError {

	/** 判断数据是否正确：Code为0或1；否则提示服务器信息或网络错误 */
	public static boolean isOK(Context context, String json) {
		JsonMap<String, Object> map = JsonParseHelper.getJsonMap(json);
		// The -1 fallback makes a reply with no Code fail here, whereas isCodeIsNot1 falls back to
		// 0.
		int code = map.getInt(JsonKeys.Key_Code, -1);
		if (code == 0 || code == 1) {
			return true;
		}
		String msg = map.getStringNoNull(JsonKeys.Key_Msg);
		show(context, TextUtils.isEmpty(msg) && context != null ? context.getString(R.string.neterror) : msg);
		return false;
	}

	/** Code不为1(没有Code按0)；为1时提示服务器信息 */
	public static boolean isCodeIsNot1(Context context, String json) {
		JsonMap<String, Object> map = JsonParseHelper.getJsonMap(json);
		if (map.getInt(JsonKeys.Key_Code, 0) != 1) {
			return true;
		}
		show(context, map.getStringNoNull(JsonKeys.Key_Msg));
		return false;
	}

	public static boolean isOkAndCodeIsNot1(Context context, String json) {
		// Only Code 0 passes. isOK rejects other codes with its own toast and stops the chain;
		// Code 1 passes isOK but is then rejected with the server message.
		return isOK(context, json) && isCodeIsNot1(context, json);
	}

	/** 提示网络错误 */
	public static void showNetError(Context context) {
		if (context != null) {
			show(context, context.getString(R.string.neterror));
		}
	}

	private static void show(final Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// Posting to the main looper lets a toast be shown from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
