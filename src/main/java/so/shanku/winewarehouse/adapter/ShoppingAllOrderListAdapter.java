/*
 * Builds one order card per row, with header text, up to two action buttons chosen from the row's
 * ShowButton flags, and a nested product list. FLAGS and TEXTS are parallel tables: setButton
 * finds a flag's index in FLAGS and takes the label at the same index in TEXTS. Button clicks go
 * back to the caller through IBtnFunClickCallBack along with the order's data. Tapping any product
 * opens MyOrderDetailActivity for that order.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.activity.MyOrderDetailActivity;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 我的订单列表适配器:订单信息、订单商品、功能按钮(由ShowButton决定)
 */
@SuppressWarnings("unchecked")
public class ShoppingAllOrderListAdapter extends HasClickAdapter {

	/** ShowButton中的标志及对应的按钮文字 */
	private static final List<String> FLAGS = Arrays.asList("IsCancel", "IsPayProof", "IsShowDetail", "IsPay", "IsRefundMoney", "IsSeeLogistics",
			"IsCinfirmReceipt", "IsSalesReturn", "IsReturnGoods", "IsShowReject", "IsArefundDetails", "IsPingJia", "IsAlreadyPingJia");
	/**
	 * Must keep the same length and order as FLAGS; adding a flag without a label at the same
	 * index would shift the text of every later button.
	 */
	private static final int[] TEXTS = { R.string.shopping_allorder_item_parent_btn_cancelorder, R.string.shopping_allorder_item_parent_btn_ispayproof,
			R.string.shopping_allorder_item_parent_btn_seedetail, R.string.shopping_allorder_item_parent_btn_paynow,
			R.string.shopping_allorder_item_parent_btn_applyreturnmoney, R.string.shopping_allorder_item_parent_btn_seelogistical,
			R.string.shopping_allorder_item_parent_btn_receivegoods, R.string.shopping_allorder_item_parent_btn_applyreturngoods,
			R.string.shopping_allorder_item_parent_btn_returngoods, R.string.shopping_allorder_item_parent_btn_rejectreason,
			R.string.shopping_allorder_item_parent_btn_returnmoneydetail, R.string.shopping_allorder_item_parent_btn_evaluate,
			R.string.shopping_allorder_item_parent_btn_evaluate_already };

	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * Invoked from every visible button's click, so it must be non-null whenever a row carries a
	 * flag listed in FLAGS.
	 */
	private IBtnFunClickCallBack btnFunClickCallBack;
	/**
	 * Shared by all rows and prints two decimals, so a TotalMoney of 88 shows as 88.00.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	public ShoppingAllOrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defPic,
			IBtnFunClickCallBack btnFunClickCallBack) {
		super(context, data, resource, from, to, defPic);
		this.context = context;
		this.data = (List<JsonMap<String, Object>>) data;
		this.btnFunClickCallBack = btnFunClickCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// final so that the product click listener below can capture this order's data.
		final JsonMap<String, Object> item = data.get(position);

		TextView tvNum = (TextView) v.findViewById(R.id.i_s_o_tv_ordernum);
		tvNum.setText("订单号：" + item.getStringNoNull("OrderNum"));
		TextView tvCount = (TextView) v.findViewById(R.id.i_s_o_tv_sumnum);
		tvCount.setText("共" + item.getStringNoNull("TotalAmount") + "件商品");
		TextView tvTotal = (TextView) v.findViewById(R.id.i_s_o_tv_realtotal);
		// Only TotalMoney is formatted here; the order number and item count are shown as
		// received.
		tvTotal.setText(context.getString(R.string.money_sign) + fmt.format(item.getDouble("TotalMoney")));

		// ShowButton形如"IsCancel:IsPay:",前两个标志依次显示在两个按钮上
		String[] flags = item.getStringNoNull("ShowButton").split(":");
		// Only the first two flags are used and any later ones are ignored; "IsCancel:IsPay:"
		// splits to {"IsCancel","IsPay"} because split drops trailing empty strings, and "" splits
		// to {""}, which hides the button.
		setButton((Button) v.findViewById(R.id.btn_function1), flags[0], position);
		// A missing second flag becomes "", which is not in FLAGS, so the second button is hidden.
		setButton((Button) v.findViewById(R.id.btn_function2), flags.length > 1 ? flags[1] : "", position);

		// 订单中的商品;点击商品进入订单详情(子列表会拦截整行的点击)
		ListViewNoScroll lvns = (ListViewNoScroll) v.findViewById(R.id.i_s_o_lmlv_order_son);
		// A new child adapter is built on every bind because each order has its own products;
		// ShoppingSonOrderListAdapter makes it read the price from SalePirce.
		lvns.setAdapter(new ShoppingSonOrderListAdapter(context, item.getList_JsonMap("Detail"), R.layout.item_shopping_addrder,
				new String[] { "Path", "Name", "SalePirce", "Amount" },
				new int[] { R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname, R.id.i_s_a_o_tv_productprice, R.id.i_s_a_o_tv_productnum },
				R.drawable.img_def_product));
		// The listener ignores which product was tapped: every product opens the same order
		// detail, keyed by OrderNum under the msg1 extra.
		lvns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int sonPos, long id) {
				Intent intent = new Intent(context, MyOrderDetailActivity.class);
				intent.putExtra("msg1", item.getStringNoNull("OrderNum"));
				context.startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * 按标志设置按钮文字和状态;未知标志隐藏按钮。线下支付(PayTypeId为3)的立即支付置灰不可点
	 */
	private void setButton(Button btn, String flag, final int position) {
		// indexOf returns -1 for "" and for any unlisted flag, and the button is then hidden; GONE
		// also clears anything left over from a recycled row.
		int i = FLAGS.indexOf(flag);
		if (i < 0) {
			btn.setVisibility(View.GONE);
			return;
		}
		// Only the IsPay button can be disabled: IsPay with PayTypeId 3 gets a gray background,
		// white text and no clicks, while IsPay with PayTypeId 1 stays enabled in the main colour.
		boolean enabled = !("IsPay".equals(flag) && data.get(position).getInt("PayTypeId") == 3);
		btn.setVisibility(View.VISIBLE);
		// Text, enabled state, background and colour are all reset on each call, so a recycled
		// button carries nothing over.
		btn.setText(context.getString(TEXTS[i]));
		btn.setEnabled(enabled);
		btn.setBackgroundResource(enabled ? R.drawable.shape_btn_order : R.drawable.gray_round_corner_bg);
		btn.setTextColor(context.getResources().getColor(enabled ? R.color.AppMainColor : R.color.TextColorWhite));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads data.get(position) when the click happens, so the callback receives
				// whatever the list holds at that position at that moment.
				btnFunClickCallBack.btnFunClick(v, position, data.get(position));
			}
		});
	}

	/**
	 * 按钮点击回调:点击的按钮(按文字区分)、订单位置、该订单数据
	 */
	public interface IBtnFunClickCallBack {
		/**
		 * v is the clicked button, so callers tell actions apart by its text; nowItemData is the
		 * order's JsonMap.
		 */
		void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData);
	}
}
