/*
 * Tops up the user's cash account: on start it loads the available payment methods into a spinner,
 * then the confirm button checks the entered amount and asks the server to create a recharge
 * order. One shared callback tells the two replies apart by their what value; the order reply
 * supplies an order number and amount that gotopay passes to the Alipay helper when the selected
 * method has Id 1. A successful payment sets result 1 and closes the screen, while a failed one
 * leaves it open.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class UserCashTopupActivity extends AymActivity {
	/**
	 * Both values are filled from the order reply just before gotopay runs, which reads them.
	 */
	String ordernumber = null;
	String paymoney = null;
	/**
	 * Used only to test that the input parses as a number; the formatted string is discarded.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");
	@ViewInject(click = "topupmoney", id = R.id.u_p_u_bt_config)
	private Button bt_config;

	@ViewInject(id = R.id.s_z_p_w_sp_upway)
	private Spinner s_zhifu;

	@ViewInject(id = R.id.u_i_u_et_upmoney)
	private EditText s_money;
	private final int what_gopay = 0;
	private final int what_fangshi = 1;
	/**
	 * Kept in the same order as the spinner entries, so a spinner position indexes straight into
	 * this list.
	 */
	private List<JsonMap<String, Object>> payTypedata;
	private UsedMobileSecurePayHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cash_top_up);
		initActivityTitle(R.string.cash_account_top_up, true);

		helper = new UsedMobileSecurePayHelper(this);
		payTypedata = new ArrayList<JsonMap<String, Object>>();
		// With an empty user name the login screen opens instead, and payment methods are not
		// loaded.
		if ("".equals(getMyApplication().getUserName())) {
			toast.showToast("网络不稳定，请重新登录");
			Intent intent = new Intent(UserCashTopupActivity.this,
					MyLoginActivity.class);
			startActivityForResult(intent, 1);
		} else {
			getData_upway();
		}
	}

	public void topupmoney(View v) {
		String money = s_money.getText().toString().trim();
		try {
			// Float.valueOf throws on input such as "abc" or "", which clears the field and leads
			// to the empty-amount message below; "12.5" passes.
			fmt.format(Float.valueOf(String.valueOf(money)));
		} catch (Exception e) {
			money = "";
			s_money.setText("");
		}

		if (money.equals("")) {
			Toast.makeText(this, R.string.cash_top_up_nomoney,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 没有充值方式（未加载或服务器没有返回）时不下单
		if (s_zhifu.getSelectedItemPosition() < 0) {
			toast.showToast(R.string.cash_top_up_fangshis);
			return;
		}
		// The limit is inclusive: 10000000 is rejected, while 9999999.99 is sent.
		if(Double.valueOf(money) >= 10000000){
			toast.showToast("充值金额不能大于一千万");
		}else{
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "data");
			params.put("userName", getMyApplication().getUserName());
			// The trimmed text is sent as typed, not the two-decimal formatted value.
			params.put("rechargeMoney", money);
			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/UserWebService.asmx/AddUserCashAccountRechargeOrder");
			queue.setCallBack(callBack);
			queue.setWhat(what_gopay);// 不同的getServices数据需要指定
			queue.setParamsNoJson(params);
			Log.i("现金充值", "params=" + params);
	
			getDataUtil.getData(queue);

		}
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {// 判断接口请求是否成功

				if (ShowGetDataError.isOK(UserCashTopupActivity.this,
						entity.getInfo())) {// 判断数据是否正确

					if (entity.what == what_fangshi) {// 判断接口操作，在Activity有多个getData操作的时候，必须指定这个
						// The payment-method list is decrypted, parsed and handed to the spinner.
						setAdapter_upway(JsonParseHelper.getList_JsonMap(ShowGetDataCipher.DataDecryptCipher(UserCashTopupActivity.this, entity.getInfo())));	
					}// 支付方式处理
					else if (entity.what == what_gopay
							&& ShowGetDataError.isCodeIsNot1(
									UserCashTopupActivity.this, entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								UserCashTopupActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(temp);
						// Only the first row of the reply is used; an empty reply creates no
						// payment.
						if (info.size() > 0) {
							JsonMap<String, Object> data = info.get(0);
							ordernumber = data.getStringNoNull("RechargeOrderNumber");// 订单号
							paymoney = data.getStringNoNull("RechargeAmount");// 订单金额
							Log.i("-----", "------paymoney=" + paymoney);
							gotopay();
						}

					}// 去支付操作

				}

			} else {
				ShowGetDataError.showNetError(UserCashTopupActivity.this);
			}
			loadingToast.dismiss();

		}

		// Uses the spinner selection at the moment the order reply arrives, so changing it while
		// the order is pending changes the method used.
		private void gotopay() {
			int spinner = s_zhifu.getSelectedItemPosition();
			// A row without "Id" gives 0, and only Id 1 starts a payment; any other Id silently
			// does nothing.
			int payId = payTypedata.get(spinner).getInt("Id", 0);
			switch (payId) {
			case 1:
				if (checkMobileSecurePay()) {
					helper.play(ordernumber, "充值",
							Double.valueOf(paymoney), callBackAlipay);
				}
				break;

			}

		}
	};
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				finish();
				break;
			}

		};
	};
	/**
	 * Only a successful payment sets result 1 and closes; a failed or cancelled payment keeps the
	 * screen open for another try.
	 */
	UsedMobileSecurePayHelper.IPayCallBack callBackAlipay = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK, String result) {
			if (isOK) {
				setResult(1);
				finish();
			}
		}
	};

	/**
	 * Needs no parameters; the reply is routed through callBack by what_fangshi.
	 */
	private void getData_upway() {
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/PayTypeCurrentaccount");
		queue.setParams(null);
		queue.setWhat(what_fangshi);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);

	}

	/**
	 * The "Name" of each row, in list order, becomes the spinner label at the same position.
	 */
	private void setAdapter_upway(List<JsonMap<String, Object>> data) {
		this.payTypedata = data;
		if (data != null) {
			String[] zhifu = new String[data.size()];
			for (int i = 0; i < data.size(); i++) {
				zhifu[i] = data.get(i).getStringNoNull("Name");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, zhifu);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_zhifu.setPromptId(R.string.cash_top_up_fangshis);
			s_zhifu.setAdapter(adapter);

		}
	}

	private boolean checkMobileSecurePay() {
		return true;
	}

}
