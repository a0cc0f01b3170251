/*
 * Lets the user enter a delivery address and submits it to a web service, either as a new address
 * or as an edit of one whose fields arrive in intent extras. The area is picked in a bottom popup
 * with three lists: province and city each hold one entry built locally, while districts are
 * fetched for that city. The picker state lives in the three position fields plus quPosSure. The
 * Sure button copies quPos into quPosSure and the dismiss listener copies it back, so only a
 * confirmed district survives closing. Every request goes through the shared callBack, which tells
 * responses apart by the what code set on each queue.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.AddressSelectAdapter;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 我的地址完善
 */
public class EditAddressActivity extends AymActivity {

	@ViewInject(id = R.id.u_n_a_et_recipient)
	private EditText et_recipient; // 收货人

	@ViewInject(id = R.id.u_n_a_et_phone)
	private EditText et_phone; // 电话

	@ViewInject(click = "selectArea", id = R.id.editaddress_rl_selectarea)
	private RelativeLayout rl_selctArea; // 选择省市区

	@ViewInject(id = R.id.u_n_a_tv_area)
	private TextView tv_selectArea; // 选择的省市区

	@ViewInject(id = R.id.u_n_a_et_address)
	private EditText et_address; // 详细地址

	@ViewInject(id = R.id.rl_address_default)
	private RelativeLayout rl_Isdefault;

	@ViewInject(click = "Isdefault", id = R.id.iv_address_default)
	private ImageView btn_Isdefault; // 设为默认按钮

	@ViewInject(click = "addNewAddress", id = R.id.u_n_a_ib_config)
	private Button u_n_a_ib_recipient; // 配送地址

	/**
	 * Flipped on each tap of the default button and sent as IsDefault; it starts false.
	 */
	private boolean isDefault = false;

	/**
	 * Indices into data_sheng, data_shi and data_qu for the current pick, with -1 meaning nothing
	 * picked. initAdd sets the first two to 0, and quPos is set by tapping a district row.
	 */
	private int shengPos = -1, shiPos = -1, quPos = -1;
	private int quPosSure = -1; // 最后确定的区，未确定为-1
	/**
	 * Handles the popup's Cancel and Sure buttons. Sure checks province, city and district in that
	 * order and stops at the first one missing with a toast, leaving the popup open.
	 */
	private View.OnClickListener ppwItemClickListener = new View.OnClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onClick(View v) {
			// Cancel clears the picks only while no area has been confirmed; closing the popup
			// without confirming also puts back the last confirmed district (see onDismiss).
			if (v.equals(tv_cancel)) {
				if (TextUtils.isEmpty(tv_selectArea.getText().toString())) {
					shengPos = -1;
					shiPos = -1;
					quPos = -1;
				}
				window.dismiss();
			} else if (v.equals(tv_sure)) {
				if (shengPos == -1) {
					toast.showToast("请选择您所在的省份");
					return;
				}
				if (shiPos == -1) {
					toast.showToast("请选择您所在的城市");
					return;
				}
				if (quPos == -1) {
					toast.showToast("请选择您所在的区域");
					return;
				}
				// The three names are joined with no separator. This text is what addNewAddress
				// checks for an empty area.
				tv_selectArea.setText(data_sheng.get(shengPos).getStringNoNull("ProvinceName") + data_shi.get(shiPos).getStringNoNull("CityName") + data_qu.get(quPos).getStringNoNull("DistrictName"));
				quPosSure = quPos;
				window.dismiss();
			}
		}
	};
	/**
	 * Only taps on the district list change anything. A tapped district becomes quPos. If that row
	 * was not already marked, every row's select flag is rewritten so only that row is marked, and
	 * then the adapter redraws.
	 */
	private AdapterView.OnItemClickListener ppwListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (parent.equals(lmlv_qu)) {
				quPos = -1;
				quPos = position;
				boolean select = data_qu.get(position).getBoolean("select");
				if (!select) {
					for (int i = 0; i < data_qu.size(); i++) {
						if (i == position) {
							data_qu.get(i).put("select", true);
						} else {
							data_qu.get(i).put("select", false);
						}
					}
				}
				adapterQu.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Taken from extra msg1. When it is present, the other msg extras prefill the form, and its
	 * emptiness chooses the title here and insert versus update in addNewAddress.
	 */
	private String address_id;
	private String selectAreaUpdate;
	private String detailUpdate;
	private boolean isDefaultUpdate;
	private String consigneeUpdate;
	private String phoneUpdate;
	/**
	 * Area IDs of the existing address, resent by the update request when the user has not picked
	 * a full area.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddressedit);

		Intent intent = getIntent();

		address_id = intent.getStringExtra("msg1");
		if (address_id != null) {
			selectAreaUpdate = intent.getStringExtra("msg2");
			detailUpdate = intent.getStringExtra("msg3");
			isDefaultUpdate = intent.getBooleanExtra("msg4", false);
			consigneeUpdate = intent.getStringExtra("msg5");
			phoneUpdate = intent.getStringExtra("msg6");

			provinceId = intent.getStringExtra("msg7");
			cityId = intent.getStringExtra("msg8");
			districtId = intent.getStringExtra("msg9");

		}
		// A missing extra and an empty string both open the screen in new-address mode, with the
		// phone prefilled from the application.
		if (TextUtils.isEmpty(address_id)) {
			initActivityTitle(R.string.u_n_a_title, true);
			rl_Isdefault.setVisibility(View.GONE);
			et_phone.setText(getMyApplication().getPhone());
		} else {
			rl_Isdefault.setVisibility(View.GONE);
			initActivityTitle(R.string.u_n_a_title_update, true);
			setDefaultDataForUpdate();
		}

	}

	/**
	 * Each tap builds and opens a new popup.
	 */
	public void selectArea(View v) {
		getData_sheng();
	}

	private PopupWindow window;
	private TextView tv_cancel, tv_sure;
	private MyLoadMoreListView lmlv_sheng, lmlv_shi, lmlv_qu;
	private AddressSelectAdapter adapterSheng;
	private AddressSelectAdapter adapterShi;
	private AddressSelectAdapter adapterQu;

	private List<JsonMap<String, Object>> data_sheng;
	private List<JsonMap<String, Object>> data_shi;
	private List<JsonMap<String, Object>> data_qu;

	/**
	 * data_sheng must be assigned before setAdapterDataToSheng, and both list adapters must exist
	 * before initAdd marks their first rows and starts the district fetch. The district list gets
	 * its adapter only when the what_qu response arrives.
	 */
	private void ShowPopupWindow(List<JsonMap<String, Object>> dataProvince) {
		data_sheng = dataProvince;
		View details = findViewById(R.id.ll_btn_submit);
		View selectView = getLayoutInflater().inflate(R.layout.layout_select_area, null);
		tv_cancel = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_cancel);
		tv_sure = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_sure);

		lmlv_sheng = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_sheng);
		setAdapterDataToSheng();

		lmlv_shi = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_shi);

		lmlv_qu = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_qu);
		// The city list is built locally with a single entry, so initAdd can select index 0
		// without making a request.
		List<JsonMap<String, Object>> tempData = new ArrayList<>();
		JsonMap<String, Object> itemJMData = new JsonMap<>();
		itemJMData.put("ProvinceID", "9");
		itemJMData.put("CityID", "73");
		itemJMData.put("CityName", "上海市");
		itemJMData.put("select", "false");
		tempData.add(itemJMData);
		setAdapterDataToShi(tempData);

		initAdd();
		window = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setAnimationStyle(R.style.popwindow_anim_style);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// Undoes the dimming applied right after the popup is shown, however it is closed, and
		// drops a district tapped but not confirmed, so the area sent matches the area shown.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpa(false);
				quPos = quPosSure;
			}

		});
		// Anchored to the bottom of ll_btn_submit. setWindowAlpa(true) dims the screen after the
		// popup shows, and onDismiss undoes it.
		window.showAtLocation(details, Gravity.BOTTOM, 0, 0);
		setWindowAlpa(true);

		tv_cancel.setOnClickListener(ppwItemClickListener);
		tv_sure.setOnClickListener(ppwItemClickListener);
		lmlv_sheng.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_shi.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_qu.setOnItemClickListener(ppwListViewItemClickListener);
	}

	/**
	 * 初始化选择地址（默认为上海）
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initAdd() {
		// Marks the single province and city entries and fixes shengPos and shiPos at 0. Both
		// lists must already be built here, since get(0) is read from each.
		data_sheng.get(0).put("select", true);
		adapterSheng.notifyDataSetChanged();

		data_shi.get(0).put("select", true);
		adapterShi.notifyDataSetChanged();
		shengPos = 0;
		shiPos = 0;

		// 默认获取上海的区
		getData_qu(data_shi.get(0).getStringNoNull("CityID"));
	}

	private void setAdapterDataToSheng() {
		adapterSheng = new AddressSelectAdapter(this, data_sheng, R.layout.item_select_address, new String[]{"ProvinceName"}, new int[]{R.id.i_tv_select_address_name}, 0, 0, null);
		lmlv_sheng.setAdapter(adapterSheng);
	}

	private void setAdapterDataToShi(List<JsonMap<String, Object>> data) {
		data_shi = data;
		adapterShi = new AddressSelectAdapter(this, data_shi, R.layout.item_select_address, new String[]{"CityName"}, new int[]{R.id.i_tv_select_address_name}, 0, 0, null);
		lmlv_shi.setAdapter(adapterShi);
	}

	/**
	 * Called from callBack with each district response. data_qu and adapterQu are replaced as a
	 * pair, and the item and Sure listeners read the new list.
	 */
	private void setAdapterDataToQu(List<JsonMap<String, Object>> data) {
		data_qu = data;
		adapterQu = new AddressSelectAdapter(this, data_qu, R.layout.item_select_address, new String[]{"DistrictName"}, new int[]{R.id.i_tv_select_address_name}, 0, 0, null);
		lmlv_qu.setAdapter(adapterQu);
	}

	/**
	 * 呼出更新时，设置默认地址
	 */
	private void setDefaultDataForUpdate() {
		// The default icon follows isDefaultUpdate from the intent, not isDefault.
		et_recipient.setText(consigneeUpdate);
		et_phone.setText(phoneUpdate);
		tv_selectArea.setText(selectAreaUpdate);
		et_address.setText(detailUpdate);

		if (isDefaultUpdate) {
			btn_Isdefault.setImageResource(R.drawable.address_default_on);
		} else
			btn_Isdefault.setImageResource(R.drawable.address_default_off);
	}

	/**
	 * Flips isDefault and its icon, then posts the new value for address_id. The response shows
	 * the server message and sets RESULT_OK but leaves the screen open.
	 */
	public void Isdefault(View v) {
		if (isDefault) {
			btn_Isdefault.setImageResource(R.drawable.address_default_off);
			isDefault = false;
		} else {
			btn_Isdefault.setImageResource(R.drawable.address_default_on);
			isDefault = true;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("AddressId", address_id);
		params.put("IsDefault", isDefault);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SetAddressDefault");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(this.what_isdefault);
		getDataUtil.getData(queue);

	}

	/**
	 * Recipient, phone, area text and detail must all be non-empty, and then the phone must pass
	 * StringUtil.isMobileNO; the first failure shows its message and stops. In new mode the area
	 * text becomes non-empty only through Sure, so the three positions are set when the save
	 * request reads them.
	 */
	public void addNewAddress(View v) {
		String shouhuaren = et_recipient.getText().toString();
		String dianhua = et_phone.getText().toString();
		String selectArea = tv_selectArea.getText().toString();
		String dizhi = et_address.getText().toString();

		// House number, floor and postcode have no input fields and are always sent empty.
		String hao = "";
		String loushi = "";
		String youbian = "";

		if (TextUtils.isEmpty(shouhuaren) || TextUtils.isEmpty(dianhua) || TextUtils.isEmpty(dizhi) || TextUtils.isEmpty(selectArea)) {
			toast.showToast(R.string.u_n_a_alerm_infonull);
			return;
		} else if (!StringUtil.isMobileNO(dianhua)) {
			toast.showToast(R.string.telephoneformat);
			return;
		} else {
			if (TextUtils.isEmpty(address_id)) {
				getData_saveAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
			} else {
				getData_updataAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
			}
		}
	}

	private void getData_updataAddressInfo(String consignee, String phone, String hao, String loushi, String detail, String postCode) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("addressDetailP1", hao);
		params.put("addressDetailP2", loushi);
		// The popup's IDs are used only when all three positions are set, for example after a new
		// district was confirmed. Otherwise the IDs from the intent are resent unchanged.
		if (shengPos != -1 && shiPos != -1 && quPos != -1) {
			params.put("province", data_sheng.get(shengPos).getStringNoNull("ProvinceID"));
			params.put("city", data_shi.get(shiPos).getStringNoNull("CityID"));
			params.put("district", data_qu.get(quPos).getStringNoNull("DistrictID"));
		} else {
			params.put("province", provinceId);
			params.put("city", cityId);
			params.put("district", districtId);
		}
		params.put("subDistrictId", 0);
		params.put("detail", detail);
		params.put("postCode", postCode);
		params.put("userName", getMyApplication().getUserName());
		params.put("id", address_id);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(this.what_updateInfo);
		getDataUtil.getData(queue);
	}

	/**
	 * Unlike the update path, this reads the IDs straight from the lists at the current positions.
	 */
	private void getData_saveAddressInfo(String consignee, String phone, String hao, String loushi, String detail, String postCode) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("consignee", consignee);
		params.put("phone", phone);
		params.put("addressDetailP1", hao);
		params.put("addressDetailP2", loushi);
		params.put("province", data_sheng.get(shengPos).getStringNoNull("ProvinceID"));
		params.put("city", data_shi.get(shiPos).getStringNoNull("CityID"));
		params.put("district", data_qu.get(quPos).getStringNoNull("DistrictID"));
		params.put("subDistrictId", 0);
		params.put("detail", detail);
		params.put("postCode", postCode);
		params.put("userName", getMyApplication().getUserName());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/InserAddressById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(this.what_saveInfo);
		getDataUtil.getData(queue);
	}


	/**
	 * Builds the one-entry province list locally instead of requesting it.
	 */
	private void getData_sheng() {
		List<JsonMap<String, Object>> tempData = new ArrayList<>();
		JsonMap<String, Object> itemJMData = new JsonMap<>();
		itemJMData.put("ProvinceName","上海");
		itemJMData.put("ProvinceID", "9");
		itemJMData.put("select", "false");
		tempData.add(itemJMData);
		ShowPopupWindow(tempData);
	}

	private void getData_qu(String cityId) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("cityId", cityId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetDistrictByCityID");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(this.what_qu);
		getDataUtil.getData(queue);
	}

	/**
	 * Request codes set on each queue and matched in callBack to route the response.
	 */
	private final int what_saveInfo = 1;
	private final int what_updateInfo = 2;
	private final int what_qu = 5;
	private final int what_isdefault = 6;

	/**
	 * A transport failure shows the network error; a success must also pass
	 * ShowGetDataError.isOkAndCodeIsNot1 before it is routed. Save and update end the screen with
	 * RESULT_OK. District data is decrypted, parsed and marked unselected before it is shown. The
	 * loading toast is dismissed at the end whatever the outcome.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(EditAddressActivity.this, entity.getInfo())) {
					if (entity.what == what_updateInfo || entity.what == what_saveInfo) {
						loadingToast.dismiss();
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
						setResult(RESULT_OK);
						finish();
					}
					if (what_qu == entity.what) {
						String temp = ShowGetDataCipher.DataDecryptCipher(EditAddressActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> tempData = JsonParseHelper.getList_JsonMap(temp);
						for (JsonMap<String, Object> map : tempData) {
							map.put("select", "false");
						}
						setAdapterDataToQu(tempData);
						loadingToast.dismiss();
					}else if(what_isdefault == entity.what){
						loadingToast.dismiss();
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
						setResult(RESULT_OK);
					}
					
				}
			} else
				ShowGetDataError.showNetError(EditAddressActivity.this);
			loadingToast.dismiss();
		}
	};

}
