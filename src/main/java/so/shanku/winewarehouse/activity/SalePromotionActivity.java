/*
 * Shows a fixed product list parsed from the JSON string passed in msg1, with no network request
 * and no paging. The title is the first item's Title2 when the list has items, otherwise a string
 * resource. Tapping a row opens MyProductInfoActivity with that row's ProductId as msg1.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ProductListAdapter;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class SalePromotionActivity extends AymActivity {

	@ViewInject(id = R.id.promotion_lmlv, itemClick = "pruductItemClick")
	private MyLoadMoreListView lmlv_pruductList;
	private List<JsonMap<String, Object>> data_pruductList;
	private BaseAdapter adapter_pruductList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salepromotion);
		data_pruductList = JsonParseHelper.getList_JsonMap(getIntent().getStringExtra("msg1"));

		// The first item's Title2 names the whole promotion; a null or empty list falls back to
		// the generic promotion title.
		if (data_pruductList != null && data_pruductList.size() > 0) {
			initActivityTitle(data_pruductList.get(0).getStringNoNull("Title2"), true);
		} else {
			initActivityTitle(getString(R.string.index_tab_cuxiao), true);
		}
		// The adapter is built even when the list is empty, so the list view is always given an
		// adapter.
		setAdapter_ProductList();

	}

	private void setAdapter_ProductList() {
		// Binds Path to the picture, Title to the name and ShowPrice to the price view, with
		// img_def_product as the default image.
		adapter_pruductList = new ProductListAdapter(this, data_pruductList, R.layout.item_product_list, new String[] { "Path", "Title", "ShowPrice" },
				new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price }, R.drawable.img_def_product, 4, null);
		lmlv_pruductList.setAdapter(adapter_pruductList);
	}

	/**
	 * position indexes data_pruductList, the list the adapter was built on.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(position).getString("ProductId"));
		startActivity(intent);
	}
}
