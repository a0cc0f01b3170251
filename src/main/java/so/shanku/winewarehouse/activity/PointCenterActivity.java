/*
 * Shows the user's point total together with a paged history of point records. onCreate sets up
 * the load-more list and then fires two requests on the same callback. The callback decrypts and
 * parses each reply and dispatches on the request tag. The point reply writes TotalPoint from the
 * first record, or "0" when there are none. The list reply builds a new adapter while the list
 * reports page 0 and appends to it afterwards; the load-more listener fetches later pages without
 * clearing.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.UserIntegralListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 积分中心：积分总数与积分明细
 */
public class PointCenterActivity extends AymActivity {

	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
	private MyLoadMoreListView lmlv_mymoneyList;
	private BaseAdapter adapter_moneylist;
	private List<JsonMap<String, Object>> data_moneylist;
	@ViewInject(id = R.id.pointcenter_tv_point)
	private TextView tvPoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointcenter);
		initActivityTitle(R.string.myuser_tv_pointcenter, true);
		// These list settings must be in place before getData_orderList reads the next page and
		// page size for its first request. The value 10 is passed to openAutoCorrectCurrentPage.
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		
		getUserPoint();
		getData_orderList(true);
		
		
	}

	@ViewInject(id = R.id.re_cash_no)
	private LinearLayout ll_cash_no;

	/**
	 * Decryption and parsing happen before the tag check, so both request types share that step.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(PointCenterActivity.this, entity.getInfo())) {
					String temp = ShowGetDataCipher.DataDecryptCipher(PointCenterActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);
					if (entity.what == what_getLists) {
						setAdatper_orderlist(list);
					}else if (entity.what == what_getPoint) {
						if (list.size()>0) {
							JsonMap<String, Object> data = list.get(0);
							tvPoint.setText(data.getStringNoNull("TotalPoint"));
						}else {
							tvPoint.setText("0");
						}
					}
				} else {
					// A failed isOK marks the list's load as failed even when the reply belongs to
					// the point request.
					lmlv_mymoneyList.loadDataError();
				}
			} else {
				lmlv_mymoneyList.loadDataError();
				ShowGetDataError.showNetError(PointCenterActivity.this);
			}
			loadingToast.dismiss();
		}

	};
	private final int what_getLists = 1;
	private final int what_getPoint = 2;

	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		// Page 0 counts as a first load: it replaces the data, rebuilds the adapter and toggles
		// the empty panel. Later pages rely on data_moneylist having been set here.
		if (lmlv_mymoneyList.getCurrentPage() == 0) {
			if (data.size() == 0) {
				ll_cash_no.setVisibility(View.VISIBLE);
			}else {
				ll_cash_no.setVisibility(View.GONE);
			}
			data_moneylist = data;
			adapter_moneylist = new UserIntegralListAdapter(PointCenterActivity.this, data_moneylist,
					R.layout.item_user_integral, new String[] { "StrCreatetime", "Type" }, new int[] {
					R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why },0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			// Appends to the list the adapter already holds, then redraws it.
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fetched by user name and tagged what_getPoint; the reply fills tvPoint.
	 */
	private void getUserPoint() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UserInfoPointTotalCashrealName");
		queue.setCallBack(callBack);
		queue.setWhat(what_getPoint);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	
	}

	/**
	 * Passing true detaches the adapter and drops the data before the request. currentPage comes
	 * from getNextPage, pageSize from the list, and num is always "1".
	 */
	private void getData_orderList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("currentPage", lmlv_mymoneyList.getNextPage());
		params.put("pageSize", lmlv_mymoneyList.getPageSize());
		params.put("num", "1");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectMemberInfoCredit");
		queue.setCallBack(callBack);
		queue.setWhat(what_getLists);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			// Passing false keeps the loaded rows, so the next page is appended.
			getData_orderList(false);
		}
	};
	private View.OnClickListener gotopup = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(TextUtils.isEmpty(getMyApplication().getUserName())){
				onResume();
			}
			Intent intent = new Intent(PointCenterActivity.this,UserCashTopupActivity.class);
			startActivity(intent);
		}
	};

}
