/*
 * Shows an advertisement plate as a grid of products plus an optional list of banner images.
 * onCreate picks the request from "msg2": a non-null id other than "-1" asks for that plate's ads,
 * "-1" asks for the fixed plate key "SALEPALCE", and null closes the activity. Both requests share
 * one callback, which decrypts and parses the reply and takes the "adcontentVo" and "BannerVo"
 * lists from its first element. It fills the grid and banner list and shows the empty-state layout
 * only when both lists are empty. Tapping a product opens the detail screen with its "ProductId".
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.RecommendationProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.GridViewNoScroll;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/** 推荐，特卖场广告列表 */
public class ProductAdvertisListActivity extends AymActivity {

	/**
	 * The afinal injection routes grid taps to pruductItemClick by name.
	 */
	@ViewInject(id = R.id.p_a_l_lmlv_productlist, itemClick = "pruductItemClick")
	private GridViewNoScroll lmlv_pruductList;
	@ViewInject(id = R.id.p_a_l_lvns_productlist)
	private ListViewNoScroll lvns_productlist;
	@ViewInject(id=R.id.re_cash_no)
	private LinearLayout ll_cash_no;// 暂无数据

	/**
	 * Two fixed decimals, e.g. 12.5 is formatted as "12.50".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");

	private String plateInfoId, plateInfoName;

	/**
	 * Tag set on both the plate and the sale request.
	 */
	private final int what_getPrductList = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_advertis_list);

		lmlv_pruductList.setSelector(R.drawable.hide_listview_gridview_yellow_selector);
		lvns_productlist.setSelector(R.drawable.hide_listview_gridview_yellow_selector);
		
		Intent intent = getIntent();
		plateInfoName = intent.getStringExtra("msg1");
		plateInfoId = intent.getStringExtra("msg2");
		// A literal "null" string becomes an empty title; any other name is shown as given.
		initActivityTitle("null".equals(plateInfoName)?"":plateInfoName, true);
		// Order matters: the "-1" check must follow the non-null test, and a null id falls through
		// to finish().
		if (plateInfoId != null && !"-1".equals(plateInfoId)) {
			getData_prductList();
		} else if ("-1".equals(plateInfoId)) {
			getSalesData_prductList();
		} else {
			finish();
		}
	}

	/** 商品列表数据 */
	private List<JsonMap<String, Object>> data_pruductList;

	private BaseAdapter adapter_pruductList;

	/** 商品列表适配器 */
	private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
		// The incoming maps are changed in place: "99.9" becomes "￥99.90"; a value
		// Double.parseDouble cannot read throws NumberFormatException here.
		data_pruductList = newData;
		for (int i = 0; i < data_pruductList.size(); i++) {
			data_pruductList
					.get(i)
					.put("ShowPrice",
							"￥"	+ fmt.format(Double.parseDouble(data_pruductList.get(i).getStringNoNull("ShowPrice"))));

		}
		// Binds "Path", "Title" and the formatted "ShowPrice" to the image, name and price views,
		// and hands mAddToCartCallback to the adapter.
		adapter_pruductList = new RecommendationProductListAdapter(this,
				data_pruductList, R.layout.item_product_advertislist,
				new String[] { "Path", "Title", "ShowPrice" }, new int[] {
						R.id.i_i_aiv_rendian_pic, R.id.i_i_tv_rendian_name,
						R.id.i_i_tv_rendian_price },
				R.drawable.img_def_product,2,mAddToCartCallback);
		lmlv_pruductList.setAdapter(adapter_pruductList);
	}

	/** 广告列表适配器 */
	private void setAdapter_ImageList(List<JsonMap<String, Object>> data) {
		// Banners bind only "Path" to the image view, with a placeholder drawable while loading.
		RecommendationProductListAdapter adapter = new RecommendationProductListAdapter(
				this, data, R.layout.item_product_advertisement_imge,
				new String[] { "Path" }, new int[] { R.id.i_aiv_pic },
				R.drawable.index_top_zhanweizhi,-1);
		lvns_productlist.setAdapter(adapter);
	}

	/** 商品列表点击事件 */
	public void pruductItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes data_pruductList, which is assigned only in setAdapter_ProductList, so
		// taps rely on the grid's data having come from there.
		Intent intent = new Intent(ProductAdvertisListActivity.this,
				MyProductInfoActivity.class);
		intent.putExtra("msg1", data_pruductList.get(position)
				.getString("ProductId"));
		startActivity(intent);

	}

	// 获取推荐广告
	private void getData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		// The plate id comes straight from the "msg2" extra.
		params.put("PlateInfoId", plateInfoId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByPlateInfoIdList");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}
	
	
	// 获取特卖广告
	private void getSalesData_prductList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		// The sale variant is looked up by this fixed key instead of an id.
		params.put("plateKey", "SALEPALCE");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentByplateinfo");
		queue.setParamsNoJson(params);
		queue.setWhat(what_getPrductList);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(ProductAdvertisListActivity.this,
						entity.getInfo())) {
					String temp = ShowGetDataCipher.DataDecryptCipher(
							ProductAdvertisListActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(temp);
					List<JsonMap<String, Object>> productData = new ArrayList<JsonMap<String, Object>>();
					List<JsonMap<String, Object>> bannerData = new ArrayList<JsonMap<String, Object>>();
					// Both lists default to empty so the size checks below work when the reply has
					// no elements; only the first element is read and any later ones are ignored.
					if(data!=null&&data.size()>0){
						productData = JsonParseHelper.getJsonMap_List_JsonMap(data.get(0).toString(), "adcontentVo");
						bannerData = JsonParseHelper.getJsonMap_List_JsonMap(data.get(0).toString(), "BannerVo");
					}
					// With no products the grid keeps whatever adapter it already had, which is
					// none on the first load.
					if (productData.size() > 0) {
						setAdapter_ProductList(productData);
					}
					// The banner list is hidden when it has nothing to show, so it takes no space
					// above the grid.
					if (bannerData.size() > 0) {
						lvns_productlist.setVisibility(View.VISIBLE);
						setAdapter_ImageList(bannerData);
					}else{
						lvns_productlist.setVisibility(View.GONE);
					}
					// The empty-state layout appears only when both lists are empty, e.g. two
					// products and no banners hide it.
					if(productData.size()==0&&bannerData.size()==0){
						ll_cash_no.setVisibility(View.VISIBLE);
					}else{
						ll_cash_no.setVisibility(View.GONE);
					}
				}
			} else {
				ShowGetDataError.showNetError(ProductAdvertisListActivity.this);
			}
			// Runs on both the success and network-error paths.
			loadingToast.dismiss();
		}
	};
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData_prductList();
		}
	};
	private RecommendationProductListAdapter.AddToCartCallback mAddToCartCallback = new RecommendationProductListAdapter.AddToCartCallback() {
		@Override
		public void AddToCart() {
		}
	};

}
