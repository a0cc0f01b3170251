/*
 * Shows the signed-in user's saved bank cards, fetched from the web service and shown with the
 * middle digits of each card number masked. getData sends the request and the shared callBack
 * decrypts and parses the reply, then setData2Adatper masks the numbers, builds a fresh adapter
 * and switches between the "has data" and "no data" layouts. A reload happens every time the
 * screen resumes and again whenever the add-card screen (request code 1) returns, so the list
 * reflects any card just added.
 */
package so.shanku.winewarehouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.BankCardListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 用户银行卡列表
 */
public class UserBankCardListActivity extends AymActivity {
	/**
	 * Tag passed with the request and checked in callBack, so a reply is only treated as the card
	 * list when it carries this value.
	 */
	public static final int what_getlist = 1;
	private String Id;
	
	/**
	 * The annotation injection binds item clicks to the method named ItemClick, so renaming that
	 * method breaks the binding.
	 */
	@ViewInject(id = R.id.banklist_lvns, itemClick = "ItemClick")
	private ListViewNoScroll lmlv_BankCardList;
	
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNodata;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;

	private List<JsonMap<String, Object>> data_BankCardlist;
	private BaseAdapter adapter_BankCardlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_banklist);
		initActivityTitle(R.string.myuser_tv_banklist, true,
				R.drawable.add_black, addBankCardClick);
	}

	/**
	 * Title-bar add button; opens the card binding screen with request code 1, which
	 * onActivityResult checks.
	 */
	private View.OnClickListener addBankCardClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserBankCardListActivity.this,
					BandBankActivity.class);
			startActivityForResult(intent, 1);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list on first display and on every return to the screen.
		getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OK and cancelled results both trigger a reload for request code 1; other request codes
		// are ignored.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1)
				getData();
		}else if(resultCode == Activity.RESULT_CANCELED){
			if(requestCode == 1)
				getData();
		}
	}
	
	public void ItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//暂不准备用listview的点击事件啊
	}

	private void setData2Adatper(List<JsonMap<String, Object>> data) {
		// A null list and an empty list are both treated as "no cards" and fall through to the
		// no-data layout.
		if (data != null && data.size() > 0) {
			llNodata.setVisibility(View.GONE);
			llHaveData.setVisibility(View.VISIBLE);
			
			for(JsonMap<String,Object> item : data){
				String cardNum = item.getStringNoNull("CardNum");
				// Keeps the first and last four characters and replaces everything between with
				// eleven asterisks, e.g. a 19-digit number 6222021234567890123 becomes
				// 6222***********0123. substring needs at least eight characters, and the items
				// are modified in place, so the masked value is what the adapter displays.
				String maskedCardNum = cardNum.replace(cardNum.substring(4, cardNum.length()-4), "***********");
				item.put("CardNum", maskedCardNum);
			}
			data_BankCardlist = data;
			// Each key in the string array fills the view id at the same index, e.g. "CardNum"
			// goes to user_bankcard_list_tv_number; keep both arrays in the same order.
			adapter_BankCardlist = new BankCardListAdapter(this,
					data_BankCardlist,
					R.layout.item_bankcard_list,
					new String[] {
							"BankName",
							"CardNum",
							"BankAccountName","CreateTimeStr"
							}, new int[] {
							R.id.user_bankcard_list_tv_name,
							R.id.user_bankcard_list_tv_number,
							R.id.user_bankcard_list_tv_openuser,R.id.user_bankcard_list_tv_opendate

					}, 0);
			lmlv_BankCardList.setAdapter(adapter_BankCardlist);

		} else {
			llNodata.setVisibility(View.VISIBLE);
			llHaveData.setVisibility(View.GONE);

		}
	}

	private void getData() {
		// Dismissed in callBack on both the success and the network-error path.
		loadingToast.show();
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserBankInfoList");
		// Parameters are sent as plain fields rather than as a JSON body.
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getlist);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Only replies tagged what_getlist that also pass the payload check are decrypted
				// and parsed; anything else leaves the current list unchanged.
				if (entity.what == what_getlist && ShowGetDataError.isOK(UserBankCardListActivity.this, entity.getInfo())) {
					Log.e("-------->",entity.getInfo());
					String temp = ShowGetDataCipher.DataDecryptCipher(UserBankCardListActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
					setData2Adatper(data);
				}
			}else {
				ShowGetDataError.showNetError(UserBankCardListActivity.this);
			}
			// Runs after either branch, so the loading indicator never stays up after a reply.
			loadingToast.dismiss();

		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			getData();
		}
	};

	
}
