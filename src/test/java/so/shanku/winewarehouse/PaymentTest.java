package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alipay.android.msp.demo.Keys;
import com.gardetra.xfbpay.IXFBPayCallback;
import com.gardetra.xfbpay.XFBPay;
import com.gardetra.xfbpay.XFBPayApi;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.shanku.winewarehouse.activity.MyOrderActivity;
import so.shanku.winewarehouse.util.unionpay.PayUtils;

/** Payments reach their stand-ins and come back unpaid; the order stays unpaid on the server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestBase {

	private static final String ORDER = "202612161012000001";

	private MyOrderActivity unpaidOrders() {
		login("13800138000");
		return open(MyOrderActivity.class, "flag", "1");
	}

	/** The pay SDK's answer "status|message", waited for (it may come on a background thread). */
	private static String await(AtomicReference<String> got) {
		for (long end = System.currentTimeMillis() + 15000; got.get() == null && System.currentTimeMillis() < end;) {
			settle();
		}
		assertNotNull("no pay callback", got.get());
		return got.get();
	}

	private static IXFBPayCallback into(final AtomicReference<String> got) {
		return new IXFBPayCallback() {
			@Override
			public void payResult(String status, String message) {
				got.set(status + "|" + message);
			}
		};
	}

	@Test
	public void alipay_getPayDataFetchesConfigAndComesBackUnpaid() throws Exception {
		Keys.PRIVATE = Keys.DEFAULT_PARTNER = "";
		MyOrderActivity a = unpaidOrders();
		final AtomicReference<String> got = new AtomicReference<String>();
		a.getPayData(ORDER, "泸州老窖 特曲 52度 浓香型白酒", 1499, (isOk, result) -> got.set(isOk + "|" + result));
		settle();
		assertTrue(got.get(), got.get().startsWith("false|"));
		assertEquals("2088000000000000", Keys.DEFAULT_PARTNER);
		assertEquals("TEST-RSA-PRIVATE-KEY", Keys.PRIVATE);
		assertEquals(1, store.find("Order", "OrderNum", ORDER).optInt("Status"));
		// no Alipay account on the server: nothing is started and the screen says so
		store.remove("AlipayConfig", store.table("AlipayConfig").getJSONObject(0));
		got.set(null);
		a.getPayData(ORDER, "泸州老窖", 1499, (isOk, result) -> got.set(isOk + "|" + result));
		settle();
		assertNull(got.get());
		assertEquals(a.getString(R.string.neterror), lastToast());
	}

	@Test
	public void xfbPay_cashierOrderStaysUnpaidAndWalletPayFails() throws Exception {
		MyOrderActivity a = unpaidOrders();
		AtomicReference<String> got = new AtomicReference<String>();
		PayUtils payUtils = new PayUtils(a, ORDER, "1499.00", into(got));
		payUtils.goPay(4);
		String[] placed = await(got).split("\\|", 2);
		assertEquals("success", placed[0]); // the cashier page's address, which says the order is unpaid
		try (Scanner page = new Scanner(new URL(placed[1]).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains(ORDER + " 未支付"));
		}
		// "支付成功" on the confirm dialog asks the pay server, as doQueryState does
		String trade = payUtils.getTradeInfo(4);
		got.set(null);
		XFBPay.getInstance(a).queryState(PayUtils.getKeyValue("tradeNo", trade), PayUtils.getKeyValue("merId", trade),
				PayUtils.getKeyValue("paymethod", trade), PayUtils.getKeyValue("paykey", trade), "", into(got));
		String state = await(got);
		assertTrue(state, state.startsWith("success|"));
		assertEquals("wait", PayUtils.getKeyValue("tradestate", state));
		// the SDK's Alipay wallet route: no wallet here, the payment fails
		got.set(null);
		XFBPayApi.doPay(a, trade.replace("paymethod=unionpay", "paymethod=zfbapp"), into(got));
		assertEquals("failed|failed_pay", await(got));
		assertEquals(1, store.find("Order", "OrderNum", ORDER).optInt("Status"));
		// no network: the order is not placed, and the SDK answers once
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> all = new CopyOnWriteArrayList<String>();
		got.set(null);
		XFBPayApi.doPay(a, trade, (status, message) -> {
			all.add(status + "|" + message);
			got.set(status);
		});
		await(got);
		settle();
		assertEquals(Arrays.asList("failed|noNetwork"), all);
	}
}
