/*
 * Shows products matching a keyword passed in the launching intent, fetched page by page from the
 * GetProductList web service. onResume reads the keyword and starts a fresh search.
 * getData_prductList builds each request from the keyword, the sort settings in type and
 * isSequence, and the list's paging state. callBack decrypts and parses the reply into
 * setAdapter_ProductList, which replaces or extends the list. Sort changes, pull-to-refresh and
 * auto load-more all go through getData_prductList, and refreshFlag carries the last outcome to
 * the refresh indicator.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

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
import so.shanku.winewarehouse.adapter.ProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.LayoutProductList;
import so.shanku.winewarehouse.view.MyLoadMoreListView;
import so.shanku.winewarehouse.view.PullToRefreshLayout;
import so.shanku.winewarehouse.view.PullableListView;

public class SeachActivity extends AymActivity {

	@ViewInject(id = R.id.refresh_view_show)
	private PullToRefreshLayout pullToRefreshLayout_show;
	@ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
	private PullableListView lmlv_pruductList;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;

	private BaseAdapter adapter_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;

	/**
	 * Sort order and direction, sent as OrderType and Sequence; replaced whenever the embedded
	 * product list layout reports a new sort choice.
	 */
	private int type = 0;
	private boolean isSequence = false;

	private LayoutProductList productListView;
	private String key;
	/**
	 * Outcome of the latest response: true when the transfer succeeded and the reply passed
	 * ShowGetDataError.isOK, false otherwise; the delayed pull-to-refresh handler reads it.
	 */
	private boolean refreshFlag = true;
	
	private final int what_getPrductList = 101;
	@Override
	@TargetApi(3)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSeachView();
		pullToRefreshLayout_show.setOnRefreshListener(myRefreshListener);

		// 打开自动滑动翻页
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
		// Any exception from unregistering the receiver is swallowed so that creation continues.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
	}
	public void goBack(View v) {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The keyword is read again on every resume, so returning to this screen reruns the search
		// from a cleared list.
		key = getIntent().getStringExtra("msg1");
		initActivityTitle(key, true);
		
		// A non-empty keyword runs the search and clears the search key stored in the application;
		// an empty one hides the results layout.
		if(!TextUtils.isEmpty(key)) {
			seach();
			//值置空
			getMyApplication().setSearchKey(null);
			productListView.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(key)){
			seach();
		}else {
			productListView.setVisibility(View.GONE);
		}
	}

	private void initSeachView() {
		// The layout is inflated by hand so that the LayoutProductList built in code can be added
		// into s_ll_bottom before the view becomes the content view.
		View v = getLayoutInflater().inflate(R.layout.activity_seach, null);

		LinearLayout ll_bottom = (LinearLayout) v
				.findViewById(R.id.s_ll_bottom);
		productListView = new LayoutProductList(this);
		productListView.setCallBack(flushDataCallBack);
		productListView.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll_bottom.addView(productListView, lp);
		setContentView(v);
	}

	public void seach() {
		// Without a keyword no request is sent; a toast is shown instead.
		if (TextUtils.isEmpty(key)) {
			toast.showToast(R.string.search_keybod_isnull);
		} else {
			productListView.setVisibility(View.VISIBLE);
			getData_prductList(true);
		}
	}

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// Current page 0 means this reply is the first page, so the list is rebuilt; a reply for
		// any later page is appended to the existing data.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			// 显示
			if(newData.size()==0) {
				// An empty first page swaps in the no-data layout instead of building an adapter.
				llHaveData.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
			}else {
				llHaveData.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				data_pruductList = newData;
				adapter_pruductList = new ProductListAdapter(this,
						data_pruductList, R.layout.item_product_list, new String[] {
								"ProductPic", "SalesName", "Price" }, new int[] {
								R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name,
								R.id.i_p_l_tv_price }, R.drawable.img_def_product, 13,null);
				lmlv_pruductList.setAdapter(adapter_pruductList);
			}
		} else {
			// On later pages an empty reply only shows a "no more data" toast, and the append
			// below then adds nothing.
			if (newData.size() <= 0) {
				toast.showToast("没有更多数据");
			}
			// Appending needs data_pruductList and the adapter created by an earlier non-empty
			// first page.
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// The tapped position indexes data_pruductList directly, and that row's ProductId goes to
		// the detail screen under "msg1".
		intent.putExtra("msg1", data_pruductList.get(position)
				.getString("ProductId"));
		startActivity(intent);
	}

	private void getData_prductList(boolean chearAllData) {
		loadingToast.show();
		// A full reload detaches the adapter and empties the current rows before the request is
		// made.
		if (chearAllData) {
			lmlv_pruductList.setAdapter(null);
			if (data_pruductList != null) {
				data_pruductList.clear();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		params.put("OrderType", type);
		params.put("Sequence", isSequence);
		// The page index and page size come from the list's own paging state, so the list decides
		// which page is requested.
		params.put("PageIndex",
				lmlv_pruductList.getNextPage());
		params.put("PageSize", lmlv_pruductList.getPageSize());
		params.put("KeyWords", key);
		params.put("StrCategoryIds", "");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductList");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				refreshFlag = true;
				if (ShowGetDataError.isOK(SeachActivity.this, entity.getInfo())) {
					// The reply body is decrypted first, and only then parsed into a list of maps.
					String temp = ShowGetDataCipher.DataDecryptCipher(SeachActivity.this,entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
					setAdapter_ProductList(data);
				}else {
					refreshFlag = false;
					lmlv_pruductList.loadDataError();
				}
			}else {
				refreshFlag = false;
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(SeachActivity.this);
			}
			// The loading toast is dismissed on every outcome, success or failure.
			loadingToast.dismiss();
		}
	};

	// 子产品列表刷新回调
	private LayoutProductList.IFlushDataCallBack flushDataCallBack = new LayoutProductList.IFlushDataCallBack() {
		@Override
		public void fulshData(int type, boolean isSequence) {
			// The new sort settings are stored before the reload so that the request sends them.
			SeachActivity.this.type = type;
			SeachActivity.this.isSequence = isSequence;
			getData_prductList(true);
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Load-more does not clear the rows, so the reply is added after the existing ones.
			getData_prductList(false);
		}
	};

	// 刷新处理
		PullToRefreshLayout.OnRefreshListener myRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				getData_prductList(true);
				// Ends the refresh indicator after 1000 ms, picking SUCCEED or FAIL from
				// refreshFlag as it stands at that moment.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (refreshFlag) {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else {
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
			// Pulling up does nothing here; further pages come from the list's load-more listener.
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		};
}
