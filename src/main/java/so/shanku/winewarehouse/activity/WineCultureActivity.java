/*
 * Shows wine-culture content as two panes: categories on the left and, on the right, the articles
 * of the selected category. Each article opens in a web page screen. getListData fetches and
 * decrypts the category list once, marks the first category as selected, and passes the list to
 * setDataLeft, which also fills the right pane from that first category. Left clicks move the
 * selection flag and rebuild the right pane. Right clicks read the article ID from dataRight, so
 * dataRight must always hold the list currently shown.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.CheckFakeListAdapter;
import so.shanku.winewarehouse.adapter.ProductType1ListAdapter1;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class WineCultureActivity extends AymActivity {
	
	@ViewInject(id=R.id.checkfake_listview_left,itemClick="ItemClickLeft")
	private ListView lvLeft;
	@ViewInject(id=R.id.checkfake_listview_right,itemClick="ItemClickRight")
	private ListView lvRight;
	
	private ProductType1ListAdapter1	adapterLeft;
	private BaseAdapter adapterRight;
	
	/**
	 * Category records, each carrying an IsSelect flag set in this class and a WineMagaZine
	 * sublist that feeds the right pane.
	 */
	private List<JsonMap<String, Object>>	dataLeft;
	private List<JsonMap<String, Object>>	dataRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wineculture);
		initActivityTitle(R.string.myuser_tv_culture, true);
		getListData();
	}

	/**
	 * 获取YJ列表
	 */
	private void getListData(){
		loadingToast.show();
		GetDataQueue	queue=new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetWineCulture");
		queue.setParams(null);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOK(WineCultureActivity.this, entity.getInfo())) {
						String temp=ShowGetDataCipher.DataDecryptCipher(WineCultureActivity.this, entity.getInfo());
						if (!TextUtils.isEmpty(temp)) {
							dataLeft=JsonParseHelper.getList_JsonMap(temp.substring(1, temp.length()-1));
							// Marks only index 0 as selected, matching the category whose articles
							// setDataLeft shows first.
							for (int i = 0; i < dataLeft.size(); i++) {
								if (i==0) {
									dataLeft.get(i).put("IsSelect", true);
								}else {
									dataLeft.get(i).put("IsSelect", false);
								}
							}
							setDataLeft(dataLeft);
						}else {
							toast.showToast("暂无数据");
						}
					}
				}else {
					ShowGetDataError.showNetError(WineCultureActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
	private void setDataLeft(List<JsonMap<String, Object>>	data){
		if (data!=null && data.size()>0) {
			// The right pane is filled only when at least one category exists; otherwise it keeps
			// whatever it showed before.
			dataRight=data.get(0).getList_JsonMap("WineMagaZine");
			setDataRight(dataRight);
		}
		adapterLeft=new ProductType1ListAdapter1(this, data, R.layout.item_product_typelist_type1, 
				new String[]{"Name"}, new int[]{R.id.i_p_t_tv_type1},0);
		lvLeft.setAdapter(adapterLeft);
	}
	
	public void ItemClickLeft(AdapterView<?> parent, View view,
			int position, long id) {
		lvLeft.smoothScrollToPositionFromTop(position, 0);
		
		// Rewrites IsSelect on every category so only the clicked one is true. For example,
		// clicking position 2 of 4 leaves the flags false, false, true, false.
		for (int i = 0; i < dataLeft.size(); i++) {
			if (position==i) {
				dataLeft.get(position).put("IsSelect", true);
			}else {
				dataLeft.get(i).put("IsSelect", false);
			}
		}
		
		dataRight=dataLeft.get(position).getList_JsonMap("WineMagaZine");
		setDataRight(dataRight);
		
		// The same index is handed to the adapter before the refresh, so the adapter's own
		// position and the IsSelect flags agree.
		adapterLeft.setSelectPosition(position);
		adapterLeft.notifyDataSetChanged(); 
	}
	private void setDataRight(List<JsonMap<String, Object>>	data){
		dataRight=data;
		// A new adapter is built on each category switch, binding each article's HotTitle and
		// Title into its row.
		adapterRight=new CheckFakeListAdapter(this, dataRight, R.layout.item_listview_checkfake,new String[]{"HotTitle","Title"}, new int[]{R.id.tv_type,R.id.tv_title},0);
		lvRight.setAdapter(adapterRight);
	}

	public void ItemClickRight(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent=new Intent(this, H5IndexBannerActivity.class);
		intent.putExtra("msg1", getString(R.string.myuser_tv_culture));
		// The page URL is the configured load URL plus the article's ID as a query parameter; an
		// article with ID 15 gives Index_LoadUrl + "?id=15".
		intent.putExtra("msg2", GetDataConfing.Index_LoadUrl + "?id=" + dataRight.get(position).getStringNoNull("ID"));
		startActivity(intent);
	}
	
}
