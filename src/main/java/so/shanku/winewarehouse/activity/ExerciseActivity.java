/*
 * Shows the marketing events for the signed-in user and lets the user open one. getDataList posts
 * the user id to the web service. The shared callBack decrypts and parses the answer and hands it
 * to setAdapterList, which shows either the list or the no-data layout. Pulling down from the top
 * repeats the same request, and tapping a row opens MyActListActivity for that event.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ExerciseAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

public class ExerciseActivity extends AymActivity {

	/**
	 * Request code set on the queue and checked in callBack to pick out this response.
	 */
	public static final int WHAT_GET_DATAS = 1;

	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;

	@ViewInject(id = R.id.myactivity_item_products, itemClick = "pruductItemClick")
	private ListViewNoScroll myactivity_item_products;

	@ViewInject(id = R.id.ptrscrollview)
	private PullToRefreshScrollView pullToRefreshScrollView;



	private BaseAdapter adapter_proList;
	private List<JsonMap<String, Object>> data_proList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		initActivityTitle(getString(R.string.main_tab3));
		getDataList();
		// The first load starts before the refresh listener is attached; the request answers later
		// through callBack.
		initPullToRefreshScrollView();
	}

	private void initPullToRefreshScrollView(){
		pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		// Only pull-from-start is enabled, and the pull-up handler is left empty.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			getDataList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		}
	};

	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetMarketingEventList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_DATAS);
		getDataUtil.getData(queue);
	}

	/**
	 * Each non-empty response replaces data_proList and builds a new ExerciseAdapter that shows
	 * each row's MarketingEventPath image, with a placeholder drawable. An empty response hides
	 * the list but leaves the old data_proList in place.
	 */
	private void setAdapterList(List<JsonMap<String, Object>> data) {
		if (data != null && data.size() > 0) {
			llHaveData.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);

			data_proList = data;
			adapter_proList = new ExerciseAdapter(this, data_proList, R.layout.item_exercise, new String[]{"MarketingEventPath"},
					new int[]{R.id.item_activity_index_image}, R.drawable.index_top_zhanweizhi);
			myactivity_item_products.setAdapter(adapter_proList);
		} else {
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position indexes data_proList, the list the adapter was built from. The event's Id and Name
	 * go out as extras msg1 and msg2.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyActListActivity.class);
		intent.putExtra("msg1", data_proList.get(position).getStringNoNull("Id"));
		intent.putExtra("msg2", data_proList.get(position).getStringNoNull("Name"));
		
		startActivity(intent);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(ExerciseActivity.this, entity.getInfo())) {
					if (entity.what == WHAT_GET_DATAS) {
						String temp = ShowGetDataCipher.DataDecryptCipher(ExerciseActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> tempData = JsonParseHelper.getList_JsonMap(temp);
						// setAdapterList shows the no-data view for an empty or missing list.
						setAdapterList(tempData);
					}
				}
			} else
				ShowGetDataError.showNetError(ExerciseActivity.this);
            loadingToast.dismiss();
			// Runs after every response, including network failures and the first load, so a pull
			// always leaves its refreshing state once an answer arrives.
			pullToRefreshScrollView.onRefreshComplete();
		}
	};

}
