/*
 * Shows the user's cash balance and routes to the wallet's other screens. Each time the activity
 * resumes, it requests the cash account for the current user name. The shared callback decrypts
 * and parses the reply, then takes TotalCash from the first record. It writes that value,
 * formatted, into the balance label and keeps the raw string in haveMoney, which goGetCash and
 * goCoupon forward as "msg1". The title-bar add button opens AddMoneyActivity, the points row
 * opens PointCenterActivity, and the credibility row only shows a toast.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 我的钱包
 */
public class MyWalletActivity extends AymActivity {

	/**
	 * The click attribute names a method of this activity, looked up by name, so renaming
	 * goGetCash, goCoupon, goDetail or goMoney breaks these bindings.
	 */
	@ViewInject(id=R.id.mycashaccount_tv_getmoney,click="goGetCash")
	private TextView tvGetCash;
	@ViewInject(id=R.id.mycashaccount_tv_havemoney)
	private TextView tvHaveMoney;
	@ViewInject(id=R.id.ll_mycoupons,click="goCoupon")
	private LinearLayout llCoupon;
	@ViewInject(id=R.id.ll_transaction_details,click="goDetail")
	private LinearLayout llDetails;
	@ViewInject(id=R.id.ll_my_credibilitymoney,click="goMoney")
	private LinearLayout llMoneyCredibility;
	@ViewInject(id=R.id.ll_my_pointmoney,click="goMoney")
	private LinearLayout llMoneyPoint;
	/**
	 * Always prints two decimals, for example "12.5" becomes "12.50" and "3" becomes "3.00".
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");  
	/**
	 * Raw server text, not the formatted label. It stays "0.00" until a reply with a non-empty
	 * TotalCash arrives.
	 */
	private String haveMoney = "0.00";
	private int haveMoneyInt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initActivityTitle(R.string.my_wallet, true, R.drawable.add_black, goAddMoneyListener);
	}
	/**
	 * Two rows share this handler, so it tells them apart by view identity: only llMoneyPoint
	 * navigates.
	 */
	public void goMoney(View view) {
		if (view.equals(llMoneyPoint)) {
			Intent intent = new Intent(this, PointCenterActivity.class);
			startActivity(intent);
		}else {
			toast.showToast("暂未开通该功能，敬请期待");
		}
	}
	
	private View.OnClickListener goAddMoneyListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyWalletActivity.this, AddMoneyActivity.class);
			startActivity(intent);
		
		}
	};
	/**
	 * The balance is refetched on every resume, so returning from any screen reloads it.
	 */
	protected void onResume() {
		getMoneyInfo();
		super.onResume();
	}
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// Four checks run in order: transport success, ShowGetDataError.isOK, the request tag,
			// then isCodeIsNot1. Only when all pass is the reply decrypted.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(MyWalletActivity.this, entity.getInfo())) {
					if (entity.what == WHAT_GET_MONEY_INFO) {
						if(ShowGetDataError.isCodeIsNot1(MyWalletActivity.this, entity.getInfo())){
							String temp = ShowGetDataCipher.DataDecryptCipher(MyWalletActivity.this, entity.getInfo());
							List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp);
							if (info.size()>0) {
								JsonMap<String, Object> data = info.get(0);
				 				// An empty TotalCash keeps the previous balance, both in the label and
				 				// in what is forwarded.
								if (!"".equals(data.getStringNoNull("TotalCash"))) {
				 					haveMoney = data.getStringNoNull("TotalCash");
									tvHaveMoney.setText(fmt.format(Double.valueOf(data.getStringNoNull("TotalCash"))));
									 // getInt falls back to 0 when the value cannot be read as an
									 // int.
									 haveMoneyInt = data.getInt("TotalCash", 0);
								}
								
							}else {
								// An empty result list resets the label and the integer, but
								// leaves haveMoney unchanged.
								tvHaveMoney.setText("0.00");
								haveMoneyInt = 0;
							}
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(MyWalletActivity.this);
			}
			// Runs on every path, including network failure, so the spinner shown by getMoneyInfo
			// is always closed.
			loadingToast.dismiss();
		}

	};

	private final int WHAT_GET_MONEY_INFO = 1;

	/**
	 * The reply is matched to this request through the WHAT_GET_MONEY_INFO tag.
	 */
	private void getMoneyInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UserInfoUserCashAccountByUsername");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(WHAT_GET_MONEY_INFO);
		getDataUtil.getData(queue);
	}
	
	/**
	 * Forwards the unformatted server string, or "0.00" before any reply.
	 */
	public void goGetCash(View v) {
		Intent intent = new Intent(MyWalletActivity.this, ApplyCashActivity.class);
		intent.putExtra("msg1", haveMoney);
		startActivity(intent);
	}
	
	public void goCoupon(View v) {
		Intent intent = new Intent(MyWalletActivity.this,UserIntegralExchangeActivity.class);
		intent.putExtra("msg1", haveMoney);
		startActivity(intent);
	}
	
	public void goDetail(View v) {
		Intent intent = new Intent(MyWalletActivity.this, MyCashAccountActivity.class);
		startActivity(intent);
	}
	 

}
