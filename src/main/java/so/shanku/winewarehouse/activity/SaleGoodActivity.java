/*
 * Shows a grid of sale entries parsed from the JSON string passed in msg1, without any network
 * request. setSaleData shows either the grid panel or the no-data panel. Tapping a cell opens
 * MyProductListActivity with that entry's Link and Title as msg1 and msg2 and "1" as msg3.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.IndexGridViewSaleAdapter;

public class SaleGoodActivity extends AymActivity {
	

	@ViewInject(id=R.id.salegood_gridview,itemClick="SaleItemClick")
	private GridView gvnsSale;
	@ViewInject(id=R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id=R.id.ll_nodata)
	private LinearLayout llNoData;

	private BaseAdapter saleAdapter;
	private List<JsonMap<String, Object>> saleData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salegood);
		initActivityTitle(R.string.index_tv_sale, true);
		// The entries arrive already serialized in the intent; the parsed list is both stored and
		// shown.
		saleData = JsonParseHelper.getList_JsonMap(getIntent().getStringExtra("msg1"));
		setSaleData(saleData);
	}

	private void setSaleData(List<JsonMap<String, Object>> data) {
		// A null or empty list hides the grid panel and shows the no-data panel instead; only a
		// non-empty list builds an adapter.
		if (data != null && data.size() > 0) {
			llHaveData.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			saleData = data;
			// Each cell binds only the entry's Title to the name view, with img_def_product as the
			// default image.
			saleAdapter = new IndexGridViewSaleAdapter(this, saleData, R.layout.item_index_gridview_sale, new String[] { "Title" },
					new int[] { R.id.item_index_sale_tv_name }, R.drawable.img_def_product);
			gvnsSale.setAdapter(saleAdapter);
		} else {
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * position indexes saleData, the same list the grid adapter was built on.
	 */
	public void SaleItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MyProductListActivity.class);
		intent.putExtra("msg1", saleData.get(position).getStringNoNull("Link"));
		intent.putExtra("msg2", saleData.get(position).getStringNoNull("Title"));
		intent.putExtra("msg3", "1");
		startActivity(intent);
	}

}
