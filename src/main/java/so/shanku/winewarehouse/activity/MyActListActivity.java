/*
 * Shows one marketing event: a banner image sized to the screen width and a grid of its products,
 * loaded page by page on pull-up. The event id comes from the "msg1" extra and the title from
 * "msg2". The first page is requested in `onCreate`, and each pull-up recomputes `pageIndex` from
 * the number of rows already held. Every response re-sets the banner. Page 1 replaces the product
 * list, while later pages append to it until an empty page disables pulling. Tapping a product
 * opens its detail screen with the product "Id".
 */
package so.shanku.winewarehouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ActAdapter;
import so.shanku.winewarehouse.util.UnitTransformUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.GridViewNoScroll;

public class MyActListActivity extends AymActivity {

	@ViewInject(id = R.id.ptrscrollview)
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Event id taken from the "msg1" extra and sent as "id" with every page request.
	 */
	private String getDataId;
	@ViewInject(id = R.id.myactlist_gvns, itemClick = "pruductItemClick")
	private GridViewNoScroll gvns_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;
	@ViewInject(id = R.id.myactlist_aiv_pic)
	private AsyImgView aivPic;

	private WindowManager wm;
	/**
	 * Converts the screen width into the banner height.
	 */
	private UnitTransformUtil form = new UnitTransformUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myactlist);

		getDataId = getIntent().getStringExtra("msg1");
		initActivityTitle(getIntent().getStringExtra("msg2"), true);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		getData_prductList();

		initPullToRefreshScrollView();
	}

	/**
	 * A value of 1 makes `setAdapter_ProductList` replace the list; any other value appends to it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	private void initPullToRefreshScrollView() {
		pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		// With `PULL_FROM_END` only the pull-up gesture fires, which is why `onPullDownToRefresh`
		// is empty.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// 上提加载更多：按已显示的条数算下一页，上一页失败时重新请求同一页
			pageIndex = data_pruductList == null ? 1 : (data_pruductList.size() + pageSize - 1) / pageSize + 1;
			getData_prductList();
		}
	};

	private void getData_prductList() {

		loadingToast.show();

		// params上传参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		params.put("id", getDataId);

		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetMarketingEventById");

		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private final int what_getPrductList = 101;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {

				if (ShowGetDataError.isOK(MyActListActivity.this, entity.getInfo())) {

					// Data解密
					String temp = ShowGetDataCipher.DataDecryptCipher(MyActListActivity.this, entity.getInfo());
					if (!TextUtils.isEmpty(temp)) {
						JsonMap<String, Object> jsonMapData = JsonParseHelper.getJsonMap(temp);
						// The banner is resized and reloaded on every response, including later
						// pages: its width is the screen width and its height is
						// `getActHeight(w)`.
						int w = wm.getDefaultDisplay().getWidth();
						int h = form.getActHeight(w);
						LinearLayout.LayoutParams lpAct = new LinearLayout.LayoutParams(w, h);
						aivPic.setLayoutParams(lpAct);
						aivPic.setImgUrl(jsonMapData.getStringNoNull("MarketingEventPath"));

						// Products are read from the "DataList" array inside the decrypted event
						// object.
						List<JsonMap<String, Object>> data = jsonMapData.getList_JsonMap("DataList");
						setAdapter_ProductList(data);
					}
				}
			} else {
				// 无网络
				ShowGetDataError.showNetError(MyActListActivity.this);
			}
			// Both the loading toast and the pull indicator are ended on every path, including an
			// empty decrypted payload.
			loadingToast.dismiss();
			pullToRefreshScrollView.onRefreshComplete();
		}
	};

	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// Page 1 replaces the list and creates a new adapter, even when the page is empty.
		if (pageIndex == 1) {
			// 首次加载
			data_pruductList = newData;

			adapter_pruductList = new ActAdapter(this, data_pruductList, R.layout.item_product_act, new String[] { "ProductPic", "SalesName", "ShowPrice" }, new int[] { R.id.item_aiv_act,
					R.id.item_tv_name, R.id.item_tv_price }, R.drawable.img_def_product);
			gvns_pruductList.setAdapter(adapter_pruductList);
		} else {
			if (newData.size() <= 0) {
				toast.showToast("没有更多数据了");
				// An empty later page turns pulling off, so no further page requests can be made.
				pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				data_pruductList.addAll(newData);
				adapter_pruductList.notifyDataSetChanged();
			}
		}

	}

	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 商品详情
		Intent intent = new Intent(MyActListActivity.this, MyProductInfoActivity.class);
		// Passes the tapped product's "Id" as "msg1" to the detail screen.
		intent.putExtra("msg1", data_pruductList.get(position).getString("Id"));
		startActivity(intent);
	}

}
