/*
 * Drives the app's content, settings, share and older member screens under Robolectric, one test
 * per user job. Each test seeds or edits rows in the shared `store`, logs in where a screen needs
 * a member, opens a screen or reaches it by clicks, and then checks visible texts, toasts, started
 * intents and the rows the screen wrote back. Screens started by a click are picked up with
 * `next`, and results are fed back with `receiveResult`, because nothing launches them on its own.
 * The private helpers at the end flatten list rows, walk views, read charts and web views, and
 * advance the main looper.
 */
package so.shanku.winewarehouse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import so.shanku.winewarehouse.activity.CashAccountActivity;
import so.shanku.winewarehouse.activity.CheckFakeActivity;
import so.shanku.winewarehouse.activity.H5AboutUsActivity;
import so.shanku.winewarehouse.activity.H5IndexBannerActivity;
import so.shanku.winewarehouse.activity.IndexActivity2;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyUserActivity;
import so.shanku.winewarehouse.activity.PriceDetailActivity;
import so.shanku.winewarehouse.activity.PriceListActivity;
import so.shanku.winewarehouse.activity.ProductAddCommentActivity;
import so.shanku.winewarehouse.activity.ProductAdvertisListActivity;
import so.shanku.winewarehouse.activity.ProductInfoCommentListActivity;
import so.shanku.winewarehouse.activity.ProductListActivity;
import so.shanku.winewarehouse.activity.ProductPromotionsListActivity;
import so.shanku.winewarehouse.activity.SalePromotionActivity;
import so.shanku.winewarehouse.activity.UserActivity;
import so.shanku.winewarehouse.activity.UserCashTopupActivity;
import so.shanku.winewarehouse.activity.UserFeedBackActivity;
import so.shanku.winewarehouse.activity.UserMoreActivity;
import so.shanku.winewarehouse.activity.UserNoCommentProductListActivity;
import so.shanku.winewarehouse.activity.UserShopedProductListActivity;
import so.shanku.winewarehouse.activity.WantMoreActivity;
import so.shanku.winewarehouse.activity.WineCultureActivity;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/** Content pages, settings, share and the old screens nothing links to. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest extends AppTestBase {

	/**
	 * Member account used for `login`, and the key that `store.user` and the `UserName` lookups in
	 * `Opinion` and `RechargeOrder` are matched against.
	 */
	private static final String ME = "13800138000";

	@Test
	public void readNewsFromHomeTicker() throws Exception {
		// Article 11 becomes the second ticker entry: its `HotTitle` is shown in brackets before
		// its `Title`, and its `ID` ends up in the detail URL checked below.
		store.add("Article", new JSONObject().put("ID", 11).put("CategoryId", 1).put("HotTitle", "新规").put("Title", "白酒新国标明年实施")
				.put("Content", "新国标对固态法白酒作出明确界定。"));
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		ViewSwitcher ticker = (ViewSwitcher) home.findViewById(R.id.viewswitcher_title);
		// Advances the main looper by 1.5 s so the ticker's delayed work has run before its
		// current page is read.
		idle(1500);
		View page = ticker.getCurrentView();
		// The first pair comes from data already in the store; the second pair is the article
		// added above, in the order `texts` finds them in the page.
		assertEquals(asList("【活动】", "冬季品酒节：全场满1000减100", "【新规】", "白酒新国标明年实施"), texts(page));
		click(page.findViewById(R.id.tv_news_content2));
		H5IndexBannerActivity news = next(home, H5IndexBannerActivity.class);
		assertEquals("资讯详情", text(news, R.id.title_tv_title));
		assertEquals(server.url() + "/NewsInfoPage.aspx?id=11", loadedUrl(news));
		// Requests the page over HTTP, so this checks that the server serves the article's
		// `Content` and not only that a URL was built.
		assertTrue(fetch(loadedUrl(news)).contains("新国标对固态法白酒作出明确界定。"));
	}

	@Test
	public void antiFakeArticles() throws Exception {
		// Position 8 of the My tab grid is the anti-fake screen; positions 9, 10 and 6 are used
		// below for wine culture, want-more and about-us.
		CheckFakeActivity a = fromMyTab(8, CheckFakeActivity.class);
		AdapterView<?> left = (AdapterView<?>) a.findViewById(R.id.checkfake_listview_left);
		AdapterView<?> right = (AdapterView<?>) a.findViewById(R.id.checkfake_listview_right);
		// The left list holds categories, and the right list already shows the articles of the
		// first category without any click.
		assertEquals(asList("真伪鉴别", "防伪技术"), rows(left));
		assertEquals(asList("【鉴别】 如何辨别飞天茅台的真伪", "【鉴别】 看瓶盖、查喷码：五粮液防伪要点"), rows(right));
		// Clicking category 1 replaces the right list with that category's articles.
		itemClick(left, 1);
		assertEquals(asList("【技术】 一物一码：扫码验真的原理", "【技术】 激光防伪标签的识别方法"), rows(right));
		itemClick(right, 1);
		H5IndexBannerActivity page = next(a, H5IndexBannerActivity.class);
		assertTrue(fetch(loadedUrl(page)).contains("激光防伪标签的识别方法"));
	}

	@Test
	public void wineCultureArticles() throws Exception {
		WineCultureActivity a = fromMyTab(9, WineCultureActivity.class);
		AdapterView<?> left = (AdapterView<?>) a.findViewById(R.id.checkfake_listview_left);
		AdapterView<?> right = (AdapterView<?>) a.findViewById(R.id.checkfake_listview_right);
		assertEquals(asList("酒史溯源", "品鉴礼仪"), rows(left));
		assertEquals(asList("【酒史】 绍兴黄酒的千年历史", "【酒史】 白酒香型的由来"), rows(right));
		itemClick(right, 1);
		H5IndexBannerActivity page = next(a, H5IndexBannerActivity.class);
		// The checked text is part of the article body, not its list title, so only the fetched
		// page can contain it.
		assertTrue(fetch(loadedUrl(page)).contains("白酒按香型可分为"));
	}

	@Test
	public void emptyArticleCataloguesSayNoData() {
		// Removes index 0 until the table is empty, because `JSONArray.remove` shifts the later
		// entries down each time.
		while (store.table("ArticleCategory").length() > 0) {
			store.table("ArticleCategory").remove(0);
		}
		open(CheckFakeActivity.class);
		assertEquals("暂无数据", lastToast());
		open(WineCultureActivity.class);
		assertEquals("暂无数据", lastToast());
	}

	@Test
	public void todaysPriceListLoadsMorePages() throws Exception {
		// Adds five products, ids 11 to 15, each with one price equal to its id, so the list grows
		// past a single page.
		for (int id = 11; id <= 15; id++) {
			store.add("Product", new JSONObject().put("Id", id).put("SalesName", "散装酒" + id).put("IsPurchase", "yes").put("ProductPic", ""));
			store.add("PriceHistory", new JSONObject().put("ProductId", id).put("Date", "2026-01-01").put("SetPrice", id));
		}
		PriceListActivity a = open(PriceListActivity.class, "msg1", "今日酒价");
		MyLoadMoreListView list = (MyLoadMoreListView) a.findViewById(R.id.lmlv_pricelist);
		List<String> rows = rows(list);
		// Ten rows make up the first page; each row's text begins with its position, so row 10 is
		// product 12 at 12.00.
		assertEquals(10, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("飞天茅台 53度 酱香型白酒"));
		assertEquals("10 散装酒12 12.00", rows.get(9));
		// Reports a scroll in which every loaded row is visible; once settled, the list holds an
		// eleventh row, which shows this is what fetches the next page.
		list.onScroll(list, 0, 10, list.getCount());
		settle();
		rows = rows(list);
		// The second page adds only one row, product 11, so the list ends at eleven.
		assertEquals(11, rows.size());
		assertEquals("11 散装酒11 11.00", rows.get(10));
	}

	@Test
	public void priceChartByWeekMonthAndYear() throws Exception {
		// Dates are relative to today so both prices fall inside the month and year windows
		// whenever the test runs.
		LocalDate today = LocalDate.now();
		store.add("PriceHistory", new JSONObject().put("ProductId", 7).put("Date", today.minusDays(60).toString()).put("SetPrice", 1000));
		store.add("PriceHistory", new JSONObject().put("ProductId", 7).put("Date", today.toString()).put("SetPrice", 1688));
		PriceListActivity list = open(PriceListActivity.class, "msg1", "今日酒价");
		// The first row has to be product 7, because the detail charts below show its prices.
		itemClick((AdapterView<?>) list.findViewById(R.id.lmlv_pricelist), 0);
		PriceDetailActivity a = next(list, PriceDetailActivity.class);
		List<PointValue> week = points(a, R.id.linechart_week);
		assertEquals(7, week.size());
		// `getValue` runs from 1 for Monday to 7 for Sunday, so today's point sits at that value
		// minus one; on a Wednesday it is index 2.
		assertEquals(1688f, week.get(today.getDayOfWeek().getValue() - 1).getY(), 0.01);
		click(a.findViewById(R.id.pricedetail_tv_month));
		List<PointValue> month = points(a, R.id.linechart_month);
		// Thirty daily points: the price from 60 days ago lies before the window but is expected
		// at point 0, carried forward, and point 29 is today's 1688.
		assertEquals(asList(30, 1000f, 1688f), asList(month.size(), month.get(0).getY(), month.get(29).getY()));
		// Only the chart of the selected period stays visible.
		assertEquals(View.GONE, a.findViewById(R.id.linechart_week).getVisibility());
		click(a.findViewById(R.id.pricedetail_tv_year));
		List<PointValue> year = points(a, R.id.linechart_year);
		assertEquals(12, year.size());
		// Twelve monthly points, indexed by month number minus one; in March, today's price is at
		// index 2.
		assertEquals(1688f, year.get(today.getMonthValue() - 1).getY(), 0.01);
	}

	@Test
	public void linkedWebPageFromHomeBanner() throws Exception {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		// Banner 2 opens a web page whose title and article id come from that banner.
		itemClick((AdapterView<?>) home.findViewById(R.id.index_gallery_guanggao), 2);
		H5IndexBannerActivity a = next(home, H5IndexBannerActivity.class);
		assertEquals("冬季品酒节", text(a, R.id.title_tv_title));
		assertEquals(server.url() + "/NewsInfoPage.aspx?id=9", loadedUrl(a));
		assertTrue(fetch(loadedUrl(a)).contains("全场酒水满1000元立减100元"));
		WebView web = (WebView) a.findViewById(R.id.webView);
		String link = server.url() + "/NewsInfoPage.aspx?id=1";
		// A link on the same server is taken over by the client and loaded in this same WebView,
		// so the last loaded URL becomes that link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, loadedUrl(a));
		// A link of another form is not loaded here, and the last loaded URL stays the same.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://1/mw/##ssssss####2###.html?_source=app");
		assertEquals(link, loadedUrl(a));
	}

	@Test
	public void wantMoreRequest() {
		WantMoreActivity a = fromMyTab(10, WantMoreActivity.class);
		click(a.findViewById(R.id.wantmore_btn_submit));
		// With every field empty, the name is checked first.
		assertEquals("姓名不能为空", lastToast());
		type(a, R.id.wantmore_et_name, "张伟");
		// A ten-digit number fails the format check, and no `Demand` row is written.
		type(a, R.id.wantmore_et_phone, "1380013800");
		type(a, R.id.wantmore_et_needs, "想要更多酱香型白酒");
		click(a.findViewById(R.id.wantmore_btn_submit));
		assertEquals("手机号码格式不正确", lastToast());
		assertEquals(0, store.table("Demand").length());
		type(a, R.id.wantmore_et_phone, "13800138000");
		click(a.findViewById(R.id.wantmore_btn_submit));
		assertEquals("提交成功，我们会尽快与您联系", lastToast());
		assertTrue(a.isFinishing());
		JSONObject d = store.find("Demand", "RealName", "张伟");
		// The demand is stored against the logged-in member, whose id in the seeded data is 1.
		assertEquals("1", d.optString("UserId"));
		assertEquals("想要更多酱香型白酒", d.optString("ContentInfo"));
	}

	@Test
	public void aboutUs() throws Exception {
		// The first `AppAbout` row is changed before the screen opens, and its HTML is expected to
		// arrive through `loadDataWithBaseURL` rather than as a URL.
		store.table("AppAbout").getJSONObject(0).put("Content", "<p>本店只卖正品</p>");
		H5AboutUsActivity a = fromMyTab(6, H5AboutUsActivity.class);
		assertEquals("关于我们", text(a, R.id.title_tv_title));
		assertEquals("<p>本店只卖正品</p>", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void versionCheckFromSettings() throws Exception {
		UserMoreActivity a = settings();
		click(a.findViewById(R.id.u_m_tr_detection));
		// With the stored version unchanged, the check reports that the app is current; raising
		// `VersionNo` below makes the dialog show `Description` instead.
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		store.table("AppVersion").getJSONObject(0).put("VersionNo", "1.1").put("Description", "新增积分兑换");
		click(a.findViewById(R.id.u_m_tr_detection));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增积分兑换", shadowOf(d).getMessage().toString());
		assertEquals("以后再说", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button starts a download, so the loop settles and polls for up to 10 s
		// until an activity is started; if none is, `install` stays null and the next line fails.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end;) {
			settle();
			install = shadowOf(a).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// 网络出错时也说是最新版本
		String api = System.getProperty("shop.services");
		// Port 1 on the loopback address makes the version request fail; the `finally` restores
		// the old value so later tests use the real server.
		System.setProperty("shop.services", "http://127.0.0.1:1");
		try {
			click(a.findViewById(R.id.u_m_tr_detection));
		} finally {
			System.setProperty("shop.services", api);
		}
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void feedback() {
		UserMoreActivity more = settings();
		click(more.findViewById(R.id.u_m_tr_idea));
		UserFeedBackActivity a = next(more, UserFeedBackActivity.class);
		type(a, R.id.u_m_f_et_phone, "13800138000");
		click(a.findViewById(R.id.u_f_b_a_btnconfirm));
		// The content is checked before the contact.
		assertEquals("反馈内容不能为空", lastToast());
		type(a, R.id.etcontent, "希望多上黄酒");
		click(a.findViewById(R.id.u_f_b_a_btncancel));
		// Cancel empties the content, and the contact error below shows it empties the phone field
		// as well, which is why the phone is typed again.
		assertEquals("", text(a, R.id.etcontent));
		type(a, R.id.etcontent, "希望多上黄酒");
		click(a.findViewById(R.id.u_f_b_a_btnconfirm));
		assertEquals("联系方式不能为空", lastToast());
		assertEquals(0, store.table("Opinion").length());
		type(a, R.id.u_m_f_et_phone, "13800138000");
		click(a.findViewById(R.id.u_f_b_a_btnconfirm));
		assertEquals("提交成功", lastToast());
		assertTrue(a.isFinishing());
		// The opinion is stored under the member's login name, with the phone as the contact.
		JSONObject o = store.find("Opinion", "UserName", ME);
		assertEquals("希望多上黄酒", o.optString("Content"));
		assertEquals("13800138000", o.optString("Contact"));
	}

	@Test
	public void shareProductReportsCancel() {
		login(ME);
		MyProductInfoActivity a = open(MyProductInfoActivity.class, "msg1", "1");
		click(a.findViewById(R.id.btn_fun));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Picking a share target closes the popup, and in this environment the share ends with a
		// cancel toast.
		click(pop.getContentView().findViewById(R.id.share_wechat_friend));
		assertFalse(pop.isShowing());
		assertEquals("分享取消", lastToast());
	}

	@Test
	public void oldPersonalCentre() throws Exception {
		// Opened without a login, the orders row shows a toast and starts nothing.
		UserActivity out = open(UserActivity.class);
		click(out.findViewById(R.id.u_tr_allorder));
		assertEquals("请先登录", lastToast());
		assertNull(shadowOf(out).getNextStartedActivity());
		login(ME);
		UserActivity a = open(UserActivity.class);
		assertEquals("1", text(a, R.id.u_tv_uname));
		assertEquals("1500", text(a, R.id.u_tv_score));
		// The balance appears here as the raw number, while the cash screen below shows it with
		// two decimals.
		assertEquals("1280.5", text(a, R.id.u_tv_money));
		assertEquals("3", text(a, R.id.u_tv_guanzhu_num));
		// 换头像：拍照、裁剪、上传
		click(a.findViewById(R.id.u_tr_touxiang));
		// Finds the dialog option by its label anywhere in the dialog's view tree.
		click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开相机"));
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result with no data leads to a crop request, whose 36x36 bitmap in the `data`
		// extra is uploaded and stored as a `/upload/` URL.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals("修改成功！", lastToast());
		String photo = store.user(ME).optString("Photo");
		assertTrue(photo.startsWith(server.url() + "/upload/"));
		// 从相册选（KitKat起用自己的请求码）
		click(a.findViewById(R.id.u_tr_touxiang));
		click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开相册"));
		// The gallery result goes to upload with no crop step, and the stored photo URL changes.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888)));
		settle();
		assertNotEquals(photo, store.user(ME).optString("Photo"));
	}

	@Test
	public void oldCashAccountAndTopUp() throws Exception {
		login(ME);
		UserActivity user = open(UserActivity.class);
		click(user.findViewById(R.id.u_tr_xianjin));
		CashAccountActivity cash = next(user, CashAccountActivity.class);
		// Four seconds of looper time let the cash screen's delayed loading finish before its
		// balance and rows are read.
		idle(4000);
		assertEquals("1280.50", text(cash, R.id.i_c_y_tv_money));
		AdapterView<?> list = (AdapterView<?>) cash.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(2, rows(list).size());
		// Row text: entry type, amount 500.00, a date token and the time.
		assertTrue(rows(list).get(0), rows(list).get(0).matches("充值 .*500.00 \\S+ 09:05:44"));
		// The three-month filter shows one more row than the default.
		click(cash.findViewById(R.id.s_o_a_o_l_tv_threemonth));
		assertEquals(3, rows(list).size());
		// 再次回到本页：一个月的标签选中，余额是新的
		store.user(ME).put("TotalCash", 980.5);
		// Pausing and resuming stands in for returning to the screen, and the balance is reread
		// from the store.
		controller(cash).pause().resume();
		settle();
		idle(4000);
		assertEquals("980.50", text(cash, R.id.i_c_y_tv_money));
		assertEquals(2, rows(list).size());
		// `getCreatedFromResId` identifies the drawable, so this shows the three-month tab is
		// drawn unselected.
		assertEquals(R.drawable.order_all_unselect, shadowOf(cash.findViewById(R.id.s_o_a_o_l_tv_threemonth).getBackground()).getCreatedFromResId());

		click(user.findViewById(R.id.u_btn_top_up));
		UserCashTopupActivity top = next(user, UserCashTopupActivity.class);
		Spinner ways = (Spinner) top.findViewById(R.id.s_z_p_w_sp_upway);
		// The spinner lists the `RechargePayType` rows in table order.
		assertEquals(asList("支付宝", "现金"), asList(ways.getAdapter().getItem(0), ways.getAdapter().getItem(1)));
		// A non-numeric amount is rejected, and no order is created.
		type(top, R.id.u_i_u_et_upmoney, "abc");
		click(top.findViewById(R.id.u_p_u_bt_config));
		assertEquals("请输入充值金额", lastToast());
		assertEquals(0, store.table("RechargeOrder").length());
		type(top, R.id.u_i_u_et_upmoney, "100");
		click(top.findViewById(R.id.u_p_u_bt_config));
		JSONObject order = store.find("RechargeOrder", "UserName", ME);
		// The order holds the typed amount, is not yet paid, and the screen stays open.
		assertEquals(100, order.optDouble("RechargeAmount"), 0.001);
		assertFalse(order.optBoolean("Paid"));
		assertFalse(top.isFinishing());
		// 服务器没有充值方式：不下单
		store.table("RechargePayType").remove(1);
		store.table("RechargePayType").remove(0);
		top = open(UserCashTopupActivity.class);
		type(top, R.id.u_i_u_et_upmoney, "100");
		click(top.findViewById(R.id.u_p_u_bt_config));
		assertEquals("请选择充值方式", lastToast());
		// With an empty spinner the order is refused, and the count stays at the one order made
		// above.
		assertEquals(1, store.table("RechargeOrder").length());
	}

	@Test
	public void reviewBoughtProducts() throws Exception {
		login("13900139000");
		open(UserNoCommentProductListActivity.class);
		// A member with nothing left to review gets a toast.
		assertEquals("没有未评价过的商品...", lastToast());
		login(ME);
		UserActivity user = open(UserActivity.class);
		click(user.findViewById(R.id.user_iv_product_comment));
		UserNoCommentProductListActivity todo = next(user, UserNoCommentProductListActivity.class);
		AdapterView<?> list = (AdapterView<?>) todo.findViewById(R.id.u_l_p_l_lmlv_productlist);
		List<String> rows = rows(list);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("张裕 解百纳"));
		assertTrue(rows.get(1), rows.get(1).startsWith("五粮液 第八代"));
		// The review icon inside row 0 starts the comment screen for a result; the test opens that
		// screen itself from the captured intent.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.i_u_s_p_l_iv_pingjia));
		ShadowActivity.IntentForResult req = shadowOf(todo).getNextStartedActivityForResult();
		ProductAddCommentActivity add = open(ProductAddCommentActivity.class, req.intent);
		// Tapping the fourth star, child index 3, gives grade 4; with no text typed, the stored
		// comment is the default text.
		click(((android.view.ViewGroup) add.findViewById(R.id.p_a_c_sv_startview)).getChildAt(3));
		click(add.findViewById(R.id.p_a_c_ib_tijiao));
		assertEquals("评论成功", lastToast());
		assertTrue(add.isFinishing());
		JSONObject c = store.find("Comment", "ProductId", 9);
		assertEquals(4, c.optInt("Grade"));
		assertEquals("好评！", c.optString("CommentInfo"));
		// The comment carries the order number of the line that was reviewed.
		assertEquals("202611201500000005", c.optString("OrderNum"));
		// Returning a result reloads the list, and the reviewed product is gone.
		shadowOf(todo).receiveResult(req.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(1, rows(list).size());
		// 第二页接在第一页之后
		JSONArray lines = store.find("Order", "Id", 5).getJSONArray("Lines");
		// Ten more unreviewed lines push the list past one page.
		for (int i = 1; i <= 10; i++) {
			lines.put(new JSONObject().put("ProductId", 9).put("ProductName", "样品" + i));
		}
		shadowOf(todo).receiveResult(req.intent, Activity.RESULT_OK, null);
		settle();
		((MyLoadMoreListView) list).onScroll((MyLoadMoreListView) list, 0, 10, list.getCount());
		settle();
		// The set counts distinct rows, so eleven shows the second page was appended without
		// repeating the first.
		assertEquals(11, new HashSet<>(rows(list)).size());

		click(user.findViewById(R.id.u_tr_pingjia));
		UserShopedProductListActivity bought = next(user, UserShopedProductListActivity.class);
		list = (AdapterView<?>) bought.findViewById(R.id.u_s_p_l_lmlv_productlist);
		// Bought products are listed whether or not they have been reviewed.
		assertEquals(3, rows(list).size());
		click(list.getAdapter().getView(2, null, list).findViewById(R.id.i_u_s_p_l_iv_pingjia));
		req = shadowOf(bought).getNextStartedActivityForResult();
		add = open(ProductAddCommentActivity.class, req.intent);
		type(add, R.id.p_a_c_et_commentinfo, "回购第三次了");
		click(add.findViewById(R.id.p_a_c_ib_tijiao));
		// With no star tapped, the grade defaults to 5.
		assertEquals(5, store.find("Comment", "CommentInfo", "回购第三次了").optInt("Grade"));
		// 返回后从第一页重新加载
		store.find("Order", "Id", 6).getJSONArray("Lines").put(new JSONObject().put("ProductId", 4).put("ProductName", "拉菲传奇").put("FactPrice", 298));
		// The line added to order 6 only shows up because the returned result reloads from the
		// first page.
		shadowOf(bought).receiveResult(req.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(4, rows(list).size());
	}

	@Test
	public void productCommentsWithRatingFilter() {
		ProductInfoCommentListActivity a = open(ProductInfoCommentListActivity.class, "msg1", "飞天茅台", "msg2", "1");
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.p_i_c_lmlv_comment_list);
		assertEquals(3, rows(list).size());
		// Two of the three comments are good ratings: 2/3 is 66.7%, shown rounded as 67.0%.
		assertEquals("67.0%", text(a, R.id.p_i_c_tv_comment_okdu));
		// Each rating tab filters the same list: two good, one middle, none bad.
		click(a.findViewById(R.id.p_i_c_tv_comment_bar_ok));
		List<String> rows = rows(list);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("酱香浓郁，包装完好，正品无疑。"));
		assertTrue(rows.get(1), rows.get(1).contains("物流很快，价格比店里实惠。"));
		click(a.findViewById(R.id.p_i_c_tv_comment_bar_nook));
		assertEquals(1, rows(list).size());
		click(a.findViewById(R.id.p_i_c_tv_comment_bar_no));
		assertEquals(0, rows(list).size());
	}

	@Test
	public void oldPromotionAdvertAndCategoryLists() throws Exception {
		ProductPromotionsListActivity promo = open(ProductPromotionsListActivity.class);
		AdapterView<?> list = (AdapterView<?>) promo.findViewById(R.id.p_p_l_lmlv_productlist);
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("拉菲传奇"));
		// Promotion rows show their time view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.i_p_l_tv_time).getVisibility());
		itemClick(list, 1);
		// The started product screen gets the clicked product's id as `msg1`.
		assertEquals("5", shadowOf(promo).getNextStartedActivity().getStringExtra("msg1"));

		ProductAdvertisListActivity ad = open(ProductAdvertisListActivity.class, "msg1", "精品推荐", "msg2", "2");
		list = (AdapterView<?>) ad.findViewById(R.id.p_a_l_lmlv_productlist);
		assertEquals(3, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).contains("￥"));
		itemClick(list, 1);
		assertEquals("9", shadowOf(ad).getNextStartedActivity().getStringExtra("msg1"));
		// 没有原价的行复用给有原价的行时原价重新显示
		store.find("Plate", "Id", 2).getJSONArray("Items").getJSONObject(0).put("MarketingPrice", 0);
		list = (AdapterView<?>) open(ProductAdvertisListActivity.class, "msg1", "精品推荐", "msg2", "2").findViewById(R.id.p_a_l_lmlv_productlist);
		// Row 0 now has no original price, so that view is hidden; passing `r` back as the reused
		// view for row 1 must make it visible again.
		View r = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, r.findViewById(R.id.i_i_tv_original_price).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, r, list).findViewById(R.id.i_i_tv_original_price).getVisibility());
		// Opened without `msg2`, the advert list finishes at once.
		assertTrue(open(ProductAdvertisListActivity.class, "msg1", "特卖").isFinishing());

		JSONArray sale = new JSONArray().put(new JSONObject().put("ProductId", 6).put("Title", "古越龙山").put("Path", "").put("ShowPrice", 158).put("Title2", "黄酒特卖"))
				.put(new JSONObject().put("ProductId", 7).put("Title", "会稽山").put("Path", "").put("ShowPrice", 88));
		// The sale screen takes its items as a JSON array string, and its title comes from the
		// first item's `Title2`.
		SalePromotionActivity sp = open(SalePromotionActivity.class, "msg1", sale.toString());
		assertEquals("黄酒特卖", text(sp, R.id.title_tv_title));
		list = (AdapterView<?>) sp.findViewById(R.id.promotion_lmlv);
		assertEquals(2, rows(list).size());
		itemClick(list, 1);
		assertEquals("7", shadowOf(sp).getNextStartedActivity().getStringExtra("msg1"));

		ProductListActivity cat = open(ProductListActivity.class, "msg1", "白酒", "msg2", "1");
		list = (AdapterView<?>) cat.findViewById(R.id.l_p_lmlv_productsshow);
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("国窖1573"));
		itemClick(list, 0);
		next(cat, MyProductInfoActivity.class);
		// A category with no products shows the no-data toast.
		open(ProductListActivity.class, "msg1", "塔牌", "msg2", "33");
		assertEquals("暂无数据", lastToast());
	}

	/** The screen at position pos of the My tab's function grid, for the main member. */
	private <T extends Activity> T fromMyTab(int pos, Class<T> cls) {
		login(ME);
		MyUserActivity my = open(MyUserActivity.class);
		// Clicks grid cell `pos` and returns the activity that `next` reports as started from the
		// My tab.
		itemClick((AdapterView<?>) my.findViewById(R.id.myuser_gvns), pos);
		return next(my, cls);
	}

	/** Settings, as the old personal centre's title button opens them. */
	private UserMoreActivity settings() {
		login(ME);
		UserActivity user = open(UserActivity.class);
		// Only the old personal centre is a path to settings in these tests.
		click(user.findViewById(R.id.btn_fun));
		return next(user, UserMoreActivity.class);
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by `ms` and runs tasks that are then due, before
		// settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	private static void itemClick(AdapterView<?> list, int pos) {
		// Builds a fresh row view and passes the position and the adapter's item id, the same
		// arguments a real tap delivers to the listener.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		settle();
	}

	/** The texts of each data row, as the list's adapter draws it. */
	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list when no adapter is set yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is inflated without a reused view, and its texts are joined with single
			// spaces.
			String row = String.join(" ", texts(list.getAdapter().getView(i, null, list)));
			// Rows whose views hold no text are left out, so the counts cover data rows only.
			if (!row.isEmpty()) {
				out.add(row);
			}
		}
		return out;
	}

	private static View byText(View v, String s) {
		// Matches the whole text exactly, not a part of it.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Searches depth-first in child order and returns the first match, or null when nothing
		// matches.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View found = byText(((android.view.ViewGroup) v).getChildAt(i), s);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<PointValue> points(Activity a, int chart) {
		// Reads only the first line of the chart's data.
		return ((LineChartView) a.findViewById(chart)).getLineChartData().getLines().get(0).getValues();
	}

	private static String loadedUrl(Activity a) {
		// The last URL passed to `loadUrl`; HTML given to `loadDataWithBaseURL` is read with
		// `getLastLoadDataWithBaseURL` instead.
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails, and network errors
		// propagate and fail the test.
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is read and decoded as UTF-8 so the Chinese text can be matched.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
