/*
 * Binds a new phone number to the account in two steps. The user enters a number and taps send,
 * which checks the number and asks the server to text a code. On success the number is stored in
 * the application object and in preferences, and the send button is disabled for a 120-second
 * countdown. A Timer posts a tick each second to a Handler, which updates the button on the main
 * thread. onSubmit sends the stored number and the typed code, and the screen closes when the
 * server answers Msg "ok".
 */
package so.shanku.winewarehouse.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 输入新手机号页面
 */
public class UserSecurityCenterInputPhone extends AymActivity {
	@ViewInject(id = R.id.login_et_account)
	private EditText input_phone;// 输入号码
	@ViewInject(id = R.id.login_et_pwd)
	private EditText input_yanzheng;// 输入验证码
	@ViewInject(click = "send", id = R.id.login_tv_getcode)
	private TextView input_fasong;// 发送验证码
	@ViewInject(click = "onSubmit", id = R.id.changephone_btn_submit)
	private Button confirm_btn;// 确认按钮
	/**
	 * Seconds left before another code can be requested. It is reset to 120 on each successful
	 * send and lowered by one per Handler message.
	 */
	private int yanzhenmakeyongmiao = 120;
	private final int what_submit = 1;
	private final int what_sendMsg = 2;
	private final int what_flushTime = 3;
	private String phone;
	/**
	 * Created in onCreate and set to null when a countdown ends; the send callback creates a new
	 * one when needed.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_secunrity_center_input_type);
		initActivityTitle(R.string.user_security_upphone, true);

		timer = new Timer();
		input_fasong.setEnabled(true);
		// Prefilled with the phone number already stored for the user.
		input_phone.setText(getMyApplication().getPhone());
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			// Cancelling stops pending ticks, so the Handler is not asked to update views after
			// the activity is destroyed.
			timer.cancel();
		}
		super.onDestroy();
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				String msg = JsonParseHelper.getAttribute(entity.getInfo(),
						new String[] { "Msg" });
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserSecurityCenterInputPhone.this, entity.getInfo())) {

					if (what_submit == entity.what) {
						// Only a Msg of "ok" finishes the screen; any other Msg leaves the user on
						// this screen with no message shown.
						if ("ok".equals(msg)) {
							toast.showToast("绑定成功");
							finish();
						}
					} else if (what_sendMsg == entity.what) {
						// The number is saved as soon as the code is sent, before the code is
						// confirmed, both in memory and under "phone" in sp_userinfo.
						if (!getMyApplication().getPhone().equals(phone)) {
							getMyApplication().setPhone(phone);
							SharedPreferences sp = getSharedPreferences(
									"sp_userinfo", MODE_APPEND);
							sp.edit().putString("phone", phone).commit();
						}

						// A cancelled Timer cannot schedule new tasks, and the Handler sets the
						// field to null after cancelling it, so a fresh Timer is made here.
						if (timer == null) {
							timer = new Timer();
						}
						// The first tick comes after one second, then one each second; the count
						// and the "120s" label are set right after scheduling.
						timer.schedule(new FulshTime(), 1000, 1000);
						yanzhenmakeyongmiao = 120;
						input_fasong.setText(yanzhenmakeyongmiao + "s");
						input_fasong.setEnabled(false);
						toast.showToast(getString(R.string.user_send_verification_code));
					}
				}
			} else {
				ShowGetDataError.showNetError(UserSecurityCenterInputPhone.this);
			}
			loadingToast.dismiss();
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message counts down whatever its what code. Starting from 120, the 120th tick
			// reaches 0, restores the label, re-enables the button and stops and discards the
			// Timer.
			yanzhenmakeyongmiao--;
			if (yanzhenmakeyongmiao <= 0) {
				input_fasong.setText(getString(R.string.user_reg_btn_verification_code));
				input_fasong.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				input_fasong.setText(yanzhenmakeyongmiao + "s");
			}

		}
	};

	/**
	 * Runs on the Timer's background thread, so it only posts a message and leaves all view work
	 * to the Handler.
	 */
	private class FulshTime extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(what_flushTime);
		}
	}

	public void send(View v) {
		// Captured into the field so that onSubmit later validates and submits this same number.
		phone = input_phone.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			toast.showToast(R.string.user_reg_phonenull);
		} else if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.telephoneformat);
		} else {
			getData_sendMsg(input_phone.getText().toString());
		}
	}

	public void onSubmit(View v) {
		// This checks the number captured by the last send, not the current text box. If send was
		// never tapped, phone is null and this toast is shown; if the box was edited after
		// sending, the earlier number is submitted.
		if (TextUtils.isEmpty(phone)) {
			toast.showToast(R.string.user_reg_phonenull);
		} else if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.telephoneformat);
		} else if (TextUtils.isEmpty(input_yanzheng.getText().toString())) {
			toast.showToast(R.string.user_reg_yanzhengnull);
		} else {

			getData_userReg(phone, input_yanzheng.getText().toString());
		}

	}

	private void getData_sendMsg(String phone) {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("phone", phone);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SendMessagePhone");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_sendMsg);

		getDataUtil.getData(queue);
	}

	/**
	 * Sends the user name, phone and code; the callback treats Msg "ok" as success.
	 */
	private void getData_userReg(String phone, String code) {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("phone", phone);
		params.put("code", code);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SumitForgetphone");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_submit);

		getDataUtil.getData(queue);
	}
}
