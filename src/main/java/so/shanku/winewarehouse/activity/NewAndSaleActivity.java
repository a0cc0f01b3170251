/*
 * Lists promoted products under two tabs and opens a product's detail page on tap. The field type
 * selects the server list: 0 sends plateKey "SaleList" and 1 sends "SHSale". onCreate loads tab 0.
 * orderBarClick first greys both tabs, refetches only when the tapped tab differs from tv_current,
 * then highlights the tapped tab. Each reply replaces the whole list and adapter.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import so.shanku.winewarehouse.adapter.NewAndSaleAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 上新与热销
 */
public class NewAndSaleActivity extends AymActivity {

	@ViewInject(id = R.id.newandsale_tv_tab1, click = "orderBarClick")
	private TextView tvTab1;
	@ViewInject(id = R.id.newandsale_tv_tab2, click = "orderBarClick")
	private TextView tvTab2;
	/**
	 * Remembers the selected tab so that tapping it again does not trigger another request.
	 */
	private TextView tv_current;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	/**
	 * Only 0 and 1 are assigned; getDataList maps each to a plateKey.
	 */
	private int type = 0;
	@ViewInject(id = R.id.newandsale_lvns_mylist, itemClick = "pruductItemClick")
	private ListViewNoScroll lvns_myList;
	/**
	 * Must be the same list given to the adapter, because pruductItemClick indexes it by the
	 * tapped position.
	 */
	private List<JsonMap<String, Object>> dataList;
	private final int what_getData = 1;
	private BaseAdapter adapterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newandsale);
		initActivityTitle(R.string.index_tab_new, true);
		type = 0;
		// Matches type 0, so a first tap on tab 1 restyles it without refetching.
		tv_current = tvTab1;
		getDataList();
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(NewAndSaleActivity.this, entity.getInfo())) {
					// Replies with any other tag are ignored, though the spinner is still
					// dismissed.
					if (entity.what == what_getData) {
						String temp = ShowGetDataCipher.DataDecryptCipher(NewAndSaleActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
						setAdatper_orderlist(data);
					}
				}
			} else {
				ShowGetDataError.showNetError(NewAndSaleActivity.this);
			}
			loadingToast.dismiss();
		}

	};

	/**
	 * Replaces rather than appends. An empty list hides the list container and shows the no-data
	 * panel.
	 */
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		if (data.size() <= 0) {
			llHaveData.setVisibility(View.GONE);
			rlNoData.setVisibility(View.VISIBLE);
		} else {
			llHaveData.setVisibility(View.VISIBLE);
			rlNoData.setVisibility(View.GONE);
		}
		this.dataList = data;
		// A new adapter is built on every reply, mapping ProductPic, SalesName and ShowPrice to
		// the picture, name and price views, with a default image.
		adapterList = new NewAndSaleAdapter(this, dataList, R.layout.item_product_list, new String[] { "ProductPic",
				"SalesName", "ShowPrice" }, new int[] { R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price },
		R.drawable.img_def_product);
		lvns_myList.setAdapter(adapterList);
	}

	/**
	 * Passes the row's "Id" as "msg1" to the product detail screen.
	 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NewAndSaleActivity.this, MyProductInfoActivity.class);
		intent.putExtra("msg1", dataList.get(position).getString("Id"));
		startActivity(intent);
	}

	public void orderBarClick(View v) {
		// Both tabs are reset first so that exactly one ends up highlighted after the switch
		// below.
		tvTab1.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTab1.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTab2.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTab2.setTextColor(getResources().getColor(R.color.comment_text_gray));
		switch (v.getId()) {
		case R.id.newandsale_tv_tab1:
			// A repeated tap skips the request but still reapplies the highlight.
			if (!v.equals(tv_current)) {
				tv_current = tvTab1;
				type = 0;
				getDataList();
			}
			tvTab1.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTab1.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		case R.id.newandsale_tv_tab2:
			if (!v.equals(tv_current)) {
				tv_current = tvTab2;
				type = 1;
				getDataList();
			}
			tvTab2.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTab2.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取列表或刷新列表
	 */
	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		// Any type other than 0 or 1 would send no plateKey.
		if (type == 0) {
			params.put("plateKey", "SaleList");
		} else if (type == 1) {
			params.put("plateKey", "SHSale");
		}
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdProductListByKey");
		queue.setCallBack(callBack);
		queue.setWhat(what_getData);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

}
