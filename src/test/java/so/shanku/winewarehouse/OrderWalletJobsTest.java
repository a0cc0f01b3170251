/*
 * Drives the order, wallet, bank-card, points, coupon and upgrade screens as a seed user logged in
 * before each test. Each test opens a screen, clicks, types and follows started activities with
 * the base class helpers. It then checks both the rendered rows and toasts and the rows the server
 * changed in the shared store. List helpers read rows as lists of visible texts and find order
 * rows by their 订单号 text. newOrder and post call the server directly to add data the screens then
 * load.
 */
package so.shanku.winewarehouse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import so.shanku.winewarehouse.activity.AddMoneyActivity;
import so.shanku.winewarehouse.activity.AllOrderListActivity;
import so.shanku.winewarehouse.activity.ApplyCashActivity;
import so.shanku.winewarehouse.activity.ApplyVipActivity;
import so.shanku.winewarehouse.activity.BandBankActivity;
import so.shanku.winewarehouse.activity.MyCashAccountActivity;
import so.shanku.winewarehouse.activity.MyOrderActivity;
import so.shanku.winewarehouse.activity.MyOrderDetailActivity;
import so.shanku.winewarehouse.activity.MyWalletActivity;
import so.shanku.winewarehouse.activity.OrderEvaluateActivity;
import so.shanku.winewarehouse.activity.PointCenterActivity;
import so.shanku.winewarehouse.activity.ProductAddCommentActivity;
import so.shanku.winewarehouse.activity.UserBankCardListActivity;
import so.shanku.winewarehouse.activity.UserIntegralExchangeActivity;
import so.shanku.winewarehouse.activity.UserPointsforCouponsActivity;

/** Orders, wallet and bank cards, points, coupons and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class OrderWalletJobsTest extends AppTestBase {

	/**
	 * The user object returned by login. Tests read TotalCash, IsCheck and TotalPoint from it
	 * after server actions, so they expect it to follow the store's user row.
	 */
	private JSONObject me;

	@Before
	public void logIn() {
		me = login("13800138000");
	}

	@Test
	public void seeMyOrdersAllAndByStatusWithPaging() throws Exception {
		// Two extra orders push the list past one page of 10.
		String a = newOrder(5, 1, 4), b = newOrder(12, 1, 4);
		AllOrderListActivity all = open(AllOrderListActivity.class);
		ListView lv = list(all, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(10, rows(lv));
		// Selecting the last row triggers the next page. Afterwards the row count must equal all
		// of the user's orders.
		lv.setSelection(rows(lv) - 1);
		settle();
		assertEquals(store.where("Order", "UserName", me.optString("UserName")).size(), rows(lv));
		assertTrue(row(lv, position(lv, b)).containsAll(asList("待付款", "￥128.00", "共1件商品", "取消订单", "立即支付")));
		assertTrue(row(lv, position(lv, a)).contains("￥368.00"));
		assertTrue(row(lv, position(lv, "202609181945000007")).containsAll(asList("已取消", "查看详情")));

		// The delivery tab filters the same list down to the two orders awaiting receipt.
		click(all.findViewById(R.id.s_o_a_o_l_tv_stay_delivery));
		assertEquals(2, rows(lv));
		assertTrue(row(lv, 0).containsAll(asList("订单号：202612090930000014", "待收货", "确认收货")));
		assertTrue(row(lv, 1).containsAll(asList("订单号：202612081640000004", "共3件商品", "确认收货")));

		// flag 5 lists the orders shown as 待配送, while flag 6 has none and shows the no-data view.
		MyOrderActivity paid = open(MyOrderActivity.class, "flag", "5");
		ListView plv = list(paid, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(2, rows(plv));
		assertTrue(row(plv, 0).containsAll(asList("订单号：202612131120000013", "待配送", "查看详情")));
		assertTrue(row(plv, 1).contains("订单号：202612121405000003"));
		MyOrderActivity returns = open(MyOrderActivity.class, "flag", "6");
		assertEquals(View.VISIBLE, returns.findViewById(R.id.rl_nodata).getVisibility());
	}

	@Test
	public void openAnOrdersDetail() {
		AllOrderListActivity all = open(AllOrderListActivity.class);
		ListView lv = list(all, R.id.s_o_a_o_l_lmlv_myorderlist);
		int pos = position(lv, "202611201500000005");
		// A row is opened by clicking it with its position as both position and id, as a real list
		// click would do.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		MyOrderDetailActivity d = next(all, MyOrderDetailActivity.class);
		JSONObject o = store.find("Order", "OrderNum", "202611201500000005");
		assertEquals("已完成", text(d, R.id.orderdetail_tv_orderstatus));
		assertEquals(o.optString("Consignee"), text(d, R.id.orderdetail_tv_user));
		assertEquals(o.optString("Address"), text(d, R.id.orderdetail_tv_address));
		assertEquals("请工作日送货", text(d, R.id.orderdetail_tv_note));
		assertEquals("伟业烟酒商行", text(d, R.id.orderdetail_tv_invoice));
		assertEquals("现金账户", text(d, R.id.orderdetail_tv_payway));
		assertEquals("已支付", text(d, R.id.orderdetail_tv_paystatus));
		// Goods 1297.00 minus a 10.00 coupon gives the 1287.00 actually paid.
		assertEquals("￥1297.00", text(d, R.id.orderdetail_tv_productmoney));
		assertEquals("-￥10.00", text(d, R.id.orderdetail_tv_coupon));
		assertEquals("￥1287.00", text(d, R.id.orderdetail_tv_realmoney));
		ListView products = list(d, R.id.orderdetail_lvns_products);
		assertEquals(2, products.getAdapter().getCount());
		assertTrue(row(products, 0).contains("五粮液 第八代 52度 浓香型白酒 500ml"));
		assertTrue(row(products, 1).contains("张裕 解百纳 干红葡萄酒 750ml"));
		assertEquals("评价", text(d, R.id.orderdetail_btn_function1));
	}

	@Test
	public void payAnUnpaidOrderLater() throws Exception {
		MyOrderActivity unpaid = open(MyOrderActivity.class, "flag", "1");
		ListView lv = list(unpaid, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(2, rows(lv));
		int pos = position(lv, "202612161012000001");
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// peek leaves the intent queued for next() but keeps it for returning a result later.
		Intent toDetail = shadowOf(unpaid).peekNextStartedActivity();
		MyOrderDetailActivity d = next(unpaid, MyOrderDetailActivity.class);
		assertEquals("立即支付", text(d, R.id.orderdetail_btn_function2));
		click(d.findViewById(R.id.orderdetail_btn_function2));
		assertEquals("支付成功", lastToast());
		assertEquals("已支付", text(d, R.id.orderdetail_tv_paystatus));
		assertEquals(2, store.find("Order", "Id", 1).optInt("Status"));
		// Paying from the balance takes it from 1280.50 to 912.50, so this order cost 368.00.
		assertEquals(912.5, me.optDouble("TotalCash"), 0.001);
		// Coming back from the detail screen with any result reloads the unpaid list, which drops
		// the paid order.
		shadowOf(unpaid).receiveResult(toDetail, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(1, rows(lv));

		String dear = newOrder(2, 1, 4), ali = newOrder(6, 1, 1);
		lv = list(open(MyOrderActivity.class, "flag", "1"), R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(3, rows(lv));
		// An order costing more than the remaining balance is refused and stays at status 1.
		click(button(lv, dear, "立即支付"));
		assertEquals("余额不足", lastToast());
		assertEquals(1, store.find("Order", "OrderNum", dear).optInt("Status"));
		// With payTypeId 1, the pay button leaves status, balance and row count unchanged.
		click(button(lv, ali, "立即支付"));
		assertEquals(1, store.find("Order", "OrderNum", ali).optInt("Status"));
		assertEquals(912.5, me.optDouble("TotalCash"), 0.001);
		assertEquals(3, rows(lv));
	}

	@Test
	public void cancelAnOrder() {
		MyOrderActivity unpaid = open(MyOrderActivity.class, "flag", "1");
		ListView lv = list(unpaid, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(2, rows(lv));
		click(button(lv, "202612151830000002", "取消订单"));
		// The left dialog button backs out, leaving the order unpaid.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_left));
		assertEquals(1, store.find("Order", "Id", 2).optInt("Status"));
		click(button(lv, "202612151830000002", "取消订单"));
		// The right button confirms: status becomes 5, Sku 12's stock is checked, and the row
		// leaves the unpaid list.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_right));
		assertEquals("取消成功", lastToast());
		assertEquals(5, store.find("Order", "Id", 2).optInt("Status"));
		assertEquals(202, store.find("Sku", "Id", 12).optInt("Stock"));
		assertEquals(1, rows(lv));
	}

	@Test
	public void confirmReceiptOfAnOrder() {
		AllOrderListActivity all = open(AllOrderListActivity.class);
		click(all.findViewById(R.id.s_o_a_o_l_tv_stay_delivery));
		ListView lv = list(all, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(2, rows(lv));
		click(button(lv, "202612090930000014", "确认收货"));
		// Confirming receipt sets status 4 without a toast, and the list refreshes to the
		// remaining order.
		assertEquals(4, store.find("Order", "Id", 14).optInt("Status"));
		assertNull(lastToast());
		assertEquals(1, rows(lv));
		assertTrue(row(lv, 0).contains("订单号：202612081640000004"));
	}

	@Test
	public void uploadProofOfABankTransfer() throws Exception {
		MyOrderActivity unpaid = open(MyOrderActivity.class, "flag", "1");
		ListView lv = list(unpaid, R.id.s_o_a_o_l_lmlv_myorderlist);
		click(button(lv, "202612151830000002", "支付凭证"));
		MyOrderDetailActivity d = next(unpaid, MyOrderDetailActivity.class);
		assertEquals("中国工商银行上海市分行营业部", text(d, R.id.orderdetail_tv_bankname));
		assertEquals("支付凭证", text(d, R.id.orderdetail_btn_function2));
		// Submitting before any photo is picked only asks for one, and isCheck stays "0".
		click(d.findViewById(R.id.orderdetail_btn_function2));
		assertEquals("请上传支付凭证", lastToast());
		assertEquals("0", store.find("Order", "Id", 2).optString("isCheck"));

		// Once a picture is picked, submitting marks the proof for review with an uploaded path
		// and locks the picker.
		pickProof(d);
		click(d.findViewById(R.id.orderdetail_btn_function2));
		assertEquals("上传成功，请等待审核", lastToast());
		JSONObject o = store.find("Order", "Id", 2);
		assertEquals("1", o.optString("isCheck"));
		assertTrue(o.optString("path").startsWith(server.url() + "/upload/"));
		assertFalse(d.findViewById(R.id.orderdetail_rl_payprove).isEnabled());

		String refused = server.url() + "/upload/refused.png";
		// The store row is edited directly to look refused, so the screen offers a new upload.
		o.put("isCheck", "3").put("path", refused).put("Reason", "金额不符");
		MyOrderActivity list = open(MyOrderActivity.class, "flag", "1");
		click(button(list(list, R.id.s_o_a_o_l_lmlv_myorderlist), "202612151830000002", "支付凭证"));
		MyOrderDetailActivity again = next(list, MyOrderDetailActivity.class);
		// 拍照时界面被重建：拍好的照片照样上传
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Camera permission and mounted storage let the screen create an output file for the
		// camera intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(again.findViewById(R.id.orderdetail_rl_payprove));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn_camera));
		Intent camera = shadowOf(again).getNextStartedActivityForResult().intent;
		// The 8x8 PNG is written to the file named in EXTRA_OUTPUT, as a camera app would.
		try (OutputStream f = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// The screen is recreated before the result arrives. The new instance must still find and
		// upload the photo.
		again = (MyOrderDetailActivity) controller(again).recreate().get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		assertEquals("上传成功", lastToast());
		pickProof(again);
		click(again.findViewById(R.id.orderdetail_btn_function2));
		assertEquals("1", o.optString("isCheck"));
		assertTrue(o.optString("path").startsWith(server.url() + "/upload/"));
		assertFalse(o.optString("path").equals(refused));
	}

	/** The album trip: the screen pauses, the upload reply comes back first, then the reload on resume. */
	private void pickProof(MyOrderDetailActivity d) {
		click(d.findViewById(R.id.orderdetail_rl_payprove));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn_album));
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Android delivers a result to a stopped activity before its resume, and this sequence
		// reproduces that order.
		controller(d).pause().stop().restart();
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals("上传成功", lastToast());
		controller(d).resume();
		settle();
	}

	@Test
	public void evaluateAnOrdersProducts() {
		AllOrderListActivity all = open(AllOrderListActivity.class);
		ListView lv = list(all, R.id.s_o_a_o_l_lmlv_myorderlist);
		click(button(lv, "202611201500000005", "评价"));
		OrderEvaluateActivity ev = next(all, OrderEvaluateActivity.class);
		ListView products = list(ev, R.id.u_s_p_l_lmlv_productlist);
		assertEquals(2, rows(products));
		for (int i = 0; i < 2; i++) {
			click(products.getAdapter().getView(i, null, products).findViewById(R.id.i_u_s_p_l_iv_pingjia));
			ProductAddCommentActivity c = next(ev, ProductAddCommentActivity.class);
			// The second product is submitted with an empty text and is stored with the default
			// 好评！.
			type(c, R.id.p_a_c_et_commentinfo, i == 0 ? "口感醇厚，送货及时" : "");
			click(c.findViewById(R.id.p_a_c_ib_tijiao));
			assertEquals("评论成功", lastToast());
			assertTrue(c.isFinishing());
		}
		List<JSONObject> comments = store.where("Comment", "OrderNum", "202611201500000005");
		assertEquals(2, comments.size());
		assertEquals("口感醇厚，送货及时", comments.get(0).optString("CommentInfo"));
		assertEquals("好评！", comments.get(1).optString("CommentInfo"));
		ListView again = list(open(AllOrderListActivity.class), R.id.s_o_a_o_l_lmlv_myorderlist);
		// After both products are commented, the order row's button reads 已评价.
		assertEquals("已评价", button(again, "202611201500000005", "已评价").getText().toString());
	}

	@Test
	public void seeMyWalletBalance() {
		MyWalletActivity w = open(MyWalletActivity.class);
		assertEquals("1280.50", text(w, R.id.mycashaccount_tv_havemoney));
		click(w.findViewById(R.id.ll_my_credibilitymoney));
		assertEquals("暂未开通该功能，敬请期待", lastToast());
		// The credit entry only toasts and starts no activity.
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void topUpMyBalance() {
		MyWalletActivity w = open(MyWalletActivity.class);
		click(w.findViewById(R.id.btn_fun));
		AddMoneyActivity add = next(w, AddMoneyActivity.class);
		click(add.findViewById(R.id.addmoney_btn_submit));
		assertEquals("请输入充值金额", lastToast());
		// An empty amount is rejected before any recharge order is created.
		assertEquals(0, store.table("RechargeOrder").length());
		click(add.findViewById(R.id.tv_way));
		PopupWindow ppw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView ways = (ListView) ppw.getContentView().findViewById(R.id.shoppingaddorder_ppw_selectpayway_lvns);
		assertEquals(asList("支付宝", "现金"), asList(row(ways, 0).get(0), row(ways, 1).get(0)));
		// Confirming the pay-way popup without a selection takes the first way.
		click(ppw.getContentView().findViewById(R.id.ppw_select_payway_tv_submit));
		assertEquals("支付宝", text(add, R.id.tv_way));
		type(add, R.id.et_addmoney, "200");
		click(add.findViewById(R.id.addmoney_btn_submit));
		// A failed payment still finishes the screen and leaves an unpaid recharge order, with the
		// balance unchanged.
		assertEquals("充值失败", lastToast());
		assertTrue(add.isFinishing());
		JSONObject order = store.find("RechargeOrder", "UserName", me.optString("UserName"));
		assertEquals(200, order.optDouble("RechargeAmount"), 0.001);
		assertFalse(order.optBoolean("Paid"));
		assertEquals(1280.5, me.optDouble("TotalCash"), 0.001);
	}

	@Test
	public void withdrawCashToABankCard() {
		MyWalletActivity w = open(MyWalletActivity.class);
		click(w.findViewById(R.id.mycashaccount_tv_getmoney));
		ApplyCashActivity ac = next(w, ApplyCashActivity.class);
		assertEquals("1280.50", text(ac, R.id.applycash_et_havemoney));
		assertEquals("6222021001112223331", text(ac, R.id.applycash_tv_bankcard));
		click(ac.findViewById(R.id.applycash_btn_submit));
		assertEquals("申请提现金额不能为空", lastToast());
		// 1280.51 is one cent over the 1280.50 balance, and "." is not a valid amount. Neither
		// creates a withdrawal.
		type(ac, R.id.applycash_et_applymoney, "1280.51");
		click(ac.findViewById(R.id.applycash_btn_submit));
		assertEquals("提现金额不能大于账户余额，请重新输入", lastToast());
		type(ac, R.id.applycash_et_applymoney, ".");
		click(ac.findViewById(R.id.applycash_btn_submit));
		assertEquals("请输入正确的提现金额", lastToast());
		assertEquals(0, store.table("Withdrawal").length());

		click(ac.findViewById(R.id.applycash_tv_bankcard));
		PopupWindow ppw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cards = (ListView) ppw.getContentView().findViewById(R.id.shoppingaddorder_ppw_selectbank_lvns);
		// Card numbers are masked to the first and last four digits with a fixed eleven stars,
		// even for the 16-digit card.
		assertEquals("6222***********3331", row(cards, 0).get(0));
		assertEquals("6225***********5673", row(cards, 1).get(0));
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		click(ppw.getContentView().findViewById(R.id.ppw_select_bank_tv_submit));
		assertEquals("招商银行", text(ac, R.id.applycash_et_bankname));
		// 回到本页重新加载：表单回到第一张卡，不点选直接确定时不换卡
		controller(ac).pause().resume();
		settle();
		click(ac.findViewById(R.id.applycash_tv_bankcard));
		ppw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(ppw.getContentView().findViewById(R.id.ppw_select_bank_tv_submit));
		assertEquals("6222021001112223331", text(ac, R.id.applycash_tv_bankcard));
		click(ac.findViewById(R.id.applycash_tv_bankcard));
		ppw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		cards = (ListView) ppw.getContentView().findViewById(R.id.shoppingaddorder_ppw_selectbank_lvns);
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		click(ppw.getContentView().findViewById(R.id.ppw_select_bank_tv_submit));
		type(ac, R.id.applycash_et_applymoney, "300");
		click(ac.findViewById(R.id.applycash_btn_submit));
		assertEquals("提现申请已提交", lastToast());
		assertTrue(ac.isFinishing());
		JSONObject wd = store.table("Withdrawal").optJSONObject(0);
		assertEquals("6225880212345673", wd.optString("CardNum"));
		assertEquals(300, wd.optDouble("Amount"), 0.001);
		// Withdrawing 300 moves it from the balance (1280.50 to 980.50) into locked cash.
		assertEquals(980.5, me.optDouble("TotalCash"), 0.001);
		assertEquals(300, me.optDouble("HasLockedCash"), 0.001);
		// 没有绑定银行卡
		for (JSONObject c : store.where("BankCard", "UserName", me.optString("UserName"))) {
			store.remove("BankCard", c);
		}
		click(w.findViewById(R.id.mycashaccount_tv_getmoney));
		ac = next(w, ApplyCashActivity.class);
		type(ac, R.id.applycash_et_applymoney, "10");
		click(ac.findViewById(R.id.applycash_btn_submit));
		assertEquals("提现银行卡不能为空", lastToast());
	}

	@Test
	public void seeMyTransactionDetailsWithPaging() throws Exception {
		// Nine withdrawals of 1 to 9 are made through the server so they are the newest records.
		for (int i = 1; i <= 9; i++) {
			post("/UserWebService.asmx/ApplyToCash", new JSONObject().put("userName", me.optString("UserName")).put("rechargeAmount", i)
					.put("bankName", "招商银行").put("bankCardNumber", "6225880212345673").put("realName", "张伟"));
		}
		MyWalletActivity w = open(MyWalletActivity.class);
		click(w.findViewById(R.id.ll_transaction_details));
		MyCashAccountActivity m = next(w, MyCashAccountActivity.class);
		ListView lv = list(m, R.id.mycashaccount_lmlv_moneylist);
		assertEquals(10, rows(lv));
		// Newest first, so row 0 is the 9.00 withdrawal.
		assertTrue(row(lv, 0).containsAll(asList("申请提现", "-￥9.00")));
		lv.setSelection(rows(lv) - 1);
		settle();
		// 只有近一个月的记录：两个多月前的充值不在其中
		assertEquals(11, rows(lv));
		assertTrue(row(lv, 10).containsAll(asList("订单支付", "-￥219.50")));
	}

	@Test
	public void bindABankCard() {
		UserBankCardListActivity cards = open(UserBankCardListActivity.class);
		click(cards.findViewById(R.id.btn_fun));
		BandBankActivity b = next(cards, BandBankActivity.class);
		// An empty bank name is the first field reported.
		click(b.findViewById(R.id.bandbank_btn_submit));
		assertEquals("开户行不能为空", lastToast());
		type(b, R.id.bandbank_et_openbank, "中国银行");
		type(b, R.id.bandbank_et_banknum, "6216610200016587014");
		type(b, R.id.bandbank_et_openuser, "张伟");
		click(b.findViewById(R.id.bandbank_btn_submit));
		// A card number failing its checksum is refused, and the user keeps 2 cards. Changing the
		// last digit to 0 makes it pass.
		assertEquals("请输入正确的银行卡号", lastToast());
		assertEquals(2, store.where("BankCard", "UserName", me.optString("UserName")).size());
		type(b, R.id.bandbank_et_banknum, "6216610200016587010");
		click(b.findViewById(R.id.bandbank_btn_submit));
		assertEquals("绑定成功", lastToast());
		assertTrue(b.isFinishing());
		assertEquals("中国银行", store.find("BankCard", "CardNum", "6216610200016587010").optString("BankName"));
		// Any result from the bind screen reloads the card list, which now shows the third card
		// masked.
		shadowOf(cards).receiveResult(new Intent(cards, BandBankActivity.class), Activity.RESULT_CANCELED, null);
		settle();
		ListView lv = list(cards, R.id.banklist_lvns);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(row(lv, 2).containsAll(asList("中国银行", "6216***********7010", "张伟")));
	}

	@Test
	public void seeMyBankCards() {
		ListView lv = list(open(UserBankCardListActivity.class), R.id.banklist_lvns);
		assertEquals(store.where("BankCard", "UserName", me.optString("UserName")).size(), lv.getAdapter().getCount());
		assertEquals(asList("中国工商银行", "6222***********3331", "张伟", "2024-04-02 09:15:00"), row(lv, 0));
		assertEquals(asList("招商银行", "6225***********5673", "张伟", "2024-05-18 14:40:00"), row(lv, 1));
	}

	@Test
	public void seeMyPointsAndTheirHistory() {
		MyWalletActivity w = open(MyWalletActivity.class);
		click(w.findViewById(R.id.ll_my_pointmoney));
		PointCenterActivity p = next(w, PointCenterActivity.class);
		assertEquals(me.optString("TotalPoint"), text(p, R.id.pointcenter_tv_point));
		ListView lv = list(p, R.id.s_o_a_o_l_lmlv_myorderlist);
		assertEquals(3, rows(lv));
		// Point history shows type, signed points and time, newest first.
		assertEquals(asList("购物送积分", "+200", "2024-05-21 15:10:00"), row(lv, 0));
		assertEquals(asList("注册赠送", "+1000", "2024-03-02 10:20:00"), row(lv, 2));
	}

	@Test
	public void seeMyCouponsByState() {
		MyWalletActivity w = open(MyWalletActivity.class);
		click(w.findViewById(R.id.ll_mycoupons));
		UserIntegralExchangeActivity c = next(w, UserIntegralExchangeActivity.class);
		ListView lv = list(c, R.id.mycoupon_list_lvns);
		assertEquals(asList("满100减10", "10元优惠券", "2024-05-01", "至", "2030-12-31"), row(lv, 0));
		assertEquals("40元优惠券", row(lv, 1).get(1));
		assertEquals(2, lv.getAdapter().getCount());
		// Each state tab reloads the list with that state's coupons. Index 4 is the end date.
		click(c.findViewById(R.id.mycoupon_tv_used));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("150元优惠券", row(lv, 1).get(1));
		click(c.findViewById(R.id.mycoupon_tv_overdue));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2023-12-31", row(lv, 1).get(4));
	}

	@Test
	public void applyToBecomeACoreDistributor() {
		ApplyVipActivity v = open(ApplyVipActivity.class);
		assertTrue(text(v, R.id.applyvip_tv_condition).startsWith("申请成为核心商"));
		assertTrue(v.findViewById(R.id.apply2vip_btn_submit).isEnabled());
		click(v.findViewById(R.id.apply2vip_btn_submit));
		// Without an invite code nothing is sent and IsCheck stays 1. With one, the request moves
		// IsCheck to 4 and stores the code.
		assertEquals("请输入邀请码", lastToast());
		assertEquals(1, me.optInt("IsCheck"));
		type(v, R.id.applyvip_et_invitecode, "888888");
		click(v.findViewById(R.id.apply2vip_btn_submit));
		assertEquals("申请已提交，请等待审核", lastToast());
		assertTrue(v.isFinishing());
		assertEquals(4, me.optInt("IsCheck"));
		assertEquals("888888", me.optString("UpgradeCode"));
		ApplyVipActivity again = open(ApplyVipActivity.class);
		// Reopening while under review shows a toast and disables the button.
		assertEquals("您的申请正在审核中", lastToast());
		assertFalse(again.findViewById(R.id.apply2vip_btn_submit).isEnabled());
	}

	@Test
	public void exchangePointsForACoupon() {
		UserPointsforCouponsActivity p = open(UserPointsforCouponsActivity.class);
		ListView lv = list(p, R.id.s_lmlv_user_pointsforcoupons);
		assertEquals(3, rows(lv));
		assertEquals(asList("满1000减150", "150元优惠券", "1500积分"), row(lv, 2));
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the negative button is the one that confirms the exchange.
		click(d.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("兑换成功", lastToast());
		// The exchange costs 1500 points, which uses up the user's whole balance and adds coupon
		// item 8 of type 3.
		assertEquals(0, me.optInt("TotalPoint"));
		assertEquals(3, store.find("CouponItem", "Id", 8).optInt("CouponTypeId"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// With no points left, the next exchange is refused and no item is added.
		assertEquals("积分不足", lastToast());
		assertEquals(0, me.optInt("TotalPoint"));
		assertEquals(8, store.table("CouponItem").length());
		JSONArray types = store.table("CouponType");
		// JSONArray.remove shifts later entries down, so removing index 0 until empty clears the
		// table.
		while (types.length() > 0) {
			types.remove(0);
		}
		open(UserPointsforCouponsActivity.class);
		assertEquals("暂无可兑换的优惠券", lastToast());
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static int rows(ListView lv) {
		// Header and footer rows are excluded, and a list with no adapter counts as empty.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
	}

	private static List<String> row(ListView lv, int pos) {
		return texts(lv.getAdapter().getView(pos, null, lv));
	}

	private static int position(ListView lv, String orderNum) {
		// Scans rows for the 订单号 label text and throws AssertionError when no row matches.
		for (int i = 0; i < rows(lv); i++) {
			if (row(lv, i).contains("订单号：" + orderNum)) {
				return i;
			}
		}
		throw new AssertionError("no row for " + orderNum);
	}

	/** The order row's button with this label. */
	private static Button button(ListView lv, String orderNum, String label) {
		View v = lv.getAdapter().getView(position(lv, orderNum), null, lv);
		// Checks both row buttons and returns the first visible one whose text matches the label.
		for (int id : new int[] { R.id.btn_function1, R.id.btn_function2 }) {
			Button b = (Button) v.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
				return b;
			}
		}
		throw new AssertionError("no " + label + " on " + orderNum);
	}

	/** Places an order for the logged-in user through the server's AddOrderDetail, as the cart does; returns its number. */
	private String newOrder(int sku, int amount, int payTypeId) throws Exception {
		// One cart line for the given Sku and amount, delivered to address 1 with distribution 2.
		JSONObject line = new JSONObject().put("ProductSKU_Id", sku).put("Amount", amount).put("Id", 0).put("DistributionId", 2);
		post("/ShoppingCartWebService.asmx/AddOrderDetail", new JSONObject().put("userName", me.optString("UserName")).put("addressId", 1)
				.put("payTypeId", payTypeId).put("shoppingCartList", new JSONArray().put(line)).put("invoiceTitle", "").put("Remark", ""));
		// The new order is read back as the one whose Id is one below the store's next Id.
		return store.find("Order", "Id", store.nextId("Order", "Id") - 1).optString("OrderNum");
	}

	private static void post(String action, JSONObject params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The JSON goes as a URL-encoded form field "data", without the AES and hex sealing
			// the app's envelope uses.
			out.write(("data=" + URLEncoder.encode(params.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		// The server must answer 200, and the reply body is closed unread.
		c.getInputStream().close();
	}
}
