/*
 * Lists today's product prices page by page and opens the price chart for a tapped product. Every
 * onResume clears the list and requests the list's next page, and scrolling to the end asks for
 * further pages through loadMoreDataListener. Each reply is decrypted, parsed into rows and passed
 * to setAdatper_orderlist, which builds the adapter on the first page and appends after that.
 * Leaving goes through dealFinish, which returns to MainActivity when the FromInitImg extra is
 * set.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.PriceListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 今日价格->点击跳转列表
 *
 */
public class PriceListActivity extends AymActivity{

	/**
	 * Request tag matched in the callback before the reply is turned into rows.
	 */
	public static final int WHAT_GET_DATA=99;
	
	@ViewInject(id=R.id.lmlv_pricelist,itemClick="ItemClickGoDetail")
	private MyLoadMoreListView lmlvPriceList;
	@ViewInject(id=R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id=R.id.ll_nodata)
	private LinearLayout llNoData;
	private BaseAdapter adapterPriceList;
	private List<JsonMap<String,Object>> dataPricelist;
	/**
	 * Launch extra; a non-empty value other than the text "null" makes leaving open MainActivity.
	 */
	private String FromInitImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pricelist);
		initActivityTitle(getIntent().getStringExtra("msg1"), true);
		FromInitImg=getIntent().getStringExtra("FromInitImg");
		// The title bar's back button and the hardware back key both go through dealFinish.
		findViewById(R.id.btn_back).setOnClickListener(finishListener);

		lmlvPriceList.setAutoLoadMore(true);
		lmlvPriceList.openAutoCorrectCurrentPage(10);
		lmlvPriceList.setLoadMoreDataListener(loadMoreDataListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it takes the same path as the title bar button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			dealFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dealFinish();
		}
	};
	private void dealFinish(){
		// When opened with FromInitImg, MainActivity is started before finishing, so leaving lands
		// there rather than only closing this screen.
		if(!TextUtils.isEmpty(FromInitImg)&&!"null".equals(FromInitImg)){
			Intent intent=new Intent();
			intent.setClass(PriceListActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Reloads from scratch on every resume, including on return from the detail screen.
		getDataList(true);
	}
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getDataList(false);
		}
	};
	//适配器
	private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {
		// Page 0 replaces the list. No rows swaps in the empty layout; otherwise rows are numbered
		// from 1 and a new adapter is set.
		if(lmlvPriceList.getCurrentPage()==0){
			if(data.size()<=0){
				llHaveData.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
			}else{
				llHaveData.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				for (int i = 0; i < data.size(); i++) {
					JsonMap<String,Object> item=data.get(i);
					item.put("Num", i+1);
				}
				dataPricelist=data;
				adapterPriceList=new PriceListAdapter(this, dataPricelist, R.layout.item_price_list,new String[]{"ProductPic","ProductName"},
						new int[]{R.id.iv_pic, R.id.tv_name},R.drawable.img_def_product);
				lmlvPriceList.setAdapter(adapterPriceList);
			}
		}else{
			if (data != null && data.size() > 0) {
				int nowpage=lmlvPriceList.getCurrentPage();
				for (int i = 0; i < data.size(); i++) {
					JsonMap<String,Object> item=data.get(i);
					// Later pages continue the numbering at 10 rows a page, so on page 1 the first
					// row gets 1*10+1 = 11.
					item.put("Num", nowpage*10+(i+1));
				}
				dataPricelist.addAll(data);
				adapterPriceList.notifyDataSetChanged();
			} else {
				// An empty later page only shows a toast and leaves the list as it is.
				toast.showToast("没有更多数据了");
			}
		}
	}
	
	/**
	 * 点击跳转详情
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void ItemClickGoDetail(AdapterView<?> parent, View view,int position, long id){
		Intent intent=new Intent(PriceListActivity.this, PriceDetailActivity.class);
		// ProductId travels as "msg1", the extra PriceDetailActivity reads as its product id.
		// position indexes dataPricelist directly.
		intent.putExtra("msg1", dataPricelist.get(position).getStringNoNull("ProductId"));
		startActivity(intent);
	}
	
	//获取数据的方法
	private void getDataList(boolean chearAllData) {
		loadingToast.show();
		// A full reload drops the adapter and the rows before the request goes out.
		if(chearAllData){
			lmlvPriceList.setAdapter(null);
			adapterPriceList=null;
			dataPricelist=null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		// Paging comes from the list view: its next page and page size go in the body.
		params.put("pageIndex", lmlvPriceList.getNextPage());
		params.put("pageSize",lmlvPriceList.getPageSize());
		GetDataQueue queue=new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/TodayliquorPriceList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_DATA);
		getDataUtil.getData(queue);
	}
	private GetServicesDataUtil.IGetServicesDataCallBack callBack=new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// Rows are passed on only when isOk and ShowGetDataError.isOK both pass. A failed isOk
			// marks the load as failed on the list and shows the network error.
			if (entity.isOk()) {
				JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
				if(ShowGetDataError.isOK(PriceListActivity.this, entity.getInfo())){
					switch (entity.what) {
					case WHAT_GET_DATA:
						String temp=ShowGetDataCipher.DataDecryptCipher(PriceListActivity.this,entity.getInfo());
						List<JsonMap<String,Object>> info=JsonParseHelper.getList_JsonMap(temp);
						setAdatper_orderlist(info);
						break;
					default:
						break;
					}
				}
			} else {
				lmlvPriceList.loadDataError();
				// 显示网络错误信息
				ShowGetDataError.showNetError(PriceListActivity.this);
			}
			// Closes the toast from getDataList after every reply.
			loadingToast.dismiss();
		}
	};
}
