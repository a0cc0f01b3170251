/*
 * Shows the current user's delivery orders in a paged list split into four tabs, and lets each
 * order be sent, refused or settled. A tab click sets type and refetches from scratch, and
 * reaching the end of the list asks for the next page. Every list reply goes through callBack into
 * setAdatper_orderlist, which either rebuilds the adapter or appends to it. An item button stores
 * orderId and opens a confirmation dialog, whose confirm callback hands that id to goSend; a
 * successful action reply triggers a full reload. Both request kinds share one callback and are
 * told apart by their what tag.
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

/**
 * 配送订单信息列表
 * 
 */
public class SendOrderListActivity extends AymActivity {

	/**
	 * Shared by all three confirmation flows; each dialog callback dismisses whichever dialog was
	 * opened last.
	 */
	private MyDialog myDialog;
	/**
	 * Current tab index, sent as the type parameter of the list request.
	 */
	private int type = 0;
	/**
	 * orderId is written by the item button callback and read later by the dialog callbacks, so it
	 * always holds the order of the last pressed button.
	 */
	private String orderId, orderNumber;

	@ViewInject(id = R.id.sendorder_lmlv_orderlist, itemClick = "myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;
	private BaseAdapter adapter_orderlist;
	/**
	 * This is the same list instance the adapter holds, so load-more can append to it and just
	 * notify the adapter.
	 */
	private List<JsonMap<String, Object>> data_orderlist;

	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_all)
	private TextView tvTabSendAll;
	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_send_no)
	private TextView tvTabSendNo;
	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_send_already)
	private TextView tvTabSendAlready;
	@ViewInject(click = "orderBarClick", id = R.id.sendorder_tab_send_finish)
	private TextView tvTabSendFinish;

	/**
	 * The tab currently highlighted and loaded; orderBarClick compares the tapped view against it
	 * to decide whether to refetch.
	 */
	private TextView tv_current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendorderlist);
		initActivityTitle(R.string.sendorder_title, true);

		type=0;
		tv_current=tvTabSendAll;
		// "type" (1..3) opens on that tab; orderBarClick on the current tab only repaints it
		String t = getIntent().getStringExtra("type");
		if (t != null) {
			// Example: the extra "2" gives type 2 and selects tvTabSendAlready, the third array
			// entry, which matches the mapping used in orderBarClick.
			type = Integer.parseInt(t);
			tv_current = new TextView[] { tvTabSendAll, tvTabSendNo, tvTabSendAlready, tvTabSendFinish }[type];
			orderBarClick(tv_current);
		}
		
		lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);
		// This first fetch clears any list state and uses the type chosen above.
		getData_orderList(true);
	}

	/**
	 * Prepares one page of orders for the adapter and decides between building a fresh list and
	 * appending to the existing one.
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		for (JsonMap<String, Object> item : data) {
			// Each flag in the nested Button map is copied onto the item itself as an explicit
			// true or false, so the three button flags are always present at the top level of
			// every row.
			JsonMap<String, Object> btns = item.getJsonMap("Button");
			// 控制按钮是否显示(配送\拒绝配送\结算)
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

		// When the list view reports page 0, this reply is treated as the first page: the empty
		// view is chosen and the adapter is rebuilt. Any later page is appended instead.
		if (lmlv_myorderList.getCurrentPage() == 0) {
			if (data.size() <= 0) {
				llHaveData.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				llHaveData.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			// The old adapter is detached before the list field is replaced.
			lmlv_myorderList.setAdapter(null);
			data_orderlist = data;
			// The key and view id arrays pair up by position, e.g. "TotalMoney" fills
			// i_s_o_tv_realtotal; btnFunClickCallBack receives the clicks on each row's buttons.
			adapter_orderlist = new SendOrderListAdapter(this,
					data_orderlist,
					R.layout.item_send_order_all_order, new String[] {
							"OrderNum", "OrderStatusName", "TotalMoney",
							"TotalAmount" }, new int[] {
							R.id.i_s_o_tv_ordernum, R.id.i_s_o_iv_status,
							R.id.i_s_o_tv_realtotal, R.id.i_s_o_tv_sumnum },
					0, btnFunClickCallBack ,1);
			lmlv_myorderList.setAdapter(adapter_orderlist);
		} else {// 否则，加载更多--适配器内容
			// Appending to data_orderlist changes the adapter's own list, so notifyDataSetChanged
			// is enough to show the new rows.
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
			if (data.size() <= 0) {
				toast.showToast("没有更多数据");
			}
		}

	}
	
	
	/**
	 * 列表项按钮点击事件
	 */
	private SendOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new SendOrderListAdapter.IBtnFunClickCallBack() {
		@Override
		public void btnFunClick(View v, int position, JsonMap<String, Object> nowItemData) {
			// Stored in a field because the dialog callback runs later and must know which order
			// to act on.
			orderId=nowItemData.getStringNoNull("Id");
			Button btn = (Button) v;
			String text = btn.getText().toString().trim();
			// The action is chosen by matching the button's label against three string resources;
			// a label that matches none of them opens no dialog.
			if (text.equals(getString(R.string.sendorder_btn_send))) {
				myDialog = new MyDialog(SendOrderListActivity.this,
						R.style.MyDialogStyle, sendDialogCallBack, "配送订单",
						"您是否要配送该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				// The window is fetched before show and centered after it; the two branches below
				// repeat the same steps.
				Window window = myDialog.getWindow();
			
				myDialog.show();
				window.setGravity(Gravity.CENTER);
				
			} else if (text.equals(getString(R.string.sendorder_btn_nosend))) {
				myDialog = new MyDialog(SendOrderListActivity.this,
						R.style.MyDialogStyle, noSendDialogCallBack, "配送订单",
						"您是否要拒绝配送该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				Window window = myDialog.getWindow();
				myDialog.show();
				window.setGravity(Gravity.CENTER);
				
			}else if (text.equals(getString(R.string.sendorder_btn_count))) {
				// 确认结算按钮
				myDialog = new MyDialog(SendOrderListActivity.this,
						R.style.MyDialogStyle, settleDialogCallBack, "配送订单",
						"您是否要结算该订单？", getString(R.string.exit_cancel),
						getString(R.string.exit_sure));
				myDialog.setCanceledOnTouchOutside(true);
				Window window = myDialog.getWindow();
				myDialog.show();
				window.setGravity(Gravity.CENTER);
				
			}
		}
	};

	/**
	 * Index 0 only dismisses; index 1 dismisses and sends flag 1, the delivery action, for
	 * orderId.
	 */
	private MyDialog.MyDialogBtnClickCallBack sendDialogCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				goSend(orderId, 1);
				break;
			}
		}
	};
	
	/**
	 * Same pattern as above, with flag 2, which goSend maps to refusing delivery.
	 */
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
			}
		}
	};
	
	/**
	 * Same pattern with flag 3, the settlement action, for which goSend also sends userId.
	 */
	private MyDialog.MyDialogBtnClickCallBack settleDialogCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				goSend(orderId, 3);
				break;
			}
		}
	};
	/**
	 * Tags set on each queue with setWhat and compared with entity.what in callBack to tell list
	 * replies from action replies.
	 */
	private final int what_getData=1;
	private final int what_goSendData=2;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk covers the transport; ShowGetDataError.isOK then checks the server's own result
			// in the body.
			if (entity.isOk()) {
				// Msg is read before the status check so it can be shown both after a successful
				// action and after a failed list request.
				String msg = JsonParseHelper.getAttribute(entity.getInfo(),
						new String[] { "Msg" });
				if (ShowGetDataError.isOK(SendOrderListActivity.this, entity.getInfo())) {
					if (what_getData == entity.what) {
						// Only list replies are decrypted and parsed; action replies are used just
						// for their Msg.
						String temp = ShowGetDataCipher.DataDecryptCipher(
								SendOrderListActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						setAdatper_orderlist(data);
					}else if(what_goSendData==entity.what){
						toast.showToast(msg);
						// After a successful action the list is reloaded from the start, so the
						// order's new status and buttons appear.
						getData_orderList(true);
					}
					
				} else if(what_getData == entity.what){
					toast.showToast(msg);
				}
			} else {
				// A network failure on either request resets the list view's loading state and
				// shows the network error.
				lmlv_myorderList.loadDataError();
				ShowGetDataError.showNetError(SendOrderListActivity.this);
			}

			// Runs on every path, matching the loadingToast.show in getData_orderList and goSend.
			loadingToast.dismiss();
		}

	};
	/**
	 * 加载更多事件
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Passing false keeps the current adapter and list, so the reply is appended.
			getData_orderList(false);
		}
	};

	
	/**
	 * 配送、拒绝配送、结算，关于配送订单
	 */
	private void goSend(String orderId,int flag) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Id",orderId);
		
		GetDataQueue queue = new GetDataQueue();
		if (flag==1){
			queue.setActionName("/ShoppingCartWebService.asmx/CoreUserPS");
		}else if(flag==2){
			queue.setActionName("/ShoppingCartWebService.asmx/NoPeiSongOrder");
		}else if(flag==3){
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
		// position indexes data_orderlist directly; the detail screen receives the order number as
		// msg1 and the int 1 as msg2.
		intent.putExtra("msg1", data_orderlist.get(position).getStringNoNull("OrderNum"));
		intent.putExtra("msg2", 1);
		startActivity(intent);
	}

	public void orderBarClick(View v) {
		// All four tabs are reset to gray first, so exactly one ends up red after the switch.
		tvTabSendAll.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabSendAll.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabSendNo.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabSendNo.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabSendAlready.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabSendAlready.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabSendFinish.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabSendFinish.setTextColor(getResources().getColor(R.color.comment_text_gray));
		int id = v.getId();
		switch (id) {
		case R.id.sendorder_tab_all:
			if (!v.equals(tv_current)) {
				tv_current = tvTabSendAll;
				// Tab order gives the type: all 0, send_no 1, send_already 2, send_finish 3.
				type = 0;
				getData_orderList(true);

			}
			tvTabSendAll.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabSendAll.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		case R.id.sendorder_tab_send_no:
			if (!v.equals(tv_current)) {
				tv_current = tvTabSendNo;
				type = 1;
				getData_orderList(true);
			}
			tvTabSendNo.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabSendNo.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		case R.id.sendorder_tab_send_already:
			if (!v.equals(tv_current)) {
				tv_current = tvTabSendAlready;
				type = 2;
				getData_orderList(true);
			}
			tvTabSendAlready.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabSendAlready.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		case R.id.sendorder_tab_send_finish:
			if (!v.equals(tv_current)) {
				tv_current = tvTabSendFinish;
				type = 3;
				getData_orderList(true);
			}
			tvTabSendFinish.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabSendFinish.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		}

	}

	/**
	 * 获取配送订单列表
	 * 
	 * @param chearAllData
	 */
	private void getData_orderList(boolean chearAllData) {
		// true drops the adapter and list, so the next reply takes the rebuild branch of
		// setAdatper_orderlist; false keeps them for appending.
		loadingToast.show();
		if (chearAllData) {
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist = null;
			data_orderlist = null;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		// Page index and page size come from the list view's paging state rather than being
		// tracked in this class.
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
