/*
 * Shows a paged list of products the user has bought, each row offering a review action. onCreate
 * sets up the load-more list and asks for the next page, sending the list's next page number and
 * page size. The callback decrypts each reply and hands it to setAdapter_ProductList, which starts
 * a new list on page 0 and appends later pages. Tapping a row opens product details by
 * ProductNumber. Tapping the row's review view opens the comment screen for result 1, and its
 * return resets and reloads the list.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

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
import so.shanku.winewarehouse.adapter.HasClickAdapter;
import so.shanku.winewarehouse.adapter.UserShopedProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 品鉴
 */
public class UserShopedProductListActivity extends AymActivity {

	@ViewInject(id = R.id.u_s_p_l_lmlv_productlist, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;

	/**
	 * The only what code used here; the callback does not check it.
	 */
	private final int what_getPrductList = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_shoped_product_list);
		initActivityTitle(R.string.user_shoped_product_list_title, true);
		lmlv_pruductList.setAutoLoadMore(true);
		lmlv_pruductList.openAutoCorrectCurrentPage(10);
		lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

		getData_prductList();
	}

	/**
	 * 添加评论
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one clickListener uses to open the comment screen. The list is
		// reloaded from its first page whatever the result code, even when the user backs out.
		if (requestCode == 1) {
			// Removing the adapter clears the shown rows while the reload request is pending.
			lmlv_pruductList.setAdapter(null);
			getData_prductList();
		}
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserShopedProductListActivity.this,
						entity.getInfo())) {

					String temp = ShowGetDataCipher.DataDecryptCipher(
							UserShopedProductListActivity.this,
							entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(temp);
					// Every successful reply is treated as a product page, since only one kind of
					// request is sent.
					setAdapter_ProductList(data);

				} else {
					lmlv_pruductList.loadDataError();
				}
			} else {
				lmlv_pruductList.loadDataError();
				ShowGetDataError.showNetError(UserShopedProductListActivity.this);
			}

			loadingToast.dismiss();
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData_prductList();
		}
	};

	/**
	 * 设置用户消费品鉴列表数据
	 * 
	 * @param newData
	 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// On page 0 a fresh list and adapter replace the old ones. Later pages are added to the
		// list given to the adapter, which is then notified to redraw.
		if (lmlv_pruductList.getCurrentPage() == 0) {
			data_pruductList = newData;

			// Path, ProductName and Price fill the image, name and price views, with
			// img_def_product as the image placeholder; taps on the review view go to
			// clickListener.
			adapter_pruductList = new UserShopedProductListAdapter(this,
					data_pruductList,
					R.layout.item_user_shoped_product_list,
					new String[] { "Path", "ProductName", "Price" },
					new int[] { R.id.i_u_s_p_l_aiv_pic,
							R.id.i_u_s_p_l_tv_name,
							R.id.i_p_l_tv_price },
					R.drawable.img_def_product,R.id.i_u_s_p_l_iv_pingjia,clickListener);
			lmlv_pruductList.setAdapter(adapter_pruductList);

		} else {
			data_pruductList.addAll(newData);
			adapter_pruductList.notifyDataSetChanged();
		}
	}

	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(UserShopedProductListActivity.this, MyProductInfoActivity.class);
		// The product is identified to the detail screen by ProductNumber under "msg1".
		intent.putExtra("msg1", data_pruductList.get(position).getString("ProductNumber"));
		
		startActivity(intent);
	}
	

	/**
	 * 获取我买过的品鉴
	 */
	private void getData_prductList() {

		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		// The paging values come from the list view itself, so a load-more request fetches the
		// page after the last one loaded.
		params.put("currentPage", lmlv_pruductList.getNextPage());
		params.put("pageSize", lmlv_pruductList.getPageSize());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductCommentByusername");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);

		getDataUtil.getData(queue);

	}
	/**
	 * Passes ProductName as "msg1" and ProductNumber as "msg2". The request code 1 is what
	 * onActivityResult checks before reloading.
	 */
	private HasClickAdapter.ItemOneViewClickListener clickListener = new HasClickAdapter.ItemOneViewClickListener() {

		@Override
		public void onClick(View v, int position) {
			Intent intent = new Intent(UserShopedProductListActivity.this,
					ProductAddCommentActivity.class);
			intent.putExtra(
					"msg1",
					data_pruductList.get(position)
							.getString("ProductName"));
			intent.putExtra(
					"msg2",
					data_pruductList.get(position).getString(
							"ProductNumber"));
			startActivityForResult(intent, 1);

		}
	};

}
