/*
 * Builds a k=v&k=v order string from the order number, the amount, a timestamp and the logged-in
 * user id, and hands it with the caller's callback to the payment SDK. getKeyValue reads single
 * values back out of such strings.
 */
package so.shanku.winewarehouse.util.unionpay;

import android.app.Activity;

import com.gardetra.xfbpay.IXFBPayCallback;
import com.gardetra.xfbpay.XFBPayApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import so.shanku.winewarehouse.MyApplication;

/**
 * 银联收银台支付：拼订单信息（k=v&k=v），交给支付SDK下单。
 */
public class PayUtils {
	/** 支付服务器的商户号与MD5密钥（测试值） */
	private static final String MER_ID = "100001";
	private static final String PAY_KEY = "test-pay-key";

	private final Activity activity;
	private final String orderNo;
	private final String amount;
	private final IXFBPayCallback callback;
	/**
	 * Set once at construction, so every goPay on one instance sends the same order time.
	 */
	private final String orderTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());

	public PayUtils(Activity activity, String orderNo, String amount, IXFBPayCallback callback) {
		this.activity = activity;
		this.orderNo = orderNo;
		this.amount = amount;
		this.callback = callback;
	}

	public void goPay(int payFlag) {
		XFBPayApi.doPay(activity, getTradeInfo(payFlag), callback);
	}

	/** 订单信息；payFlag 3为网银，其余为银联快捷（都走收银台页面） */
	public String getTradeInfo(int payFlag) {
		// Values are joined as given, with paymethod "ebank" for payFlag 3 and "unionpay" for any
		// other flag; the application object must be MyApplication or the cast throws
		// ClassCastException.
		return "tradeNo=" + orderNo + "&merId=" + MER_ID + "&paymethod=" + (payFlag == 3 ? "ebank" : "unionpay")
				+ "&paykey=" + PAY_KEY + "&subject=订单" + orderNo + "&totalfee=" + amount + "&orderTiem=" + orderTime
				+ "&userId=" + ((MyApplication) activity.getApplicationContext()).getId();
	}

	/** 取 k=v&k=v 中key的值，没有时返回"" */
	public static String getKeyValue(String key, String src) {
		if (src != null) {
			for (String kv : src.split("&")) {
				// Matching "key=" rather than just key keeps "merId" from matching "merIdX=1"; in
				// "tradeNo=A1&merId=100001" the key merId yields "100001", and the first match
				// wins.
				if (kv.startsWith(key + "=")) {
					return kv.substring(key.length() + 1);
				}
			}
		}
		return "";
	}
}
