/*
 * Lets the user pick a coupon for the cart items chosen on the previous screen and returns the
 * choice to the caller. The items arrive as JSON in msg2 and are sent, with the user account, to
 * the coupon service; the reply fills the list. Tapping a coupon records its id and asks for
 * confirmation. Confirming copies the id to couponid and finishes, and the finish override puts
 * couponid into the result.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import so.shanku.winewarehouse.adapter.MyCouponAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyDialog;

public class ShoppingRivilegeActivity extends AymActivity {

	private List<JsonMap<String, Object>> data;
	private BaseAdapter adapter;
	private MyDialog myDialog;
	/**
	 * Confirmed coupon id, returned as msg3; it is set only in the dialog's confirm branch.
	 */
	private String couponid=null;
	/**
	 * Id of the last tapped row, pending until the dialog is confirmed.
	 */
	private String tappedCouponId=null;

	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.ll_top_tabs)
	private LinearLayout llTabs;
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;
	@ViewInject(id = R.id.mycoupon_list_lvns, itemClick = "CouponItemClick")
	private ListViewNoScroll lvnsCouponList;

	
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				// Must be set before finish(), since the finish override reads couponid when it
				// builds the result.
				couponid = tappedCouponId;
				myDialog.dismiss();
				finish();
				break;
			}
		}
	};
	
	private String selectProJson;
	private List<JsonMap<String, Object>> selectProduct;

	private final int what_getdata = 1;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// This is the only request this screen sends.
				if (what_getdata == entity.what) {
					String temp = ShowGetDataCipher.DataDecryptCipher(
														ShoppingRivilegeActivity.this, 
														entity.getInfo());
					// This local list shadows the field; setAdatper_exchange_show stores it into
					// this.data.
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(temp);
					setAdatper_exchange_show(data);
				}
			} else 	ShowGetDataError.showNetError(ShoppingRivilegeActivity.this);
			
			loadingToast.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_integral_exchange);
		initActivityTitle(R.string.user_tv_coupons, true);
		// The layout is shared with the points exchange screen, so its tab bar is hidden here.
		llTabs.setVisibility(View.GONE);

		selectProJson = getIntent().getStringExtra("msg2");
		// Parsed once here and sent unchanged with the coupon request.
		selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
		getCouponData();

	}

	private void getCouponData() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userAccount", getMyApplication().getUserName());
		params.put("ShoppingCartList", selectProduct);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO");
		queue.setCallBack(callBack);
		queue.setWhat(what_getdata);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private void setAdatper_exchange_show(List<JsonMap<String, Object>> data) {
		// An empty reply shows the no-data block instead of the list.
		if (data.size() <= 0) {
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		} else {
			llNoData.setVisibility(View.GONE);
			llHaveData.setVisibility(View.VISIBLE);
		}
		this.data = data;

		// Keys map to views by position, e.g. "StrValidateEnd" fills item_coupon_list_tv_end.
		adapter = new MyCouponAdapter(this, this.data,
				R.layout.item_coupon_list, new String[] { "CouponName",
						"DiscountTypeName", "StrValidateStart","StrValidateEnd" }, new int[] {
						R.id.item_coupon_list_tv_description,
						R.id.item_coupon_list_tv_money,
						R.id.item_coupon_list_tv_start,
						R.id.item_coupon_list_tv_end }, 0,0);
		lvnsCouponList.setAdapter(adapter);
	}

	public void CouponItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped id becomes the chosen coupon only on confirm; cancelling the dialog drops it.
		tappedCouponId=data.get(position).getStringNoNull("Id");
		// position indexes the list stored by setAdatper_exchange_show, which has to be filled
		// before a row can be tapped.
		myDialog = new MyDialog(this,
				R.style.MyDialogStyle, dialogBtnClickCallBack,
				getString(R.string.exit_msg),
				getString(R.string.s_y_i_tv_confirm_youhuiquan),
				getString(R.string.exit_cancel),
				getString(R.string.exit_sure));
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog
				.getWindow();

		myDialog.show();
		window.setGravity(Gravity.CENTER);
		
	}
	
	/**
	 * Every finish, including Back or the title bar, returns RESULT_OK (-1) with msg3 set to
	 * couponid. msg3 is null if no coupon was confirmed.
	 */
	@Override
	public void finish() {
	     // The launching intent is reused as the result, so the caller gets back its own extras
	     // along with msg3.
	     Intent intent =getIntent();
			intent.putExtra("msg3", couponid);
		setResult(RESULT_OK, intent);
		super.finish();
	}	
}
