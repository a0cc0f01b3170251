/*
 * Opens every activity in the app's manifest under Robolectric, each with the intent extras its
 * callers pass, and logs in as the core account only for the screens listed in CORE. For each
 * screen it checks that a screen still open has a content layout, that every @ViewInject field
 * from the class up to AAAAcitivty is set, and that each named click or item-click handler exists.
 * Faults are gathered rather than thrown, so one failing screen does not hide the others, and all
 * of them are reported in a single assertion.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import aym.activity.AAAAcitivty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens with the extras its callers pass, inflates and gets its injected views. */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest extends AppTestBase {

	/**
	 * The order number passed by the payment, comment, detail and pay-result screens.
	 */
	private static final String ORDER = "202612161012000001";
	/**
	 * A one-item cart in JSON, used both as the privilege list and as the new-order content.
	 */
	private static final String CART = "[{\"Id\":1,\"ProductId\":1,\"ProductSKU_Id\":1,\"ProductSaleName\":\"飞天茅台\",\"Amount\":1,\"LastPrice\":\"1499.00\",\"DistributionId\":2}]";
	private static final String SALE = "[{\"Title\":\"茅台\",\"Link\":\"11\",\"Path\":\"\"}]";

	/** Extras as the callers put them (name, value pairs), by class name or simple name; "/…" is on the server. */
	private static final Map<String, Object[]> EXTRAS = new HashMap<String, Object[]>();

	static {
		// Keys are looked up by full class name first and then by simple name; an activity missing
		// from the map opens with no extras.
		x("WebViewActivity", "msg1", System.getProperty("xfbpay.url") + "/cashier?tradeNo=" + ORDER);
		x("H5IndexBannerActivity", "msg1", "资讯", "msg2", "/NewsInfoPage.aspx?id=1");
		x("ProductInfoCommentListActivity", "msg1", "飞天茅台", "msg2", "1");
		x("PriceDetailActivity", "msg1", "1");
		x("ShoppingRivilegeActivity", "msg2", CART);
		x("MyClientOrderListActivity", "msg1", "3");
		x("MyAddressListActivity", "msg1", "1", "msg4", "1");
		x("PriceListActivity", "msg1", "今日酒价", "FromInitImg", "FromInitImg");
		x("MyActListActivity", "msg1", "1", "msg2", "白酒品鉴季");
		x("MyShoppingCarActivity", "msg1", "NeedIsBack");
		x("ShoppingPayResultActivity", "msg1", ORDER, "msg2", false, "msg3", "1499.00", "msg4", "3", "msg5", "工商银行", "msg6", "1001", "msg7", "酒仓");
		x("ApplyCashActivity", "msg1", "100.00");
		x("ProductAddCommentActivity", "msg1", "飞天茅台", "msg2", "1", "msg3", ORDER, "msg4", "/img/p1.png");
		x("ProductListActivity", "msg1", "茅台", "msg2", "11");
		x("SeachActivity", "msg1", "茅台");
		x("SendOrderListActivity", "type", "1");
		x("MyOrderDetailActivity", "msg1", ORDER, "msg2", 0, "msg3", "Down");
		x("MyClientActivity", "msg1", "/img/avatar-2.png", "msg2", "888888");
		x("SelectPayWayActivity", "msg1", "2", "msg2", "支付宝");
		x("SaleGoodActivity", "msg1", SALE);
		x("OrderEvaluateActivity", "msg1", "202611201500000005");
		x("MyOrderActivity", "flag", "1");
		x("VipInfoActivity", "msg1", "888888", "msg2", "");
		x("MyProductListActivity", "msg1", "11", "msg2", "茅台", "msg3", "1");
		x("MyClientAddActivity", "msg1", "888888");
		x("MyProductInfoActivity", "msg1", "1", "msg2", "1");
		x("UserFinishInfoActivity", "msg1", "1");
		x("EditAddressActivity", "msg1", "1");
		x("MyShoppingAddOrderActivity", "msg1", CART);
		x("ProductAdvertisListActivity", "msg1", "限时抢购", "msg2", "1");
		// This entry is keyed by full name, because the simple name MainActivity would also match
		// the app's own MainActivity.
		x("com.brareza.Zxing.Demo.MainActivity", "code", "6901234567890");
	}

	/** Screens only a core distributor reaches. */
	private static final List<String> CORE = Arrays.asList("MyClientActivity", "MyClientAddActivity", "MyClientListActivity",
			"MyClientOrderListActivity", "MyClientStockActivity", "SendOrderListActivity", "MoneyCenterListActivity", "UserTypeVipActivity");

	/**
	 * Stores the arguments as alternating name and value; the loop below reads them in pairs.
	 */
	private static void x(String name, Object... extras) {
		EXTRAS.put(name, extras);
	}

	@Test
	public void everyActivityOpensWithItsCallersExtras() throws Exception {
		List<String> faults = new ArrayList<String>();
		ActivityInfo[] infos = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : infos) {
			Class<?> cls = Class.forName(info.name);
			// The simple-name lookup is evaluated even when it is not needed, but an entry under
			// the full name always wins.
			Object[] extras = EXTRAS.getOrDefault(cls.getName(), EXTRAS.get(cls.getSimpleName()));
			// Each activity gets a fresh login: 13900139000 for the CORE screens and 13800138000
			// for all the others.
			login(CORE.contains(cls.getSimpleName()) ? "13900139000" : "13800138000");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			for (int i = 0; extras != null && i < extras.length; i += 2) {
				String k = (String) extras[i];
				Object v = extras[i + 1];
				// Integer and Boolean extras keep their types; any other value is put as a String,
				// and one starting with "/" gets the server's base URL prefixed, so "/img/p1.png"
				// becomes a URL on that server.
				if (v instanceof Integer) {
					intent.putExtra(k, (Integer) v);
				} else if (v instanceof Boolean) {
					intent.putExtra(k, (Boolean) v);
				} else {
					intent.putExtra(k, ((String) v).startsWith("/") ? server.url() + v : (String) v);
				}
			}
			// Anything thrown while opening or inspecting a screen is recorded with its first four
			// stack frames, and the loop moves on to the next activity.
			try {
				@SuppressWarnings("unchecked")
				Activity a = open((Class<Activity>) cls, intent);
				// only a screen that closes itself (the Weibo callback) shows no layout
				if (!a.isFinishing() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0) {
					faults.add(info.name + ": no layout");
				}
				// The walk goes from the activity class upward and stops before AAAAcitivty and
				// Object, so fields declared in the app's own base classes are checked too.
				for (Class<?> c = cls; c != AAAAcitivty.class && c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						f.setAccessible(true);
						ViewInject vi = f.getAnnotation(ViewInject.class);
						if (vi == null) {
							continue;
						}
						// A null field means that injection found no view for it.
						if (f.get(a) == null) {
							faults.add(info.name + ": " + f.getName() + " not injected");
						}
						try {
							if (vi.click().length() > 0) {
								// getMethod on the activity class finds only public methods,
								// inherited ones included, so a handler passes only if it is
								// public and has exactly this parameter list.
								cls.getMethod(vi.click(), View.class);
							}
							if (vi.itemClick().length() > 0) {
								cls.getMethod(vi.itemClick(), AdapterView.class, View.class, int.class, long.class);
							}
						} catch (NoSuchMethodException e) {
							faults.add(info.name + ": no handler " + e.getMessage());
						}
					}
				}
			} catch (Throwable t) {
				faults.add(info.name + ": " + t + " at " + Arrays.toString(Arrays.copyOf(t.getStackTrace(), 4)));
			}
		}
		// The message begins with the number of activities checked, followed by each fault on its
		// own line.
		assertTrue(infos.length + " activities: " + String.join("\n", faults), faults.isEmpty());
	}
}
