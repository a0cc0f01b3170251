/*
 * Shows the user's cash account records one page at a time. onResume sets up the load-more list
 * and asks for a page with the old data cleared, and scrolling to the end calls
 * getMoneyList(false) for the next page. The page number and size come from MyLoadMoreListView.
 * The callback parses each page, and setAdatper2MoneyList either builds a fresh adapter when the
 * list's current page is 0 or appends the rows to the existing list.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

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

public class MyCashAccountActivity extends AymActivity {
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNodata;
	@ViewInject(id = R.id.mycashaccount_lmlv_moneylist)
	private MyLoadMoreListView lmlvMoneyList;
	private BaseAdapter adapter;
	private List<JsonMap<String, Object>> listData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycashaccount);
		initActivityTitle(R.string.my_transaction_details, true);
	}

	@Override
	protected void onResume() {
		lmlvMoneyList.setAutoLoadMore(true);
		lmlvMoneyList.openAutoCorrectCurrentPage(10);
		lmlvMoneyList.setLoadMoreDataListener(loadMoreDataListener);
		// Passing true drops the old adapter and rows before asking for the page that getNextPage
		// gives, so every return to this screen reloads from what the list reports.
		getMoneyList(true);
		super.onResume();
	}

	// 获取资金明细列表
	private void getMoneyList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			lmlvMoneyList.setAdapter(null);
			adapter = null;
			listData = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		// Paging values are taken from the list view at request time, so it decides which page is
		// fetched.
		params.put("pageIndex", lmlvMoneyList.getNextPage());
		params.put("pageSize", lmlvMoneyList.getPageSize());
		params.put("num", "1");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectUserCashAccount");
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_MONEY_LIST);
		Log.e("=========>", new JsonMapOrListJsonMap2JsonUtil().map2Json(
				params));
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(MyCashAccountActivity.this, entity.getInfo())) {
					if (entity.what == WHAT_GET_MONEY_LIST) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyCashAccountActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						setAdatper2MoneyList(data);
					}
				}else {
					// Both failure branches report loadDataError to the list. Only a network
					// failure also shows the error message.
					lmlvMoneyList.loadDataError();
				}
			} else {
				lmlvMoneyList.loadDataError();
				ShowGetDataError.showNetError(MyCashAccountActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	private void setAdatper2MoneyList(List<JsonMap<String, Object>> data) {
			// When the current page is 0, the empty or filled panel is chosen and a new adapter is
			// built. Later pages append to listData and notify the adapter, so they need the
			// listData and adapter from an earlier first page.
			if (lmlvMoneyList.getCurrentPage() == 0) {
				if (data == null || data.size() <= 0) {
					llNodata.setVisibility(View.VISIBLE);
					llHaveData.setVisibility(View.GONE);
				} else {
					llNodata.setVisibility(View.GONE);
					llHaveData.setVisibility(View.VISIBLE);
				}
				listData = data;
				adapter = new UserCashListAdapter(this, listData, R.layout.item_cash_account, new String[]{"StrCreatetime",
						"AccountReason"}, new int[]{R.id.i_s_o_a_o_tv_time,
						R.id.i_s_o_a_o_tv_why}, 0);
				lmlvMoneyList.setAdapter(adapter);
			} else {
				// Appending mutates the same list the adapter holds, so notifyDataSetChanged is
				// enough to show the new rows.
				listData.addAll(data);
				adapter.notifyDataSetChanged();
			}
	}
	private View.OnClickListener bandBankListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyCashAccountActivity.this, BandBankActivity.class);
			startActivity(intent);
		}
	};
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			getMoneyList(false);
			
		}
	};
	/**
	 * Request code set on the queue and matched in the callback.
	 */
	private final int WHAT_GET_MONEY_LIST = 2;
}
