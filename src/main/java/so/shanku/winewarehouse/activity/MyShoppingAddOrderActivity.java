/*
 * Shows the order-confirmation screen for a cart passed in as JSON, then submits the order and
 * starts payment. getData asks AddOrderInformation for the address, products, default pay type,
 * amounts and coupon string, and the address, pay-way and coupon picker screens feed their results
 * back into that reload. goSubmit sends AddOrderDetail, stores the returned order number and
 * price, and goPaymoney branches on payId to Alipay, the cash endpoint or the result screen. All
 * three cart service calls share one callback, which tells them apart by the request's what tag.
 */
package so.shanku.winewarehouse.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.gardetra.xfbpay.IXFBPayCallback;
import com.gardetra.xfbpay.XFBPay;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ShoppingAddOrderAdapter;
import so.shanku.winewarehouse.util.Confing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.util.unionpay.PayUtils;
import so.shanku.winewarehouse.util.unionpay.WebViewActivity;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 提交订单
 */
public class MyShoppingAddOrderActivity extends AymActivity {

	/**
	 * Tags for the three service calls that share callBack, so onLoaded can tell which response
	 * arrived.
	 */
	private static final int WHAT_GET_DATA = 1;
	private static final int WHAT_GO_SUBMIT = 2;
	private static final int WHAT_CANCEL_COUPON = 3;

	// views
	@ViewInject(click = "goSelectAddress", id = R.id.addorder_ll_address)
	private LinearLayout llAddress;
	/**
	 * The click attribute names a public method taking a View, which the injector calls by name;
	 * renaming goSelectAddress, goSelectPayWay, goSelectCoupon or goSubmit without changing these
	 * strings leaves the view with no click handler.
	 */
	@ViewInject(click = "goSelectPayWay", id = R.id.addorder_ll_pay)
	private LinearLayout llPayAndSend;
	@ViewInject(id = R.id.ll_address_no)
	private LinearLayout llAddressNo;
	@ViewInject(id = R.id.ll_address_yes)
	private LinearLayout llAddressYes;
	@ViewInject(click = "goSelectCoupon", id = R.id.addorder_ll_coupon)
	private LinearLayout llSelectCoupon;

	@ViewInject(id = R.id.addorder_rl_coupon)
	private RelativeLayout rlMoneyCoupon;

	@ViewInject(id = R.id.addorder_tv_address)
	private TextView tvAddress;
	@ViewInject(id = R.id.addorder_tv_user)
	private TextView tvUser;
	@ViewInject(id = R.id.addorder_tv_phone)
	private TextView tvPhone;
	@ViewInject(id = R.id.addorder_tv_payway)
	private TextView tvPayWay;
	@ViewInject(id = R.id.addorder_tv_coupon)
	private TextView tvSelectCoupon;

	@ViewInject(id = R.id.addorder_money_product)
	private TextView tvMoneyProduct;
	@ViewInject(id = R.id.addorder_money_active)
	private TextView tvMoneyActive;
	@ViewInject(id = R.id.addorder_money_coupon)
	private TextView tvMoneyCoupon;
	@ViewInject(id = R.id.addorder_money_count)
	private TextView tvMoneyCount;

	@ViewInject(id = R.id.addorder_et_invoice)
	private EditText etInvoice;
	@ViewInject(id = R.id.addorder_et_note)
	private EditText etNote;

	@ViewInject(id = R.id.addorder_lvns_prolist)
	private ListViewNoScroll lvnsProlist;
	@ViewInject(click = "goSubmit", id = R.id.addorder_btn_commit)
	private Button btnSubmit;

	// data
	private String addressId;// 地址id
	/**
	 * Set either from the server's default pay type in setData or from the pay-way picker;
	 * goPaymoney and goResult run Integer.parseInt on it, so it must hold a numeric string once an
	 * order is submitted.
	 */
	private String payId;// 支付方式id
	/**
	 * A null, "" or "0" value means no coupon is applied, both in getData and in
	 * refrushCouponText; cancelling a coupon sets it back to "0".
	 */
	private String couponItemId;// 优惠券id
	/**
	 * Read from the first product row and handed to the pay-way picker.
	 */
	private String DistributionId;

	/**
	 * Parsed once from selectProJson; the JSON text is kept so the Alipay path can parse a fresh
	 * list for product names.
	 */
	private List<JsonMap<String, Object>> selectProduct;
	private String selectProJson;

	/**
	 * Order number and payable amount come from the AddOrderDetail response; the three bank fields
	 * are filled only when payId is 3.
	 */
	private String payNumber = "";
	private String ActualPayPrice = "";
	private String BankName = "";
	private String BankCardNum = "";
	private String BankAccount = "";
	/**
	 * Two fixed decimals, so a server value of "12.5" is shown as "12.50".
	 */
	private DecimalFormat fmt = new DecimalFormat("0.00");
	private UsedMobileSecurePayHelper alipayHelper;

	/**
	 * Starts false and turns true as soon as getData sends a non-zero address or coupon id, and
	 * nothing sets it back; after that, setData refreshes only the money, address and coupon
	 * string and leaves the product list and the pay type as the user chose them.
	 */
	private boolean isFlushMoney = false;
	/**
	 * The raw coupon field from the last order-info response; an empty value or the text "null"
	 * makes goSelectCoupon say no coupon is available.
	 */
	private String CouponItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshoppingaddorder);

		initActivityTitle(R.string.shopping_add_order_title, true);
		alipayHelper = new UsedMobileSecurePayHelper(this);

		// The cart arrives as JSON in the "msg1" extra and is later sent back to the server as the
		// ShoppingCartList parameter.
		selectProJson = getIntent().getStringExtra("msg1");
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);

		// The first load has no address or coupon id, so isFlushMoney is still false and setData
		// fills the whole page.
		getData();
	}

	/** 选择收获地址 */
	public void goSelectAddress(View v) {
		Intent intent = new Intent(this, MyAddressListActivity.class);
		// The current addressId goes out under "msg4", and onActivityResult reads the chosen id
		// from the same key under request code 1.
		intent.putExtra("msg1", "1");
		intent.putExtra("msg4", addressId);
		startActivityForResult(intent, 1);
	}

	/** 选择支付方式 */
	public void goSelectPayWay(View v) {
		Intent intent = new Intent(this, SelectPayWayActivity.class);
		intent.putExtra("msg1", DistributionId);
		intent.putExtra("msg2", tvPayWay.getText().toString().trim());
		startActivityForResult(intent, 2);
	}

	/** 选择优惠券 */
	public void goSelectCoupon(View v) {
		// The label decides the action: this literal means no coupon is applied, so the picker
		// opens; any other label, including the one refrushCouponText sets from
		// addorder_coupon_no, cancels the applied coupon instead.
		if (tvSelectCoupon.getText().toString().trim().equals("使用优惠券")) {
			if (TextUtils.isEmpty(CouponItemStr) || "null".equals(CouponItemStr)) {
				toast.showToast("暂无可用优惠券");
			} else {
				JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
				Intent intent = new Intent(this,
						ShoppingRivilegeActivity.class);
				intent.putExtra("msg2", util.listJsonMap2Json(selectProduct));
				startActivityForResult(intent, 3);
			}
		} else {

			// Cancelling asks the server to reprice the same cart without a coupon; the
			// WHAT_CANCEL_COUPON branch of callBack then resets couponItemId and the amounts.
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "data");
			params.put("userAccount", getMyApplication().getUserName());
			params.put("ShoppingCartList", selectProduct);

			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/ShoppingCartWebService.asmx/CancelCheckUseCoupon");
			queue.setCallBack(callBack);
			queue.setWhat(WHAT_CANCEL_COUPON);
			queue.setParamsNoJson(params);
			getDataUtil.getData(queue);
		}

	}

	/**
	 * Only the label changes here; the amounts are refreshed separately by setMoneyInfo.
	 */
	private void refrushCouponText() {
		if (couponItemId == null || "".equals(couponItemId)
				|| "0".equals(couponItemId)) {
			tvSelectCoupon.setText(getString(R.string.addorder_coupon_use));
		} else {
			tvSelectCoupon.setText(getString(R.string.addorder_coupon_no));
		}
	}

	/** 提交订单 */
	public void goSubmit(View v) {
		// The text "null" counts as empty because ids read from JSON can arrive as that literal.
		if (TextUtils.isEmpty(addressId) || "null".equals(addressId)) {
			toast.showToast("收货人信息不能为空");
		} else if (TextUtils.isEmpty(payId) || "null".equals(payId)) {
			toast.showToast("请选择支付方式");
		} else {
			goAddOrder();
		}
	}

	// event
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data and leaves the current choices untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 1.选择收货地址
				addressId = data.getStringExtra("msg4");
				// Reloading with the new id reprices the order, and setAddressInfo then overwrites
				// addressId with the address in the response.
				getData();
			} else if (requestCode == 2) {
				// 2.选择支付及配送方式
				String payName = data.getStringExtra("msg1");
				// Changing the pay way updates only the field and the label; no reload is made.
				payId = data.getStringExtra("msg2");
				setPayAndSend(payId, payName);
			} else if (requestCode == 3) {
				// 3.更新优惠券
				couponItemId = data.getStringExtra("msg3");
				getData();
			} else if (requestCode == REQUEST_PAY_CODE) {
				showConfirmDialog();
			}
		}
	}

	/** 获取数据 */
	private void getData() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userAccount", getMyApplication().getUserName());
		params.put("ShoppingCartList", selectProduct);
		// Ids go out as integers, 0 for none; "12" becomes 12 and sets isFlushMoney, while a
		// non-numeric id would make parseInt throw.
		if (addressId == null || "".equals(addressId)
				|| "0".equals(addressId)) {
			params.put("addressId", 0);
		} else {
			isFlushMoney = true;
			params.put("addressId", Integer.parseInt(addressId));
		}
		if (couponItemId == null || "".equals(couponItemId)
				|| "0".equals(couponItemId)) {
			params.put("couponItemId", 0);
		} else {
			isFlushMoney = true;
			params.put("couponItemId", Integer.parseInt(couponItemId));
		}

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddOrderInformation");
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_DATA);// 获取订单信息
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private void goAddOrder() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		// Unlike getData, this call sends the ids as strings.
		params.put("addressId", addressId);
		params.put("payTypeId", payId);
		params.put("shoppingCartList", selectProduct);
		// Only emptiness is checked, so after a cancel the value "0" is still sent.
		if (!TextUtils.isEmpty(couponItemId)) {
			params.put("couponItemId", couponItemId);
		}

		params.put("storesId", "");// 不指定门店
		params.put("invoiceTitle", etInvoice.getText().toString().trim());
		params.put("Remark", etNote.getText().toString().trim());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddOrderDetail");
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GO_SUBMIT);// 提交订单
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	// data
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk reflects the transport; each branch then continues only when
			// ShowGetDataError.isOkAndCodeIsNot1 accepts the body, and it decrypts the body with
			// ShowGetDataCipher before parsing.
			if (entity.isOk()) {
				if (WHAT_GET_DATA == entity.what) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							MyShoppingAddOrderActivity.this, entity.getInfo())) {
						// The coupon label is refreshed from couponItemId before the new data is
						// applied, so it matches the id that was just sent.
						refrushCouponText();
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyShoppingAddOrderActivity.this,
								entity.getInfo());
						JsonMap<String, Object> jsonMapData = JsonParseHelper
								.getJsonMap(temp);
						setData(jsonMapData);
					}
				} else if (WHAT_GO_SUBMIT == entity.what) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							MyShoppingAddOrderActivity.this, entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyShoppingAddOrderActivity.this,
								entity.getInfo());
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(temp);
						// An empty result list does nothing more than dismiss the loading
						// indicator below.
						if (info.size() > 0) {
							// Pay type 3 is the only case whose response fields are copied into
							// the bank details later passed to the result screen.
							int pay = Integer.parseInt(payId);
							if (pay == 3) {
								BankName = info.get(0).getStringNoNull(
										"BankName");
								BankCardNum = info.get(0).getStringNoNull(
										"BankCardNum");
								BankAccount = info.get(0).getStringNoNull(
										"BankAccount");
							}
							payNumber = info.get(0).getStringNoNull("OrderNum");
							ActualPayPrice = info.get(0).getStringNoNull(
									"ActualPayPrice");
							goPaymoney();
						}
					}
				} else if (WHAT_CANCEL_COUPON == entity.what) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							MyShoppingAddOrderActivity.this, entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyShoppingAddOrderActivity.this,
								entity.getInfo());
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(temp);
						if (info.size() > 0) {
							couponItemId = "0";
							refrushCouponText();
							setMoneyInfo(info.get(0));
						}
					}
				}

			} else {
				ShowGetDataError.showNetError(MyShoppingAddOrderActivity.this);
			}
			// Dismissed on every path, including network failure and rejected responses.
			loadingToast.dismiss();
		}
	};

	private void setData(JsonMap<String, Object> data) {
		// After the first address or coupon change, only the money, address and coupon string are
		// refreshed; the first load also builds the product list and takes the server's default
		// pay type.
		if (isFlushMoney) {
			setMoneyInfo(data.getJsonMap("ShoppingCartHeaderInfo"));
			setAddressInfo(data.getJsonMap("DeliveryAddress"));
			CouponItemStr = data.getStringNoNull("CouponItemStr");
		} else {
			setAddressInfo(data.getJsonMap("DeliveryAddress"));
			setProductList(data.getList_JsonMap("ShoppingCartList"));
			JsonMap<String, Object> payInfo = data.getJsonMap("GetpayType");
			setPayAndSend(payInfo.getStringNoNull("Id"),
					payInfo.getStringNoNull("Name"));
			setMoneyInfo(data.getJsonMap("ShoppingCartHeaderInfo"));
			CouponItemStr = data.getStringNoNull("CouponItemStr");
		}
	}

	/** 设置收货人信息 */
	private void setAddressInfo(JsonMap<String, Object> addressInfo) {
		// An empty address map shows the no-address layout, but the text fields are still set from
		// it below.
		if (addressInfo.isEmpty()) {
			llAddressYes.setVisibility(View.GONE);
			llAddressNo.setVisibility(View.VISIBLE);

		} else {
			llAddressNo.setVisibility(View.GONE);
			llAddressYes.setVisibility(View.VISIBLE);
		}
		// Whatever id the response holds replaces addressId, so the address the server returned is
		// the one goSubmit checks and goAddOrder sends.
		addressId = addressInfo.getStringNoNull("id");
		tvUser.setText(addressInfo.getStringNoNull("consignee"));
		tvPhone.setText(addressInfo.getStringNoNull("phone"));
		tvAddress.setText(addressInfo.getStringNoNull("consigneeAddress"));
	}

	/** 设置商品信息 */
	private void setProductList(final List<JsonMap<String, Object>> listPro) {
		// Reads the first row, so the list must hold at least one product.
		DistributionId = listPro.get(0).getStringNoNull("DistributionId");

		// 设置商品列表
		BaseAdapter adapter = new ShoppingAddOrderAdapter(this, listPro,
				R.layout.item_addorder_prolist, new String[] {
						"ProductSaleName", "ProductPic", "Amount" }, new int[] {
						R.id.i_s_a_o_tv_productname, R.id.i_s_pl_aiv_pic1,
						R.id.i_s_a_o_tv_productnum }, 0);
		lvnsProlist.setAdapter(adapter);
	}

	/** 设置支付及配送方值 */
	private void setPayAndSend(String payId, String payName) {
		// Writes the field, not the parameter of the same name, so a picker result takes effect at
		// the next submit.
		this.payId = payId;
		tvPayWay.setText(payName);
	}

	/** 设置金额信息 */
	private void setMoneyInfo(JsonMap<String, Object> moneyInfo) {
		// 商品总额
		tvMoneyProduct.setText(getString(R.string.money_sign)
				+ fmt.format(Double.valueOf(moneyInfo.getStringNoNull(
						"TotalPrice", "0"))));
		// 活动优惠
		tvMoneyActive.setText("- "
				+ getString(R.string.money_sign)
				+ fmt.format(Double.valueOf(moneyInfo.getStringNoNull(
						"OrderEventDiscountMoney", "0"))));
		// 优惠券优惠
		tvMoneyCoupon.setText("- "
				+ getString(R.string.money_sign)
				+ fmt.format(Double.valueOf(moneyInfo.getStringNoNull(
						"CouponDiscountMoney", "0"))));
		// 实付款
		tvMoneyCount.setText(getString(R.string.money_sign)
				+ fmt.format(Double.valueOf(moneyInfo.getStringNoNull(
						"ActualPayPrice", "0"))));
	}

	// 提交支付
	private void goPaymoney() {
		// Values other than 1, 3, 4 and 9 fall through and do nothing after the order is created.
		switch (Integer.parseInt(payId)) {
		case 1:
			// Empty Keys mean the Alipay configuration has not been loaded in this process yet, so
			// initAlipay fetches it first and then pays.
			if ("".equals(Keys.DEFAULT_PARTNER)
					|| "".equals(Keys.DEFAULT_SELLER)) {
				initAlipay();
			} else {
				goPayAlipay(payNumber,
						JsonParseHelper.getList_JsonMap(selectProJson),
						Double.parseDouble(ActualPayPrice));
			}
			break;
		// Goes straight to the result screen with isSuccess false; the bank details copied in
		// callBack travel with it.
		case 3:
			goResult(false);
			finish();
			break;
		case 4:
			goPayByCash(payNumber);
			break;
		case 9:
			toast.showToast("暂未开通该支付方式");
			break;
		}
	}

	// 银联支付
	private void goUnionPay() {
		// payUtils is kept in a field because doQueryState later reads the trade info from it,
		// using the same payFlag.
		payUtils = new PayUtils(this, payNumber, ActualPayPrice,
				UnionPayCallBack);
		payUtils.goPay(payFlag);
	}

	/**
	 * "未支付" only closes the dialog; "支付成功" asks the payment service for the real state.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("请根据支付的情况点击下方按钮，请不要重复支付。")
				.setNegativeButton("未支付", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("支付成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doQueryState();
					}
				}).show();

	}

	private ProgressDialog dialog;
	private String tradeInfo;
	/**
	 * Passed to PayUtils.goPay and getTradeInfo; UnionPayCallBack opens the cashier page only when
	 * it is 3 or 4.
	 */
	private int payFlag = 4;
	private PayUtils payUtils;
	/**
	 * Request code for the cashier WebViewActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_PAY_CODE = 8888;

	private void doQueryState() {
		// Cancelable so the user can leave the wait if no result arrives.
		dialog = ProgressDialog.show(this, "提示", "正在获取支付结果...");
		dialog.setCancelable(true);
		// Relies on payUtils having been created by goUnionPay; tradeNo, merId, paymethod and
		// paykey are all pulled out of this one trade-info string.
		tradeInfo = payUtils.getTradeInfo(payFlag);
		XFBPay pay = XFBPay.getInstance(this);
		pay.queryState(PayUtils.getKeyValue("tradeNo", tradeInfo),
				PayUtils.getKeyValue("merId", tradeInfo),
				PayUtils.getKeyValue("paymethod", tradeInfo),
				PayUtils.getKeyValue("paykey", tradeInfo), "",
				new IXFBPayCallback() {

					@Override
					public void payResult(final String status,
							final String message) {
						// The result may arrive off the main thread, so the dialog and toasts are
						// handled in runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								Log.i("RESULT", "CALLBACK: status:" + status
										+ " message:" + message);
								// On success only the tradestate values wait and completed show a
								// toast; any other state shows nothing, and a non-success status
								// opens the failure dialog.
								if ("success".equals(status)) {
									if ("wait".equals(PayUtils.getKeyValue(
											"tradestate", message))) {
										Toast.makeText(
												MyShoppingAddOrderActivity.this,
												"等待支付！", Toast.LENGTH_LONG)
												.show();
									} else if ("completed".equals(PayUtils
											.getKeyValue("tradestate", message))) {
										Toast.makeText(
												MyShoppingAddOrderActivity.this,
												"支付成功！", Toast.LENGTH_LONG)
												.show();
									}

								} else {
									showFildDialog();
								}
							}
						});
					}
				});

	}

	private void showFildDialog() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("获取支付结果失败，你可以稍后再查看已支付订单，请不要重复支付。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	private IXFBPayCallback UnionPayCallBack = new IXFBPayCallback() {

		@Override
		public void payResult(String status, String message) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An empty status means the prepaid order could not be created.
					if (status == null || "".equals(status)) {
						toast.showToast("获取预付订单失败！");
					} else {
						if ("failed".equals(status)) {
							// 返回错误信息
							String msg = "";
							// Known failure codes map to fixed messages; any other message is
							// treated as key-value text and its msg value is shown.
							if ("no_param".equals(message)) {
								msg = "调用收银台时没有传递参数";
							} else if ("server_no_param".equals(message)) {
								msg = "订单生成失败";
							} else if ("HttpStatusException".equals(message)) {
								msg = "网络连接异常";
							} else if ("IOException".equals(message)) {
								msg = "网络读取异常";
							} else if ("noNetwork".equals(message)) {
								msg = "无访问网络";
							} else if ("dataError".equals(message)) {
								msg = "数据解析错误";
							} else if ("cancel_pay".equals(message)) {
								msg = "取消支付";
							} else if ("failed_pay".equals(message)) {
								msg = "支付失败";
							} else {
								msg = PayUtils.getKeyValue("msg", message);
							}
							Toast.makeText(MyShoppingAddOrderActivity.this,
									msg, Toast.LENGTH_LONG).show();
						} else if ("success".equals(status)) {
							// 返回成功，打开收银台页面
							if ((payFlag == 4) || (payFlag == 3)) {
								Toast.makeText(MyShoppingAddOrderActivity.this,
										"下单成功！", Toast.LENGTH_SHORT).show();
								WebViewActivity
										.startActionForResult(
												MyShoppingAddOrderActivity.this,
												message, REQUEST_PAY_CODE);
							}
							// tradestate is checked as well, so a success message can also produce
							// a wait or completed toast.
							if ("wait".equals(PayUtils.getKeyValue("tradestate",
									message))) {
								Toast.makeText(
										MyShoppingAddOrderActivity.this,
										"等待支付！", Toast.LENGTH_LONG).show();
							} else if ("completed".equals(PayUtils
									.getKeyValue("tradestate", message))) {
								Toast.makeText(
										MyShoppingAddOrderActivity.this,
										"支付成功！", Toast.LENGTH_LONG).show();
							}
						} else {
							// 收银台结果信息
							Toast.makeText(
									MyShoppingAddOrderActivity.this,
									PayUtils.getKeyValue("msg", message),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});

		}
	};

	// 从服务器获取支付宝配置后再支付
	private void initAlipay() {
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		// The config request carries no parameters; the response is decrypted like the cart calls
		// but is not passed through ShowGetDataError.
		queue.setParams(new HashMap<String, String>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					List<JsonMap<String, Object>> info = JsonParseHelper
							.getList_JsonMap(ShowGetDataCipher.DataDecryptCipher(MyShoppingAddOrderActivity.this, entity.getInfo()));
					// An empty config list is reported as a network error and no payment is
					// started.
					if (info.size() == 0) {
						toast.showToast(R.string.neterror);
					} else {
						JsonMap<String, Object> config = info.get(0);
						// Values go into the static Confing and Keys fields, so later orders in
						// the same process skip this fetch because goPaymoney finds Keys filled.
						Confing.PayPartnerID = config
								.getStringNoNull("PartnerID");
						Confing.PaySellerNo = config
								.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = config
								.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = config
								.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = config
								.getStringNoNull("NotifyUrl");
						// Missing numbers fall back to 30 and 10.
						Confing.ValidationCodeEffectionTime = config.getInt(
								"ValidationCodeEffectionTime", 30);
						Confing.PageSize = config.getInt("PageSize", 10);
						Keys.PRIVATE = Confing.PayPrivateKey;
						Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
						Keys.DEFAULT_SELLER = Confing.PaySellerNo;
						Keys.URL = Confing.PayNotifyUrl;
						Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
						goPayAlipay(payNumber,
								JsonParseHelper.getList_JsonMap(selectProJson),
								Double.parseDouble(ActualPayPrice));
					}

				} else {
					toast.showToast(R.string.neterror);
				}
			}
		});
		getDataUtil.getData(queue);
	}

	private void goPayAlipay(String orderNum,
			List<JsonMap<String, Object>> prodectData, double money) {
		// Product names are joined with commas and the trailing comma is cut, so ["A","B"] gives
		// "A,B,", then "A,B"; an empty list would make substring throw.
		String proListStr = "";
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr += jsonMap.getStringNoNull("ProductSaleName") + ",";
		}
		proListStr = proListStr.substring(0, proListStr.length() - 1);
		// With no private key held locally the payment data is obtained through getPayData;
		// otherwise alipayHelper.play is called with the same order number, names, amount and
		// callback.
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, AlipayCallBack);
		} else {
			alipayHelper.play(orderNum, proListStr, money, AlipayCallBack);
		}

	}

	private void goPayByCash(String ordernum) {
		// Sends only the user and the order number; the amount is not sent from here.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("ordernum", ordernum);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/Getpaymoney");
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// Dismissed first so the toast and the jump to the result screen are not hidden
				// behind the loading indicator.
				loadingToast.dismiss();
				if (entity.isOk()) {
					// This response is read as plain JSON without the decrypt step, and Code "0"
					// counts as paid.
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					if (JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Code" }).equals("0")) {
						toast.showToast("支付成功");
						goResult(true);
					} else {
						toast.showToast(msg);
						goResult(false);
					}
				} else {
					toast.showToast(R.string.neterror);
				}

			}
		});
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private UsedMobileSecurePayHelper.IPayCallBack AlipayCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK, String result) {
			// Both outcomes go to the result screen and close this page; only the success flag
			// differs.
			if (isOK) {
				goResult(true);
				finish();
			} else {
				goResult(false);
				finish();
			}
		}
	};

	private void goResult(boolean isSuccess) {
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		// The result screen receives the order number, the success flag, the amount, the pay type
		// and, for pay type 3, the bank details.
		intent.putExtra("msg1", payNumber);
		intent.putExtra("msg2", isSuccess);
		// The first character of the payable label is dropped to remove the money_sign prefix, so
		// that prefix must be exactly one character long.
		intent.putExtra("msg3", tvMoneyCount.getText().toString().substring(1));
		intent.putExtra("msg4", payId);
		if (Integer.parseInt(payId) == 3) {
			intent.putExtra("msg5", BankName);
			intent.putExtra("msg6", BankCardNum);
			intent.putExtra("msg7", BankAccount);
		}
		startActivity(intent);
		// Closes the order page, so pressing back from the result screen does not return to an
		// order that was already submitted.
		finish();
	}
}
