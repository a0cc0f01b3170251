/*
 * Shows a user's cash account: an animated balance, a locked amount, and a paged list of account
 * records filtered to one or three months. Each onResume resets the filter to one month and sends
 * two requests, one for the record list and one for the balance. Both replies go through one
 * shared callback, which tells them apart by the queue's what code. The list request takes its
 * paging from the load-more list view, so page 0 rebuilds the adapter and later pages append to
 * the same list. Tab clicks and load-more calls reuse the same list request.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.daoge.widget.DanceWageTimer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.UserCashListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class CashAccountActivity extends AymActivity {
	@ViewInject(id = R.id.i_c_s_tv_money)
	private TextView et_lock;
	@ViewInject(id = R.id.i_c_y_tv_money)
	private TextView et_usable;
	/**
	 * Kept in a field so a later balance reply can finish the running animation before starting a
	 * new one.
	 */
	private DanceWageTimer myDanceTimer;

	//加载更多
	@ViewInject(id = R.id.re_cash_no)
	private LinearLayout ll_cash_no;
	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
	private MyLoadMoreListView lmlv_mymoneyList;
	private BaseAdapter adapter_moneylist;
	/**
	 * Set to null on a fresh request and replaced on page 0; later pages append to it, so it must
	 * stay the list the current adapter was built on.
	 */
	private List<JsonMap<String, Object>> data_moneylist;

	@ViewInject(id = R.id.s_o_a_o_l_tv_onemonth, click = "oneMonthOrders")
	private TextView l_tv_onemonth;
	@ViewInject(id = R.id.s_o_a_o_l_tv_threemonth, click = "threeMonthOrders")
	private TextView l_tv_threemonth;
	/**
	 * The selected filter tab; getData_orderList reads it to pick the request parameters, so it
	 * must be set before that call.
	 */
	private TextView tv_current;
	
	/**
	 * Formats the locked amount to two decimals, e.g. 12.5 becomes "12.50".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	/**
	 * The three what codes let the shared callback route each reply to the list or to the balance
	 * views.
	 */
	private final int what_money = 0;
	private final int what_oneData = 1;
	private final int what_threeData = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cash_account);
		initActivityTitle(R.string.cash_account, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so paging, tab state and both requests are redone
		// each time, not only on first creation.
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
		l_tv_threemonth.setBackgroundResource(R.drawable.order_all_unselect);
		// Must come before getData_orderList, which compares tv_current with the one-month tab.
		tv_current = l_tv_onemonth;
		getData_orderList(true);
		getData_moneyInfo();
	}

	/**
	 * Decrypts and parses every successful reply, then dispatches on entity.what; a server error
	 * or network failure marks the list load as failed, even when the reply was for the balance.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(CashAccountActivity.this,
						entity.getInfo())) {
					String temp = ShowGetDataCipher.DataDecryptCipher(
							CashAccountActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);
					// Both list codes take the same path; the two requests differ only in the num
					// parameter.
					if (entity.what == what_oneData) {
						setAdatper_orderlist(list);
					}
					else if (entity.what == what_threeData) {
						setAdatper_orderlist(list);
					}else if(entity.what == what_money){
						if(ShowGetDataError.isCodeIsNot1(CashAccountActivity.this, entity.getInfo())){
							String temp1 = ShowGetDataCipher.DataDecryptCipher(CashAccountActivity.this, entity.getInfo());
							List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp1);
							// With no balance row, both amounts show "0.00".
							if(info.size() > 0){
								JsonMap<String, Object> data = info.get(0);
								// An empty TotalCash leaves the usable amount untouched; a
								// non-empty value must parse as a float, since Float.valueOf
								// throws otherwise.
								if(!"".equals(data.getStringNoNull("TotalCash"))){
									Float myMoney = Float.valueOf(data.getStringNoNull("TotalCash"));
									//再次进入该Activity，先销毁之前的时间轴
									if(myDanceTimer != null){
										myDanceTimer.onFinish();
										myDanceTimer = null;
									}
									// 数字跳动控件
									myDanceTimer = new DanceWageTimer(DanceWageTimer.getTotalExecuteTime(myMoney, 100), 100L, et_usable, myMoney);
									// 开始
									myDanceTimer.start();
								}
								if(!"".equals(data.getStringNoNull("HasLockedCash"))){
									et_lock.setText(fmt.format(Float.valueOf(data.getStringNoNull("HasLockedCash"))));
								}
							}else{
								et_usable.setText("0.00");
								et_lock.setText("0.00");
							}
						}
					}
				} else {
					lmlv_mymoneyList.loadDataError();
				}
			} else {
				lmlv_mymoneyList.loadDataError();
				ShowGetDataError.showNetError(CashAccountActivity.this);
			}
			// Runs on every path, including failures, so the loading toast never stays up after a
			// reply.
			loadingToast.dismiss();
		}
	};

	//加载更多数据
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Passes false so the loaded rows are kept and the reply is appended as the next page.
			getData_orderList(false);
		}
	};

	// 充值
	private View.OnClickListener gotopup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(getMyApplication().getUserName())) {
				onResume();
			}
			Intent intent = new Intent(CashAccountActivity.this, UserCashTopupActivity.class);
			startActivity(intent);
		}
	};

	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		// 加载更多
		if (lmlv_mymoneyList.getCurrentPage() == 0) { // 第一页的时候
			if(data.size()==0){
				ll_cash_no.setVisibility(View.VISIBLE);
			}else {
				ll_cash_no.setVisibility(View.GONE);
			}
			data_moneylist = data;
			// Binds StrCreatetime to the time view and AccountReason to the reason view of each
			// row.
			adapter_moneylist = new UserCashListAdapter(
					CashAccountActivity.this, data_moneylist, R.layout.item_cash_account,
					new String[] { "StrCreatetime", "AccountReason" }, new int[] {
				R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			data_moneylist.addAll(data);
			// The adapter holds data_moneylist, so appending to it and notifying shows the new
			// rows without rebuilding.
			adapter_moneylist.notifyDataSetChanged();
		}
	}

	// 一个月
	public void oneMonthOrders(View v) {
		// A click on the tab that is already selected is ignored; otherwise the tabs swap
		// backgrounds and the list reloads from scratch.
		if (!v.equals(tv_current)) {
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_unselect);
			tv_current = l_tv_onemonth;
			getData_orderList(true);
		}
	}

	// 三个月
	public void threeMonthOrders(View v) {
		if (!v.equals(tv_current)) {
			l_tv_onemonth.setBackgroundResource(R.drawable.order_all_unselect);
			l_tv_threemonth.setBackgroundResource(R.drawable.order_all_select);
			tv_current = l_tv_threemonth;
			getData_orderList(true);
		}
	}

	/**
	 * 网络获取 用户金额信息
	 */
	private void getData_moneyInfo(){
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());

		GetDataQueue queue = new GetDataQueue();
		// Tagged what_money so the callback fills the balance views instead of the list.
		queue.setActionName("/UserWebService.asmx/UserInfoUserCashAccountByUsername");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_money);
		getDataUtil.getData(queue);
	}
	/**
	 * 网络获取order列表
	 */
	private void getData_orderList(boolean chearAllData) {
		loadingToast.show();
		// 如果是重新请求数据
		if (chearAllData) { 
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		// Page number and size come from the list view's paging state, so load-more advances
		// without a counter here.
		params.put("currentPage", lmlv_mymoneyList.getNextPage());
		params.put("pageSize", lmlv_mymoneyList.getPageSize());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectUserCashAccount");
		queue.setCallBack(callBack);
		// Defaults to the three-month code; only the one-month tab overrides it and adds num=1, so
		// the three-month request sends no num.
		queue.setWhat(what_threeData);
		// 一个月
		if (tv_current.equals(l_tv_onemonth)) {
			queue.setWhat(what_oneData);
			params.put("num", "1");
		}
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
}
