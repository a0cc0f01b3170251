/*
 * Shows the signed-in user's saved addresses, fetched from a web service each time the screen
 * resumes, and lets the user add, edit, delete or tap an address. The "msg1" extra sets the mode:
 * with "0" a tap flips that address's default flag on the server, and with "1" a tap marks the
 * address as selected and closes the screen. Loading, set-default and delete requests all share
 * one callback that branches on the request code. Set-default and delete both end with a reload,
 * which rebuilds the adapter. Deleting goes through a confirmation dialog, and the pending id is
 * kept in a field between the tap and the confirm. finish hands the chosen id back to the caller
 * in "msg4".
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import so.shanku.winewarehouse.adapter.AddressListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 地址列表界面
 * 
 */
public class MyAddressListActivity extends AymActivity {
	/**
	 * Request codes are set on each queue and read back in the shared callback to tell which
	 * response arrived.
	 */
	public static final int what_getAddress = 1;
	public static final int what_setDefault = 2;
	public static final int what_deleteAddress = 3;
	@ViewInject(id = R.id.address_lmlv)
	public MyLoadMoreListView lmlvAddress;
	@ViewInject(click = "AddAddress", id = R.id.address_tv_addone)
	public TextView tvAddone;
	@ViewInject(id = R.id.llnodata)
	public LinearLayout llNoData;
	@ViewInject(id = R.id.llhavedata)
	public LinearLayout llHaveData;
	
	/**
	 * Rows of the current list, replaced on every load; each item callback indexes it with the
	 * adapter position it receives.
	 */
	private List<JsonMap<String, Object>> addressData;
	private BaseAdapter adapter;
	private String fromWhere;// 来源标识 "0"：点击设置默认地址 "1"：点击选择地址
	/**
	 * Id carried in and out through the "msg4" extra. In mode "1" it decides which row starts
	 * selected, and finish returns it.
	 */
	private String selectId="";// 选中的地址Id
	private MyDialog myDialog;
	/**
	 * Address id waiting for delete confirmation. It is set in DeleteItem and read when the
	 * dialog's second button is pressed.
	 */
	private String tempId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddresslist);
		initActivityTitle(getString(R.string.addresslist_title), true);
		// The mode has to be read here, because getData in onResume and every later callback read
		// fromWhere.
		fromWhere = getIntent().getStringExtra("msg1");
		if (fromWhere.equals("1")) {
			selectId = getIntent().getStringExtra("msg4");
		}
	}

	@Override
	protected void onResume() {
		// Loading in onResume also refreshes the list after returning from EditAddressActivity,
		// which both add and edit open.
		getData();
		super.onResume();
	}

	private void getData() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		if (fromWhere.equals("1")) {
			// "isshopping" is true only in the choose-address mode "1".
			params.put("isshopping", true);
		} else {
			params.put("isshopping", false);
		}
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetAddresslistByUsername");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getAddress);
		getDataUtil.getData(queue);
	}

	/**
	 * Builds a new adapter on every load instead of updating the old one, so each reload replaces
	 * both the rows and their select flags.
	 */
	private void setAdatper2List(List<JsonMap<String, Object>> data) {
		// 控制页面显示
		if (data.size() <= 0) {
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		} else {
			llNoData.setVisibility(View.GONE);
			llHaveData.setVisibility(View.VISIBLE);
		}
		// 用于设置Select状态
		if (fromWhere.equals("1")) {
			for (JsonMap<String, Object> itemData : data) {
				// 判断哪一条与selectId相同，就将Select变为true
				if (itemData.getStringNoNull("id").equals(selectId)) {
					itemData.put("select", true);
				} else {
					itemData.put("select", false);
				}
			}
		}
		addressData = data;
		// The three keys map in order to the three text views. The adapter also gets the mode and
		// the select, delete and edit callbacks.
		adapter = new AddressListAdapter(this, addressData,
				R.layout.item_myaddresslist, new String[] { "consignee", "phone", "consigneeAddress", },
				new int[] { R.id.item_address_user, R.id.item_address_phone, R.id.item_address_text, }, 0,
				fromWhere, addressSelectCallBack,addressDeleteCallBack,addressEditCallBack);
		lmlvAddress.setAdapter(adapter);
	}

	private void setDefaultAddress(String addressId, boolean isDefault) {
		// The flag is inverted before it is sent, so the request asks for the opposite of the
		// row's current state; for example, a row with isDefault false sends IsDefault true.
		isDefault = !isDefault;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("AddressId", addressId);
		params.put("IsDefault", isDefault);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SetAddressDefault");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_setDefault);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// The response branches below run only when ShowGetDataError accepts the returned
				// info.
				if (ShowGetDataError.isOkAndCodeIsNot1(
						MyAddressListActivity.this, entity.getInfo())) {
					// Only the list response is decrypted and parsed. The set-default and delete
					// responses just trigger a fresh load.
					if (entity.what == what_getAddress) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyAddressListActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						setAdatper2List(data);
					} else if (entity.what == what_setDefault) {
						getData();
					} else if (entity.what == what_deleteAddress) {
						// The list is reloaded after a delete. Then the server's "Msg" text is
						// shown.
						getData();
						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), new String[] { "Msg" }));
					}
				}
			} else {
				ShowGetDataError.showNetError(MyAddressListActivity.this);
			}
			// Runs for every response, failures included, so the loading toast opened by getData
			// or goDeleteAddress is always closed.
			loadingToast.dismiss();
		}
	};

	public void AddAddress(View v) {
		Intent intent = new Intent(MyAddressListActivity.this,
				EditAddressActivity.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		// The result goes back on the same Intent that started this screen, with RESULT_OK. Both
		// the back key and the select tap in mode "1" end here.
		Intent intent = this.getIntent();
		if (addressData == null || addressData.size() <= 0) {
			// 地址列表为空时，selectId赋值为0
			selectId = "0";
		}
		intent.putExtra("msg4", selectId);
		MyAddressListActivity.this.setResult(RESULT_OK, intent);
		super.finish();
	}

	// -------------------------------------------------回调函数---------------------------------
	private AddressListAdapter.IAddressSelectCallBack addressSelectCallBack = new AddressListAdapter.IAddressSelectCallBack() {
		@Override
		public void SelectItem(int position) {
			// A tap in mode "0" sends a default toggle, and a tap in mode "1" records the id and
			// closes. Any other mode value does nothing.
			if (fromWhere.equals("0")) {
				String addressId = addressData.get(position).getStringNoNull(
						"id");
				boolean isDefault = addressData.get(position).getBoolean(
						"isDefault");
				setDefaultAddress(addressId, isDefault);
			} else if (fromWhere.equals("1")) {
				selectId = addressData.get(position).getStringNoNull("id");
				boolean select = addressData.get(position).getBoolean("select");
				//判断点击的item地址选择项是否是选中状态，若是，则直接退出该页面，若不是，则更改选中状态后退出该页面
				if (!select) {
					for (int i = 0; i < addressData.size(); i++) {
						if (i == position) {
							addressData.get(i).put("select", true);
						} else {
							addressData.get(i).put("select", false);
						}
					}
				}
				// The list is refreshed and then finish sends the selectId just stored, whether or
				// not the tapped row was already selected.
				adapter.notifyDataSetChanged();
				finish();
			}
		}
	};

	private AddressListAdapter.IAddressDeleteCallBack addressDeleteCallBack = new AddressListAdapter.IAddressDeleteCallBack() {

		@Override
		public void DeleteItem(int position) {
			// The id is saved before the dialog opens because the dialog callback receives only a
			// button index, not the row position.
			tempId = addressData.get(position).getStringNoNull("id");
			myDialog = new MyDialog(MyAddressListActivity.this,
					R.style.MyDialogStyle, dialogBtnClickCallBack, getString(R.string.user_like_cancle_delete_address), getString(R.string.user_like_confirm_cancle_delete_address),
					getString(R.string.exit_cancel),
					getString(R.string.exit_sure));
			myDialog.setCanceledOnTouchOutside(true);
			Window window = myDialog.getWindow();
			myDialog.show();
			window.setGravity(Gravity.CENTER);
		}
	};
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			// Index 0 only closes the dialog, index 1 closes it and sends the delete request for
			// tempId, and any other index is ignored.
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				goDeleteAddress(tempId);
				break;
			default:
				break;
			}
		}
	};
    //删除地址
	private void goDeleteAddress(String addressId) {
		// The loading toast shown here is closed in the shared callback, which then reloads the
		// list and shows the server's "Msg".
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Id", addressId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/DeleteAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_deleteAddress);
		getDataUtil.getData(queue);
	}
    //编辑地址
	private AddressListAdapter.IAddressEditCallBack addressEditCallBack = new AddressListAdapter.IAddressEditCallBack() {
        
		@Override
		public void EditItem(int position) {
			String arreatmp="";
			String area="";
			String street="";
			// Opens the same editor as AddAddress, but "msg1" carries the row's id so the editor
			// receives an existing address.
			Intent intent = new Intent(MyAddressListActivity.this, EditAddressActivity.class);
			intent.putExtra("msg1", addressData.get(position).getString("id"));
			// The other fields are passed only when the row has an id. Otherwise the editor
			// receives just a null "msg1".
			if(addressData.get(position).getString("id")!= null){
				//截取string 分割地址信息
				arreatmp= addressData.get(position).getStringNoNull("consigneeAddress");//获得地址信息
				street = addressData.get(position).getStringNoNull("detail"); //获得街道信息
				// The area is the part of consigneeAddress before detail. For example, "Shanghai
				// Pudong Road 12" with detail "Road 12" gives "Shanghai Pudong ". An empty detail, or
				// one not found in consigneeAddress, gives an empty area, to be picked again.
				area = arreatmp.substring(0,Math.max(0,arreatmp.indexOf(street)));
				intent.putExtra("msg2", area);
				intent.putExtra("msg3", street);
				// Here "msg4" carries the boolean default flag, not the string id that this screen
				// itself uses "msg4" for.
				intent.putExtra("msg4",addressData.get(position).getBoolean("isDefault"));
				intent.putExtra("msg5", addressData.get(position).getStringNoNull("consignee"));
				intent.putExtra("msg6",addressData.get(position).getStringNoNull("phone"));
				intent.putExtra("msg7", addressData.get(position).getStringNoNull("province"));
				intent.putExtra("msg8", addressData.get(position).getStringNoNull("city"));
				intent.putExtra("msg9", addressData.get(position).getStringNoNull("district"));
			}
			
			startActivity(intent);
		}
	};
}
