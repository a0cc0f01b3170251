/*
 * Paged order list for one customer: onCreate reads the customer id and requests the first page,
 * scrolling triggers loadMore for further pages, and the callback either rebuilds or extends the
 * adapter depending on the list view's current page. The list view owns the paging state; this
 * class only reads getNextPage, getPageSize and getCurrentPage. data_orderlist is both the list
 * handed to the adapter and the list that item clicks index into.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import so.shanku.winewarehouse.adapter.SendOrderListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 我的客户==》客户订单列表（msg1：客户的userId）
 */
public class MyClientOrderListActivity extends AymActivity {

	@ViewInject(id = R.id.myclient_order_lmlv, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_orderList;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	private BaseAdapter adapter_orderlist;
	private List<JsonMap<String, Object>> data_orderlist;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclient_orderlist);
		initActivityTitle(R.string.act_client_order_title, true);
		// Null when the extra is absent; it is sent to the server unchanged.
		userId = getIntent().getStringExtra("msg1");
		lmlv_orderList.setAutoLoadMore(true);
		lmlv_orderList.openAutoCorrectCurrentPage(10);
		// Every load-more request goes through the same callback as the first page.
		lmlv_orderList.setLoadMoreDataListener(new MyLoadMoreListView.LoadMoreDataListener() {
			@Override
			public void loadMore() {
				getData_orderList();
			}
		});
		getData_orderList();
	}

	public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// position indexes data_orderlist directly, so it must line up with the adapter's rows;
		// msg2 is passed as an int.
		intent.putExtra("msg1", data_orderlist.get(position).getStringNoNull("OrderNum"));
		intent.putExtra("msg2", 1);
		startActivity(intent);
	}

	private void setAdapter_orderList(List<JsonMap<String, Object>> data) {
		// 第0页重建适配器，之后的页追加
		if (lmlv_orderList.getCurrentPage() == 0) {
			// Only a page-0 reply switches between the data panel and the empty-state panel; later
			// pages never change them.
			llHaveData.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
			rlNoData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
			data_orderlist = data;
			adapter_orderlist = new SendOrderListAdapter(this, data_orderlist,
					R.layout.item_send_order_all_order, new String[] {
							"OrderNum", "OrderStatusName", "TotalMoney", "TotalAmount" },
					new int[] { R.id.i_s_o_tv_ordernum, R.id.i_s_o_iv_status,
							R.id.i_s_o_tv_realtotal, R.id.i_s_o_tv_sumnum }, 0);
			lmlv_orderList.setAdapter(adapter_orderlist);
		} else {
			// Appends to the same list object that was passed to the adapter on page 0, then
			// notifyDataSetChanged redraws; an empty later page only shows a toast.
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
			if (data.isEmpty()) {
				toast.showToast("没有更多数据");
			}
		}
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// When the reply passes the transport check but not this one, the list view is
				// told the load failed, without the network-error toast.
				if (ShowGetDataError.isOkAndCodeIsNot1(MyClientOrderListActivity.this, entity.getInfo())) {
					setAdapter_orderList(JsonParseHelper.getList_JsonMap(
							ShowGetDataCipher.DataDecryptCipher(MyClientOrderListActivity.this, entity.getInfo())));
				} else {
					lmlv_orderList.loadDataError();
				}
			} else {
				lmlv_orderList.loadDataError();
				ShowGetDataError.showNetError(MyClientOrderListActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * 获取客户的订单列表
	 */
	private void getData_orderList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", userId);
		// The page index comes from the list view at send time, while setAdapter_orderList reads
		// getCurrentPage only when the reply arrives.
		params.put("pageIndex", lmlv_orderList.getNextPage());
		params.put("pageSize", lmlv_orderList.getPageSize());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(GetDataConfing.Action_GetOrderByUser);
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}
}
