/*
 * Splash screen that runs a fixed chain of server calls before leaving. It first clears the stored
 * login if the last login date is missing or older than twelve hours. It then loads the payment
 * configuration into Confing and Keys, checks the app version, and fetches the open-screen ad. A
 * failed or incomplete payment configuration finishes the activity, while version and ad failures
 * only move on to the next step. Navigation ends at the ad screen or, at least three seconds after
 * start, at the main or login screen, with the shared timer cancelled in onDestroy.
 */
package so.shanku.winewarehouse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.VersionUpdateUtil;
import aym.view.asyimgview.AsyImgConfig;
import aym.view.toast.Toast;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import so.shanku.winewarehouse.activity.MyLoginActivity;
import so.shanku.winewarehouse.downversion.DownloadWcsApkService;
import so.shanku.winewarehouse.downversion.ICallbackResult;
import so.shanku.winewarehouse.util.Confing;
import so.shanku.winewarehouse.util.DateTools;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;

/**
 * 启动页
 */
public class InitActivity extends MyActivity {
	private final String TAG = InitActivity.class.getSimpleName();
	private String tempTime1;// 开始时间
	private String tempTime2;// 结束时间
	private MyDialog myDialog;// 是否升级
	private JsonMap<String, Object> info;// 版本升级
	/**
	 * Taken from VersionPath and handed to the download service as "downurl".
	 */
	private String downUrl;
	private DownloadWcsApkService.DownloadBinder binder;
	/**
	 * Set and cleared by conn as the download service connects and disconnects.
	 */
	private boolean isBinded;// 是否绑定内部服务
	private SdcardHelper sdHelper;// sd卡
	private VersionUpdateUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before content is set, so both window calls precede
		// super.onCreate and setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		// 注销购物车广播接收器
		try {
			// Unregistering a receiver that is not registered throws, and that exception is
			// swallowed here.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}

		AsyImgConfig.init(true, 6);
		tempTime1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date());
		util = VersionUpdateUtil.init(this);
		// 判断SD卡是否插入
		sdHelper = new SdcardHelper();
		if (!sdHelper.ExistSDCard()) {
			Toast.makeText(this, R.string.nosdcard, 0).show();
		}
		String lastDateStr = getMyApplication().getLastLoginDate();
		String nowDateStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date());
		// A missing date, or a delta above 12*60*60 = 43200 (twelve hours in seconds), clears the
		// session so the user has to log in again.
		if (!TextUtils.isEmpty(lastDateStr)) {
			if (DateTools.getTimeDelta(nowDateStr, lastDateStr) > 12 * 60 * 60) {
				clearData();
			}
		} else {
			clearData();
		}
		// 加载基础数据
		getAlipayInfo();
	}


	/**
	 * Resets the user fields on the application object and wipes the "sp_userinfo" preferences, so
	 * nothing from the previous session remains.
	 */
	private void clearData() {
		getMyApplication().setId("");
		getMyApplication().setUserName("");
		getMyApplication().setUserType("");
		getMyApplication().setPhone("");
		getMyApplication().setLastLoginDate("");
		getMyApplication().setShoppingcartnumber(0);
		
		SharedPreferences sp = getSharedPreferences(
				"sp_userinfo", MODE_APPEND);
		sp.edit().clear().commit();
	}

	/**
	 * 获取支付宝账户信息
	 */
	private void getAlipayInfo() {
		
		// The product directory is created only when external storage exists; mkdir creates only
		// the last folder, not missing parents.
		if (sdHelper.ExistSDCard()) {
			File downLoadDir = new File(Confing.productPath);

			if (!downLoadDir.exists()) {
				downLoadDir.mkdir();
			}
		}
		
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<String, String>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					String temp = ShowGetDataCipher.DataDecryptCipher(InitActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp);
					// An empty list finishes the splash, because there is no configuration row to
					// use.
					if (info.size() == 0) {
						toast.showToast(R.string.neterror);
						finish();
					} else {
						// Only the first row is read; the two numbers fall back to 30 and 10 when
						// they are absent.
						JsonMap<String, Object> config = info.get(0);
						Confing.PayPartnerID = config.getStringNoNull("PartnerID");
						Confing.PaySellerNo = config.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = config.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = config.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = config.getStringNoNull("NotifyUrl");
						Confing.ValidationCodeEffectionTime = config.getInt("ValidationCodeEffectionTime", 30);
						Confing.PageSize = config.getInt("PageSize", 10);

						// The same values are mirrored into the static Keys fields.
						Keys.PRIVATE = Confing.PayPrivateKey;
						Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
						Keys.DEFAULT_SELLER = Confing.PaySellerNo;
						Keys.URL = Confing.PayNotifyUrl;
						Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
						// Any empty payment field stops startup here, before the version check
						// runs.
						if ("".equals(Confing.PayPartnerID)
								|| "".equals(Confing.PaySellerNo)
								|| "".equals(Confing.PayPrivateKey)
								|| "".equals(Confing.PayNotifyUrl)
								|| "".equals(Confing.RSA_ALIPAY_PUBLIC)) {
							toast.showToast(R.string.neterror);
							finish();
							return;
						}
						goCheckVersion();
					}
				} else {
					toast.showToast(R.string.neterror);
					finish();
				}
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * 检查版本更新
	 */
	private void goCheckVersion() {
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectAppVersionInfo");
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// From here on every failure path still calls goMainActivity, so the version
					// check never blocks startup.
					if (ShowGetDataError.isCodeIsNot1(InitActivity.this, entity
							.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								InitActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> infoData = JsonParseHelper
								.getList_JsonMap(temp);
						if (infoData.size() == 0) {
							goMainActivity();
						} else {
							JsonMap<String, Object> info = infoData.get(0);
							// Any difference between the two strings triggers the prompt, not only
							// a higher number; an empty VersionNo or VersionPath skips it. If the
							// local name cannot be read it is "", so any non-empty server version
							// counts as different.
							if (!info.getStringNoNull("VersionNo").equals(
									getVersionName(InitActivity.this))
									&& !"".equals(info
											.getStringNoNull("VersionNo"))
									&& !"".equals(info
											.getStringNoNull("VersionPath"))) {
								downUrl = info.getStringNoNull("VersionPath");
								showNewVersion(info);
							} else {
								goMainActivity();
							}
						}
					} else {
						goMainActivity();
					}
				} else {
					goMainActivity();
				}
			}
		});
		queue.setParams(null);
		getDataUtil.getData(queue);
	}

	/**
	 * 获取本地版本号
	 */
	private String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 显示新版本信息
	 */
	private void showNewVersion(JsonMap<String, Object> info) {
		this.info = info;
		myDialog = new MyDialog(
				InitActivity.this,
				R.style.MyDialogStyle,
				dialogBtnClickCallBack,
				getString(R.string.app_version_select),
				info.getStringNoNull("Description"),
				getString(R.string.app_version_update), 
				getString(R.string.app_version_iknow));
		// The dialog ignores outside taps and the back key, so the user must press a button to
		// continue.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setCancelable(false);

		Window window = myDialog.getWindow();
		myDialog.show();
		window.setGravity(Gravity.CENTER);
	}
	
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			// Index 0 binds the download service with the saved downUrl and continues startup
			// without waiting for the download, and index 1 only continues. Any other index does
			// nothing and leaves the splash in place.
			switch (index) {
			case 0:
				myDialog.dismiss();
				Intent intentDownload = new Intent(InitActivity.this,
						DownloadWcsApkService.class);
				intentDownload.putExtra("downurl", downUrl);
				bindService(intentDownload, conn, BIND_AUTO_CREATE);
				goMainActivity();
				break;

			case 1:
				myDialog.dismiss();
				goMainActivity();
				break;
			}
		}
	};

	/**
	 * 后台服务与Activity连接
	 */
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The callback is registered before start is called on the binder.
			binder = (DownloadWcsApkService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			binder = (DownloadWcsApkService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			// 添加回调函数
			binder.addCallback(callback);
			binder.start();// 开始下载
		}
	};

	/**
	 * 后台下载服务的回调函数实现
	 */
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object o) {
			if ("finish".equals(o)) {

			}
		}
	};

	/** 取图片数据 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		// A first row with a non-empty Path opens InitImgActivity and finishes. Every other
		// outcome, including a network error, falls through to goMainOrLogin.
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(InitActivity.this, entity.getInfo())) {
					String temp = ShowGetDataCipher.DataDecryptCipher(InitActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
					if (data != null && data.size() > 0) {
						if (!TextUtils.isEmpty(data.get(0).getStringNoNull("Path"))) {
							Intent intent = new Intent();
							intent.setClass(InitActivity.this,InitImgActivity.class);
							startActivity(intent);
							finish();
						} else {
							goMainOrLogin();
						}
					} else {
						goMainOrLogin();
					}
				} else {
					goMainOrLogin();
				}
			} else {
				ShowGetDataError.showNetError(InitActivity.this);
				goMainOrLogin();
			}
			// Dismisses the loading toast that getOpenScreenData showed, on every path.
			loadingToast.dismiss();
		}
	};
	/**
	 * Single timer for the delayed navigation; onDestroy cancels it so a pending launch does not
	 * fire after the screen is gone.
	 */
	private final Timer timer = new Timer();

	/**
	 * Goes through the open-screen ad request rather than straight to a screen.
	 */
	private void goMainActivity() {
		getOpenScreenData();
	}

	private void getOpenScreenData() {
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetOpenAD");
		queue.setParams(null);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private void goMainOrLogin() {

		tempTime2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date());
		int second = DateTools.getTimeDelta(tempTime2, tempTime1);

		// Leaves at once when more than three seconds have passed since tempTime1. Otherwise it
		// waits the remainder: 1 second elapsed gives a delay of 2, i.e. 2000 ms, and exactly 3
		// gives 0 ms.
		if (second > 3) {
			Intent intent = new Intent();
			// A non-empty stored user id leads to MainActivity; otherwise the login screen opens.
			if (!"".equals(getMyApplication().getId()) && getMyApplication().getId() != null) {
				intent.setClass(InitActivity.this,MainActivity.class);
			} else {
				intent.setClass(InitActivity.this,MyLoginActivity.class);
			}
			startActivity(intent);
			finish();
		} else {
			int delay = 3 - second;
			this.timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's background thread and repeats the same destination
					// choice.
					Intent intent = new Intent();
					if (!"".equals(getMyApplication().getId()) && getMyApplication().getId() != null) {
						intent.setClass(InitActivity.this,MainActivity.class);
					} else {
						intent.setClass(InitActivity.this,MyLoginActivity.class);
					}
					startActivity(intent);
					finish();
				}
			}, delay * 1000);

		}
	}

	@Override
	protected void onDestroy() {
		if (this.timer != null)
			this.timer.cancel();
		super.onDestroy();
	}
}
