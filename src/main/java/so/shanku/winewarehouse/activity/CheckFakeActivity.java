/*
 * Two-pane anti-counterfeit screen: categories on the left, the selected category's entries on the
 * right, and an entry click opens its web page. A single request in onCreate loads the categories,
 * and each category carries its own entries under "WineMagaZine", so switching categories sends no
 * further request. The selected category is tracked both as an IsSelect flag on each left item and
 * as the left adapter's select position.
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

public class CheckFakeActivity extends AymActivity {

	@ViewInject(id = R.id.checkfake_listview_left, itemClick = "ItemClickLeft")
	private ListView lvLeft;
	@ViewInject(id = R.id.checkfake_listview_right, itemClick = "ItemClickRight")
	private ListView lvRight;

	private List<JsonMap<String, Object>> dataLeft;
	/**
	 * Entries of the selected category; a right-list click reads the entry at the clicked position
	 * from it.
	 */
	private List<JsonMap<String, Object>> dataRight;

	private ProductType1ListAdapter1 adapterLeft;
	private BaseAdapter adapterRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkfake);
		initActivityTitle(R.string.myuser_tv_checkfake, true);
		getListData();
	}

	/**
	 * 获取数据--左侧列表
	 */
	private void getListData() {
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAntiForgery");
		queue.setParams(null);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOK(CheckFakeActivity.this,
							entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								CheckFakeActivity.this, entity.getInfo());
						// Empty decrypted text shows a "no data" toast and leaves both lists
						// without adapters.
						if (!TextUtils.isEmpty(temp)) {
							// Drops the first and last character of the decrypted text before
							// parsing it as a list.
							dataLeft = JsonParseHelper.getList_JsonMap(temp.substring(1, temp.length() - 1));

							// Marks only the first category selected, matching setDataLeft, which
							// fills the right pane from item 0.
							for (int i = 0; i < dataLeft.size(); i++) {
								if (i == 0) {
									dataLeft.get(i).put("IsSelect", true);
								} else {
									dataLeft.get(i).put("IsSelect", false);
								}
							}
							setDataLeft(dataLeft);
						} else {
							toast.showToast("暂无数据");
						}
					}
				} else {
					ShowGetDataError.showNetError(CheckFakeActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * 加载左侧数据
	 * 
	 * @param list
	 */
	private void setDataLeft(List<JsonMap<String, Object>> list) {
		// With a null or empty list the right pane is left as it is, but the left adapter is still
		// set.
		if (list != null && list.size() > 0) {
			dataRight = list.get(0).getList_JsonMap("WineMagaZine");
			setDataRight(dataRight);
		}
		adapterLeft = new ProductType1ListAdapter1(CheckFakeActivity.this, list,
				R.layout.item_product_typelist_type1, new String[] { "Name" },
				new int[] { R.id.i_p_t_tv_type1 }, 0);
		lvLeft.setAdapter(adapterLeft);
	}

	/**
	 * 点击左边Item
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void ItemClickLeft(AdapterView<?> parent, final View view,
			int position, long id) {
		lvLeft.smoothScrollToPositionFromTop(position, 0);
		// Resets every flag so that only the clicked category has IsSelect true.
		for (int i = 0; i < dataLeft.size(); i++) {
			if (position == i) {
				dataLeft.get(position).put("IsSelect", true);
			} else {
				dataLeft.get(i).put("IsSelect", false);
			}
		}
		// Rebuilds the right pane from the clicked category's own nested entries.
		dataRight = dataLeft.get(position).getList_JsonMap("WineMagaZine");
		setDataRight(dataRight);
		adapterLeft.setSelectPosition(position);
		adapterLeft.notifyDataSetChanged();

	}

	/**
	 * 加载右侧数据
	 * 
	 * @param list
	 */
	private void setDataRight(List<JsonMap<String, Object>> list) {
		dataRight = list;
		// A new adapter is built on each call, binding HotTitle and Title to the two text views of
		// each row.
		adapterRight = new CheckFakeListAdapter(CheckFakeActivity.this,
				dataRight, R.layout.item_listview_checkfake, new String[] {
						"HotTitle", "Title" }, new int[] { R.id.tv_type,
						R.id.tv_title }, 0);
		lvRight.setAdapter(adapterRight);
	}

	/**
	 * 点击右侧Item
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void ItemClickRight(AdapterView<?> parent, final View view,
			int position, long id) {
		
		Intent intent = new Intent(this, H5IndexBannerActivity.class);
		// Passes the screen title as msg1 and the entry's page URL as msg2.
		intent.putExtra("msg1", getString(R.string.myuser_tv_checkfake));
		// The page URL is Index_LoadUrl followed by "?id=" and the entry's ID, e.g. an ID of "7"
		// ends the URL with "?id=7".
		intent.putExtra("msg2", GetDataConfing.Index_LoadUrl + "?id=" + dataRight.get(position).getStringNoNull("ID"));
		startActivity(intent);
		
	}

}
