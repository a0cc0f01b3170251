/*
 * Lets the user pick a payment type for an order. onCreate takes a distribution id ("msg1") and
 * the currently chosen payment name ("msg2"), and requests the matching payment types from the
 * GetPayType web service. setAdapter marks the row whose Name equals that choice. Tapping a row
 * marks only that row and finishes, and finish returns the selected row's Name and Id as the
 * result with RESULT_OK.
 */
package so.shanku.winewarehouse.activity;

import android.app.Activity;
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
import so.shanku.winewarehouse.adapter.SelectPayWayAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class SelectPayWayActivity extends AymActivity {

	@ViewInject(id = R.id.lmlv_payway, itemClick = "PayWayItemClick")
	private MyLoadMoreListView lmlvPayWay;

	private BaseAdapter adapter;
	private List<JsonMap<String, Object>> data;

	/**
	 * Values returned by finish; they stay empty strings when no row is marked.
	 */
	private String payId = "";
	private String payName = "";

	/**
	 * DistributionId is sent as distributionId; selectPayType is the Name that starts out
	 * selected.
	 */
	private String DistributionId = "";
	private String selectPayType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_payway);
		initActivityTitle(R.string.addorder_payandsend,true);
		DistributionId = getIntent().getStringExtra("msg1");
		selectPayType = getIntent().getStringExtra("msg2");
		getPayWay();
	}

	/**
	 * Example: rows A (selected) and B; tapping B sets A false and B true, while tapping A changes
	 * nothing; the screen closes either way.
	 */
	public void PayWayItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!data.get(position).getBoolean("select")) {
			for (int i = 0; i < data.size(); i++) {
				if (i == position) {
					data.get(i).put("select", true);
				} else {
					data.get(i).put("select", false);
				}
			}
		}
		adapter.notifyDataSetChanged();
		finish();
	}

	private void getPayWay() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("distributionId", DistributionId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetPayType");
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isCodeIsNot1(SelectPayWayActivity.this,
							entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(SelectPayWayActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						setAdapter(data);
					}
				}else {
					ShowGetDataError.showNetError(SelectPayWayActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * Example: with "msg2" set to "X", only the row whose Name is "X" gets select true; if "msg2"
	 * was absent, equals(null) is false and no row is marked.
	 */
	protected void setAdapter(List<JsonMap<String, Object>> data) {
		for (JsonMap<String, Object> itemData : data) {
			if (itemData.getStringNoNull("Name").equals(selectPayType)) {
				itemData.put("select", true);
			} else {
				itemData.put("select", false);
			}
		}
		this.data = data;
		adapter = new SelectPayWayAdapter(this, data,
				R.layout.item_selectpayway, new String[] { "Name" },
				new int[] { R.id.item_tv_name }, R.drawable.img_def_product);
		lmlvPayWay.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// data stays null until a reply has been shown, and only the first marked row is taken.
		if (data != null && data.size() > 0) {
			for (JsonMap<String, Object> item : data) {
				if (item.getBoolean("select")) {
					payId = item.getStringNoNull("Id");
					payName = item.getStringNoNull("Name");
					break;
				}
			}
		}
		// The launching intent is reused as the result, now carrying the payment Name under "msg1"
		// and its Id under "msg2".
		Intent intent = getIntent();
		intent.putExtra("msg1", payName);
		intent.putExtra("msg2", payId);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
}
