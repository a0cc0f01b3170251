/*
 * Drives the cart, checkout, pay-way, coupon, payment and address screens through Robolectric
 * against the store that AppTestBase resets before every test, and checks both what each screen
 * shows and what the store holds afterwards. Most tests start from cart(), which logs in ME and
 * opens the cart with the content intent of MainActivity's fourth tab; checkout() then confirms
 * the dialog and opens the order screen the cart started. Screens that return a result are
 * finished and handed back with back(). Private members of the screens are reached by reflection
 * through badge(), resume(), set() and call().
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.msp.demo.Keys;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import so.shanku.winewarehouse.activity.EditAddressActivity;
import so.shanku.winewarehouse.activity.MyAddressListActivity;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyShoppingAddOrderActivity;
import so.shanku.winewarehouse.activity.MyShoppingCarActivity;
import so.shanku.winewarehouse.activity.SelectPayWayActivity;
import so.shanku.winewarehouse.activity.ShoppingPayResultActivity;
import so.shanku.winewarehouse.activity.ShoppingRivilegeActivity;
import so.shanku.winewarehouse.activity.UserInfoUpdateActivity;
import so.shanku.winewarehouse.util.unionpay.WebViewActivity;

/** Cart, checkout, payment and addresses. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends AppTestBase {

	/**
	 * Phone of the seed user whose cart, addresses, coupons and balance these tests read and
	 * change through the store.
	 */
	private static final String ME = "13800138000";
	/**
	 * Set by cart() so that badge() and the tab assertions can read the MainActivity opened with
	 * the cart; it stays null in tests that never call cart().
	 */
	private MainActivity main;

	@Test
	public void cartSelectionTotalsAndBadge() throws Exception {
		MyShoppingCarActivity a = cart();
		ListView lv = list(a, R.id.shoppingcar_lvns);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("飞天茅台 53度 酱香型白酒"));
		assertTrue(texts(row(lv, 1)).contains("长城 五星 赤霞珠干红葡萄酒"));
		// Both rows start selected, so the total covers all three items. Deselecting row 0 leaves
		// 276.00, which is two of row 1 at 138 each, so row 0's single item costs 1775 - 276 =
		// 1499.
		assertEquals("1775.00", text(a, R.id.shoppingcar_tv_sumprice));
		assertEquals("3", text(a, R.id.shoppingcar_tv_countnum));
		assertEquals("3", badge());

		click(row(lv, 0).findViewById(R.id.item_shoppingcar_iv_select));
		assertEquals("276.00", text(a, R.id.shoppingcar_tv_sumprice));
		assertEquals("2", text(a, R.id.shoppingcar_tv_countnum));
		// The first select-all click reselects row 0 and restores 1775.00. The second clears every
		// row, which zeroes the count but leaves the badge at 3, so the badge follows the cart
		// contents and not the selection.
		click(a.findViewById(R.id.shoppingcar_iv_selectall));
		assertEquals("1775.00", text(a, R.id.shoppingcar_tv_sumprice));
		click(a.findViewById(R.id.shoppingcar_iv_selectall));
		assertEquals("0", text(a, R.id.shoppingcar_tv_countnum));
		assertEquals("3", badge());

		// The detail intent carries the product id in msg1 and the SKU id in msg2, both as
		// strings.
		lv.performItemClick(row(lv, 1), 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("msg1"));
		assertEquals("10", detail.getStringExtra("msg2"));

		// 服务器购物车清空后回到购物车：无数据视图，角标消失
		for (JSONObject c : store.where("Cart", "UserName", ME)) {
			store.remove("Cart", c);
		}
		// resume() calls onResume directly, and here that reloads the now empty cart: the no-data
		// view shows and badge() returns null for the hidden badge.
		resume(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shoppingcar_ll_nodata).getVisibility());
		assertNull(badge());
		// Switching to tab 3 first gives the check meaning, because the go-shopping button must
		// bring MainActivity back to tab 0.
		main.getTabHost().setCurrentTab(3);
		click(a.findViewById(R.id.shoppingcar_btn_goshopping));
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void cartTotalsWithACommaDecimalLocale() throws Exception {
		// Locale.GERMANY uses a comma as the decimal mark, so 1775.00 must appear as 1775,00. The
		// finally block restores the JVM default so that later tests in the same run keep their
		// usual format.
		Locale def = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1775,00", text(cart(), R.id.shoppingcar_tv_sumprice));
		} finally {
			Locale.setDefault(def);
		}
	}

	@Test
	public void changeQuantity() throws Exception {
		MyShoppingCarActivity a = cart();
		ListView lv = list(a, R.id.shoppingcar_lvns);
		// Adding one to row 1 raises cart Id 2 from 2 to 3 in the store. The total grows by one
		// unit of 138, 1775.00 + 138 = 1913.00, and the badge goes from 3 to 4.
		click(row(lv, 1).findViewById(R.id.item_shoppingcar_iv_add));
		assertEquals(3, store.find("Cart", "Id", 2).optInt("Amount"));
		assertEquals("1913.00", text(a, R.id.shoppingcar_tv_sumprice));
		assertEquals("4", badge());

		click(row(lv, 0).findViewById(R.id.item_shoppingcar_tv_num));
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Zero and an eleven-digit number are each refused with a toast, so cart Id 1 keeps its
		// Amount of 1 until a valid 4 is confirmed.
		type(d, R.id.et_num, "0");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("购买数量必须大于0", lastToast());
		type(d, R.id.et_num, "99999999999");
		click(d.findViewById(R.id.ll_sure));
		assertEquals("请输入合法的数值", lastToast());
		assertEquals(1, store.find("Cart", "Id", 1).optInt("Amount"));
		type(d, R.id.et_num, "4");
		click(d.findViewById(R.id.ll_sure));
		assertEquals(4, store.find("Cart", "Id", 1).optInt("Amount"));
		// The count becomes 4 for row 0 plus 3 for row 1, which is 7.
		assertEquals("7", text(a, R.id.shoppingcar_tv_countnum));
		assertTrue(texts(row(lv, 0)).contains("4"));
		// 清空数量后取消可关闭
		click(row(lv, 0).findViewById(R.id.item_shoppingcar_tv_num));
		d = ShadowDialog.getLatestDialog();
		// An emptied field must not block cancel, so the dialog closes without an error.
		type(d, R.id.et_num, "");
		click(d.findViewById(R.id.ll_cancel));
		assertFalse(d.isShowing());
	}

	@Test
	public void removeSelectedItems() throws Exception {
		MyShoppingCarActivity a = cart();
		ListView lv = list(a, R.id.shoppingcar_lvns);
		// All rows begin selected, so one select-all click leaves none selected. The delete button
		// then only toasts and both cart rows stay in the store.
		click(a.findViewById(R.id.shoppingcar_iv_selectall));
		click(a.findViewById(R.id.btn_fun));
		assertEquals("请选择您要删除的商品", lastToast());
		assertEquals(2, store.where("Cart", "UserName", ME).size());

		// Selecting only row 0 and confirming deletes cart Id 1. The list is read again after the
		// delete, and the badge drops to the 2 items of the remaining row.
		click(row(lv, 0).findViewById(R.id.item_shoppingcar_iv_select));
		click(a.findViewById(R.id.btn_fun));
		confirm();
		assertNull(store.find("Cart", "Id", 1));
		assertEquals(1, store.where("Cart", "UserName", ME).size());
		lv = list(a, R.id.shoppingcar_lvns);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("长城 五星 赤霞珠干红葡萄酒"));
		assertEquals("2", badge());
	}

	@Test
	public void checkoutShowsTheSettlement() throws Exception {
		// A third cart row is added before the cart opens so that it can be left unselected, which
		// checks that only the picked rows reach the settlement.
		store.add("Cart", new JSONObject("{Id:3,UserName:'" + ME + "',ProductId:3,ProductSKU_Id:5,Amount:1,DistributionId:2}"));
		MyShoppingCarActivity cart = cart();
		ListView rows = list(cart, R.id.shoppingcar_lvns);
		// With select-all cleared, checkout toasts and starts nothing.
		click(cart.findViewById(R.id.shoppingcar_iv_selectall));
		click(cart.findViewById(R.id.shoppingcar_tv_goaddorder));
		assertEquals("请选择要结算的商品", lastToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		click(row(rows, 0).findViewById(R.id.item_shoppingcar_iv_select));
		click(row(rows, 1).findViewById(R.id.item_shoppingcar_iv_select));
		// SKU 10's stock is cut to 1, below the amount held by the 长城 row. The confirmed checkout
		// is refused with the stock toast naming that product and starts no screen.
		store.find("Sku", "Id", 10).put("Stock", 1);
		click(cart.findViewById(R.id.shoppingcar_tv_goaddorder));
		confirm();
		assertEquals("长城 五星 赤霞珠干红葡萄酒库存不足", lastToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		// Raising the stock to 120 lets checkout() through. The settlement lists the two selected
		// rows at 1775.00 with no coupon, and the third cart row stays out.
		store.find("Sku", "Id", 10).put("Stock", 120);
		MyShoppingAddOrderActivity a = checkout(cart);
		assertEquals("张伟", text(a, R.id.addorder_tv_user));
		assertEquals("上海上海市徐汇区漕溪北路88号", text(a, R.id.addorder_tv_address));
		ListView lv = list(a, R.id.addorder_lvns_prolist);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 1)).contains("长城 五星 赤霞珠干红葡萄酒"));
		assertEquals("￥1775.00", text(a, R.id.addorder_money_product));
		assertEquals("- ￥0.00", text(a, R.id.addorder_money_coupon));
		assertEquals("￥1775.00", text(a, R.id.addorder_money_count));
		assertEquals("使用优惠券", text(a, R.id.addorder_tv_coupon));
		// 结算预览不建订单，购物车不变
		assertEquals(14, store.table("Order").length());
		assertEquals(3, store.where("Cart", "UserName", ME).size());
	}

	@Test
	public void chooseTheDeliveryAddress() {
		// Tapping the address row opens the address list. Picking row 1 and handing its result
		// back with back() fills the order screen with that consignee, phone and address.
		MyShoppingAddOrderActivity a = checkout(cart());
		click(a.findViewById(R.id.addorder_ll_address));
		MyAddressListActivity pick = next(a, MyAddressListActivity.class);
		ListView lv = list(pick, R.id.address_lmlv);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 1)).contains("张丽"));
		click(row(lv, 1));
		back(a, pick);
		assertEquals("张丽", text(a, R.id.addorder_tv_user));
		assertEquals("13816601234", text(a, R.id.addorder_tv_phone));
		assertEquals("上海上海市浦东新区世纪大道1500号2号楼", text(a, R.id.addorder_tv_address));

		// 没有地址：选择页返回"0"，提交时提示且不建订单
		for (JSONObject ad : store.where("Address", "UserName", ME)) {
			store.remove("Address", ad);
		}
		// With all of ME's addresses removed, the picker shows its no-data view and, once
		// finished, returns msg4 "0". The order screen then shows its no-address view and refuses
		// to commit, so no order is created.
		click(a.findViewById(R.id.addorder_ll_address));
		pick = next(a, MyAddressListActivity.class);
		assertEquals(View.VISIBLE, pick.findViewById(R.id.llnodata).getVisibility());
		pick.finish();
		assertEquals("0", shadowOf(pick).getResultIntent().getStringExtra("msg4"));
		back(a, pick);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_address_no).getVisibility());
		click(a.findViewById(R.id.addorder_btn_commit));
		assertEquals("收货人信息不能为空", lastToast());
		assertEquals(14, store.table("Order").length());
	}

	@Test
	public void choosePayWay() {
		MyShoppingAddOrderActivity a = checkout(cart());
		// Alipay is preselected. Choosing row 2 of the three pay ways and returning shows the cash
		// account.
		assertEquals("支付宝", text(a, R.id.addorder_tv_payway));
		click(a.findViewById(R.id.addorder_ll_pay));
		SelectPayWayActivity s = next(a, SelectPayWayActivity.class);
		ListView lv = list(s, R.id.lmlv_payway);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("支付宝"));
		lv.performItemClick(row(lv, 2), 2, 0);
		back(a, s);
		assertEquals("现金账户", text(a, R.id.addorder_tv_payway));
	}

	@Test
	public void applyAndRemoveCoupon() throws Exception {
		// The coupon list has two entries. Tapping row 1 opens a dialog whose left button
		// declines, so finishing and returning leaves the discount at 0.00.
		MyShoppingAddOrderActivity a = checkout(cart());
		click(a.findViewById(R.id.addorder_ll_coupon));
		ShoppingRivilegeActivity c = next(a, ShoppingRivilegeActivity.class);
		ListView lv = list(c, R.id.mycoupon_list_lvns);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 1)).contains("40元优惠券"));
		// 点了又取消：不用券
		lv.performItemClick(row(lv, 1), 1, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_left));
		c.finish();
		back(a, c);
		assertEquals("- ￥0.00", text(a, R.id.addorder_money_coupon));
		click(a.findViewById(R.id.addorder_ll_coupon));
		c = next(a, ShoppingRivilegeActivity.class);
		lv = list(c, R.id.mycoupon_list_lvns);
		// Confirming the same coupon takes 40.00 off, 1775.00 - 40.00 = 1735.00, and the coupon
		// row's label changes to the not-using text.
		lv.performItemClick(row(lv, 1), 1, 0);
		confirm();
		back(a, c);
		assertEquals("- ￥40.00", text(a, R.id.addorder_money_coupon));
		assertEquals("￥1735.00", text(a, R.id.addorder_money_count));
		assertEquals("不使用优惠券", text(a, R.id.addorder_tv_coupon));

		// With a coupon applied, tapping the coupon row again removes it at once: the totals go
		// back to 1775.00 and the coupon stays unused in the store.
		click(a.findViewById(R.id.addorder_ll_coupon));
		assertEquals("- ￥0.00", text(a, R.id.addorder_money_coupon));
		assertEquals("￥1775.00", text(a, R.id.addorder_money_count));
		assertEquals("使用优惠券", text(a, R.id.addorder_tv_coupon));
		assertFalse(store.find("CouponItem", "Id", 2).optBoolean("Used"));

		// 没有可用的优惠券
		for (JSONObject ci : store.where("CouponItem", "UserName", ME)) {
			ci.put("Used", true);
		}
		// With every one of ME's coupons marked used, a fresh checkout's coupon row only toasts
		// and starts no screen.
		a = checkout(cart());
		click(a.findViewById(R.id.addorder_ll_coupon));
		assertEquals("暂无可用优惠券", lastToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void submitAndPayFromBalance() throws Exception {
		// The balance is raised to 2000 so that the cash account, pay row 2, covers the 1775.00
		// order and leaves 2000 - 1775 = 225.
		store.user(ME).put("TotalCash", 2000);
		MyShoppingAddOrderActivity a = checkout(cart());
		payWay(a, 2);
		type(a, R.id.addorder_et_invoice, "上海某公司");
		type(a, R.id.addorder_et_note, "工作日送货");
		click(a.findViewById(R.id.addorder_btn_commit));
		assertEquals("支付成功", lastToast());
		ShoppingPayResultActivity r = next(a, ShoppingPayResultActivity.class);
		// The new order is at index 14, right after the 14 seeded rows. It is stored with Status
		// 2, both cart lines, and the invoice and remark typed in, and the cart is emptied.
		JSONObject o = store.table("Order").optJSONObject(14);
		assertEquals(o.optString("OrderNum"), text(r, R.id.payresult_tv_ordernumber));
		assertEquals("1775.00", text(r, R.id.payresult_tv_money));
		assertEquals("支付成功", text(r, R.id.payresult_tv_result));
		assertEquals(2, o.optInt("Status"));
		assertEquals(2, o.optJSONArray("Lines").length());
		assertEquals("上海某公司", o.optString("Invoice"));
		assertEquals("工作日送货", o.optString("Remark"));
		assertEquals(225, store.user(ME).optDouble("TotalCash"), 0.001);
		assertEquals(0, store.where("Cart", "UserName", ME).size());
	}

	@Test
	public void balanceShortAlipayAndBankTransferLeaveTheOrderUnpaid() {
		// 支付方式行：2 现金账户（余额1280.5不足1775）、0 支付宝（替身不付款）、1 线下支付
		int[] way = { 2, 0, 1 };
		// Pay rows are tried in the order 2, 0, 1, and each is paired with the result text the
		// result screen must show.
		String[] result = { "支付失败", "支付失败", "线下支付" };
		for (int i = 0; i < 3; i++) {
			// Each pass submits an order and empties the cart, so the store goes back to its seed
			// before every pass.
			resetServer();
			Keys.PRIVATE = Keys.DEFAULT_PARTNER = Keys.DEFAULT_SELLER = "";
			MyShoppingAddOrderActivity a = checkout(cart());
			payWay(a, way[i]);
			click(a.findViewById(R.id.addorder_btn_commit));
			// The toast goes into the failure message so that a pass which starts no result screen
			// shows why. The toast is read before next(), because next() settles again.
			assertNotNull(i + " " + lastToast(), shadowOf(a).peekNextStartedActivity());
			String toast = lastToast();
			ShoppingPayResultActivity r = next(a, ShoppingPayResultActivity.class);
			assertEquals(result[i], text(r, R.id.payresult_tv_result));
			// Every pay way leaves the order at Status 1 with its full 1775 total, the cart
			// emptied and the balance still at 1280.5. That balance is below 1775, which is why
			// the first pass shows the balance toast.
			JSONObject o = store.table("Order").optJSONObject(14);
			assertEquals(1, o.optInt("Status"));
			assertEquals(1775, o.optDouble("RealTotal"), 0.001);
			assertEquals(0, store.where("Cart", "UserName", ME).size());
			assertEquals(1280.5, store.user(ME).optDouble("TotalCash"), 0.001);
			if (i == 0) {
				assertEquals("余额不足", toast);
			} else if (i == 2) {
				assertEquals("上海酒仓商贸有限公司", text(r, R.id.tv_bankaccount));
				assertEquals("1001 2345 0900 1234 567", text(r, R.id.tv_banknum));
			}
		}
	}

	@Test
	public void xfbCashierReportsUnpaid() throws Exception {
		MyShoppingAddOrderActivity a = checkout(cart());
		// payNumber and ActualPayPrice are written by reflection and goUnionPay is invoked
		// directly, so the cashier flow runs for seeded order Id 1 without a submit.
		JSONObject o = store.find("Order", "Id", 1);
		set(a, "payNumber", o.optString("OrderNum"));
		set(a, "ActualPayPrice", "368.00");
		call(a, "goUnionPay");
		// The cashier screen is started from a background task, so waitForStart() polls instead of
		// relying on a single settle. The intent's msg1 is the cashier URL ending with this
		// order's trade number.
		Intent cashier = waitForStart(a);
		assertEquals("下单成功！", lastToast());
		assertEquals(WebViewActivity.class.getName(), cashier.getComponent().getClassName());
		assertTrue(cashier.getStringExtra("msg1").endsWith("/cashier?tradeNo=" + o.optString("OrderNum")));
		WebViewActivity web = open(WebViewActivity.class, cashier);
		web.finish();
		back(a, web);
		// After the web screen finishes and its result is handed back, the positive button of the
		// latest alert dialog leads to the unpaid toast. That toast can take several rounds to
		// appear, so the loop settles up to 200 times; the order stays at Status 1.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && !"等待支付！".equals(lastToast()); i++) {
			settle();
		}
		assertEquals("等待支付！", lastToast());
		assertEquals(1, store.find("Order", "Id", 1).optInt("Status"));
	}

	@Test
	public void myAddressesAndTheDefault() {
		// Tapping row 1 makes address id 2 the default and clears id 1. The list, read again,
		// shows 张丽 first, and tapping that row again clears its default flag.
		MyAddressListActivity a = addresses();
		ListView lv = list(a, R.id.address_lmlv);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("张伟"));
		click(row(lv, 1));
		assertTrue(store.find("Address", "id", 2).optBoolean("isDefault"));
		assertFalse(store.find("Address", "id", 1).optBoolean("isDefault"));
		lv = list(a, R.id.address_lmlv);
		assertTrue(texts(row(lv, 0)).contains("张丽"));
		click(row(lv, 0));
		assertFalse(store.find("Address", "id", 2).optBoolean("isDefault"));
	}

	@Test
	public void addAnAddress() {
		MyAddressListActivity list = addresses();
		// Saving with no area chosen is refused, and so is confirming the area picker before a
		// district is picked. Row 3 of the 16 districts fills in 静安区.
		click(list.findViewById(R.id.address_tv_addone));
		EditAddressActivity a = next(list, EditAddressActivity.class);
		assertEquals(ME, text(a, R.id.u_n_a_et_phone));
		type(a, R.id.u_n_a_et_recipient, "王强");
		type(a, R.id.u_n_a_et_address, "南京西路1266号");
		click(a.findViewById(R.id.u_n_a_ib_config));
		assertEquals("请填写完整的收货信息", lastToast());

		click(a.findViewById(R.id.editaddress_rl_selectarea));
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(picker.findViewById(R.id.selectarea_ppw_tv_sure));
		assertEquals("请选择您所在的区域", lastToast());
		ListView qu = (ListView) picker.findViewById(R.id.selectarea_ppw_lmlv_qu);
		assertEquals(16, qu.getAdapter().getCount());
		qu.performItemClick(row(qu, 3), 3, 0);
		click(picker.findViewById(R.id.selectarea_ppw_tv_sure));
		assertEquals("上海上海市静安区", text(a, R.id.u_n_a_tv_area));

		// The seven-digit phone fails the format check and adds nothing. The eleven-digit one
		// saves, finishes the screen, and stores the chosen district and the detail typed in.
		type(a, R.id.u_n_a_et_phone, "1381660");
		click(a.findViewById(R.id.u_n_a_ib_config));
		assertEquals("手机号码格式不正确", lastToast());
		assertEquals(2, store.where("Address", "UserName", ME).size());

		type(a, R.id.u_n_a_et_phone, "13916602222");
		click(a.findViewById(R.id.u_n_a_ib_config));
		assertEquals("添加成功", lastToast());
		assertTrue(a.isFinishing());
		JSONObject ad = store.find("Address", "consignee", "王强");
		assertEquals("静安区", ad.optString("district"));
		assertEquals("南京西路1266号", ad.optString("detail"));
		// resume() reloads the list, which now has 3 rows.
		resume(list);
		assertEquals(3, list(list, R.id.address_lmlv).getAdapter().getCount());
	}

	@Test
	public void editAnAddress() {
		MyAddressListActivity list = addresses();
		// Edit on row 1 opens the form filled from address id 2.
		click(row(list(list, R.id.address_lmlv), 1).findViewById(R.id.item_address_tv_edit));
		EditAddressActivity a = next(list, EditAddressActivity.class);
		assertEquals("张丽", text(a, R.id.u_n_a_et_recipient));
		assertEquals("上海上海市浦东新区", text(a, R.id.u_n_a_tv_area));
		assertEquals("世纪大道1500号2号楼", text(a, R.id.u_n_a_et_address));
		type(a, R.id.u_n_a_et_recipient, "张丽华");
		type(a, R.id.u_n_a_et_address, "世纪大道1600号");
		// 重开选区，点了别的区又取消：仍保存原来的区
		click(a.findViewById(R.id.editaddress_rl_selectarea));
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView qu = (ListView) picker.findViewById(R.id.selectarea_ppw_lmlv_qu);
		qu.performItemClick(row(qu, 3), 3, 0);
		click(picker.findViewById(R.id.selectarea_ppw_tv_cancel));
		click(a.findViewById(R.id.u_n_a_ib_config));
		assertEquals("修改成功", lastToast());
		JSONObject ad = store.find("Address", "id", 2);
		assertEquals("张丽华", ad.optString("consignee"));
		assertEquals("世纪大道1600号", ad.optString("detail"));
		assertEquals(11, ad.optInt("DistrictId"));
		resume(list);
		assertTrue(texts(row(list(list, R.id.address_lmlv), 1)).contains("上海上海市浦东新区世纪大道1600号"));
	}

	@Test
	public void deleteAnAddress() {
		MyAddressListActivity a = addresses();
		// Delete on row 1, once confirmed, removes address id 2 and leaves the single row for 张伟.
		click(row(list(a, R.id.address_lmlv), 1).findViewById(R.id.item_address_tv_delete));
		confirm();
		assertEquals("删除成功", lastToast());
		assertNull(store.find("Address", "id", 2));
		ListView lv = list(a, R.id.address_lmlv);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(texts(row(lv, 0)).contains("张伟"));
	}

	// ---------------------------------------------------------------------------------------

	/** The cart tab as MainActivity shows it, logged in as the main member. */
	private MyShoppingCarActivity cart() {
		// The cart is opened with the content intent MainActivity gave the tab tagged tab_4, as
		// the tab host would open it.
		login(ME);
		main = open(MainActivity.class);
		return open(MyShoppingCarActivity.class, shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_4")).getContentAsIntent());
	}

	/** Checkout of the selected rows, confirmed, and the order screen it opens. */
	private MyShoppingAddOrderActivity checkout(MyShoppingCarActivity cart) {
		// Fails in next() if the confirmed checkout starts no MyShoppingAddOrderActivity.
		click(cart.findViewById(R.id.shoppingcar_tv_goaddorder));
		confirm();
		return next(cart, MyShoppingAddOrderActivity.class);
	}

	private void payWay(MyShoppingAddOrderActivity a, int pos) {
		// Opens the pay-way list from the order screen, taps row pos and hands the result back.
		click(a.findViewById(R.id.addorder_ll_pay));
		SelectPayWayActivity s = next(a, SelectPayWayActivity.class);
		ListView lv = list(s, R.id.lmlv_payway);
		lv.performItemClick(row(lv, pos), pos, 0);
		back(a, s);
	}

	/** My addresses from the profile screen (msg1 "0"). */
	private MyAddressListActivity addresses() {
		// Reaches the address list through the address row of the profile screen.
		login(ME);
		UserInfoUpdateActivity info = open(UserInfoUpdateActivity.class);
		click(info.findViewById(R.id.userinfo_ll_addressinfo));
		return next(info, MyAddressListActivity.class);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity caller, Activity done) {
		// The finished screen's own intent is passed as the request, which lets Robolectric match
		// it to the caller's startActivityForResult. The result code and data are whatever the
		// screen set before finishing.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	private static void confirm() {
		// The right-hand button of the latest dialog is the confirm used after deletes, checkout
		// and coupon picks.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_right));
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void type(android.app.Dialog d, int id, String s) {
		((android.widget.TextView) d.findViewById(id)).setText(s);
	}

	/** The cart badge's text on the main tabs, or null when hidden. */
	private String badge() throws Exception {
		// Reads MainActivity's private field bv. A badge that is not VISIBLE counts as none and
		// yields null.
		Field f = MainActivity.class.getDeclaredField("bv");
		f.setAccessible(true);
		BadgeView b = (BadgeView) f.get(main);
		return b.getVisibility() != View.VISIBLE ? null : b.getText().toString();
	}

	private static void resume(Activity a) {
		try {
			// getDeclaredMethod finds only an onResume declared by the activity's own class.
			// Calling it directly reruns the screen's reload without moving the controller's
			// lifecycle.
			Method m = a.getClass().getDeclaredMethod("onResume");
			m.setAccessible(true);
			m.invoke(a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	private static void set(Object o, String field, Object v) throws Exception {
		// Writes a private field declared by the object's own class, with access checks turned
		// off.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, v);
	}

	private static void call(Object o, String method) throws Exception {
		// Runs a no-argument method declared by the object's own class, with access checks turned
		// off.
		Method m = o.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(o);
	}

	/** Waits for the pay SDK's background task to start a screen. */
	private static Intent waitForStart(Activity a) {
		// Up to 300 rounds of settle(), each taking the next started intent; the first one that is
		// not null is returned.
		for (int i = 0; i < 300; i++) {
			settle();
			Intent in = shadowOf(a).getNextStartedActivity();
			if (in != null) {
				return in;
			}
		}
		throw new AssertionError("nothing started");
	}
}
