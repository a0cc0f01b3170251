/*
 * A menu screen for account security. Its two rows open the password-change screen and the
 * phone-change screen through click handlers bound by annotation, and goLogin opens the login
 * screen for a result with request code 1.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;

/**
 * 用户安全中心
 */
public class UserSecurityCenter extends AymActivity {
	/**
	 * The click attribute binds these rows to uppwd and phone by method name, so those public
	 * method names must stay as they are.
	 */
	@ViewInject(click = "uppwd", id = R.id.safecenter_ll_updatepwd)
	private LinearLayout llUpdatePwd;// 更改登录密码
	@ViewInject(click = "phone", id = R.id.safecenter_ll_changephone)
	private LinearLayout llChangePhone;// 更改手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_security_center);
		initActivityTitle(R.string.user_security, true);
	}

	/**
	 * 更改密码
	 * @param v
	 */
	public void uppwd(View v) {
		Intent intent = new Intent(this, UserPasswordUpdataActivity.class);
		startActivity(intent);
	}
	/**
	 * 更改手机号
	 * @param v
	 */
	public void phone(View v) {
		Intent intent = new Intent(this, UserSecurityCenterInputPhone.class);
		startActivity(intent);
	}

	public void goLogin(View v) {
		Intent intent = new Intent(this, MyLoginActivity.class);
		// Request code 1 identifies the login result when it comes back to this activity.
		startActivityForResult(intent, 1);
	}
}
