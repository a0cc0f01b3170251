/*
 * Drives the app's distributor screens end to end under Robolectric, logged in either as a plain
 * account or as the CORE account. Each test checks both the on-screen text and the records held in
 * `store`. The My tab's grid and shortcut rows open the client, stock, delivery-order and
 * money-centre screens. Forms are filled with type and click, and lists are read through items,
 * row and texts. Some tests edit store directly and then pull to refresh, to show that the screen
 * fetches again; the private helpers at the end wrap grid taps, row counting without the footer,
 * pull gestures and dialog answers.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import so.shanku.winewarehouse.activity.MoneyCenterListActivity;
import so.shanku.winewarehouse.activity.MyClientActivity;
import so.shanku.winewarehouse.activity.MyClientAddActivity;
import so.shanku.winewarehouse.activity.MyClientListActivity;
import so.shanku.winewarehouse.activity.MyClientOrderListActivity;
import so.shanku.winewarehouse.activity.MyClientStockActivity;
import so.shanku.winewarehouse.activity.MyOrderDetailActivity;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyShoppingAddOrderActivity;
import so.shanku.winewarehouse.activity.MyShoppingCarActivity;
import so.shanku.winewarehouse.activity.MyUserActivity;
import so.shanku.winewarehouse.activity.SelectPayWayActivity;
import so.shanku.winewarehouse.activity.SendOrderListActivity;

/** The core distributor 13900139000 (invite code 888888), its clients, stock and delivery orders. */
@RunWith(RobolectricTestRunner.class)
public class DistributorJobsTest extends AppTestBase {

	/**
	 * Tests compare fields of store.user(CORE) with what the screens show or pass on, so this must
	 * name an account that exists in store.
	 */
	private static final String CORE = "13900139000";

	/**
	 * Grid position 5 is tapped twice. A non-core account only gets the upgrade toast. CORE opens
	 * MyClientActivity, which receives the account's invite code as msg2 and passes "888888" on as
	 * msg1 to the add screen.
	 */
	@Test
	public void openMyClientsFromMyTab() {
		login("13800138000");
		MyUserActivity my = open(MyUserActivity.class);
		// Asserting that no next activity was started proves the refused tap launched nothing,
		// beyond showing the toast.
		grid(my, 5);
		assertEquals("升级成为核心商才能使用此功能", lastToast());
		assertNull(shadowOf(my).getNextStartedActivity());

		login(CORE);
		my = open(MyUserActivity.class);
		grid(my, 5);
		MyClientActivity c = next(my, MyClientActivity.class);
		// The expected value is read from store rather than written as a literal, so the check
		// follows whatever invite code the account holds.
		assertEquals(store.user(CORE).optString("UserInviteCode"), c.getIntent().getStringExtra("msg2"));
		assertTrue(texts(c.getWindow().getDecorView()).containsAll(Arrays.asList("添加客户", "客户列表", "客户库存")));
		// The three entries are tapped one after another from the same screen, and each next(...)
		// call is expected to find the activity started by the click just before it.
		click(c.findViewById(R.id.client_ll_addone));
		assertEquals("888888", next(c, MyClientAddActivity.class).getIntent().getStringExtra("msg1"));
		click(c.findViewById(R.id.client_ll_list));
		next(c, MyClientListActivity.class);
		click(c.findViewById(R.id.client_ll_stock));
		next(c, MyClientStockActivity.class);
	}

	/**
	 * Follows the form's validation order: an empty phone is rejected first, then a missing area,
	 * then an unticked agreement. A user record is written to store only once all of these pass.
	 */
	@Test
	public void registerClientShopUnderMyInviteCode() {
		login(CORE);
		MyClientAddActivity a = open(MyClientAddActivity.class, "msg1", "888888");
		click(a.findViewById(R.id.reg_btn_submit));
		assertEquals("手机号码不能为空", lastToast());
		type(a, R.id.reg_et_phone, "13122223333");
		type(a, R.id.reg_et_realname, "周敏");
		type(a, R.id.reg_et_shopaddress, "天钥桥路100号");
		type(a, R.id.reg_et_shopname, "敏敏烟酒店");
		type(a, R.id.reg_et_companynum, "91310100MA1K000");
		// Choosing female here is what later shows up as Sex 0 in the stored user.
		click(a.findViewById(R.id.reg_ll_sex_female));
		click(a.findViewById(R.id.reg_btn_submit));
		assertEquals("请选择所在区域", lastToast());

		// The area picker opens as a popup window, read from the application shadow's latest
		// popup. Its district list must hold exactly the store's District rows for CityId 73.
		click(a.findViewById(R.id.reg_tv_area));
		View ppw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AbsListView qu = (AbsListView) ppw.findViewById(R.id.selectarea_ppw_lmlv_qu);
		assertEquals(store.where("District", "CityId", 73).size(), items(qu));
		// Picking district row 1 and confirming gives the three-part area label here, and
		// DistrictId 2 in the user record after submitting.
		qu.performItemClick(row(qu, 1), 1, 1);
		click(ppw.findViewById(R.id.selectarea_ppw_tv_sure));
		assertEquals("上海上海市徐汇区", text(a, R.id.reg_tv_area));

		// Camera permission and mounted external storage are set up before any photo slot is
		// tapped.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] pics = { R.id.register_aiv_idcard_true, R.id.register_aiv_idcard_false, R.id.register_aiv_companylicence,
				R.id.register_aiv_facade, R.id.register_aiv_permission };
		// 相机、相册给回打不开的照片：不上传，也不崩溃
		unreadablePhoto(a, a.findViewById(pics[0]));
		// For each of the five slots: open the photo dialog, choose camera, and return a 4x4
		// bitmap in the "data" extra as the camera result. Every slot must then toast an upload
		// success.
		for (int id : pics) {
			click(a.findViewById(id));
			click(ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn_camera));
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
			settle();
			assertEquals("上传成功", lastToast());
		}

		// The form starts with the agreement ticked, so this first tap unticks it. Submit is then
		// refused and no user exists yet; the second tap ticks it again and registration succeeds.
		click(a.findViewById(R.id.reg_iv_protocel));
		click(a.findViewById(R.id.reg_btn_submit));
		assertEquals("请同意酒有圈用户协议", lastToast());
		assertNull(store.user("13122223333"));
		click(a.findViewById(R.id.reg_iv_protocel));
		click(a.findViewById(R.id.reg_btn_submit));
		assertEquals("注册成功", lastToast());
		assertTrue(a.isFinishing());
		// The new user carries the msg1 invite code as AccountInviteCode, plus UserInfoType 0 and
		// IsSelfRegist 1.
		JSONObject u = store.user("13122223333");
		assertEquals("888888", u.optString("AccountInviteCode"));
		assertEquals(0, u.optInt("UserInfoType"));
		assertEquals(1, u.optInt("IsSelfRegist"));
		assertEquals(2, u.optInt("DistrictId"));
		assertEquals(0, u.optInt("Sex"));
		assertEquals("敏敏烟酒店", u.optString("ShopName"));
		// Each photo path must start with the server's /upload/ prefix. Collecting the paths in a
		// set and expecting size 5 proves the five uploads gave five different paths.
		Set<String> paths = new HashSet<String>();
		for (String k : new String[] { "IDCardNumPath", "IDCardNumFanPath", "ShopAssistantPath", "ShopPath", "LiquorLicensePath" }) {
			assertTrue(k, u.optString(k).startsWith(server.url() + "/upload/"));
			paths.add(u.optString(k));
		}
		assertEquals(5, paths.size());

		// The newly registered client must appear as the first row of the client list.
		MyClientListActivity list = open(MyClientListActivity.class);
		List<String> first = texts(row((AbsListView) list.findViewById(R.id.lvns_myclients), 0));
		assertTrue(first.toString(), first.contains("周敏") && first.contains("13122223333"));
	}

	/**
	 * The client list must show one row per store user whose AccountInviteCode is 888888, and rows
	 * 0 and 3 are checked by name and phone.
	 */
	@Test
	public void seeMyClientsAndAClientsOrders() throws Exception {
		login(CORE);
		MyClientListActivity list = open(MyClientListActivity.class);
		AbsListView lv = (AbsListView) list.findViewById(R.id.lvns_myclients);
		List<JSONObject> clients = store.where("User", "AccountInviteCode", "888888");
		assertEquals(clients.size(), items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("赵磊", "13300133000")));
		assertTrue(texts(row(lv, 3)).containsAll(Arrays.asList("王芳", "13700137000")));

		// The nickname is changed only in store, so seeing it after the pull proves the list was
		// fetched again rather than kept from before.
		store.user("13700137000").put("NikeName", "王芳芳");
		pull(list);
		assertTrue(texts(row(lv, 3)).contains("王芳芳"));

		// Tapping row 3 opens that client's orders, whose count must match her Order rows in
		// store.
		lv.performItemClick(row(lv, 3), 3, 3);
		MyClientOrderListActivity orders = next(list, MyClientOrderListActivity.class);
		AbsListView olv = (AbsListView) orders.findViewById(R.id.myclient_order_lmlv);
		List<JSONObject> hers = store.where("Order", "UserName", "13700137000");
		assertEquals(hers.size(), items(olv));
		assertTrue(texts(row(olv, 0)).contains("订单号：202612170900000012"));
		assertTrue(texts(row(olv, 1)).contains("订单号：202612141300000008"));
		// An order opened from a client's list shows its status, but the action button bar is not
		// visible. The != VISIBLE check accepts both GONE and INVISIBLE.
		olv.performItemClick(row(olv, 0), 0, 0);
		MyOrderDetailActivity d = next(orders, MyOrderDetailActivity.class);
		assertEquals("待付款", text(d, R.id.orderdetail_tv_orderstatus));
		assertTrue(d.findViewById(R.id.order_detail_ll_btnfuns).getVisibility() != View.VISIBLE);
	}

	/**
	 * The first stock page holds 10 rows; row 0 shows stock 12 and row 1 shows stock 0, and later
	 * steps rely on both values.
	 */
	@Test
	public void seeAndChangeMyStock() throws Exception {
		login(CORE);
		MyClientStockActivity a = open(MyClientStockActivity.class);
		AbsListView lv = (AbsListView) a.findViewById(R.id.lvns_myclient_stock);
		assertEquals(10, items(lv));
		assertTrue(texts(row(lv, 0)).contains("库存：12"));
		assertTrue(texts(row(lv, 1)).contains("库存：0"));
		// 被拒的一页再上拉时重新请求，不跳过
		store.user(CORE).put("UserInfoType", 0);
		pull(a);
		assertEquals("升级成为核心商才能使用此功能", lastToast());
		store.user(CORE).put("UserInfoType", 1);
		pull(a);
		assertEquals(store.table("Sku").length(), items(lv));
		// A pull past the last page only toasts that there is no more data.
		pull(a);
		assertEquals("没有更多数据了", lastToast());

		// Row 1 has stock 0, so minus is refused with the below-zero toast. Then the text "abc"
		// fails validation, the dialog stays open, and no UserStock row is created for SkuId 2.
		click(row(lv, 1).findViewById(R.id.item_tv_updatestock));
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.iv_jian));
		assertEquals("库存数量不能小于零", lastToast());
		type(d, "abc");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("请输入合法的数值", lastToast());
		assertTrue(d.isShowing());
		assertNull(store.find("UserStock", "SkuId", 2));
		click(d.findViewById(R.id.ll_cancel));

		// Row 0 goes from 12 plus one tap on plus to 13. The new value is checked both in store
		// and in the row's text.
		click(row(lv, 0).findViewById(R.id.item_tv_updatestock));
		d = ShadowDialog.getLatestDialog();
		click(d.findViewById(R.id.iv_jia));
		click(d.findViewById(R.id.ll_sure));
		assertEquals("修改成功", lastToast());
		assertEquals(13, store.find("UserStock", "SkuId", 1).optInt("Stock"));
		assertTrue(texts(row(lv, 0)).contains("库存：13"));

		// Tapping row 2 launches MyProductInfoActivity with msg1 "2" and msg2 "3", read straight
		// from the started intent.
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("msg1"));
		assertEquals("3", detail.getStringExtra("msg2"));
	}

	/**
	 * Grid position 4 opens the delivery list. Its first tab shows 10 orders, and row 0 carries
	 * the ship and refuse buttons and the item count.
	 */
	@Test
	public void seeDeliveryOrdersByTab() {
		login(CORE);
		MyUserActivity my = open(MyUserActivity.class);
		grid(my, 4);
		SendOrderListActivity a = next(my, SendOrderListActivity.class);
		AbsListView lv = (AbsListView) a.findViewById(R.id.sendorder_lmlv_orderlist);
		assertEquals(10, items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("订单号：202612141300000008", "未配送", "发货", "拒绝配送", "共2件商品")));
		assertTrue(texts(row(lv, 1)).contains("订单号：202612131120000013"));
		// Each order row holds a nested list of its product lines. The first line of row 1 shows
		// exactly name, price and quantity, in that order.
		View line = row((AbsListView) row(lv, 1).findViewById(R.id.i_s_o_lmlv_order_son), 0);
		assertEquals(Arrays.asList("张裕 解百纳 干红葡萄酒 750ml", "￥198.00", "x2"), texts(line));
		// Scrolling to the last of the 10 rows triggers loading more, which reports that there is
		// no more data.
		lv.setSelection(9);
		settle();
		assertEquals("没有更多数据", lastToast());

		// Switching tabs reloads the same list view: first 3 shipped rows with no ship button,
		// then 4 finished rows that offer settling.
		click(a.findViewById(R.id.sendorder_tab_send_already));
		assertEquals(3, items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("订单号：202612101000000009", "已配送")));
		assertFalse(texts(row(lv, 0)).contains("发货"));
		click(a.findViewById(R.id.sendorder_tab_send_finish));
		assertEquals(4, items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("订单号：202612011720000010", "配送完成", "结算")));
		assertTrue(texts(row(lv, 1)).containsAll(Arrays.asList("订单号：202611201500000005", "结算")));
	}

	/**
	 * The first half places a paid order as an invited client. The second half, as CORE, ships it
	 * and then refuses the following order, checking Status, DistributionId and the row count
	 * after each step.
	 */
	@Test
	public void deliverAndRefuseClientsOrders() {
		// a client invited with 888888 orders through the cart and pays from her balance
		login("13800138000");
		MainActivity main = open(MainActivity.class);
		// The cart is opened with the intent behind the main screen's tab_4, so it gets the same
		// extras the tab would give it.
		MyShoppingCarActivity cart = open(MyShoppingCarActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_4")).getContentAsIntent());
		click(row((AbsListView) cart.findViewById(R.id.shoppingcar_lvns), 0).findViewById(R.id.item_shoppingcar_iv_select));
		click(cart.findViewById(R.id.shoppingcar_tv_goaddorder));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_right));
		MyShoppingAddOrderActivity o = next(cart, MyShoppingAddOrderActivity.class);
		click(o.findViewById(R.id.addorder_ll_pay));
		SelectPayWayActivity pay = next(o, SelectPayWayActivity.class);
		AbsListView ways = (AbsListView) pay.findViewById(R.id.lmlv_payway);
		ways.performItemClick(row(ways, 2), 2, 0);
		// Robolectric does not route the pay screen's setResult to the order screen, so the result
		// code and intent are handed over by hand before committing.
		shadowOf(o).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		settle();
		click(o.findViewById(R.id.addorder_btn_commit));
		assertEquals("支付成功", lastToast());
		List<JSONObject> hers = store.where("Order", "UserName", "13800138000");
		// The new order is taken to be the last of this client's orders in store.
		JSONObject order = hers.get(hers.size() - 1);

		login(CORE);
		// type "1" opens the list on the tab where the new order sits first among 4 rows.
		SendOrderListActivity a = open(SendOrderListActivity.class, "type", "1");
		AbsListView lv = (AbsListView) a.findViewById(R.id.sendorder_lmlv_orderlist);
		assertEquals(4, items(lv));
		assertTrue(texts(row(lv, 0)).contains("订单号：" + order.optString("OrderNum")));
		// Declining the confirmation must leave Status at 2. Accepting sets it to 3 and removes
		// the row, so the count goes from 4 to 3.
		click(row(lv, 0).findViewById(R.id.btn_function1));
		confirm("您是否要配送该订单？", false);
		assertEquals(2, order.optInt("Status"));
		click(row(lv, 0).findViewById(R.id.btn_function1));
		confirm("您是否要配送该订单？", true);
		assertEquals("配送成功", lastToast());
		assertEquals(3, order.optInt("Status"));
		assertEquals(3, items(lv));

		// Refusing the row now on top (order Id 8) sets its DistributionId to 0 and drops it. That
		// leaves 2 rows, headed by the next order.
		click(row(lv, 0).findViewById(R.id.btn_function2));
		confirm("您是否要拒绝配送该订单？", true);
		assertEquals("已拒绝配送", lastToast());
		assertEquals(0, store.find("Order", "Id", 8).optInt("DistributionId"));
		assertEquals(2, items(lv));
		assertTrue(texts(row(lv, 0)).contains("订单号：202612131120000013"));
	}

	/**
	 * The money centre lists 2 unsettled orders. Settling row 0 (order Id 10) marks it Settled,
	 * adds 504 to TotalCash (compared as doubles within 0.001) and leaves 1 row.
	 */
	@Test
	public void collectionCentreAndSettling() {
		login(CORE);
		MyUserActivity my = open(MyUserActivity.class);
		click(my.findViewById(R.id.myuser_ll_sendorder_moneycenter));
		MoneyCenterListActivity a = next(my, MoneyCenterListActivity.class);
		AbsListView lv = (AbsListView) a.findViewById(R.id.sendorder_lmlv_orderlist);
		assertEquals(2, items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("订单号：202612011720000010", "配送完成", "结算")));
		assertTrue(texts(row(lv, 1)).contains("订单号：202611201500000005"));
		double cash = store.user(CORE).optDouble("TotalCash");

		click(row(lv, 0).findViewById(R.id.btn_function2));
		confirm("您是否要结算该订单？", true);
		assertEquals("结算成功", lastToast());
		assertTrue(store.find("Order", "Id", 10).optBoolean("Settled"));
		assertEquals(cash + 504, store.user(CORE).optDouble("TotalCash"), 0.001);
		assertEquals(1, items(lv));

		// The settled tab then shows 3 rows with the order just settled first. List.contains
		// matches whole strings, so "已结算" does not count as the "结算" button text, and the
		// assertFalse really checks that the button is gone.
		click(a.findViewById(R.id.sendorder_tab_alreadycount));
		assertEquals(3, items(lv));
		assertTrue(texts(row(lv, 0)).containsAll(Arrays.asList("订单号：202612011720000010", "已结算")));
		assertFalse(texts(row(lv, 0)).contains("结算"));
	}

	/**
	 * Each of the three shortcuts must open a list with its expected count. Only the first list
	 * opened is kept for the detail checks, through a == null ? l : a.
	 */
	@Test
	public void deliveryOrdersByStateAndADeliveryOrdersDetail() {
		login(CORE);
		MyUserActivity my = open(MyUserActivity.class);
		int[][] states = { { R.id.myuser_ll_sendorder_nosend, 3 }, { R.id.myuser_ll_sendorder_hadsend, 3 },
				{ R.id.myuser_ll_sendorder_finished, 4 } };
		SendOrderListActivity a = null;
		for (int[] s : states) {
			click(my.findViewById(s[0]));
			SendOrderListActivity l = next(my, SendOrderListActivity.class);
			assertEquals(s[1], items((AbsListView) l.findViewById(R.id.sendorder_lmlv_orderlist)));
			a = a == null ? l : a;
		}
		AbsListView lv = (AbsListView) a.findViewById(R.id.sendorder_lmlv_orderlist);
		// Tapping a product line inside row 0, not the row itself, also opens that order's detail
		// screen.
		AbsListView lines = (AbsListView) row(lv, 0).findViewById(R.id.i_s_o_lmlv_order_son);
		lines.performItemClick(row(lines, 0), 0, 0);
		MyOrderDetailActivity d = next(a, MyOrderDetailActivity.class);
		assertEquals("202612141300000008", text(d, R.id.orderdetail_tv_ordernumber));
		assertEquals("待配送", text(d, R.id.orderdetail_tv_orderstatus));
		assertEquals("发货", text(d, R.id.orderdetail_btn_function1));
		// Shipping from the detail screen sets Status 3 in store, updates the status label and
		// hides the ship button.
		click(d.findViewById(R.id.orderdetail_btn_function1));
		assertEquals("配送成功", lastToast());
		assertEquals(3, store.find("Order", "Id", 8).optInt("Status"));
		assertEquals("待收货", text(d, R.id.orderdetail_tv_orderstatus));
		assertTrue(d.findViewById(R.id.orderdetail_btn_function1).getVisibility() != View.VISIBLE);

		// Tapping the outer row 1 opens the next order's detail, which still offers shipping.
		lv.performItemClick(row(lv, 1), 1, 1);
		d = next(a, MyOrderDetailActivity.class);
		assertEquals("202612131120000013", text(d, R.id.orderdetail_tv_ordernumber));
		assertEquals("发货", text(d, R.id.orderdetail_btn_function1));
	}

	/** Taps an entry of the My tab's function grid. */
	private static void grid(MyUserActivity my, int pos) {
		// The position is also passed as the item id. settle follows the tap, so the caller's
		// assertions see its effects.
		AbsListView gv = (AbsListView) my.findViewById(R.id.myuser_gvns);
		gv.performItemClick(row(gv, pos), pos, pos);
		settle();
	}

	/** Data rows (without the load-more footer). */
	private static int items(AbsListView lv) {
		// A null adapter counts as 0 rows. Otherwise footers are subtracten: an adapter count of
		// 11 with one footer gives 10. The cast means only a ListView may be passed here.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - ((android.widget.ListView) lv).getFooterViewsCount();
	}

	/** Drags the screen's pull-to-refresh view (down at its top, or up at its bottom) until it refreshes. */
	private static void pull(Activity a) {
		// dir is -1 when the view pulls only from its end, so the gesture moves up from the
		// bottom; any other mode drags down from the top.
		PullToRefreshBase<?> p = (PullToRefreshBase<?>) a.findViewById(R.id.ptrscrollview);
		int dir = p.getMode() == PullToRefreshBase.Mode.PULL_FROM_END ? -1 : 1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A very large scroll offset pins the content at its end for an upward pull, and 0 pins it
		// at its start otherwise.
		p.getRefreshableView().scrollTo(0, dir < 0 ? Integer.MAX_VALUE / 2 : 0);
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// Sends 30 move events in 20-pixel steps up to 600 pixels, then the release at 600. With
		// dir -1 the finger goes from y 300 to y -300.
		for (int d = 20; d <= 600; d += 20) {
			p.dispatchTouchEvent(MotionEvent.obtain(0, d, MotionEvent.ACTION_MOVE, 50, 300 + dir * d, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 50, 300 + dir * 600, 0));
		settle();
	}

	/**
	 * Writes straight into the stock dialog's number field, skipping the plus and minus buttons,
	 * so that invalid input can be tried.
	 */
	private static void type(Dialog d, String text) {
		((android.widget.TextView) d.findViewById(R.id.et_num)).setText(text);
	}

	/** Answers the confirmation dialog showing message. */
	private static void confirm(String message, boolean yes) {
		// The message is checked before answering, so an unexpected dialog fails the test instead
		// of being clicked through. The right button means yes and the left button means no.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((android.widget.TextView) d.findViewById(R.id.view_dialog_tv_message)).getText().toString());
		click(d.findViewById(yes ? R.id.view_dialog_btn_right : R.id.view_dialog_btn_left));
	}
}
