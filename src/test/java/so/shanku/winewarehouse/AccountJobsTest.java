/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views, then
 * check the toast, the started activity, the logged-in fields held by the application object and
 * the user rows in the inherited store. Verification codes are never hard-coded: each test presses
 * get-code and then reads what the store recorded for that purpose and phone. sent() reads the
 * HTTP pool's task count so that a blocked action can be shown to have queued no request. The
 * photo helpers answer the album, camera and crop requests with activity results, so the screens'
 * upload paths run without a device.
 */
package so.shanku.winewarehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import so.shanku.winewarehouse.activity.MyLoginActivity;
import so.shanku.winewarehouse.activity.MyUserActivity;
import so.shanku.winewarehouse.activity.RegisterActivity;
import so.shanku.winewarehouse.activity.UserFinishInfoActivity;
import so.shanku.winewarehouse.activity.UserForgetPwdActivity;
import so.shanku.winewarehouse.activity.UserInfoUpdateActivity;
import so.shanku.winewarehouse.activity.UserPasswordUpdataActivity;
import so.shanku.winewarehouse.activity.UserSecurityCenter;
import so.shanku.winewarehouse.activity.UserSecurityCenterInputPhone;
import so.shanku.winewarehouse.activity.UserTypeMemberActivity;
import so.shanku.winewarehouse.activity.UserTypeVipActivity;
import so.shanku.winewarehouse.activity.VipInfoActivity;
import so.shanku.winewarehouse.view.wheelview.WheelView;

/** Log in, register, details, password, profile, avatar, phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {


	@Test
	public void logInWithPhoneAndSmsCode() throws Exception {
		MyLoginActivity a = open(MyLoginActivity.class);
		// The count is taken before the click, so an unchanged count afterwards shows the
		// empty-phone check stopped the request before it was queued.
		long before = sent();
		click(a.findViewById(R.id.login_tv_getcode));
		assertEquals("手机号码不能为空", lastToast());
		assertEquals(before, sent());
		// 待审核的账号只提示审核状态，不登录
		logIn(a, "13700137000");
		assertEquals("待审核", lastToast());
		// An empty id means no login was stored for the pending account.
		assertEquals("", app().getId());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A fresh screen is opened so that the second attempt starts from an empty form.
		a = open(MyLoginActivity.class);
		// 验证码先遮住，点眼睛才显示
		EditText pwd = a.findViewById(R.id.login_et_pwd);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(a.findViewById(R.id.login_iv_eye));
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(a, R.id.login_et_account, "13800138000");
		click(a.findViewById(R.id.login_tv_getcode));
		assertEquals(a.getString(R.string.user_send_verification_code), lastToast());
		// The button shows a 120-second countdown and stays disabled while it shows, so the code
		// cannot be requested twice at once.
		assertEquals("(120)秒后重新发送", text(a, R.id.login_tv_getcode));
		assertFalse(a.findViewById(R.id.login_tv_getcode).isEnabled());
		// The code is read from the store's record for the "login" purpose and this phone, so it
		// is exactly the one the get-code click produced.
		type(a, R.id.login_et_pwd, store.lastCode("login", "13800138000"));
		click(a.findViewById(R.id.login_btn_submit));
		assertEquals(a.getString(R.string.user_login_tv_loginok), lastToast());
		next(a, MainActivity.class);
		assertEquals("1", app().getId());
		assertEquals("13800138000", app().getUserName());
		assertEquals("13800138000", app().getPhone());
		assertFalse(app().getLastLoginDate().isEmpty());
		assertNull("the code is used up", store.lastCode("login", "13800138000"));

		// 从无跳转目标的开屏广告（类型2）来登录：同普通登录进入首页
		a = open(MyLoginActivity.class, "FromInitImg", "FromInitImg", "FromInitImgData", store.table("OpenAD").getJSONObject(0).put("URLType", "2"));
		logIn(a, "13800138000");
		next(a, MainActivity.class);
	}

	@Test
	public void resubmitDetailsAfterRejectedLogin() {
		MyLoginActivity a = open(MyLoginActivity.class);
		// This account was rejected, so logging in shows a dialog with the reason instead of
		// entering the app.
		logIn(a, "13600136000");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("营业执照照片不清晰，请重新上传", ((TextView) d.findViewById(R.id.loginfail_tv_msg)).getText().toString());
		// Confirming the dialog leads to the details form, and still no login is stored.
		click(d.findViewById(R.id.exit_sure));
		assertEquals("", app().getId());
		UserFinishInfoActivity f = next(a, UserFinishInfoActivity.class);
		// The form is prefilled from the rejected account's saved name, invite code and area.
		assertEquals("刘洋", text(f, R.id.finishinfo_et_realname));
		assertEquals("888888", text(f, R.id.finishinfo_et_invitecode));
		assertEquals("上海市-杨浦区", text(f, R.id.finishinfo_tv_area));

		type(f, R.id.finishinfo_et_shopname, "");
		click(f.findViewById(R.id.finishinfo_btn_submit));
		assertEquals("店铺名称不能为空", lastToast());
		// The empty shop name is refused before anything is saved: IsCheck stays at 2 here and
		// becomes 1 only after the successful submit below.
		assertEquals(2, store.user("4").optInt("IsCheck"));

		type(f, R.id.finishinfo_et_shopname, "洋洋酒行");
		pickPhoto(f, f.findViewById(R.id.finishinfo_aiv_licence));
		assertEquals("上传成功", lastToast());
		// Colour 0 matches the centre pixel of the all-black image that pickPhoto writes.
		assertTrue("the black photo is previewed", shows((ImageView) f.findViewById(R.id.finishinfo_aiv_licence), 0));
		// 相机、相册给回打不开的照片：不上传，也不崩溃
		unreadablePhoto(f, f.findViewById(R.id.finishinfo_aiv_facade));
		// Position 1 in the district list is expected to store DistrictId 2, just as
		// registration's position 3 stores 4.
		pickDistrict(f, R.id.finishinfo_tv_area, 1);
		// After picking, the area text joins province, city and district with no separator, unlike
		// the prefilled "上海市-杨浦区".
		assertEquals("上海上海市徐汇区", text(f, R.id.finishinfo_tv_area));
		click(f.findViewById(R.id.finishinfo_btn_submit));
		assertEquals("提交成功", lastToast());
		assertTrue(f.isFinishing());
		JSONObject u = store.user("4");
		assertEquals("洋洋酒行", u.optString("ShopName"));
		assertEquals(2, u.optInt("DistrictId"));
		assertTrue(isPng(u.optString("ShopAssistantPath")));
		assertEquals(1, u.optInt("IsCheck"));

		// 从资料页进入：已有的资料原样可提交
		login("13800138000");
		UserInfoUpdateActivity p = open(UserInfoUpdateActivity.class);
		click(p.findViewById(R.id.userinfo_ll_finishinfo));
		f = next(p, UserFinishInfoActivity.class);
		click(f.findViewById(R.id.finishinfo_btn_submit));
		assertEquals("提交成功", lastToast());
	}

	@Test
	public void registerNewAccount() {
		MyLoginActivity a = open(MyLoginActivity.class);
		click(a.findViewById(R.id.login_tv_reg));
		RegisterActivity r = next(a, RegisterActivity.class);
		// The row count is taken before any submit, so the refused attempt below can be shown to
		// add no user.
		int users = store.table("User").length();
		click(r.findViewById(R.id.reg_btn_submit));
		assertEquals("手机号码不能为空", lastToast());

		String phone = "13912345678";
		type(r, R.id.reg_et_phone, phone);
		click(r.findViewById(R.id.reg_tv_getcode));
		assertEquals("(120)秒后重新发送", text(r, R.id.reg_tv_getcode));
		type(r, R.id.reg_et_code, store.lastCode("register", phone));
		type(r, R.id.reg_et_realname, "周杰");
		pickDistrict(r, R.id.reg_tv_area, 3);
		type(r, R.id.reg_et_shopaddress, "长寿路100号");
		type(r, R.id.reg_et_shopname, "周记酒庄");
		type(r, R.id.reg_et_invitecode, "888888");
		// Every other field is filled, yet without a registration way the submit is refused and
		// the User table keeps its size.
		click(r.findViewById(R.id.reg_btn_submit));
		assertEquals("请选择注册方式", lastToast());
		assertEquals(users, store.table("User").length());
		// Choosing the member way is expected to store UserInfoType 0, and choosing male stores
		// Sex 1, as asserted below.
		click(r.findViewById(R.id.reg_ll_way_member));
		click(r.findViewById(R.id.reg_ll_sex_male));
		pickPhoto(r, r.findViewById(R.id.register_aiv_idcard_true));
		click(r.findViewById(R.id.reg_btn_submit));
		assertEquals("注册成功", lastToast());
		assertTrue(r.isFinishing());
		JSONObject u = store.find("User", "Phone", phone);
		assertEquals("周杰", u.optString("RealName"));
		assertEquals(4, u.optInt("DistrictId"));
		assertEquals("888888", u.optString("AccountInviteCode"));
		assertEquals(1, u.optInt("Sex"));
		assertEquals(0, u.optInt("UserInfoType"));
		assertTrue(isPng(u.optString("IDCardNumPath")));

		// The same login screen is reused, and the new row's Id becomes the app's id.
		logIn(a, phone);
		next(a, MainActivity.class);
		assertEquals(u.optString("Id"), app().getId());
	}

	@Test
	public void recoverForgottenPassword() {
		MyLoginActivity a = open(MyLoginActivity.class);
		click(a.findViewById(R.id.login_tv_forgetpwd));
		UserForgetPwdActivity f = next(a, UserForgetPwdActivity.class);
		long before = sent();
		click(f.findViewById(R.id.forget1_ib_sentyanzheng));
		assertEquals(f.getString(R.string.user_reg_phonenull), lastToast());
		assertEquals(before, sent());

		type(f, R.id.forget1_et_uphone, "13800138000");
		click(f.findViewById(R.id.forget1_ib_sentyanzheng));
		assertEquals(f.getString(R.string.user_send_verification_code), lastToast());
		type(f, R.id.forget1_et_uyanzheng, store.lastCode("forget", "13800138000"));
		// A correct code reveals the second step, which holds the new-password fields.
		click(f.findViewById(R.id.forget1_bt_config));
		assertEquals(View.VISIBLE, f.findViewById(R.id.forget1_ll12).getVisibility());
		type(f, R.id.forget1_et_newpwd, "new2024pwd");
		type(f, R.id.forget1_confirmpassword, "new2024pwd");
		click(f.findViewById(R.id.forget1_SubmitData1));
		assertEquals("修改成功", lastToast());
		assertTrue(f.isFinishing());
		// The password is stored as typed in user row 1, which is the row for 13800138000 (its
		// login sets the app id to "1").
		assertEquals("new2024pwd", store.user("1").optString("Password"));
	}

	@Test
	public void myTabSummary() throws Exception {
		login("13800138000");
		// 待付款4、待配送2、待收货1、已完成0
		for (String[] o : new String[][] { { "202612090930000014", "1" }, { "202611201500000005", "1" }, { "202610051030000006", "5" } }) {
			// The statuses are changed in the store before the screen opens, because the badge
			// counts are read when the screen loads.
			store.find("Order", "OrderNum", o[0]).put("Status", Integer.parseInt(o[1]));
		}
		MyUserActivity u = open(MyUserActivity.class);
		assertEquals("张伟", text(u, R.id.myuser_tv_username));
		assertEquals("身份：普通会员", text(u, R.id.myuser_tv_grade));
		assertEquals("余额：1280.50元", text(u, R.id.myuser_tv_money));
		assertEquals("消费总额：1038.00元", text(u, R.id.myuser_tv_totalmoney));
		assertEquals("4", texts(u.findViewById(R.id.myuser_ll_order_nopay)).get(0));
		assertEquals("2", texts(u.findViewById(R.id.myuser_ll_order_nodelivery)).get(0));
		assertEquals("1", texts(u.findViewById(R.id.myuser_ll_order_nogetgoods)).get(0));
		// The return-goods entry holds a single text, its label, so no count is shown there.
		assertEquals(1, texts(u.findViewById(R.id.myuser_ll_order_returngoods)).size());
		assertEquals(View.GONE, u.findViewById(R.id.myuser_ll_send).getVisibility());
		// User type "0" goes with the hidden send section; the 13900139000 account below shows it.
		assertEquals("0", app().getUserType());
		AdapterView<?> grid = u.findViewById(R.id.myuser_gvns);
		// The feature grid holds 12 entries; the other tests use item 1 to open profile editing
		// and item 7 to open the security centre.
		assertEquals(12, grid.getAdapter().getCount());

		// 登录过期后再点功能：提示先登录并打开登录页，不发请求
		app().setId("");
		long before = sent();
		clickItem(grid, 0);
		assertEquals(u.getString(R.string.user_nologin), lastToast());
		next(u, MyLoginActivity.class);
		assertEquals(before, sent());

		login("13900139000");
		u = open(MyUserActivity.class);
		assertEquals("身份：核心商", text(u, R.id.myuser_tv_grade));
		assertEquals(View.VISIBLE, u.findViewById(R.id.myuser_ll_send).getVisibility());
		assertEquals("3", texts(u.findViewById(R.id.myuser_ll_sendorder_nosend)).get(0));
	}

	@Test
	public void changeAvatar() throws Exception {
		// Nobody is logged in, so tapping the logged-out photo view only toasts and opens the
		// login screen.
		MyUserActivity out = open(MyUserActivity.class);
		long before = sent();
		click(out.findViewById(R.id.myuser_iv_photo));
		assertEquals(out.getString(R.string.user_nologin), lastToast());
		next(out, MyLoginActivity.class);
		assertEquals(before, sent());

		login("13800138000");
		String old = store.user("1").optString("Photo");
		MyUserActivity u = open(MyUserActivity.class);
		pickPhoto(u, u.findViewById(R.id.myuser_iv_photo_login));
		// Picking a photo starts a crop request whose outputX of 150 matches the size of the
		// bitmap returned below.
		ShadowActivity.IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		// A 150x150 red bitmap is returned as the crop's "data" extra, and that extra is what gets
		// uploaded.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFFF0000);
		shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		settle();
		assertEquals("修改成功！", lastToast());
		String photo = store.user("1").optString("Photo");
		assertNotEquals(old, photo);
		// The new Photo URL is fetched and decoded to confirm that the uploaded image kept its
		// 150-pixel width.
		assertEquals(150, ImageIO.read(new URL(photo)).getWidth());
		assertTrue(shows((ImageView) u.findViewById(R.id.myuser_iv_photo_login), 0xFF0000));
		// 再次进入我的页面时，服务器给回新头像
		u = open(MyUserActivity.class);
		assertTrue(shows((ImageView) u.findViewById(R.id.myuser_iv_photo_login), 0xFF0000));

		// 相机另给回结果时只裁剪一次存好的照片；裁剪没给回图片时不上传
		open(MainActivity.class);
		// The camera is used on the old screen, but its crop result is never delivered, so it must
		// not change Photo.
		takePhoto(u, u.findViewById(R.id.myuser_iv_photo_login));
		UserInfoUpdateActivity p = open(UserInfoUpdateActivity.class);
		// The crop result carries only an "x" extra and no "data" bitmap, so nothing should be
		// uploaded.
		shadowOf(p).receiveResult(takePhoto(p, p.findViewById(R.id.myuser_ll_changephoto)), Activity.RESULT_OK, new Intent().putExtra("x", 1));
		settle();
		// Photo still equals the URL from the earlier upload, which proves that neither crop
		// replaced it.
		assertEquals(photo, store.user("1").optString("Photo"));
	}

	@Test
	public void editProfile() {
		login("13900139000");
		// 13900139000's bank card is removed, so choosing bank settlement finds none.
		store.remove("BankCard", store.find("BankCard", "UserName", "13900139000"));
		MyUserActivity u = open(MyUserActivity.class);
		clickItem((AdapterView<?>) u.findViewById(R.id.myuser_gvns), 1);
		UserInfoUpdateActivity p = next(u, UserInfoUpdateActivity.class);
		assertEquals("李娜", text(p, R.id.userinfo_et_nickname));

		// 没有银行卡时选银行卡结算：提示去添加，不发请求
		long before = sent();
		click(p.findViewById(R.id.userinfo_ll_countway_offlinebank));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您还没有可用的银行卡，去添加银行卡？", ((TextView) d.findViewById(R.id.view_dialog_tv_message)).getText().toString());
		click(d.findViewById(R.id.view_dialog_btn_left));
		assertEquals(before, sent());

		type(p, R.id.userinfo_et_nickname, "娜姐");
		click(p.findViewById(R.id.userinfo_ll_sex_male));
		click(p.findViewById(R.id.userinfo_tv_birth));
		View birth = popup();
		((WheelView) birth.findViewById(R.id.year)).setCurrentItem(1990 - 1950);
		((WheelView) birth.findViewById(R.id.month)).setCurrentItem(5);
		((WheelView) birth.findViewById(R.id.day)).setCurrentItem(14);
		// The wheels are indexed from their first value: year index 40 is 1990 on a wheel starting
		// at 1950, month index 5 is June and day index 14 is the 15th, which gives 1990-06-15.
		click(birth.findViewById(R.id.selectarea_ppw_tv_sure));
		assertEquals("1990-06-15", text(p, R.id.userinfo_tv_birth));
		click(p.findViewById(R.id.userinfo_btn_submit));
		assertEquals("修改成功", lastToast());
		assertTrue(p.isFinishing());
		JSONObject row = store.user("2");
		assertEquals("娜姐", row.optString("NikeName"));
		assertEquals(1, row.optInt("Sex"));
		assertEquals("1990-06-15", row.optString("Birthday"));
		assertEquals(0, row.optInt("SettlementType"));

		// Reopening must show the saved values, which confirms they were persisted and not just
		// kept in the closed screen.
		p = open(UserInfoUpdateActivity.class);
		assertEquals("娜姐", text(p, R.id.userinfo_et_nickname));
		assertEquals("1990-06-15", text(p, R.id.userinfo_tv_birth));
	}

	@Test
	public void accountTypeDetails() {
		login("13800138000");
		UserInfoUpdateActivity p = open(UserInfoUpdateActivity.class);
		// The same entry opens a different screen by account: 13800138000 gets the VIP details
		// screen and 13900139000 gets the member one.
		click(p.findViewById(R.id.userinfo_ll_usertype));
		UserTypeVipActivity v = next(p, UserTypeVipActivity.class);
		assertEquals(Arrays.asList("真实姓名：张伟", "联系电话：13800138000", "店铺名称：伟业烟酒商行", "详细地址：漕溪北路88号", "邀请码：888888"),
				Arrays.asList(text(v, R.id.usertype_vip_tv_name), text(v, R.id.usertype_vip_tv_phone), text(v, R.id.usertype_vip_tv_shopname),
						text(v, R.id.usertype_vip_tv_address), text(v, R.id.usertype_vip_tv_invitecode)));

		login("13900139000");
		p = open(UserInfoUpdateActivity.class);
		click(p.findViewById(R.id.userinfo_ll_usertype));
		UserTypeMemberActivity m = next(p, UserTypeMemberActivity.class);
		assertEquals("真实姓名：李娜", text(m, R.id.usertype_member_tv_name));
		// The expected invite code is read from the store's row, so the test does not depend on
		// its value.
		assertEquals("邀请码：" + store.user("2").optString("UserInviteCode"), text(m, R.id.usertype_member_tv_invitecode));
	}

	@Test
	public void inviteCodeAndItsImage() {
		login("13900139000");
		UserInfoUpdateActivity p = open(UserInfoUpdateActivity.class);
		assertEquals(View.VISIBLE, p.findViewById(R.id.userinfo_ll_invitecode).getVisibility());
		click(p.findViewById(R.id.userinfo_ll_invitecode));
		VipInfoActivity v = next(p, VipInfoActivity.class);
		assertEquals("888888", text(v, R.id.vipinfo_tv_invitecode));
		assertTrue(shows((ImageView) v.findViewById(R.id.vipinfo_aiv), 0x8B1A2E));
	}

	@Test
	public void changeLoginPassword() {
		login("13800138000");
		MyUserActivity u = open(MyUserActivity.class);
		clickItem((AdapterView<?>) u.findViewById(R.id.myuser_gvns), 7);
		UserSecurityCenter c = next(u, UserSecurityCenter.class);
		click(c.findViewById(R.id.safecenter_ll_updatepwd));
		UserPasswordUpdataActivity p = next(c, UserPasswordUpdataActivity.class);
		// The phone field is prefilled with the logged-in phone, so get-code needs no typing.
		assertEquals("13800138000", text(p, R.id.forget1_et_uphone));
		click(p.findViewById(R.id.forget1_ib_sentyanzheng));
		// This screen's countdown label reads "120s", unlike the login screen's "(120)秒后重新发送".
		assertEquals("120s", text(p, R.id.forget1_ib_sentyanzheng));
		type(p, R.id.forget1_et_uyanzheng, store.lastCode("pwd", "13800138000"));
		click(p.findViewById(R.id.forget1_bt_config));
		assertEquals(View.VISIBLE, p.findViewById(R.id.forget1_ll12).getVisibility());

		type(p, R.id.forget1_et_oldpwd, "abc12345");
		type(p, R.id.forget1_et_newpwd, "abc12345");
		type(p, R.id.forget1_confirmpassword, "abc12345");
		click(p.findViewById(R.id.forget1_SubmitData1));
		// A new password equal to the old one is refused, and the stored Password keeps its value.
		assertEquals("新密码与原密码不能相同", lastToast());
		assertEquals("abc12345", store.user("1").optString("Password"));

		type(p, R.id.forget1_et_newpwd, "abc67890");
		type(p, R.id.forget1_confirmpassword, "abc67890");
		click(p.findViewById(R.id.forget1_SubmitData1));
		assertEquals("修改成功", lastToast());
		assertTrue(p.isFinishing());
		assertEquals("abc67890", store.user("1").optString("Password"));
	}

	@Test
	public void changeBoundPhone() {
		login("13800138000");
		UserSecurityCenter c = open(UserSecurityCenter.class);
		click(c.findViewById(R.id.safecenter_ll_changephone));
		UserSecurityCenterInputPhone p = next(c, UserSecurityCenterInputPhone.class);
		assertEquals("13800138000", text(p, R.id.login_et_account));
		type(p, R.id.login_et_account, "");
		long before = sent();
		click(p.findViewById(R.id.login_tv_getcode));
		assertEquals(p.getString(R.string.user_reg_phonenull), lastToast());
		assertEquals(before, sent());

		type(p, R.id.login_et_account, "13811112222");
		click(p.findViewById(R.id.login_tv_getcode));
		assertEquals(p.getString(R.string.user_send_verification_code), lastToast());
		// The code is recorded under a purpose that names the old phone, and it is sent to the new
		// phone.
		type(p, R.id.login_et_pwd, store.lastCode("phone-13800138000", "13811112222"));
		click(p.findViewById(R.id.changephone_btn_submit));
		assertEquals("绑定成功", lastToast());
		assertTrue(p.isFinishing());
		assertEquals("13811112222", store.user("1").optString("Phone"));
		// The application's cached phone changes as well, not only the server row.
		assertEquals("13811112222", app().getPhone());
	}

	@Test
	public void logOut() {
		login("13800138000");
		MainActivity main = open(MainActivity.class);
		// MyUserActivity is opened with the intent of MainActivity's "tab_5" tab, as it appears
		// inside the main screen, so that logging out can be seen to finish both screens.
		MyUserActivity u = open(MyUserActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab_5")).getContentAsIntent());
		click(u.findViewById(R.id.myuser_tv_exit));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否确认退出登录？", ((TextView) d.findViewById(R.id.view_dialog_tv_message)).getText().toString());
		// The left button cancels the logout, so the id stays "1".
		click(d.findViewById(R.id.view_dialog_btn_left));
		assertEquals("1", app().getId());
		click(u.findViewById(R.id.myuser_tv_exit));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_btn_right));
		assertEquals(u.getString(R.string.user_exitok), lastToast());
		next(u, MyLoginActivity.class);
		assertTrue(u.isFinishing());
		assertTrue(main.isFinishing());
		// Logging out clears every entry of the sp_userinfo preferences, not just the id.
		assertTrue(app().getSharedPreferences("sp_userinfo", 0).getAll().isEmpty());
		assertEquals(View.VISIBLE, u.findViewById(R.id.ll_nologin).getVisibility());
	}

	/** Opens as the base does, and keeps the screen so that it is destroyed (its timers stopped) after the test. */
	private static MyApplication app() {
		// The Robolectric application is cast to the app's own class, so the tests can read and
		// set the logged-in id, phone and type.
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Requests the app has handed to its HTTP pool so far. */
	private static long sent() {
		// The private static EXECUTOR of GetServicesDataUtil is read by reflection; its task count
		// covers queued, running and finished tasks, so it rises with every request handed to the
		// pool, and any reflection failure becomes an unchecked exception.
		try {
			Field f = GetServicesDataUtil.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			return ((ThreadPoolExecutor) f.get(null)).getTaskCount();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** On the login screen: phone, get the code the server sent, type it, submit. */
	private void logIn(MyLoginActivity a, String phone) {
		type(a, R.id.login_et_account, phone);
		// Get-code is pressed before the store is read, so that a fresh code exists for this
		// phone.
		click(a.findViewById(R.id.login_tv_getcode));
		type(a, R.id.login_et_pwd, store.lastCode("login", phone));
		click(a.findViewById(R.id.login_btn_submit));
	}

	/** Taps a photo, chooses the album and returns a PNG file as the picked image. */
	private static void pickPhoto(Activity a, View v) {
		click(v);
		// The photo dialog's album button starts an ACTION_PICK for a result, which is answered
		// below.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn_album));
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		try {
			// A temporary 60x40 PNG is written, all black because a new BufferedImage starts
			// zeroed, and its file Uri is returned as the picked image.
			File f = File.createTempFile("photo", ".png");
			f.deleteOnExit();
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	/** Taps a photo, chooses the camera, which also hands back a result intent; returns the last crop started, of the saved photo. */
	private static Intent takePhoto(Activity a, View v) {
		// Camera permission and a mounted external storage state are set before the tap, for the
		// camera choice.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(v);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.view_photo_btn_camera));
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera answers OK with an empty intent, so the screen has to use the file it named
		// in EXTRA_OUTPUT, and the crop's data Uri is checked to be that file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent; // the last one started
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		return crop;
	}

	/** Opens the Shanghai area picker, taps a district and confirms. */
	private static void pickDistrict(Activity a, int areaId, int pos) {
		click(a.findViewById(areaId));
		View w = popup();
		AdapterView<?> qu = w.findViewById(R.id.selectarea_ppw_lmlv_qu);
		// The district list must be filled before a position in it is tapped.
		assertTrue(qu.getAdapter().getCount() > 2);
		clickItem(qu, pos);
		click(w.findViewById(R.id.selectarea_ppw_tv_sure));
	}

	private static View popup() {
		// The latest popup opened in the application, which is the picker the preceding click
		// showed.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w.getContentView();
	}

	private static void clickItem(AdapterView<?> list, int pos) {
		// performItemClick needs a row view, so the adapter builds one for pos, and pos also
		// serves as the item id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle();
	}

	/** Whether the image view comes to show, within 10 s, a bitmap whose centre has this colour (a picture loaded from the stand-in). */
	private static boolean shows(ImageView v, int rgb) {
		// The check repeats, calling settle between tries, until 10 seconds of wall time pass;
		// only the RGB bits are compared, so 0xFFFF0000 masked gives 0xFF0000 and alpha is
		// ignored.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle()) {
			if (v.getDrawable() instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
				if ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	/** The URL is served by the stand-in and holds a PNG. */
	private static boolean isPng(String url) {
		try (InputStream in = new URL(url).openStream()) {
			byte[] b = new byte[4];
			// A PNG begins with byte 0x89 followed by "PNG"; only bytes 1 to 3 are compared, and
			// any fetch or read error counts as not PNG.
			return in.read(b) == 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		} catch (Exception e) {
			return false;
		}
	}
}
