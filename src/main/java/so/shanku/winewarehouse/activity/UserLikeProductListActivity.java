/*
 * Lists the products the signed-in user follows, ten per page, inside a pull-to-refresh scroll
 * view. getData_prductList sends the user name, page index and page size. The callback decrypts
 * and parses the reply, and setAdatper_userLikeProducts either builds the list from page 1 or
 * appends a later page. Pulling down, or returning from a product detail screen with RESULT_OK,
 * drops the list and adapter and reloads from page 1, while pulling up computes the next page from
 * the rows already shown. data_productlist, adapter_productlist and pageIndex are shared by all
 * these paths.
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
import so.shanku.winewarehouse.adapter.ProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 我的关注
 */
public class UserLikeProductListActivity extends AymActivity {

	private List<JsonMap<String, Object>> data_productlist;
	private BaseAdapter adapter_productlist;

	/**
	 * Request code for the product detail screen; onActivityResult reloads only for this code.
	 */
	public static final int REQ_CODE = 998;

	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	/**
	 * 1-based page requested next; setAdatper_userLikeProducts reads it to choose between building
	 * the list and appending to it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_product_list);
		initActivityTitle(R.string.user_like_product_title, true);
		getData_prductList();
		initPullToRefreshScrollView();
	}

	@ViewInject(id = R.id.ptrscrollview)
	private PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * 初始化PullToRefreshScrollView
	 */
	private void initPullToRefreshScrollView() {
		pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		// BOTH allows pulling down to reload and pulling up for the next page; the mode drops to
		// PULL_FROM_START once a short page arrives.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Page 1 makes the reply rebuild the list; the old list and adapter are cleared first
			// so no rows from earlier pages remain.
			pageIndex = 1;
			if (data_productlist != null) {
				data_productlist.clear();
				data_productlist = null;
			}
			if (adapter_productlist != null) {
				lvnsProList.setAdapter(null);
				adapter_productlist = null;
			}
			getData_prductList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// 按已显示的条数算下一页：上一页失败时重新请求同一页，没有列表时从第一页加载
			pageIndex = data_productlist == null ? 1 : (data_productlist.size() + pageSize - 1) / pageSize + 1;
			// For example, with 20 rows shown the index is (20 + 9) / 10 + 1 = 3, and with 25 rows
			// it is (25 + 9) / 10 + 1 = 4.
			getData_prductList();
		}
	};

	@ViewInject(id = R.id.myactivity_item_products, itemClick = "pruductItemClick")
	private ListViewNoScroll lvnsProList;

	/**
	 * 描述：<b>跳转商品详情</b> 传递参数：商品id 打开子界面时 使用startActivityForResult
	 * 子界面用返回时 setResult(Activity.RESULT_OK)
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// The clicked position indexes data_productlist directly, so the rows must match that list
		// in order; the product id is passed as the msg1 extra.
		intent.putExtra("msg1", data_productlist.get(position).getString("ProductId"));
		startActivityForResult(intent, REQ_CODE);
	}

	/**
	 * 描述：商品详情界面返回 如果为OK进行刷新数据
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen opened with REQ_CODE triggers the reload from
		// page 1, using the same steps as pulling down.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE) {
				pageIndex = 1;
				if (data_productlist != null) {
					data_productlist.clear();
					data_productlist = null;
				}
				if (adapter_productlist != null) {
					lvnsProList.setAdapter(null);
					adapter_productlist = null;
				}
				getData_prductList();
			}
		}
	}

	private void setAdatper_userLikeProducts(List<JsonMap<String, Object>> data) {
		if (pageIndex == 1) {
			// An empty first page shows the no-data layout and leaves data_productlist unset.
			if (data.size() == 0) {
				llNoData.setVisibility(View.VISIBLE);
				llHaveData.setVisibility(View.GONE);
			} else {
				llNoData.setVisibility(View.GONE);
				llHaveData.setVisibility(View.VISIBLE);
				this.data_productlist = data;
				adapter_productlist = new ProductListAdapter(this, data_productlist, R.layout.item_product_list, new String[] { "Path", "ProductName", "price" }, new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price },
						R.drawable.img_def_product, 10, null);
				lvnsProList.setAdapter(adapter_productlist);
			}
		} else {
			// Later pages are appended to the list built from page 1, and the existing adapter is
			// refreshed instead of being replaced.
			data_productlist.addAll(data);
			adapter_productlist.notifyDataSetChanged();
			// A page shorter than pageSize, e.g. 4 rows when 10 were asked for, is taken as the
			// last one: a toast is shown and pull-up is turned off.
			if (data.size() < pageSize) {
				toast.showToast("没有更多数据了");
				pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	public static final int what_guangzhu = 1;

	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserAttentionByuserName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_guangzhu);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				switch (entity.what) {
				case what_guangzhu:
					// The reply body is checked by ShowGetDataError.isOK before it is decrypted
					// and parsed; if that check fails, the list is left unchanged.
					if (ShowGetDataError.isOK(UserLikeProductListActivity.this, entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(UserLikeProductListActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
						setAdatper_userLikeProducts(data);
					}
					break;

				default:
					break;
				}
			} else {
				ShowGetDataError.showNetError(UserLikeProductListActivity.this);
			}
			loadingToast.dismiss();
			// Runs after every reply, success or not, taking the pull-to-refresh view out of its
			// refreshing state.
			pullToRefreshScrollView.onRefreshComplete();
		}
	};

}
