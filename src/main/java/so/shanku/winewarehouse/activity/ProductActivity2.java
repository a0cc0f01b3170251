/*
 * Shows a two-level product category browser: a list of top-level categories and a grid of entries
 * for the selected category. Whenever no categories are held, onResume requests them from the web
 * service. The callback decrypts and parses the reply, marks the first category selected and
 * builds the list adapter, which in turn fills the grid from that category's "GroupBrandList".
 * Tapping a category moves the "IsSelect" flag and rebuilds the grid, and tapping a grid entry
 * opens a product detail or product list screen depending on its "URLType". data_type1 and
 * data_type2 are shared by the callback and both click handlers.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.SuppressLint;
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
import so.shanku.winewarehouse.adapter.IndexGridViewSaleAdapter;
import so.shanku.winewarehouse.adapter.ProductType1ListAdapter1;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.GridViewNoScroll;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

@SuppressLint("NewApi")
public class ProductActivity2 extends AymActivity {

	/**
	 * The afinal injection routes item taps to type1ItemClick by method name, so renaming that
	 * method silently breaks the wiring.
	 */
	@ViewInject(id = R.id.p_lmlv_type1, itemClick = "type1ItemClick")
	private MyLoadMoreListView lmlv_type1;
	/**
	 * Grid taps are routed to type2ItemClick by name in the same way.
	 */
	@ViewInject(id = R.id.i_product_type_gv_product, itemClick = "type2ItemClick")
	private GridViewNoScroll gvnsProLists;

	/**
	 * Tag attached to the category request through setWhat.
	 */
	public static final int what_getTypes = 1;

	/** 一级分类数据 */
	private List<JsonMap<String, Object>> data_type1;
	/** 二级分类数据 */
	private List<JsonMap<String, Object>> data_type2;

	/**
	 * Held as a field so type1ItemClick can push the selected position into it.
	 */
	private ProductType1ListAdapter1 adapter_type1;
	private BaseAdapter adapter_type2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		initActivityTitle(R.string.main_tab2);

		// Removes a receiver field inherited from AymActivity; Android throws
		// IllegalArgumentException for a receiver that is not registered, and the empty catch
		// absorbs it.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume while the list is null or empty, so a failed or empty first
		// load is retried each time the screen returns; once categories are held no new request is
		// made.
		if (data_type1 == null) {
			getService_PTypes();
		} else if (data_type1.size() == 0) {
			getService_PTypes();
		}
	}

	/** type1 list 适配器 */
	private void setAdapter_Type1(List<JsonMap<String, Object>> data) {
		// Only the first category's brands are shown at first, matching the IsSelect=true that the
		// callback sets on index 0; with null or empty data the grid is left untouched.
		if (data != null && data.size() > 0) {
			data_type2 = data.get(0).getList_JsonMap("GroupBrandList");
			setAdapter_Type2(data_type2);
		}
		adapter_type1 = new ProductType1ListAdapter1(this, data,
				R.layout.item_product_typelist_type1, new String[] { "name" },
				new int[] { R.id.i_p_t_tv_type1 }, 0);
		lmlv_type1.setAdapter(adapter_type1);
	}

	/** type2 grid 适配器 */
	private void setAdapter_Type2(List<JsonMap<String, Object>> data) {
		// Clears the grid first, so null data leaves it empty instead of showing the previous
		// category's entries.
		gvnsProLists.setAdapter(null);
		if (data != null) {
			data_type2 = data;

			adapter_type2 = new IndexGridViewSaleAdapter(this, data_type2,
					R.layout.item_index_gridview_sale,
					new String[] { "Title" },
					new int[] { R.id.item_index_sale_tv_name },
					R.drawable.img_def_product);
			gvnsProLists.setAdapter(adapter_type2);
		}
	}

	/** type1 listview 点击事件 */
	public void type1ItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The loop leaves exactly the tapped entry true, e.g. a tap on position 2 of 4 gives
		// false, false, true, false.
		lmlv_type1.smoothScrollToPositionFromTop(position, 0);
		for (int i = 0; i < data_type1.size(); i++) {
			if (position == i) {
				data_type1.get(position).put("IsSelect", true);
			} else {
				data_type1.get(i).put("IsSelect", false);
			}
		}
		// position indexes data_type1 directly, so the list rows must be in the same order as
		// data_type1.
		data_type2 = data_type1.get(position).getList_JsonMap("GroupBrandList");
		setAdapter_Type2(data_type2);
		// Selection is kept both in the map flag and in the adapter, then the list is redrawn.
		adapter_type1.setSelectPosition(position);
		adapter_type1.notifyDataSetChanged();
	}

	/** type2 gridview 点击事件 */
	public void type2ItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// URLType 0 opens the detail screen with "Link" as msg1; 1 opens the list screen with
		// "Link", "Title" and "1" as msg1 to msg3; any other value does nothing.
		int URLType = data_type2.get(position).getInt("URLType");
		if (URLType == 0) {
			Intent intent = new Intent(ProductActivity2.this,
					MyProductInfoActivity.class);
			intent.putExtra("msg1", data_type2.get(position)
					.getStringNoNull("Link"));
			startActivity(intent);
		} else if (URLType == 1) {
			Intent intent = new Intent(ProductActivity2.this,
					MyProductListActivity.class);
			intent.putExtra("msg1", data_type2.get(position)
					.getStringNoNull("Link"));
			intent.putExtra("msg2", data_type2.get(position)
					.getStringNoNull("Title"));
			intent.putExtra("msg3", "1");
			startActivity(intent);
		}
	}

	/** ================================================服务器数据===================================================== */

	private void getService_PTypes() {
		// Dismissed at the end of the callback on every path.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		// The category request carries the current user's id.
		params.put("userId", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetCategroyIdList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getTypes);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk covers the transport and ShowGetDataError.isOK the reply content; when either
			// fails nothing is parsed and data_type1 keeps its previous value.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(ProductActivity2.this,
						entity.getInfo())) {
					String temp = ShowGetDataCipher.DataDecryptCipher(
							ProductActivity2.this, entity.getInfo());
					data_type1 = JsonParseHelper.getList_JsonMap(temp);
					// Defaults the selection to the first category, the same one whose brands
					// setAdapter_Type1 shows.
					for (int i = 0; i < data_type1.size(); i++) {
						if (i == 0) {
							data_type1.get(i).put("IsSelect", true);
						} else {
							data_type1.get(i).put("IsSelect", false);
						}
					}
					setAdapter_Type1(data_type1);
				}
			} else {
				ShowGetDataError.showNetError(ProductActivity2.this);
			}
			loadingToast.dismiss();
		}
	};
}
