/*
 * Lists the products of one order so that each can be reviewed: onCreate reads the order number
 * and loads the order, the callback builds the list from the order's detail lines, and tapping a
 * row's review button opens ProductAddCommentActivity for a result. When that screen returns with
 * request code 1 the order is loaded again, and the adapter is rebuilt from the fresh data.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.HasClickAdapter;
import so.shanku.winewarehouse.adapter.UserShopedProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 订单评价：列出订单（msg1：OrderNum）中的商品，每个商品可去评价
 */
public class OrderEvaluateActivity extends AymActivity {

	@ViewInject(id = R.id.u_s_p_l_lmlv_productlist)
	private MyLoadMoreListView lmlv_productList;
	private List<JsonMap<String, Object>> data_productList;
	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_shoped_product_list);
		initActivityTitle(R.string.act_order_evaluate_title, true);
		// Null when the msg1 extra is absent; it is sent unchanged as orderNum.
		orderNum = getIntent().getStringExtra("msg1");
		getData_order();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价页返回后刷新
		if (requestCode == 1) {
			// Reloads whatever resultCode is, so backing out of the review screen also refetches.
			getData_order();
		}
	}

	private HasClickAdapter.ItemOneViewClickListener clickListener = new HasClickAdapter.ItemOneViewClickListener() {
		@Override
		public void onClick(View v, int position) {
			// position indexes data_productList, which the callback replaces together with the
			// adapter on each load.
			JsonMap<String, Object> item = data_productList.get(position);
			Intent intent = new Intent(OrderEvaluateActivity.this, ProductAddCommentActivity.class);
			intent.putExtra("msg1", item.getStringNoNull("ProductName"));
			intent.putExtra("msg2", item.getStringNoNull("ProductId"));
			intent.putExtra("msg3", orderNum);
			intent.putExtra("msg4", item.getStringNoNull("Path"));
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(intent, 1);
		}
	};

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(OrderEvaluateActivity.this, entity.getInfo())) {
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(
							ShowGetDataCipher.DataDecryptCipher(OrderEvaluateActivity.this, entity.getInfo()));
					if (list.isEmpty()) {
						// An empty reply is handled like a network failure.
						ShowGetDataError.showNetError(OrderEvaluateActivity.this);
					} else {
						// Only the first record is read; its OrderDetailVOList holds one map per
						// product line.
						data_productList = list.get(0).getList_JsonMap("OrderDetailVOList");
						// 适配器显示"Price"，订单行的价格为FactPrice
						for (JsonMap<String, Object> line : data_productList) {
							line.put("Price", line.get("FactPrice"));
						}
						// Keys Path, ProductName and Price bind to the picture, name and price
						// views in that order; view i_u_s_p_l_iv_pingjia is the clickable one
						// wired to clickListener.
						lmlv_productList.setAdapter(new UserShopedProductListAdapter(OrderEvaluateActivity.this,
								data_productList, R.layout.item_user_shoped_product_list,
								new String[] { "Path", "ProductName", "Price" },
								new int[] { R.id.i_u_s_p_l_aiv_pic, R.id.i_u_s_p_l_tv_name, R.id.i_p_l_tv_price },
								R.drawable.img_def_product, R.id.i_u_s_p_l_iv_pingjia, clickListener));
					}
				}
			} else {
				ShowGetDataError.showNetError(OrderEvaluateActivity.this);
			}
			// Dismissed on every path, matching the show in getData_order.
			loadingToast.dismiss();
		}
	};

	/**
	 * 获取订单详情（同订单详情页，type 0）
	 */
	private void getData_order() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("orderNum", orderNum);
		params.put("type", 0);
		GetDataQueue queue = new GetDataQueue();
		// The action path is given literally here rather than through GetDataConfing.
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByOrderNum");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}
}
