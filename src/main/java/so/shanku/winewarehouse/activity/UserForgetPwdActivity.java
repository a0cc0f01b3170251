/*
 * Two-step password reset: the phone panel sends a code and verifies it, then the password panel
 * submits the new password together with the same phone and code. All three requests share getData
 * and one callback, which tells them apart by the what value set on the queue. A successful send
 * starts a 120-second countdown on the code button, driven by tick posted to the button and
 * cancelled in onDestroy.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 登录==》找回密码：手机验证码验证后设置新密码
 */
public class UserForgetPwdActivity extends AymActivity {
	@ViewInject(id = R.id.forget1_ll11)
	private LinearLayout ll_phone;
	@ViewInject(id = R.id.forget1_ll12)
	private LinearLayout ll_pwd;
	@ViewInject(id = R.id.forgetpassword1_comfirm)
	private RadioButton rb_phone;
	@ViewInject(id = R.id.forgetpassword1_password)
	private RadioButton rb_pwd;
	@ViewInject(id = R.id.forget1_et_oldpwd)
	private EditText et_oldpwd;
	@ViewInject(id = R.id.forget1_et_newpwd)
	private EditText et_newpwd;
	@ViewInject(id = R.id.forget1_confirmpassword)
	private EditText et_renpwd;
	@ViewInject(id = R.id.forget1_bt_config, click = "nextStep")
	private Button bt_next;
	@ViewInject(id = R.id.forget1_SubmitData1, click = "commitForgetPwd")
	private Button bt_submit;
	@ViewInject(id = R.id.forget1_et_uphone)
	private EditText et_phone;
	@ViewInject(id = R.id.forget1_et_uyanzheng)
	private EditText et_code;
	@ViewInject(id = R.id.forget1_ib_sentyanzheng, click = "sendYanZheng")
	private Button bt_code;

	/** 验证码倒计时剩余秒数 */
	private int seconds;
	/**
	 * These what values route each reply in onLoaded, so they must stay distinct.
	 */
	private final int what_sendMsg = 1;
	private final int what_yanZhengCode = 2;
	private final int what_updatePwd = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_updata_password);
		initActivityTitle(R.string.act_forget_pwd_title, true);
		// 两步只能按顺序进行，选项卡仅作指示
		rb_phone.setChecked(true);
		rb_phone.setEnabled(false);
		rb_pwd.setEnabled(false);
		// The old-password field is hidden; the reset flow never reads it.
		et_oldpwd.setVisibility(View.GONE);
		ll_phone.setVisibility(View.VISIBLE);
		ll_pwd.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so it cannot touch the button after the activity is gone.
		bt_code.removeCallbacks(tick);
		super.onDestroy();
	}

	/** 每秒刷新验证码倒计时 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Pre-decrement: starting from 120, the button shows 119s after one second, and the
			// 120th tick reaches 0, restores the label and re-enables the button.
			if (--seconds <= 0) {
				bt_code.setText(R.string.user_reg_tv_send);
				bt_code.setEnabled(true);
			} else {
				bt_code.setText(seconds + "s");
				// Reposts itself once per second until the count ends.
				bt_code.postDelayed(this, 1000);
			}
		}
	};

	private String phone() {
		return et_phone.getText().toString().trim();
	}

	/**
	 * 发送验证码
	 */
	public void sendYanZheng(View v) {
		// The phone format is checked only before sending the code; nextStep only requires the
		// phone to be non-empty.
		if (TextUtils.isEmpty(phone())) {
			toast.showToast(R.string.user_reg_phonenull);
		} else if (!StringUtil.isMobileNO(phone())) {
			toast.showToast(R.string.telephoneformat);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone());
			getData(GetDataConfing.Action_userSendMessage, params, what_sendMsg);
		}
	}

	/**
	 * 下一步：验证验证码
	 */
	public void nextStep(View v) {
		if (TextUtils.isEmpty(phone())) {
			toast.showToast(R.string.user_reg_phonenull);
		} else if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
			toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone());
			params.put("code", et_code.getText().toString().trim());
			getData(GetDataConfing.Action_userYanzhengCode, params, what_yanZhengCode);
		}
	}

	/**
	 * 提交新密码
	 */
	public void commitForgetPwd(View v) {
		// Both password entries are trimmed before they are compared, so surrounding spaces do not
		// cause a mismatch.
		String pwd = et_newpwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			toast.showToast(R.string.u_p_u_alerm_pwd);
		} else if (!pwd.equals(et_renpwd.getText().toString().trim())) {
			toast.showToast(R.string.u_p_u_alerm_renpwd);
		} else if (!StringUtil.isEffecPwd(pwd)) {
			toast.showToast("密码必须由6-20位由数字和字母组成，请重新输入");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			// Phone and code are re-read from the hidden step-one fields, which keep their text
			// after the panel switch.
			params.put("phone", phone());
			params.put("code", et_code.getText().toString().trim());
			// The key name xinpassWrod is sent exactly as spelled.
			params.put("xinpassWrod", pwd);
			getData(GetDataConfing.Action_userUpdatepasswordByphotoanduserName, params, what_updatePwd);
		}
	}

	private void getData(String action, Map<String, Object> params, int what) {
		loadingToast.show();
		// Added to every request here, so callers need not set it; it is written into the caller's
		// own map.
		params.put("Params_key", "data");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(action);
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		// The what value comes back on the entity and selects the branch in onLoaded.
		queue.setWhat(what);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserForgetPwdActivity.this, entity.getInfo())) {
					if (entity.what == what_sendMsg) {
						// The button is disabled only after the server accepts the send.
						seconds = 120;
						bt_code.setText(seconds + "s");
						bt_code.setEnabled(false);
						bt_code.postDelayed(tick, 1000);
						toast.showToast(R.string.user_send_verification_code);
					} else if (entity.what == what_yanZhengCode) {
						// rb_pwd is disabled, so checking it in code is the only way the step
						// indicator moves.
						rb_pwd.setChecked(true);
						ll_phone.setVisibility(View.GONE);
						ll_pwd.setVisibility(View.VISIBLE);
					} else if (entity.what == what_updatePwd) {
						// The message is read from the raw reply without the decrypt step used on
						// other screens, then the screen closes.
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), "Msg"));
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(UserForgetPwdActivity.this);
			}
			loadingToast.dismiss();
		}
	};
}
