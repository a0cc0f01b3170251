/*
 * Phone-number login by SMS verification code. GetCode validates the number and asks the PhoneCode
 * service for a code; on success a Timer posts a FlushTime task every second to the handler, which
 * counts the resend button down from 120 on the UI thread. GoSubmit sends the phone and code to
 * PhoneLogin, decrypts the reply, and branches on the first record's IsCheck: store the user and
 * route onward, show a rejection dialog, or show the status text. finish() is overridden to ask
 * for confirmation, so paths that really close the screen call super.finish().
 */
package so.shanku.winewarehouse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;

/**
 * 用户登录页面
 */
public class MyLoginActivity extends AymActivity {

	/**
	 * Click handlers named in these annotations must stay public methods taking a View with
	 * exactly these names.
	 */
	@ViewInject(click = "GoForgetPwd", id = R.id.login_tv_forgetpwd)
	private TextView tvForgetPwd;
	@ViewInject(click = "GoReg", id = R.id.login_tv_reg)
	private TextView tvReg; // 注册
	@ViewInject(click = "GoSubmit", id = R.id.login_btn_submit)
	private Button btnSubmit; // 登录

	@ViewInject(click = "GetCode", id = R.id.login_tv_getcode)
	private TextView tvGetCode;
	@ViewInject(id = R.id.login_et_account)
	private EditText etAccount; // 账号
	@ViewInject(id = R.id.login_et_pwd)
	private EditText etPwd; // 密码
	@ViewInject(id = R.id.login_iv_eye, click = "GoSeePwd")
	private ImageView ivEye; // 密码显示密码切换

	private Dialog dialog;

	/**
	 * Intent extra read once in onCreate; dealFinish uses it to choose between going to
	 * MainActivity or to the target in FromInitImgData.
	 */
	private String FromInitImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylogin);
		initActivityTitle(R.string.user_login_title);
		FromInitImg = getIntent().getStringExtra("FromInitImg");
	}

	/**
	 * Tracks whether the password field shows plain text; it starts false, so the field starts
	 * masked and the first tap reveals it.
	 */
	boolean isEye = false;

	public void GoSeePwd(View v) {
		isEye = !isEye;
		ivEye.setImageResource(isEye ? R.drawable.eye_yes : R.drawable.eye_no);
		if (isEye) {
			HideReturnsTransformationMethod method = HideReturnsTransformationMethod
					.getInstance();
			etPwd.setTransformationMethod(method);
		} else {
			TransformationMethod method = PasswordTransformationMethod
					.getInstance();
			etPwd.setTransformationMethod(method);
		}
	}

	/**
	 * 获取验证码
	 */
	public void GetCode(View view) {
		// The account field doubles as the phone number the code is sent to.
		String phone = etAccount.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			toast.showToast("手机号码不能为空");
		} else {
			if (!StringUtil.isMobileNO(phone)) {
				toast.showToast("手机号码格式不正确");
			} else {
				goSendCode(phone);
			}
		}
	}

	private void goSendCode(String phone) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("phone", phone);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/PhoneCode");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Code" });
					if (ShowGetDataError.isOkAndCodeIsNot1(MyLoginActivity.this,
							entity.getInfo())) {
						// A cancelled Timer cannot take new tasks, so the handler nulls it at zero
						// and a fresh one is created here for the next send.
						if (timer == null) {
							timer = new Timer();
						}
						timer.schedule(new FlushTime(), 1000, 1000);
						// Ticks start 1000 ms after scheduling, so the first displayed value is
						// 120 and the first tick shows 119.
						seconds = 120;
						tvGetCode.setText("(" + seconds + ")秒后重新发送");
						// The button stays disabled until the handler's countdown reaches zero.
						tvGetCode.setEnabled(false);
						toast.showToast(getString(R.string.user_send_verification_code));
					}
				} else {
					ShowGetDataError.showNetError(MyLoginActivity.this);
				}
				// Dismissed on both the success and failure branches so the loading indicator
				// never stays up.
				loadingToast.dismiss();
			}

		});
		getDataUtil.getData(queue);
	}

	/**
	 * 时间
	 */
	private int seconds = 120;
	/**
	 * 定时任务信号
	 */
	private final int WHAT_FLUSH_TIME = 99;
	/**
	 * 定时任务
	 */
	private Timer timer;
	/**
	 * Bound to the thread that builds the activity, so Timer ticks from the background thread
	 * update views here; msg.what is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			seconds--;
			// Example: after 120 ticks seconds is 0, the label is restored, the button re-enabled
			// and the timer released.
			if (seconds <= 0) {
				tvGetCode.setText(R.string.mylogin_tv_getpwd);
				tvGetCode.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				tvGetCode.setText("(" + seconds + ")秒后重新发送");
			}
		}
	};

	/**
	 * Runs on the Timer's thread, so it only posts a message instead of touching views.
	 */
	private class FlushTime extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(WHAT_FLUSH_TIME);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks from reaching the handler after the views are gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void GoSubmit(View v) {
		String account = etAccount.getText().toString().trim();
		// The second field holds the SMS verification code, not a password.
		String code = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
			toast.showToast("手机号和验证码不能为空");
		} else {
			getData_userLogin(account, code);
		}
	}

	public void GoReg(View v) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	public void GoForgetPwd(View v) {
		Intent intent = new Intent(this, UserForgetPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取服务器数据：用户登录
	 */
	private void getData_userLogin(String phone, String code) {
		loadingToast.show();

		// 网络读取（服务器获取数据）
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("phone", phone);
		params.put("code", code);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/PhoneLogin");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// entity.isOk() covers the transport result; the server-side result is checked
				// separately just below.
				if (entity.isOk()) {

					JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Code" });
					// The body is decrypted and parsed only when
					// ShowGetDataError.isOkAndCodeIsNot1 returns true for the raw reply.
					if (ShowGetDataError.isOkAndCodeIsNot1(MyLoginActivity.this,
							entity.getInfo())) {

						// 0.1、解密字符串
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyLoginActivity.this, entity.getInfo());

						// 0.2、解析Json字符串---List
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getList_JsonMap(temp);
						// An empty parsed list is reported as a network error, since there is no
						// record to read IsCheck from.
						if (list.size() == 0) {
							ShowGetDataError.showNetError(MyLoginActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							int IsCheck = info.getInt("IsCheck");
							// IsCheck 1, 4 and 5 all take the success path; 2 goes to the
							// rejection dialog; every other value shows the server's
							// VerifyStatusText.
							if (IsCheck == 1 || IsCheck == 4 || IsCheck == 5) {
								// 登录成功
								getMyApplication().setId(
										info.getStringNoNull("Id"));
								getMyApplication().setUserName(
										info.getStringNoNull("UserName"));
								getMyApplication().setPhone(
										info.getStringNoNull("Phone"));
								// Stored as year/month/day with 24-hour time, using the device
								// clock at the moment of login.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								String lastLoginDate = dateFormat.format(new Date());
								getMyApplication().setLastLoginDate(lastLoginDate);

								// 提示成功
								toast.showToast(R.string.user_login_tv_loginok);

								dealFinish();
							} else if (IsCheck == 2) {
								String reason = info
										.getStringNoNull("OverruleReason");
								String userId = info
										.getStringNoNull("Id");
								// The user Id is passed along so the follow-up screen can work on
								// this account without a login.
								showDialogNoPass(reason, userId);
							} else {
								// 提示错误
								String VerifyStatusText = info
										.getStringNoNull("VerifyStatusText");
								toast.showToast(VerifyStatusText);

							}
						}
					}
				} else {
					ShowGetDataError.showNetError(MyLoginActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * 未通过
	 */
	private void showDialogNoPass(String reason, String userId) {
		// Cannot be dismissed by touch or the back key; the confirm button is the only way out.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_loginfail, null);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		TextView tvMsg = (TextView) view.findViewById(R.id.loginfail_tv_msg);
		tvMsg.setText(reason);
		dialog.setContentView(view);
		tvSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After closing, the user is sent to UserFinishInfoActivity with "0" and the user
				// Id, and both input fields are cleared so the old code isn't reused.
				dialog.cancel();
				Intent intent = new Intent(MyLoginActivity.this,
						UserFinishInfoActivity.class);
				intent.putExtra("msg1", "0");
				intent.putExtra("msg2", userId);
				startActivity(intent);

				etAccount.setText("");
				etPwd.setText("");
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	private void dealFinish() {
		// The literal string "null" is treated like a missing extra.
		if (TextUtils.isEmpty(FromInitImg) || "null".equals(FromInitImg)) {
			setResult(RESULT_OK);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// super.finish() bypasses the overridden finish(), which would otherwise show the exit
			// confirmation instead of closing.
			super.finish();
		} else {
			String temp = this.getIntent().getStringExtra("FromInitImgData");
			JsonMap<String, Object> jsonMapData = JsonParseHelper
					.getJsonMap(temp);
			// URLType picks the target: "1" product detail with LinkUrl, "3" product list with
			// LinkUrl, Title2 and "1", "4" the H5 page with Title2 and LinkUrl, "5" the price list
			// with Title2.
			String URLType = jsonMapData.getStringNoNull("URLType");
			Intent intent = new Intent();
			if ("1".equals(URLType)) {
				String proId = jsonMapData.getStringNoNull("LinkUrl");
				// 商品详情
				intent.setClass(this, MyProductInfoActivity.class);
				intent.putExtra("msg1", proId);
			} else if ("2".equals(URLType)) {

			} else if ("3".equals(URLType)) {
				String typeId = jsonMapData.getStringNoNull("LinkUrl");
				// 产品列表
				intent.setClass(this, MyProductListActivity.class);
				intent.putExtra("msg1", typeId);
				intent.putExtra("msg2",
						jsonMapData.getStringNoNull("Title2"));
				intent.putExtra("msg3", "1");
			} else if ("4".equals(URLType)) {
				intent.setClass(this, H5IndexBannerActivity.class);
				intent.putExtra("msg1",
						jsonMapData.getStringNoNull("Title2"));
				intent.putExtra("msg2",
						jsonMapData.getStringNoNull("LinkUrl"));
			}else if ("5".equals(URLType)) {
				intent.setClass(this, PriceListActivity.class);
				intent.putExtra("msg1",
						jsonMapData.getStringNoNull("Title2"));
			}
			// URLType "2" or any unlisted value leaves no component set; for example "2" ends up
			// opening MainActivity here.
			if (intent.getComponent() == null) {
				intent.setClass(this, MainActivity.class);
			}
			// The marker is passed on so the next screen also knows it was reached from this flow.
			intent.putExtra("FromInitImg", "FromInitImg");
			startActivity(intent);
			super.finish();
		}
	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the base implementation, so no key is
		// consumed here and the base class's key handling is skipped.
		return false;
	}



	/**
	 * 退出确认弹窗
	 */
	private MyDialog myDialog;

	@Override
	public void finish() {
		// Instead of closing, any call to finish() on this activity shows an exit confirmation;
		// dialogBtnClickCallBack decides what happens next.
		myDialog = new MyDialog(this, R.style.MyDialogStyle, dialogBtnClickCallBack,
				getString(R.string.exit_msg), getString(R.string.exit_istrue),
				getString(R.string.exit_cancel), getString(R.string.exit_sure));
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog.getWindow();
		myDialog.show();
		// Gravity is set on the window after show(), centring the dialog.
		window.setGravity(Gravity.CENTER);
	}

	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			// Index 0 only closes the dialog; index 1 also closes this screen and the main
			// activity if the application holds one; any other index does nothing.
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				// Calls the base finish() directly, because calling finish() here would reopen
				// this dialog.
				MyLoginActivity.super.finish();
				if (getMyApplication().getMain() != null) {
					getMyApplication().getMain().finish();
				}
				break;
			}
		}
	};

}
