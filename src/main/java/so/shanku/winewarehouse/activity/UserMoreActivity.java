/*
 * Settings screen with rows for feedback, about and a version check, plus a logout button. Each
 * row opens another screen or starts a dialog through its click method. detection queries the
 * version service through VersionUpdateUtil, unwraps the reply, and either reports the app as
 * current or offers a download. goExitLogin shows a confirmation dialog whose callback clears the
 * stored login state and closes the screen. util is created in onCreate and is needed by both the
 * version check and the download.
 */
package so.shanku.winewarehouse.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.Confing;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;

/**
 * 类的作用：<b>设置</b>
 */
public class UserMoreActivity extends AymActivity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_user_more);
		initActivityTitle(R.string.user_more, true);
		util = VersionUpdateUtil.init(this);
		// The logout button is visible only when the application holds a non-null, non-empty user
		// id.
		if (!"".equals(getMyApplication().getId()) && getMyApplication().getId() != null) {
			btnExitLogin.setVisibility(View.VISIBLE);
		} else {
			btnExitLogin.setVisibility(View.GONE);
		}
	}

	@ViewInject(id = R.id.u_m_tr_idea, click = "idea")
	private TableRow u_m_tr_idea;
	@ViewInject(id = R.id.u_m_tr_detection, click = "detection")
	private TableRow u_m_tr_detection;
	@ViewInject(id = R.id.u_m_tr_about, click = "about")
	private TableRow u_m_tr_about;
	@ViewInject(id = R.id.btn_exitlogin, click = "goExitLogin")
	private Button btnExitLogin;

	private VersionUpdateUtil util;

	/**
	 * 关于
	 * 
	 * @param v
	 */
	public void about(View v) {
		startActivity(new Intent(context, H5AboutUsActivity.class));
	}

	/**
	 * 意见反馈
	 * 
	 * @param v
	 */
	public void idea(View v) {
		startActivity(new Intent(context, UserFeedBackActivity.class));
	}

	/**
	 * 检测版本
	 * 
	 * @param v
	 */
	public void detection(View v) {
		// The service base address comes from the shop.services system property, falling back to a
		// default, and null is passed for the request parameters.
		util.doSelectVersion(System.getProperty("shop.services", "http://services.shop.example"), "/UserWebService.asmx/SelectAppVersionInfo", null, false, new IVersionSelectedCallBack() {

			@Override
			public void netError(String msg) {
				showDialog();
			}

			@Override
			public boolean isUpdate(String personalKey, String versionName, int versionCode) {
				String infoStr = personalKey;

				// 进行截取工作：
				if (infoStr != null && infoStr.startsWith("<?xml")) {
					infoStr = infoStr.substring(infoStr.indexOf(">") + 1).trim();
					if (infoStr.startsWith("<string")) {
						infoStr = infoStr.substring(infoStr.indexOf(">") + 1).trim();
						if (infoStr.endsWith("</string>")) {
							infoStr = infoStr.substring(0, infoStr.length() - "</string>".length());

						}
					}
				}

				// When ShowGetDataError.isCodeIsNot1 returns true, the Info array is read;
				// otherwise the up-to-date dialog is shown.
				if (ShowGetDataError.isCodeIsNot1(context, infoStr)) {
					List<JsonMap<String, Object>> infoData = JsonParseHelper.getJsonMap_List_JsonMap(infoStr, "Info");
					if (infoData.size() == 0) {
						showDialog();
					} else {
						final JsonMap<String, Object> info = infoData.get(0);
						// The same version name, or an empty version number or download path,
						// counts as up to date; only a different version with both fields set
						// leads to the update offer.
						if (info.getStringNoNull("VersionNo").equals(versionName) || "".equals(info.getStringNoNull("VersionNo")) || "".equals(info.getStringNoNull("VersionPath"))) {
							showDialog();
						} else {
							showNewVersion(info, versionName, versionCode);
						}
					}
				} else {
					showDialog();
				}
				// Returns false on every path; the outcome is shown only through the dialogs
				// opened above.
				return false;
			}
		});
	}

	/**
	 * 发现新版本
	 */
	private void showNewVersion(final JsonMap<String, Object> info, String versionName, int versionCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_version_select);
		builder.setMessage(info.getStringNoNull("Description"));
		builder.setPositiveButton(R.string.app_version_update, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String appName = getString(R.string.app_name);
				// The package is saved as the app name plus .apk under Confing.productPath,
				// downloading from the VersionPath field of the reply.
				util.doUpdateVersion(info.getStringNoNull("VersionPath"), Confing.productPath + appName + ".apk", appName, R.drawable.icon, true);
			}
		});
		builder.setNegativeButton(R.string.app_version_iknow, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * 描述：显示是最新版本
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_version_prompt);
		builder.setMessage(R.string.app_version_newest);
		builder.setPositiveButton(R.string.app_version_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * 描述：显示退出对话框
	 */
	public void goExitLogin(View v) {
		// dialogBtnClickCallBack treats index 0 as only closing the dialog and index 1 as logging
		// out.
		myDialog = new MyDialog(this, R.style.MyDialogStyle, dialogBtnClickCallBack, "温馨提示", "是否确认退出登录？", "取消", "确定");
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog.getWindow();
		myDialog.show();
		// The gravity is applied to the window fetched before show, centring the dialog on screen.
		window.setGravity(Gravity.CENTER);
	}

	private MyDialog myDialog;

	/**
	 * 描述：退出对话框按钮点击监听
	 */
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {

		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				// Clears the in-memory login fields and cart count, then refreshes the cart count
				// on the main screen before the saved user info is wiped.
				getMyApplication().setId("");
				getMyApplication().setId("");
				getMyApplication().setPhone("");
				getMyApplication().setShoppingcartnumber(0);
				getMyApplication().getMain().flushShoppingCatrProCount(false);
				SharedPreferences sp = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
				// Removes every key in the sp_userinfo preferences and writes the change
				// synchronously with commit.
				sp.edit().clear().commit();
				toast.showToast(R.string.user_exitok);
				btnExitLogin.setVisibility(View.GONE);
				finish();

				break;
			default:
				break;
			}
		}
	};
}
