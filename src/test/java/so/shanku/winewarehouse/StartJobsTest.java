/*
 * Robolectric tests for the start screen (InitActivity), the opening ad (InitImgActivity), the
 * main tab screen and the login screen's quit dialog, run against the base class's `server` and
 * its data `store`. Each test edits store rows before opening a screen, then checks toasts, dialog
 * texts, static config and which activity was started next. The app's timers run on real time, so
 * tests sleep and then settle before looking for the next screen. `answering` swaps one backend
 * action for the length of a body and puts the old one back in finally, so later tests get the
 * normal reply.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Reply;
import server.ShopServer;

import so.shanku.winewarehouse.activity.H5IndexBannerActivity;
import so.shanku.winewarehouse.activity.MyLoginActivity;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyProductListActivity;
import so.shanku.winewarehouse.activity.MyShoppingCarActivity;
import so.shanku.winewarehouse.activity.PriceListActivity;
import so.shanku.winewarehouse.downversion.DownloadWcsApkService;
import so.shanku.winewarehouse.util.Confing;

/** The start, the update dialog, the opening ad, the five tabs and the login screen's quit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestBase {

	private MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Waits ms (the app's timers run in real time), then opens what `from` started. */
	private <T extends Activity> T after(int ms, Activity from, Class<T> cls) throws InterruptedException {
		Thread.sleep(ms);
		settle();
		return next(from, cls);
	}

	/** The class of the activity `from` started last, without opening it (an opened ad screen would keep its timer). */
	private static String started(Activity from) {
		// Robolectric's getNextStartedActivity takes the intent off the shadow's queue, so a
		// second call sees the next start or null; with nothing started this throws a
		// NullPointerException.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static List<String> dialogTexts(Dialog d) {
		return texts(d.getWindow().getDecorView());
	}

	/** Runs body while the backend answers the action with another reply. */
	@SuppressWarnings("unchecked")
	private static <T> T answering(String action, ShopServer.Action reply, Callable<T> body) throws Exception {
		// `actions` is private in ShopServer, so it is read by reflection; the cast to a typed map
		// is unchecked, hence the annotation.
		java.lang.reflect.Field f = ShopServer.class.getDeclaredField("actions");
		f.setAccessible(true);
		Map<String, ShopServer.Action> actions = (Map<String, ShopServer.Action>) f.get(server);
		// put hands back the reply it replaced, which the finally block restores even when the
		// body throws.
		ShopServer.Action old = actions.put(action, reply);
		try {
			return body.call();
		} finally {
			actions.put(action, old);
		}
	}

	@Test
	public void startLoadsConfigAndOpensMainAfterThreeSeconds() throws Exception {
		// With the first ad row gone the start has no ad to show, so it falls back to its 3 s
		// timer.
		store.table("OpenAD").remove(0);
		login("13800138000");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Confing.productPath);
		dir.getParentFile().mkdirs();
		dir.delete();
		InitActivity init = open(InitActivity.class);
		assertEquals("2088000000000000", Keys.DEFAULT_PARTNER);
		assertEquals(server.url() + "/AlipayNotify.aspx", Keys.URL);
		assertEquals(60, Confing.ValidationCodeEffectionTime);
		assertTrue(dir.isDirectory());
		assertNull("no ad: waits for the 3 s", shadowOf(init).getNextStartedActivity());
		// 3200 ms covers the 3 s start delay with 200 ms to spare.
		after(3200, init, MainActivity.class);
		assertEquals("1", app().getId());
	}

	@Test
	public void startClearsAMissingOrOver12HoursOldLoginAndOpensLogin() throws Exception {
		store.table("OpenAD").remove(0);
		// 13 hours back in the app's date pattern is past the 12 hour limit; the empty string
		// stands for no recorded login.
		String old = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 13 * 3600 * 1000L));
		for (String date : new String[] { old, "" }) {
			// Each round logs in again because the round before cleared the id and user name.
			login("13800138000");
			app().setLastLoginDate(date);
			InitActivity init = open(InitActivity.class);
			assertEquals("", app().getId());
			assertEquals("", app().getUserName());
			after(3200, init, MyLoginActivity.class);
		}
	}

	@Test
	public void startWithAnEmptyPayConfigShowsNetErrorAndCloses() throws Exception {
		// A blank private key and a missing config row each end the same way: net error toast, the
		// start screen finishes and starts nothing.
		store.table("AlipayConfig").getJSONObject(0).put("PrivateKey", "");
		InitActivity init = open(InitActivity.class);
		assertEquals("网络错误，请稍后重试", lastToast());
		assertTrue(init.isFinishing());
		store.table("AlipayConfig").remove(0);
		init = open(InitActivity.class);
		assertEquals("网络错误，请稍后重试", lastToast());
		assertTrue(init.isFinishing());
		assertNull(shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void startGoesOnWhenTheVersionCheckOrTheAdRequestFails() throws Exception {
		// A failed version check only toasts its message; the start still goes on to the ad
		// screen.
		InitActivity init = answering("SelectAppVersionInfo", r -> Reply.fail("暂无版本信息"), () -> open(InitActivity.class));
		assertEquals("暂无版本信息", lastToast());
		assertEquals(InitImgActivity.class.getName(), started(init));
		// An exception in the ad request gives the net error toast and, with no one logged in, the
		// login screen after 3 s.
		init = answering("GetOpenAD", r -> {
			throw new IOException("down");
		}, () -> open(InitActivity.class));
		assertEquals("网络错误，请稍后重试", lastToast());
		after(3200, init, MyLoginActivity.class);
	}

	@Test
	public void startWithoutSdCardToastsAndGoesOn() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		InitActivity init = open(InitActivity.class);
		assertTrue(ShadowToast.showedToast("未检测到SD卡"));
		assertEquals(InitImgActivity.class.getName(), started(init));
	}

	@Test
	public void updateDialogDownloadsOrPostpones() throws Exception {
		// A different VersionNo on the backend makes the start offer an update.
		JSONObject v = store.table("AppVersion").getJSONObject(0).put("VersionNo", "2.0");
		System.setProperty("robolectric.bindRealServices", "true");
		try {
			InitActivity init = open(InitActivity.class);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(Arrays.asList("发现新版本", v.getString("Description"), "立即更新", "以后再说"), dialogTexts(d));
			// The dialog can't be cancelled, so one of its two buttons must be pressed.
			assertFalse(shadowOf(d).isCancelable());
			assertNull(shadowOf(init).getNextStartedActivity());
			// The left button is "立即更新", which dismisses the dialog and starts the download
			// service with the version's path.
			click(d.findViewById(R.id.view_dialog_btn_left));
			assertFalse(d.isShowing());
			Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(DownloadWcsApkService.class.getName(), bound.getComponent().getClassName());
			assertEquals(v.getString("VersionPath"), bound.getStringExtra("downurl"));
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			}
			// the app goes on to the ad while the service downloads the APK and opens its installer
			Set<String> seen = new HashSet<String>();
			// Polls for at most 100 × 50 ms = 5 s until both the ad screen and the installer's
			// ACTION_VIEW intent were started; the installer intent has no component, so its
			// action is recorded.
			for (int i = 0; i < 100 && seen.size() < 2; i++) {
				Thread.sleep(50);
				settle();
				Intent s = shadowOf(init).getNextStartedActivity();
				if (s != null) {
					seen.add(s.getComponent() != null ? s.getComponent().getClassName() : s.getAction());
				}
			}
			assertEquals(new HashSet<String>(Arrays.asList(InitImgActivity.class.getName(), Intent.ACTION_VIEW)), seen);
			assertTrue(new File(Confing.productPath + "酒仓.apk").length() > 0);

			init = open(InitActivity.class);
			d = ShadowDialog.getLatestDialog();
			// The right button "以后再说" closes the dialog, starts no service and goes straight on to
			// the ad.
			click(d.findViewById(R.id.view_dialog_btn_right));
			assertFalse(d.isShowing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
			assertEquals(InitImgActivity.class.getName(), started(init));
		} finally {
			// The property is cleared in finally so later tests don't run with real services
			// bound.
			System.clearProperty("robolectric.bindRealServices");
		}
	}

	@Test
	public void openingAdSkipOrTapToItsProduct() throws Exception {
		login("13800138000");
		// Logged in, a skip on the ad opens the main screen.
		InitImgActivity ad = next(open(InitActivity.class), InitImgActivity.class);
		click(ad.findViewById(R.id.tv_next));
		next(ad, MainActivity.class);

		ad = open(InitImgActivity.class);
		// A tap on the image opens the product from the ad's data (msg1 "4"), and Back from there
		// returns to the main screen.
		click(ad.findViewById(R.id.iv_img));
		MyProductInfoActivity info = next(ad, MyProductInfoActivity.class);
		assertEquals("4", info.getIntent().getStringExtra("msg1"));
		assertTrue(texts(info.getWindow().getDecorView()).toString().contains("拉菲传奇"));
		click(info.findViewById(R.id.btn_back));
		next(info, MainActivity.class);
	}

	@Test
	public void openingAdTapOrSkipBeforeItsDataLoads() throws Exception {
		login("13800138000");
		ActivityController<InitImgActivity> c;
		synchronized (store) { // the backend answers the ad request once this block is left
			c = Robolectric.buildActivity(InitImgActivity.class).setup();
			c.get().findViewById(R.id.iv_img).performClick();
			// Before the ad data arrives a tap on the image starts nothing, while the skip still
			// works.
			assertNull(shadowOf(c.get()).getNextStartedActivity());
			c.get().findViewById(R.id.tv_next).performClick();
		}
		settle();
		assertEquals(MainActivity.class.getName(), started(c.get()));
		// the late reply starts no timer that would open the next screen again
		Thread.sleep(5200);
		settle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	@Test
	public void openingAdWaitsFiveSecondsAndATapWhenLoggedOutLogsInFirst() throws Exception {
		InitImgActivity ad = open(InitImgActivity.class);
		// At 4 s the ad screen has not moved; by 5.5 s its timer has opened login, as no one is
		// logged in.
		Thread.sleep(4000);
		settle();
		assertNull(shadowOf(ad).getNextStartedActivity());
		after(1500, ad, MyLoginActivity.class);

		ad = open(InitImgActivity.class);
		click(ad.findViewById(R.id.iv_img));
		MyLoginActivity login = next(ad, MyLoginActivity.class);
		// The tapped ad's data is handed to login as JSON, so after logging in the app opens its
		// product instead of the main screen.
		assertEquals("4", new JSONObject(login.getIntent().getStringExtra("FromInitImgData")).getString("LinkUrl"));
		type(login, R.id.login_et_account, "13800138000");
		// A code is requested, then read back from the store and typed in as the password.
		click(login.findViewById(R.id.login_tv_getcode));
		type(login, R.id.login_et_pwd, store.lastCode("login", "13800138000"));
		click(login.findViewById(R.id.login_btn_submit));
		Intent target = shadowOf(login).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("4", target.getStringExtra("msg1"));
		assertEquals("FromInitImg", target.getStringExtra("FromInitImg"));
	}

	@Test
	public void adTapOpensTheTargetOfItsUrlType() throws Exception {
		login("13800138000");
		// Each case row is URLType, expected activity, extra name, expected value; e.g. "3" must
		// open MyProductListActivity with msg2 "T" from Title2.
		JSONObject ad = store.table("OpenAD").getJSONObject(0).put("LinkUrl", "2").put("Title2", "T");
		Object[][] cases = { { "3", MyProductListActivity.class, "msg2", "T" }, { "4", H5IndexBannerActivity.class, "msg1", "T" },
				{ "5", PriceListActivity.class, "msg1", "T" }, { "2", MainActivity.class, "FromInitImg", "FromInitImg" } };
		for (Object[] c : cases) {
			ad.put("URLType", c[0]);
			InitImgActivity img = open(InitImgActivity.class);
			click(img.findViewById(R.id.iv_img));
			Intent i = shadowOf(img).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			assertEquals(c[3], i.getStringExtra((String) c[2]));
			assertEquals("FromInitImg", i.getStringExtra("FromInitImg"));
		}
	}

	@Test
	public void fiveTabsAndTheCartBadge() {
		login("13800138000");
		MainActivity main = open(MainActivity.class);
		TabHost tabs = main.getTabHost();
		String[] labels = { "首页", "分类", "活动", "购物车", "我的" };
		for (int i = 0; i < 5; i++) {
			// Before the cart loads, each indicator shows only its label.
			assertEquals(Arrays.asList(labels[i]), texts(indicator(tabs, i)));
		}
		// Opening the cart with the cart tab's own content intent makes its count reach the badge.
		open(MyShoppingCarActivity.class, shadowOf(shadowOf(tabs).getSpecByTag("tab_4")).getContentAsIntent());
		assertEquals(Arrays.asList("3", "购物车"), texts(indicator(tabs, 3)));
		tabs.setCurrentTab(3);
		// The selected tab's label turns red (0xFFE60012), the others stay white.
		assertEquals(0xFFE60012, label(tabs, 3).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, label(tabs, 0).getCurrentTextColor());
	}

	@Test
	public void cartBadgeShows999PlusAndHidesForAnEmptyCart() throws Exception {
		login("13800138000");
		MainActivity main = open(MainActivity.class);
		// A large Amount on one row pushes the total past the badge's limit, which then reads
		// "999+".
		store.table("Cart").getJSONObject(0).put("Amount", 998);
		open(MyShoppingCarActivity.class);
		assertEquals(Arrays.asList("999+", "购物车"), texts(indicator(main.getTabHost(), 3)));
		// With the cart rows removed the badge is hidden and only the label is left.
		store.table("Cart").remove(0);
		store.table("Cart").remove(0);
		open(MyShoppingCarActivity.class);
		assertEquals(Arrays.asList("购物车"), texts(indicator(main.getTabHost(), 3)));
	}

	private static android.view.View indicator(TabHost tabs, int i) {
		// Tab tags count from 1, so index 3 is "tab_4".
		return shadowOf(shadowOf(tabs).getSpecByTag("tab_" + (i + 1))).getIndicatorAsView();
	}

	private static TextView label(TabHost tabs, int i) {
		// The label is child 1 of the indicator, after the badge.
		return (TextView) ((android.view.ViewGroup) indicator(tabs, i)).getChildAt(1);
	}

	@Test
	public void quitDialogOnTheLoginScreen() {
		// The main screen is opened first so the test can check that quitting finishes it too.
		MainActivity main = open(MainActivity.class);
		MyLoginActivity login = open(MyLoginActivity.class);
		// finish on the login screen shows the quit dialog instead of closing; "取消" keeps it open,
		// "确定" finishes login and the main screen.
		login.finish();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("温馨提示", "确定要退出吗？", "取消", "确定"), dialogTexts(d));
		click(d.findViewById(R.id.view_dialog_btn_left));
		assertFalse(d.isShowing());
		assertFalse(login.isFinishing());
		login.finish();
		d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.view_dialog_btn_right));
		assertTrue(login.isFinishing());
		assertTrue(main.isFinishing());
	}
}
