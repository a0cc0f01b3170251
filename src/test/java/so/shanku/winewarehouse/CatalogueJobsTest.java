/*
 * Drives the catalogue screens, from the home page, lists, search, scanning, categories, events
 * and the product page to favourites, reviews and adding to the cart, against the store that
 * AppTestBase resets before each test. Each test seeds or changes store rows, opens a screen with
 * open() or follows the one another screen started with next(), and reads rows back through
 * names() and row(), which build each row from its adapter. Lists are driven by simulated
 * gestures: tapRow() for item clicks, pull() for pull-to-refresh and load-more drags, and
 * scrollToEnd() to reach a list's end so that it fetches its next page.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareza.Zxing.Demo.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.readystatesoftware.viewbadger.BadgeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import so.shanku.winewarehouse.activity.ExerciseActivity;
import so.shanku.winewarehouse.activity.H5IndexBannerActivity;
import so.shanku.winewarehouse.activity.HighProfitListActivity;
import so.shanku.winewarehouse.activity.IndexActivity2;
import so.shanku.winewarehouse.activity.MyActListActivity;
import so.shanku.winewarehouse.activity.MyLoginActivity;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyProductListActivity;
import so.shanku.winewarehouse.activity.MyShoppingCarActivity;
import so.shanku.winewarehouse.activity.MyUserActivity;
import so.shanku.winewarehouse.activity.NewAndSaleActivity;
import so.shanku.winewarehouse.activity.PriceListActivity;
import so.shanku.winewarehouse.activity.ProductActivity2;
import so.shanku.winewarehouse.activity.ProductInfoCommentListActivity;
import so.shanku.winewarehouse.activity.SaleGoodActivity;
import so.shanku.winewarehouse.activity.SeachActivity;
import so.shanku.winewarehouse.activity.UserLikeProductListActivity;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/** Home page, lists, search, scan, categories, events, product page, favourites, reviews, adding to the cart. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest extends AppTestBase {

	/**
	 * Phone of the seed user logged in by most tests; cartAmount() reads this user's cart rows.
	 */
	private static final String ME = "13800138000";

	@Test
	public void browseHomePage() throws Exception {
		login(ME);
		IndexActivity2 a = open(IndexActivity2.class);
		// The banner indicator holds one child per banner, five here.
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.index_ll_guanggao_zhishiqi)).getChildCount());
		assertEquals(List.of("茅台", "五粮液", "泸州老窖", "拉菲", "长城", "张裕", "古越龙山", "会稽山"),
				names(a.findViewById(R.id.index_gvns_sale), R.id.item_index_sale_tv_name));
		List<String> profit = names(a.findViewById(R.id.index_gvns_profit), R.id.item_index_tv_name);
		assertEquals(6, profit.size());
		assertEquals("飞天茅台 53度 酱香型白酒", profit.get(0));
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.index_lvns_recommand)).getAdapter().getCount());
		// 头条每页两条：数据一到就显示第1、2条，1秒后换页，之后3秒一换
		ViewSwitcher ticker = a.findViewById(R.id.viewswitcher_title);
		// The ticker shows two headlines per page. The first page is checked right after settle();
		// 1 second of idling moves to the second page, and 3 more seconds bring the first page
		// back.
		List<String> first = List.of("【热点】", "年末白酒市场价格稳中有升", "【资讯】", "进口葡萄酒到货增加，红酒迎来旺季");
		assertEquals(first, texts(ticker.getCurrentView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("冬季品酒节：全场满1000减100", text(ticker.getCurrentView(), R.id.tv_news_content1));
		// 第二行空着，点它什么也不打开
		click(ticker.getCurrentView().findViewById(R.id.tv_news_content2));
		// Clicking the empty second line of the page starts no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first, texts(ticker.getCurrentView()));
		Gallery g = a.findViewById(R.id.index_gallery_guanggao);
		// 广告约每2秒自动换一张（计时器按真实时间走）
		int shown = g.getSelectedItemPosition();
		for (long end = System.currentTimeMillis() + 15000; g.getSelectedItemPosition() == shown && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown + 1, g.getSelectedItemPosition());
		// 下拉刷新后显示服务器上的新数据，空的栏目隐藏
		store.table("HotSale").remove(0);
		store.table("Event").getJSONObject(0).put("Active", false);
		pull(a.findViewById(R.id.scrollView), true);
		assertEquals("五粮液", names(a.findViewById(R.id.index_gvns_sale), R.id.item_index_sale_tv_name).get(0));
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.index_lvns_recommand)).getAdapter().getCount());
		while (store.table("HotSale").length() > 0) {
			store.table("HotSale").remove(0);
		}
		pull(a.findViewById(R.id.scrollView), true);
		assertEquals(View.GONE, a.findViewById(R.id.index_rl_sale).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.index_gvns_sale).getVisibility());
		// 首页关掉后头条不再换页
		ActivityController<IndexActivity2> c = Robolectric.buildActivity(IndexActivity2.class).setup();
		settle();
		ticker = c.pause().stop().destroy().get().findViewById(R.id.viewswitcher_title);
		int page = ticker.getDisplayedChild();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(page, ticker.getDisplayedChild());
	}

	@Test
	public void openHomeBannerByUrlType() {
		login(ME);
		IndexActivity2 a = open(IndexActivity2.class);
		Gallery g = a.findViewById(R.id.index_gallery_guanggao);
		// Banner 0 opens a product page, 2 a web screen whose msg2 is a news URL on the test
		// server, 3 the price list, 4 nothing, and 1 the product list of its brand.
		tapRow(g, 0);
		assertEquals("飞天茅台 53度 酱香型白酒", text(next(a, MyProductInfoActivity.class), R.id.productinfo_tv_name));
		tapRow(g, 2);
		assertEquals(server.url() + "/NewsInfoPage.aspx?id=9", next(a, H5IndexBannerActivity.class).getIntent().getStringExtra("msg2"));
		tapRow(g, 3);
		assertEquals("今日酒价", text(next(a, PriceListActivity.class), R.id.title_tv_title));
		tapRow(g, 4);
		assertNull("URLType 2 不跳转", shadowOf(a).getNextStartedActivity());
		tapRow(g, 1);
		MyProductListActivity list = next(a, MyProductListActivity.class);
		assertEquals("拉菲", text(list, R.id.title_tv_title));
		assertEquals(List.of("拉菲传奇 波尔多干红葡萄酒 750ml"), names(list.findViewById(R.id.lmlv_prolist), R.id.item_mylist_tv_name));
	}

	@Test
	public void openFeaturedCategoryTab() throws Exception {
		login(ME);
		// 首页数据回来之前点标签，也提示无数据
		ActivityController<IndexActivity2> early;
		// The tab is clicked inside a block that holds the store's monitor and before any
		// settle(), which is the early case the comment above describes. The screen is then
		// settled and destroyed by hand, because it was not opened through open() and
		// closeScreens() won't close it.
		synchronized (store) {
			early = Robolectric.buildActivity(IndexActivity2.class).setup();
			early.get().findViewById(R.id.index_tab_white).performClick();
		}
		assertEquals("该类别暂无数据", lastToast());
		settle();
		early.pause().stop().destroy();
		IndexActivity2 a = open(IndexActivity2.class);
		// The red tab opens the product list titled 红酒 with msg3 "2" and the three red wines.
		click(a.findViewById(R.id.index_tab_red));
		MyProductListActivity list = next(a, MyProductListActivity.class);
		assertEquals("红酒", text(list, R.id.title_tv_title));
		assertEquals("2", list.getIntent().getStringExtra("msg3"));
		assertEquals(List.of("长城 五星 赤霞珠干红葡萄酒", "张裕 解百纳 干红葡萄酒 750ml", "拉菲传奇 波尔多干红葡萄酒 750ml"),
				names(list.findViewById(R.id.lmlv_prolist), R.id.item_mylist_tv_name));
		// 没有第三个类别时黄酒标签提示无数据
		store.remove("Category", store.find("Category", "Id", 3));
		// With category Id 3 gone from the store, the index_tab_yellow tab of a fresh home screen
		// only toasts and starts nothing.
		a = open(IndexActivity2.class);
		click(a.findViewById(R.id.index_tab_yellow));
		assertEquals("该类别暂无数据", lastToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void newAndHotSellingLists() {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		// The new tab lists 9 products with ￥-prefixed prices, while the hot tab's price field
		// holds the bare 368.00. Tapping row 1 of the hot tab opens product 5.
		click(home.findViewById(R.id.index_tab_new));
		NewAndSaleActivity a = next(home, NewAndSaleActivity.class);
		AdapterView<?> list = a.findViewById(R.id.newandsale_lvns_mylist);
		List<String> news = names(list, R.id.i_p_l_tv_name);
		assertEquals(9, news.size());
		assertEquals("张裕 解百纳 干红葡萄酒 750ml", news.get(0));
		assertEquals("国窖1573 52度 浓香型白酒", news.get(1));
		assertTrue(texts(row(list, 0)).contains("￥268.00"));
		click(a.findViewById(R.id.newandsale_tv_tab2));
		List<String> hot = names(list, R.id.i_p_l_tv_name);
		assertEquals("泸州老窖 特曲 52度 浓香型白酒", hot.get(0));
		assertEquals("长城 五星 赤霞珠干红葡萄酒", hot.get(1));
		assertEquals("368.00", text(row(list, 0), R.id.i_p_l_tv_price));
		tapRow(list, 1);
		assertEquals("5", next(a, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
	}

	@Test
	public void hotSalePicks() {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		click(home.findViewById(R.id.index_rl_sale));
		SaleGoodActivity a = next(home, SaleGoodActivity.class);
		AdapterView<?> grid = a.findViewById(R.id.salegood_gridview);
		// The hot-sale grid shows 8 brands, and tapping 五粮液 opens a list holding only that brand's
		// product.
		assertEquals(8, names(grid, R.id.item_index_sale_tv_name).size());
		assertEquals("五粮液", names(grid, R.id.item_index_sale_tv_name).get(1));
		tapRow(grid, 1);
		MyProductListActivity list = next(a, MyProductListActivity.class);
		assertEquals("五粮液", text(list, R.id.title_tv_title));
		assertEquals(List.of("五粮液 第八代 52度 浓香型白酒"), names(list.findViewById(R.id.lmlv_prolist), R.id.item_mylist_tv_name));
		// 空列表显示无数据
		SaleGoodActivity empty = open(SaleGoodActivity.class, "msg1", "[]");
		// Opened with msg1 "[]", the screen has nothing to show, so the no-data view is visible
		// and the data view gone.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nodata).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.ll_havedata).getVisibility());
	}

	@Test
	public void highProfitProducts() {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		// Row 1 of the home profit grid opens product 2. The full list then shows 9 rows with
		// price and market price, and tapping row 0 passes product 1 and SKU 1.
		tapRow(home.findViewById(R.id.index_gvns_profit), 1);
		assertEquals("2", next(home, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
		click(home.findViewById(R.id.index_rl_profit));
		HighProfitListActivity a = next(home, HighProfitListActivity.class);
		AdapterView<?> list = a.findViewById(R.id.lmlv_prolist);
		List<String> rows = names(list, R.id.item_mylist_tv_name);
		assertEquals(9, rows.size());
		assertEquals(List.of("飞天茅台 53度 酱香型白酒", "五粮液 第八代 52度 浓香型白酒"), rows.subList(0, 2));
		assertEquals(List.of("￥1499.00", "￥1699.00"), List.of(text(row(list, 0), R.id.item_mylist_tv_price), text(row(list, 0), R.id.item_mylist_tv_marketprice)));
		tapRow(list, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("1", i.getStringExtra("msg1"));
		assertEquals("1", i.getStringExtra("msg2"));
		badNumberThenCancel(list);
	}

	@Test
	public void searchByKeywordSortAndPage() throws Exception {
		login(ME);
		// Twelve samples named 白酒 样品1 to 12 are added with prices 11 to 22. A keyword of only
		// spaces is refused with a toast, and an empty field plus Enter starts nothing.
		addProducts(12, "白酒 样品", 11);
		IndexActivity2 home = open(IndexActivity2.class);
		type(home, R.id.index_top_et_search, "   ");
		click(home.findViewById(R.id.index_top_iv_search));
		assertEquals(home.getString(R.string.search_keybod_isnull), lastToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		type(home, R.id.index_top_et_search, "");
		home.findViewById(R.id.index_top_et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(home).getNextStartedActivity());

		type(home, R.id.index_top_et_search, "白酒");
		click(home.findViewById(R.id.index_top_iv_search));
		SeachActivity a = next(home, SeachActivity.class);
		assertEquals("白酒", text(a, R.id.title_tv_title));
		// The first page has 10 rows. Raising product 8's sales to 9999 and pulling to refresh
		// puts 国窖 first, and scrolling to the end loads the rest, 16 rows in all.
		MyLoadMoreListView list = a.findViewById(R.id.l_p_lmlv_productsshow);
		assertEquals(10, names(list, R.id.i_p_l_tv_name).size());
		store.find("Product", "Id", 8).put("Sales", 9999);
		pull(a.findViewById(R.id.refresh_view_show), true);
		assertEquals("国窖1573 52度 浓香型白酒", names(list, R.id.i_p_l_tv_name).get(0));
		scrollToEnd(list);
		assertEquals(16, names(list, R.id.i_p_l_tv_name).size());
		// 价格排序：第一次降序，再点升序
		click(a.findViewById(R.id.l_p_tv_sort_price));
		// The first price click sorts from high to low. The second sorts from low to high,
		// starting with 样品1 at 10 + 1 = 11.00.
		assertEquals(List.of("飞天茅台 53度 酱香型白酒", "国窖1573 52度 浓香型白酒"), names(list, R.id.i_p_l_tv_name).subList(0, 2));
		click(a.findViewById(R.id.l_p_tv_sort_price));
		assertEquals(List.of("白酒 样品1", "白酒 样品2"), names(list, R.id.i_p_l_tv_name).subList(0, 2));
		assertEquals("11.00", text(row(list, 0), R.id.i_p_l_tv_price));
		// The id passed for row 1 must equal the store's id for 样品2.
		tapRow(list, 1);
		assertEquals(String.valueOf(store.find("Product", "SalesName", "白酒 样品2").getInt("Id")),
				next(a, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
	}

	@Test
	public void scanProductCode() {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		// A typed code confirmed on the capture screen opens the scan screen, which finishes
		// itself and opens the product page for that code. An unknown code only toasts.
		click(home.findViewById(R.id.index_top_iv_scan));
		CaptureActivity cap = next(home, CaptureActivity.class);
		type(cap, R.id.capture_et_code, "6902083000035");
		click(cap.findViewById(R.id.capture_btn_ok));
		com.brareza.Zxing.Demo.MainActivity scan = next(cap, com.brareza.Zxing.Demo.MainActivity.class);
		assertTrue(scan.isFinishing());
		assertEquals("泸州老窖 特曲 52度 浓香型白酒", text(next(scan, MyProductInfoActivity.class), R.id.productinfo_tv_name));
		scan = open(com.brareza.Zxing.Demo.MainActivity.class, "code", "1234567890123");
		assertEquals("未找到该商品", lastToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		// 书签码显示标题和链接，点链接用浏览器打开；网址码只显示链接
		scan = open(com.brareza.Zxing.Demo.MainActivity.class, "code", "MEBKM:TITLE:酒仓商城;URL:https://127.0.0.1/shop;;");
		// A MEBKM code shows its title and its link, and clicking the link starts ACTION_VIEW on
		// that URL; a plain URL code shows only the link.
		assertEquals(List.of("酒仓商城", "https://127.0.0.1/shop"), texts(scan.findViewById(R.id.erwei)));
		click(scan.findViewById(R.id.a_m_sm_http));
		Intent view = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://127.0.0.1/shop", view.getDataString());
		scan = open(com.brareza.Zxing.Demo.MainActivity.class, "code", "http://127.0.0.1/a");
		assertEquals(List.of("http://127.0.0.1/a"), texts(scan.findViewById(R.id.erwei)));
	}

	@Test
	public void categoriesAndBrands() {
		login(ME);
		ProductActivity2 a = open(ProductActivity2.class);
		AdapterView<?> types = a.findViewById(R.id.p_lmlv_type1);
		AdapterView<?> grid = a.findViewById(R.id.i_product_type_gv_product);
		// The first category lists its brands and then its product in the same grid, so grid row 3
		// is product 1. Tapping category row 1 swaps in the red-wine brands, and brand row 1 opens
		// the 长城 list.
		assertEquals(List.of("白酒", "红酒", "黄酒"), names(types, R.id.i_p_t_tv_type1));
		assertEquals(List.of("茅台", "五粮液", "泸州老窖", "飞天茅台 53度 酱香型白酒"), names(grid, R.id.item_index_sale_tv_name));
		tapRow(grid, 3);
		assertEquals("1", next(a, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
		tapRow(types, 1);
		assertEquals(List.of("拉菲", "长城", "张裕", "拉菲传奇 波尔多干红葡萄酒 750ml"), names(grid, R.id.item_index_sale_tv_name));
		tapRow(grid, 1);
		MyProductListActivity list = next(a, MyProductListActivity.class);
		assertEquals("长城", text(list, R.id.title_tv_title));
		assertEquals(List.of("长城 五星 赤霞珠干红葡萄酒"), names(list.findViewById(R.id.lmlv_prolist), R.id.item_mylist_tv_name));
	}

	@Test
	public void sortAndPageProductList() throws Exception {
		login(ME);
		// Sixteen samples are added, each with Sales equal to its number, so 样品16 follows the four
		// existing products in the default order.
		addProducts(16, "白酒 样品", 11);
		MyProductListActivity a = open(MyProductListActivity.class, "msg1", "1", "msg2", "白酒", "msg3", "2");
		MyLoadMoreListView list = a.findViewById(R.id.lmlv_prolist);
		List<String> rows = names(list, R.id.item_mylist_tv_name);
		assertEquals(10, rows.size());
		assertEquals(List.of("泸州老窖 特曲 52度 浓香型白酒", "飞天茅台 53度 酱香型白酒", "五粮液 第八代 52度 浓香型白酒", "国窖1573 52度 浓香型白酒", "白酒 样品16"),
				rows.subList(0, 5));
		// The first page plus one more gives 4 + 16 = 20 rows, and the next scroll only toasts
		// that no more data remains.
		scrollToEnd(list);
		assertEquals(20, names(list, R.id.item_mylist_tv_name).size());
		scrollToEnd(list);
		assertEquals("没有更多数据", lastToast());
		// The price tab sorts from low to high, starting with 样品1 and 样品2.
		click(a.findViewById(R.id.llprice));
		assertEquals(List.of("白酒 样品1", "白酒 样品2"), names(list, R.id.item_mylist_tv_name).subList(0, 2));
		// 下一页沿用升序：20条不重复
		scrollToEnd(list);
		// Twenty distinct names after the next page show that it kept the ascending order and
		// repeated no row.
		assertEquals(20, new HashSet<>(names(list, R.id.item_mylist_tv_name)).size());
		// A second price click sorts from high to low, and tapping row 0 passes product 1 and SKU
		// 1.
		click(a.findViewById(R.id.llprice));
		assertEquals(List.of("飞天茅台 53度 酱香型白酒", "国窖1573 52度 浓香型白酒"), names(list, R.id.item_mylist_tv_name).subList(0, 2));
		tapRow(list, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("1", i.getStringExtra("msg1"));
		assertEquals("1", i.getStringExtra("msg2"));
	}

	@Test
	public void eventsAndEventProducts() throws Exception {
		login(ME);
		IndexActivity2 home = open(IndexActivity2.class);
		// Home recommendation row 0 opens event 1's list. The events screen shows 3 events, and
		// activating the fourth and refreshing shows 4.
		tapRow(home.findViewById(R.id.index_lvns_recommand), 0);
		MyActListActivity first = next(home, MyActListActivity.class);
		assertEquals("1", first.getIntent().getStringExtra("msg1"));
		assertEquals("白酒品鉴季", text(first, R.id.title_tv_title));
		ExerciseActivity a = open(ExerciseActivity.class);
		AdapterView<?> events = a.findViewById(R.id.myactivity_item_products);
		assertEquals(3, events.getAdapter().getCount());
		store.table("Event").getJSONObject(3).put("Active", true);
		pull(a.findViewById(R.id.ptrscrollview), true);
		assertEquals(4, events.getAdapter().getCount());
		// Nine red samples are added, and ids 11 to 19 are appended to event 2's ProductIds.
		addProducts(9, "红酒 样品", 21);
		JSONArray ids = store.find("Event", "Id", 2).getJSONArray("ProductIds");
		for (int id = 11; id <= 19; id++) {
			ids.put(id);
		}
		tapRow(events, 1);
		MyActListActivity act = next(a, MyActListActivity.class);
		assertEquals("红酒满减专场", text(act, R.id.title_tv_title));
		AdapterView<?> grid = act.findViewById(R.id.myactlist_gvns);
		List<String> rows = names(grid, R.id.item_tv_name);
		// The first page of the event grid holds 10 products. Pulling up loads the next, so index
		// 11, the twelfth row, is 样品9, and a further pull toasts that nothing more remains.
		assertEquals(10, rows.size());
		assertEquals(List.of("拉菲传奇 波尔多干红葡萄酒 750ml", "长城 五星 赤霞珠干红葡萄酒"), rows.subList(0, 2));
		pull(act.findViewById(R.id.ptrscrollview), false);
		assertEquals("红酒 样品9", names(grid, R.id.item_tv_name).get(11));
		pull(act.findViewById(R.id.ptrscrollview), false);
		assertEquals("没有更多数据了", lastToast());
		tapRow(grid, 1);
		assertEquals("5", next(act, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
	}

	@Test
	public void productWithSpecAndQuantity() throws Exception {
		login(ME);
		// SKU 10's stock is set to 2, and a spec value name with quotes checks that the name is
		// shown exactly as stored.
		store.find("Sku", "Id", 10).put("Stock", 2);
		store.find("Spec", "Id", 4).getJSONArray("Values").getJSONObject(1).put("Name", "2020年\"珍藏\"");
		MyProductInfoActivity a = open(MyProductInfoActivity.class, "msg1", "5");
		assertEquals("长城 五星 赤霞珠干红葡萄酒", text(a, R.id.productinfo_tv_name));
		assertEquals(List.of("168.00", "￥198.00", "赠送15积分", "下单后24小时内发货", "已选：2018年 单支 "),
				List.of(text(a, R.id.productinfo_tv_nowprice), text(a, R.id.productinfo_tv_marketprice), text(a, R.id.productinfo_tv_sendpoint),
						text(a, R.id.productinfo_tv_desc3), text(a, R.id.productinfo_tv_choose)));
		assertEquals(View.GONE, a.findViewById(R.id.productinfo_ll_redcash).getVisibility());
		assertEquals("1" + a.getString(R.string.productinfo_tv_comment_num), text(a, R.id.productinfo_tv_comment_num));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.productinfo_ll_zhishiqi)).getChildCount());
		click(a.findViewById(R.id.productinfo_rl_choose));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Value 1 of spec group 0 sets the price to 138.00 on both the page and the popup, with a
		// stock of 2. Plus reaches 2, and one more is refused with the stock toast while the count
		// stays 2.
		pickSpec(pop, 0, 1);
		assertEquals(List.of("138.00", "138.00", "2", "2020年\"珍藏\" 单支 "), List.of(text(a, R.id.productinfo_tv_nowprice),
				text(pop, R.id.productinfo_ppw_tv_price), text(pop, R.id.productinfo_ppw_tv_kucun_num), text(pop, R.id.productinfo_ppw_tv_choose)));
		click(pop.findViewById(R.id.productinfo_ppw_tv_num_jia));
		assertEquals("2", text(pop, R.id.productinfo_ppw_tv_num));
		click(pop.findViewById(R.id.productinfo_ppw_tv_num_jia));
		assertEquals("库存不足", lastToast());
		assertEquals("2", text(pop, R.id.productinfo_ppw_tv_num));
		// 没有库存的规格不能购买
		pickSpec(pop, 1, 1);
		// Value 1 of group 1 prices at 788.00 and has no stock, so the popup's button shows the
		// offline text and is disabled, and so is the page's add button.
		assertEquals("788.00", text(pop, R.id.productinfo_ppw_tv_price));
		assertEquals(a.getString(R.string.productinfo_tv_offline), text(pop, R.id.productinfo_ppw_tv_sure));
		assertFalse(pop.findViewById(R.id.productinfo_ppw_tv_sure).isEnabled());
		assertEquals(a.getString(R.string.productinfo_tv_offline), text(a, R.id.productinfo_tv_addtoshoppingcar));
	}

	/** Taps value v of spec group g in the spec popup. */
	private static void pickSpec(View pop, int g, int v) {
		// Builds row g of the spec group list, then clicks the name view in row v of that row's
		// value grid; both rows come from their adapters, as row() builds them.
		AdapterView<?> values = row(pop.findViewById(R.id.productinfo_ppw_lvns), g).findViewById(R.id.item_gvns_spec);
		click(row(values, v).findViewById(R.id.productinfo_spec_gridview_item_tv_name));
	}

	@Test
	public void favouriteToggle() throws Exception {
		MyProductInfoActivity a = open(MyProductInfoActivity.class, "msg1", "2");
		// Without a login, the like button shows the login toast, starts the login screen and adds
		// no favourite.
		click(a.findViewById(R.id.productinfo_ll_like));
		assertEquals(a.getString(R.string.user_nologin), lastToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, store.table("Favorite").length());
		login(ME);
		a = open(MyProductInfoActivity.class, "msg1", "2");
		assertEquals(R.drawable.productinfo_like_no, heart(a));
		// Once logged in, the heart starts empty; the tap saves product 2 as ME's fourth favourite
		// and fills the heart.
		click(a.findViewById(R.id.productinfo_ll_like));
		assertEquals("收藏成功", lastToast());
		assertEquals(R.drawable.productinfo_like_yes, heart(a));
		assertEquals(2, store.where("Favorite", "UserName", ME).get(3).getInt("ProductId"));
		// 重新进入页面时按服务器上的状态显示，再点一次取消
		a = open(MyProductInfoActivity.class, "msg1", "2");
		// A freshly opened page shows the saved state. Tapping again removes the favourite, so ME
		// is back to 3.
		assertEquals(R.drawable.productinfo_like_yes, heart(a));
		click(a.findViewById(R.id.productinfo_ll_like));
		assertEquals("取消收藏成功", lastToast());
		assertEquals(R.drawable.productinfo_like_no, heart(a));
		assertEquals(3, store.where("Favorite", "UserName", ME).size());
	}

	private static int heart(Activity a) {
		// The resource id that the like image's drawable was created from, compared with the two
		// like drawables.
		return shadowOf(((ImageView) a.findViewById(R.id.productinfo_iv_like)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myFavouriteProducts() throws Exception {
		login(ME);
		MyUserActivity my = open(MyUserActivity.class);
		// Row 2 of the profile grid opens the favourites list: three products with their prices.
		tapRow(my.findViewById(R.id.myuser_gvns), 2);
		UserLikeProductListActivity a = next(my, UserLikeProductListActivity.class);
		AdapterView<?> list = a.findViewById(R.id.myactivity_item_products);
		assertEquals(List.of("长城 五星 赤霞珠干红葡萄酒", "泸州老窖 特曲 52度 浓香型白酒", "飞天茅台 53度 酱香型白酒"), names(list, R.id.i_p_l_tv_name));
		assertEquals(List.of("168.00", "368.00", "1499.00"), names(list, R.id.i_p_l_tv_price));
		// A new favourite for product 2 appears first after a refresh. Pulling up then toasts that
		// nothing more remains, and the list holds 4 rows.
		store.add("Favorite", new JSONObject().put("UserName", ME).put("ProductId", 2));
		pull(a.findViewById(R.id.ptrscrollview), true);
		assertEquals(List.of("五粮液 第八代 52度 浓香型白酒", "长城 五星 赤霞珠干红葡萄酒"), names(list, R.id.i_p_l_tv_name).subList(0, 2));
		pull(a.findViewById(R.id.ptrscrollview), false);
		assertEquals("没有更多数据了", lastToast());
		assertEquals(4, names(list, R.id.i_p_l_tv_name).size());
		tapRow(list, 1);
		assertEquals("5", next(a, MyProductInfoActivity.class).getIntent().getStringExtra("msg1"));
		// 没有收藏时上拉从第一页加载
		login("13700137000");
		// A user with no favourites sees the no-data view; after one is added, pulling up loads
		// from the first page and shows it.
		a = open(UserLikeProductListActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
		store.add("Favorite", new JSONObject().put("UserName", "13700137000").put("ProductId", 2));
		pull(a.findViewById(R.id.ptrscrollview), false);
		assertEquals(List.of("五粮液 第八代 52度 浓香型白酒"), names(a.findViewById(R.id.myactivity_item_products), R.id.i_p_l_tv_name));
	}

	@Test
	public void readProductReviews() {
		login(ME);
		MyProductInfoActivity p = open(MyProductInfoActivity.class, "msg1", "2");
		// Product 2 has no reviews, so the review row only toasts and starts nothing.
		click(p.findViewById(R.id.productinfo_rl_comment));
		assertEquals("此商品暂时无人评价哦~", lastToast());
		assertNull(shadowOf(p).getNextStartedActivity());
		p = open(MyProductInfoActivity.class, "msg1", "1");
		click(p.findViewById(R.id.productinfo_rl_comment));
		ProductInfoCommentListActivity a = next(p, ProductInfoCommentListActivity.class);
		assertEquals("飞天茅台 53度 酱香型白酒", text(a, R.id.title_tv_title));
		// Product 1 has three reviews, two of which are under the ok filter: 2 / 3 is about 66.7%,
		// shown here as 67.0%.
		assertEquals("67.0%", text(a, R.id.p_i_c_tv_comment_okdu));
		AdapterView<?> list = a.findViewById(R.id.p_i_c_lmlv_comment_list);
		assertEquals(List.of("酱香浓郁，包装完好，正品无疑。", "物流很快，价格比店里实惠。", "口感不错，就是价格有点高。"), names(list, R.id.i_p_i_c_tv_content));
		assertEquals("2026-10-08 20:00:00", text(row(list, 0), R.id.i_p_i_c_tv_time));
		click(a.findViewById(R.id.p_i_c_tv_comment_bar_ok));
		assertEquals(List.of("酱香浓郁，包装完好，正品无疑。", "物流很快，价格比店里实惠。"), names(list, R.id.i_p_i_c_tv_content));
		click(a.findViewById(R.id.p_i_c_tv_comment_bar_nook));
		assertEquals(List.of("口感不错，就是价格有点高。"), names(list, R.id.i_p_i_c_tv_content));
	}

	@Test
	public void addToCartFromProductPage() throws Exception {
		MyProductInfoActivity a = open(MyProductInfoActivity.class, "msg1", "1");
		// Without a login, add-to-cart shows the login toast, starts the login screen and leaves
		// the cart at 2 rows.
		click(a.findViewById(R.id.productinfo_ll_addtoshoppingcar));
		assertEquals(a.getString(R.string.user_nologin), lastToast());
		assertEquals(MyLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, store.table("Cart").length());
		login(ME);
		// 没有规格：先弹出数量框
		a = open(MyProductInfoActivity.class, "msg1", "3");
		// Product 3 has no specs, so a quantity popup appears first; one plus and confirm store
		// SKU 5 with an amount of 2.
		click(a.findViewById(R.id.productinfo_ll_addtoshoppingcar));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop.findViewById(R.id.productinfo_ppw_nodata_tv_num_jia));
		click(pop.findViewById(R.id.productinfo_ppw_tv_sure));
		assertEquals("添加成功，在购物车等你哦～", lastToast());
		assertEquals(2, cartAmount(5));
		// 有规格：当前规格直接加入
		a = open(MyProductInfoActivity.class, "msg1", "1", "msg2", "2");
		// With msg2 "2", the current SKU 2 is added straight away with an amount of 1.
		click(a.findViewById(R.id.productinfo_ll_addtoshoppingcar));
		assertEquals(1, cartAmount(2));
		// 购物车里已有的加上要加的超过库存
		store.find("Sku", "Id", 1).put("Stock", 1);
		// SKU 1 already has 1 in the cart and its stock is now 1, so adding 1 more would need 2,
		// which is refused.
		a = open(MyProductInfoActivity.class, "msg1", "1");
		click(a.findViewById(R.id.productinfo_ll_addtoshoppingcar));
		assertEquals("库存不足", lastToast());
		assertEquals(1, cartAmount(1));
		// The cart button opens the cart with msg1 "NeedIsBack". Its four rows hold 1 + 2 + 2 + 1
		// = 6 items, which the badge shows.
		MainActivity main = open(MainActivity.class);
		click(a.findViewById(R.id.productinfo_ll_shoppingcar));
		MyShoppingCarActivity cart = next(a, MyShoppingCarActivity.class);
		assertEquals("NeedIsBack", cart.getIntent().getStringExtra("msg1"));
		assertEquals(List.of("飞天茅台 53度 酱香型白酒", "长城 五星 赤霞珠干红葡萄酒", "泸州老窖 特曲 52度 浓香型白酒", "飞天茅台 53度 酱香型白酒"),
				names(cart.findViewById(R.id.shoppingcar_lvns), R.id.item_shoppingcar_tv_name));
		assertEquals("6", badge(main));
	}

	@Test
	public void quickAddToCartFromListRow() throws Exception {
		login(ME);
		MainActivity main = open(MainActivity.class);
		MyProductListActivity a = open(MyProductListActivity.class, "msg1", "2", "msg2", "红酒", "msg3", "2");
		AdapterView<?> list = a.findViewById(R.id.lmlv_prolist);
		// The row's plus raises its quantity from 1 to 2.
		click(row(list, 0).findViewById(R.id.item_mylist_iv_changenum_jia));
		assertEquals("2", text(row(list, 0), R.id.item_mylist_tv_num));
		// 数量框：0和超过库存都不接受
		click(row(list, 0).findViewById(R.id.item_mylist_tv_num));
		// In the quantity dialog, 0 is refused, and 81 is refused for stock with the dialog left
		// open and the cart unchanged; 3 is accepted and closes the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_num)).setText("0");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("购买数量必须大于0", lastToast());
		((TextView) d.findViewById(R.id.et_num)).setText("81");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("库存不足", lastToast());
		assertTrue(d.isShowing());
		assertEquals(2, store.table("Cart").length());
		((TextView) d.findViewById(R.id.et_num)).setText("3");
		click(d.findViewById(R.id.ll_sure));
		assertFalse(d.isShowing());
		assertEquals("3", text(row(list, 0), R.id.item_mylist_tv_num));
		badNumberThenCancel(list);
		// Adding to the cart stores SKU 8 with an amount of 3, then asks whether to go to the
		// cart.
		click(row(list, 0).findViewById(R.id.item_mylist_ll_addcart));
		assertEquals(3, cartAmount(8));
		d = ShadowDialog.getLatestDialog();
		assertEquals("加入购物车成功，是否去购物车？", text(d.getWindow().getDecorView(), R.id.view_dialog_tv_message));
		// Confirming switches MainActivity to tab 3, starts MainActivity and finishes the list
		// screen. The cart then holds 3 rows with 1 + 2 + 3 = 6 items.
		click(d.findViewById(R.id.view_dialog_btn_right));
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_4")).getContentAsIntent();
		MyShoppingCarActivity cart = open(MyShoppingCarActivity.class, tab);
		assertEquals(3, names(cart.findViewById(R.id.shoppingcar_lvns), R.id.item_shoppingcar_tv_name).size());
		assertEquals("6", badge(main));
	}

	/** A row's quantity dialog refuses text that is no number with a message, and cancel closes it when emptied. */
	private static void badNumberThenCancel(AdapterView<?> list) {
		// An eleven-digit number is refused with a toast, and cancel still closes the dialog once
		// the field is emptied.
		click(row(list, 0).findViewById(R.id.item_mylist_tv_num));
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_num)).setText("12345678901");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("请输入合法的数值", lastToast());
		((TextView) d.findViewById(R.id.et_num)).setText("");
		click(d.findViewById(R.id.ll_cancel));
		assertFalse(d.isShowing());
	}

	/** The amount of the main user's cart row holding this SKU (0: none). */
	private int cartAmount(int sku) throws Exception {
		// Returns the Amount of the first of ME's cart rows that holds this SKU.
		for (JSONObject c : store.where("Cart", "UserName", ME)) {
			if (c.getInt("ProductSKU_Id") == sku) {
				return c.getInt("Amount");
			}
		}
		return 0;
	}

	/** The cart tab's badge text, "" when hidden. */
	private static String badge(MainActivity main) {
		// Walks the tab_4 indicator's view tree breadth-first by appending children to the list
		// being walked, and stops at the first BadgeView; returns null when there is no BadgeView
		// at all.
		List<View> all = new ArrayList<View>();
		all.add(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_4")).getIndicatorAsView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof BadgeView) {
				return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
			}
			for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
				all.add(((ViewGroup) v).getChildAt(j));
			}
		}
		return null;
	}

	/** Products named name1..nameN in the category, each with one SKU priced 10+i. */
	private void addProducts(int n, String name, int category) throws Exception {
		// Ids come from store.nextId. Each sample gets Sales i, an empty picture and market price,
		// and one SKU with no specs, stock 5 and price 10 + i; for example, sample 1 costs 11.
		for (int i = 1; i <= n; i++) {
			int id = store.nextId("Product", "Id");
			store.add("Product", new JSONObject().put("Id", id).put("SalesName", name + i).put("CategoryId", category)
					.put("ProductPic", "").put("Pics", new JSONArray()).put("MarketPrice", "").put("IsPurchase", "yes").put("Sales", i)
					.put("CreateTime", "2025-01-01 10:00:00"));
			store.add("Sku", new JSONObject().put("Id", store.nextId("Sku", "Id")).put("ProductId", id).put("Specs", new JSONArray())
					.put("Price", 10 + i).put("Stock", 5));
		}
	}

	private static void scrollToEnd(MyLoadMoreListView list) {
		// Counts only data rows, without footers, and reports them all as visible from row 0. For
		// 10 rows plus a footer, that is onScroll(list, 0, 10, 10), which in these tests makes the
		// list load its next page.
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		list.onScroll(list, 0, n, n);
		settle();
	}

	/** Drags a pull-to-refresh view down from its top (or up from its bottom) past its header, and lets go. */
	private static void pull(View v, boolean down) {
		// Idles 50 ms first, then scrolls the inner view to its top, or far below its end, so that
		// the drag starts at the edge the pull needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		if (v instanceof PullToRefreshBase) {
			((PullToRefreshBase<?>) v).getRefreshableView().scrollTo(0, down ? 0 : 100000);
		}
		// Five events 20 ms apart at x 50: down, moves of 40, 70 and 400 pixels, and up at 400.
		// Down pulls start at y 10 and go downward, and up pulls start 10 pixels above the bottom
		// and go upward.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] moved = { 0, 40, 70, 400, 400 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, down ? 10 + moved[i] : v.getHeight() - 10 - moved[i], 0));
		}
		settle();
	}

	private static void tapRow(AdapterView<?> list, int pos) {
		// Passes the adapter's id for the row, as a real item click would, then settles.
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
		settle();
	}

	/** The text in view id of every data row of the list. */
	private static List<String> names(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list when the view has no adapter. A ListView's footer rows are left
		// out, so only data rows are read, each one built by row().
		if (list.getAdapter() == null) {
			return out;
		}
		int n = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
		for (int i = 0; i < n; i++) {
			out.add(text(row(list, i), id));
		}
		return out;
	}
}
