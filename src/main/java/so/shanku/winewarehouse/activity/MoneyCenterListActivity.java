/*
 * Lists the user's orders in two tabs (type 4 and type 5) as a paged, auto-loading list, and lets
 * each row's button confirm and send one of three order actions. Both the list request and the
 * action requests go through one shared callback, which tells them apart by their `what` tag. A
 * row button stores `orderId` and opens a confirmation dialog. That dialog's callback then calls
 * `goSend` with a flag choosing the action. A successful action, a tab switch and every `onResume`
 * reload the list from the first page, discarding the rows already shown.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class MoneyCenterListActivity extends AymActivity {

	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/**
	 * Item taps are routed to `myOrderItemClick` by the annotation, and positions index into
	 * `data_orderlist`.
	 */
	@ViewInject(id = R.id.sendorder_lmlv_orderlist, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;

	/**
	 * This is the same list object the adapter holds, so later pages are appended to it in place.
	 * It is null after a full reload until the first page arrives.
	 */
	private List<JsonMap<String, Object>> data_orderlist;
	private BaseAdapter adapter_orderlist;

	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_nocount)
	private TextView tvTabNoCount;
	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_alreadycount)
	private TextView tvTabAlreadyCount;

	/**
	 * Holds the tab that is currently selected, so tapping the active tab again does not trigger a
	 * reload.
	 */
	private TextView tv_current;

	private MyDialog myDialog;

	/**
	 * Order category sent as "type" with the list request: 4 for the first tab, 5 for the second.
	 */
	private int type = 4;
	private String orderNumber;
	/**
	 * Set by a row button just before its dialog opens and read by the dialog callbacks on
	 * confirm, so a later button tap replaces it.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneycenterlist);
		initActivityTitle(R.string.myuser_tv_sendorder_moneycenter, true);

		lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);

		type = 4;
		tv_current = tvTabNoCount;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after `onCreate` and again on every return to this screen, so the list is always
		// rebuilt from scratch when visible.
		getData_orderList(true);
	}

	/**
	 * Picks the dialog by comparing the tapped button's visible text with three string resources;
	 * text matching none of them opens nothing.
	 */
	private SendOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new SendOrderListAdapter.IBtnFunClickCallBack() {
		@Override
		public void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData) {

			orderId = nowItemData.getStringNoNull("Id");

			Button btn = (Button) v;
			String text = btn.getText().toString().trim();

			if (text.equals(getString(R.string.sendorder_btn_send))) {
				// 配送订单
				myDialog = new MyDialog(MoneyCenterListActivity.this, R.style.MyDialogStyle, sendDialogCallBack, "配送订单", "您是否要配送该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				Window window = myDialog.getWindow();
				myDialog.show();
				// Gravity is applied to the window after `show()`, which centers the dialog on
				// screen.
				window.setGravity(Gravity.CENTER);

			} else if (text.equals(getString(R.string.sendorder_btn_nosend))) {
				// 拒绝配送
				myDialog = new MyDialog(MoneyCenterListActivity.this, R.style.MyDialogStyle, noSendDialogCallBack, "配送订单", "您是否要拒绝配送该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				Window window = myDialog.getWindow();
				myDialog.show();
				window.setGravity(Gravity.CENTER);

			} else if(text.equals(getString(R.string.sendorder_btn_count))){
				//结算
				myDialog = new MyDialog(MoneyCenterListActivity.this, R.style.MyDialogStyle, settleDialogCallBack, "配送订单", "您是否要结算该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				Window window = myDialog.getWindow();
				myDialog.show();
				window.setGravity(Gravity.CENTER);
			}
		}
		
	};

	private MyDialog.MyDialogBtnClickCallBack sendDialogCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			// Index 0 only dismisses the dialog; index 1 dismisses it and requests delivery (flag
			// 1); any other index is ignored. The two callbacks below follow the same pattern with
			// flags 2 and 3.
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				goSend(orderId, 1);
				break;
			default:
				break;
			}
		}
	};

	private MyDialog.MyDialogBtnClickCallBack noSendDialogCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {

			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				goSend(orderId, 2);
				break;
			default:
				break;
			}
		}
	};
	
	private MyDialog.MyDialogBtnClickCallBack settleDialogCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {

			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				// Flag 3 is the settlement request, the only action that also sends the user id.
				goSend(orderId, 3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tags set on each request so the shared `callBack` can tell a list response from an action
	 * response.
	 */
	private final int what_getData = 1;
	private final int what_goSendData = 2;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {

			if (entity.isOk()) {

				// "Msg" is read before the success check so it can be toasted on both the success
				// and the failure path.
				String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" });

				if (ShowGetDataError.isOK(MoneyCenterListActivity.this, entity.getInfo())) {
					if (entity.what == what_getData) {
						// Only the list payload is decrypted and parsed; action responses just
						// have their "Msg" shown.
						String temp = ShowGetDataCipher.DataDecryptCipher(MoneyCenterListActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
						setAdatper_orderlist(data);

					} else if (entity.what == what_goSendData) {
						toast.showToast(msg);
						// After a successful action the list is reloaded from the first page, so
						// the row's new state and buttons appear.
						getData_orderList(true);
					}
				} else {
					// A rejected action response gets no toast here; only a rejected list request
					// shows its message.
					if (entity.what == what_getData) {
						toast.showToast(msg);
					}
				}
			} else {
				// Any network failure marks the list's load as failed, even when the failed
				// request was an action.
				lmlv_myorderList.loadDataError();
				ShowGetDataError.showNetError(MoneyCenterListActivity.this);
			}
			// Dismissed on every path, matching the `show()` in both `goSend` and
			// `getData_orderList`.
			loadingToast.dismiss();
		}
	};

	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {

		// Copies the three flags from each item's nested "Button" map to top-level keys, storing
		// false when a flag is not true. For example, Button {IsPeiSong: true} gives
		// IsPeiSong=true, IsNoPeiSong=false and IsSettlement=false.
		for (JsonMap<String, Object> item : data) {
			JsonMap<String, Object> btns = item.getJsonMap("Button");
			if (btns.getBoolean("IsPeiSong")) {
				item.put("IsPeiSong", true);
			} else {
				item.put("IsPeiSong", false);
			}
			if (btns.getBoolean("IsNoPeiSong")) {
				item.put("IsNoPeiSong", true);
			} else {
				item.put("IsNoPeiSong", false);
			}

			if (btns.getBoolean("IsSettlement")) {
				item.put("IsSettlement", true);
			} else {
				item.put("IsSettlement", false);
			}

		}

		// A current page of 0 is treated as the first page: the data and adapter are replaced and
		// the empty-state view is chosen. Otherwise the rows are appended.
		if (lmlv_myorderList.getCurrentPage() == 0) {
			// 是第一页
			if (data.size() <= 0) {
				// 没有数据
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}

			// The old adapter is detached before `data_orderlist` is swapped for the new page.
			lmlv_myorderList.setAdapter(null);
			data_orderlist = data;
			adapter_orderlist = new SendOrderListAdapter(this, data_orderlist, R.layout.item_send_order_all_order, new String[] { "OrderNum", "OrderStatusName", "TotalMoney",
					"TotalAmount" }, new int[] { R.id.i_s_o_tv_ordernum, R.id.i_s_o_iv_status, R.id.i_s_o_tv_realtotal, R.id.i_s_o_tv_sumnum }, 0, btnFunClickCallBack, 1);
			lmlv_myorderList.setAdapter(adapter_orderlist);

		} else {
			// 不是第一页
			if (data.size() <= 0) {
				// An empty later page only shows a toast and leaves the rows already shown
				// unchanged.
				toast.showToast("没有更多数据");

			} else {
				data_orderlist.addAll(data);
				adapter_orderlist.notifyDataSetChanged();
			}
		}
	}

	private void goSend(String orderId, int flag) {
		loadingToast.show();
		// params上传参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Id", orderId);

		GetDataQueue queue = new GetDataQueue();

		if (flag == 1) {
			queue.setActionName("/ShoppingCartWebService.asmx/CoreUserPS");
		} else if (flag == 2) {
			queue.setActionName("/ShoppingCartWebService.asmx/NoPeiSongOrder");
		} else if (flag == 3) {
			// Only settlement adds "userId" to the action parameters.
			params.put("userId", getMyApplication().getId());
			queue.setActionName("/ShoppingCartWebService.asmx/UpdateOrderSettlement");
		}
		queue.setCallBack(callBack);
		queue.setWhat(what_goSendData);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * 条目点击事件：打开订单详情
	 */
	public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// Passes the row's order number as "msg1" and a fixed 1 as "msg2".
		intent.putExtra("msg1", data_orderlist.get(position).getStringNoNull("OrderNum"));
		intent.putExtra("msg2", 1);
		startActivity(intent);
	}

	public void orderBarClick(View v) {
		// Both tabs are reset to gray first, so only the tab styled in the switch below ends up
		// highlighted.
		tvTabNoCount.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabNoCount.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabAlreadyCount.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabAlreadyCount.setTextColor(getResources().getColor(R.color.comment_text_gray));

		int id = v.getId();
		switch (id) {
		case R.id.sendorder_tab_nocount:
			// Reloads only when switching tabs; tapping the active tab just re-applies its
			// highlight.
			if (!v.equals(tv_current)) {
				tv_current = tvTabNoCount;
				type = 4;
				getData_orderList(true);
			}
			tvTabNoCount.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabNoCount.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;

		case R.id.sendorder_tab_alreadycount:
			if (!v.equals(tv_current)) {
				tv_current = tvTabAlreadyCount;
				type = 5;
				getData_orderList(true);
			}

			tvTabAlreadyCount.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabAlreadyCount.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;

		default:
			break;
		}
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Passes false so the rows already shown are kept and the next page is appended.
			getData_orderList(false);
		}
	};

	private void getData_orderList(boolean chearAllData) {
		loadingToast.show();
		// A full reload detaches the adapter and drops the old rows before the request is sent.
		if (chearAllData) {
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist = null;
			data_orderlist = null;
		}

		// params上传参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		// Page index and size both come from the list view, which tracks paging for this request.
		params.put("pageIndex", lmlv_myorderList.getNextPage());
		params.put("pageSize", lmlv_myorderList.getPageSize());
		params.put("type", type);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByCoreUser");
		queue.setCallBack(callBack);
		queue.setWhat(what_getData);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

}
