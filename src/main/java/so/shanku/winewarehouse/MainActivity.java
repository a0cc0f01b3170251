/*
 * Hosts five bottom tabs, each launching its own activity, and keeps a count badge over the
 * shopping cart tab icon. composeLayout builds each tab indicator and records it in layoutList in
 * tab order, and onTabChanged relies on that order to recolor the titles. The cart icon captured
 * while building tab four lets onCreate attach the badge. flushShoppingCatrProCount refreshes the
 * badge from the count held in MyApplication on resume and on every tab change. The activity
 * registers itself with MyApplication and also runs the camera runtime-permission request for
 * callers through IReturnPerCallBack.
 */
package so.shanku.winewarehouse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import so.shanku.winewarehouse.activity.ExerciseActivity;
import so.shanku.winewarehouse.activity.IndexActivity2;
import so.shanku.winewarehouse.activity.MyShoppingCarActivity;
import so.shanku.winewarehouse.activity.MyUserActivity;
import so.shanku.winewarehouse.activity.ProductActivity2;
import so.shanku.winewarehouse.util.PermissionUtil;

/**
 * 类描述：进入首页，五个标签页面
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	private final String TAG = getClass().getSimpleName();
	private TabHost tabHost;
	private TabWidget mTabWidget;
	/**
	 * One layout per tab, appended in creation order, so index i belongs to tab "tab_" + (i + 1).
	 */
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	/**
	 * Set by composeLayout when it builds the tab-four icon; it stays null until then.
	 */
	private ImageView iv_shopping;// 购物车标志
	/**
	 * Badge over the cart icon; it is null if iv_shopping was never set, and every badge update
	 * then does nothing.
	 */
	private BadgeView bv;

	@TargetApi(Build.VERSION_CODES.DONUT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Records in the "sp_userinfo" preferences, under the "second" flag, that this screen has
		// been reached.
		SharedPreferences sp = getSharedPreferences("sp_userinfo",
				MODE_APPEND);
		sp.edit().putBoolean("second", true).commit();
		Log.i(TAG, "sp1=" + sp.getBoolean("second", false));

		tabHost = getTabHost();

		// Tab ids follow "tab_N" with N starting at 1; onTabChanged relies on that pattern to map
		// ids to layoutList indexes.
		TabSpec tab_1 = tabHost.newTabSpec("tab_1");
		tab_1.setIndicator(composeLayout(getString(R.string.main_tab1),
				R.drawable.main_tab1));
		tab_1.setContent(new Intent(this, IndexActivity2.class));

		tabHost.addTab(tab_1);

		TabSpec tab_2 = tabHost.newTabSpec("tab_2");
		tab_2.setIndicator(composeLayout(getString(R.string.main_tab2),
				R.drawable.main_tab2));
		tab_2.setContent(new Intent(this, ProductActivity2.class));

		tabHost.addTab(tab_2);

		TabSpec tab_3 = tabHost.newTabSpec("tab_3");
		tab_3.setIndicator(composeLayout(getString(R.string.main_tab3),
				R.drawable.main_tab3));
		tab_3.setContent(new Intent(this, ExerciseActivity.class));

		tabHost.addTab(tab_3);

		TabSpec tab_4 = tabHost.newTabSpec("tab_4");
		tab_4.setIndicator(composeLayout(getString(R.string.main_tab4),
				R.drawable.main_tab4));
		tab_4.setContent(new Intent(this, MyShoppingCarActivity.class));

		tabHost.addTab(tab_4);

		TabSpec tab_5 = tabHost.newTabSpec("tab_5");
		tab_5.setIndicator(composeLayout(getString(R.string.main_tab5),
				R.drawable.main_tab5));
		tab_5.setContent(new Intent(this, MyUserActivity.class));

		tabHost.addTab(tab_5);

		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
		mTabWidget = tabHost.getTabWidget();

		((MyApplication) getApplicationContext()).setMain(this);

		// This must follow the addTab calls, since iv_shopping is only assigned while tab four's
		// indicator is built.
		if (iv_shopping != null) {
			bv = new BadgeView(this, iv_shopping);
			bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			bv.setBadgeMargin(40, 0);
			bv.setGravity(Gravity.CENTER);
			bv.setSingleLine();
			bv.setBadgeBackgroundColor(getResources()
					.getColor(R.color.AppMainColor));
			bv.setTextSize(10);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both branches refresh the badge, so the count is redrawn on every resume.
		if (tabHost.getCurrentTab() == 3) {
			flushShoppingCatrProCount(true);// 重新请求购物车产品数
		} else {

			flushShoppingCatrProCount(true);// 重新请求购物车产品数
		}
	}

	/**
	 * 刷新购物车商品数量
	 * 
	 * @param isreflush
	 *            是否刷新
	 */
	public void flushShoppingCatrProCount(boolean isreflush) {
		if (bv != null) {
			int count = 0;
			// Both branches read the count from MyApplication; the true branch also writes the
			// same value back.
			if (isreflush) {
				count = ((MyApplication) getApplicationContext())
						.getShoppingcartnumber();
				((MyApplication) getApplicationContext())
						.setShoppingcartnumber(count);
			} else {
				count = ((MyApplication) getApplicationContext())
						.getShoppingcartnumber();
			}
			// Labels are capped: a count of 5 shows "5", 1000 shows "999+", and 0 or a negative
			// count hides the badge.
			if (count > 0 && count <= 999) {
				bv.setText(count + "");
				bv.show();

			} else if (count > 999) {
				bv.setText("999+");
				bv.show();
			} else {
				bv.hide();
			}
		}
	}

	/**
	 * 
	 * @Title: composeLayout
	 * @Description: 设置自定义的TabHost的样式
	 * @param text tabhost的标题
	 * @param iconResId tabhost的图标资源id
	 * @return 标签视图
	 */
	public View composeLayout(String text, int iconResId) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ImageView iv = new ImageView(this);
		iv.setPadding(0, 3, 0, 1);
		iv.setImageResource(iconResId);// 添加图片
		// The cart tab is recognized by its icon resource, so changing tab four's drawable would
		// leave the badge without an anchor.
		if (iconResId == R.drawable.main_tab4) {
			iv_shopping = iv;
		}

		LinearLayout.LayoutParams layoutParam_1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam_1.setMargins(0, 13, 0, 3);
		// The image is added first and the title second; onTabChanged reads child 1 as the
		// TextView, so this order must stay.
		layout.addView(iv, layoutParam_1);

		// 添加标题
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(text);
		// Only the first tab's title starts highlighted, matching tab 0 being selected in
		// onCreate.
		if (getString(R.string.main_tab1).equals(text)) {
			tv.setTextColor(getResources().getColor(R.color.AppMainColor));
		} else {
			tv.setTextColor(getResources().getColor(R.color.TextColorWhite));
		}
		tv.setTextSize(10);

		LinearLayout.LayoutParams layoutParam_2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam_2.setMargins(0, 0, 0, 5);

		layout.addView(tv, layoutParam_2);

		layout.setBackgroundResource(R.drawable.main_botton);

		layoutList.add(layout);

		return layout;
	}

	@Override
	public void onTabChanged(String tabId) {
		int count = layoutList.size();
		for (int index = 0; index < count; index++) {
			// Example: tabId "tab_3" matches index 2, which gets the main color while all other
			// titles turn white.
			if (tabId.equalsIgnoreCase("tab_" + (index + 1))) {
				TextView tView = (TextView) layoutList.get(index).getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.AppMainColor));
			} else {
				TextView tView = (TextView) layoutList.get(index).getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.TextColorWhite));
			}
		}
		Log.i("", "" + tabHost.getCurrentTab());

		if (tabHost.getCurrentTab() == 4) {// 主页面选中4
			flushShoppingCatrProCount(true);// 重新请求购物车产品数
		} else {
			flushShoppingCatrProCount(true);// 重新请求购物车产品数
		}

	}

	/**
	 * Request code sent with the camera request and matched again in onRequestPermissionsResult.
	 */
	public static final int REQUEST_CAMERA = 0x65;
	String[] perms = { Manifest.permission.CAMERA };
	/**
	 * Holds the latest caller's callback; a second call made before the result arrives replaces
	 * the first.
	 */
	private IReturnPerCallBack perCallBack;

	/**
	 * 6.0获取拍照权限的方法
	 * 
	 * @param perCallBack
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void applyTakePhotoPermisssion(IReturnPerCallBack perCallBack) {
		// Stored first so that onRequestPermissionsResult can answer the same caller after the
		// system dialog.
		this.perCallBack = perCallBack;
		if (PermissionUtil.hasPermissions(this, perms)) {
			// Already have permission, do the thing
			perCallBack.isGetPermission(true);
		} else {
			// Do not have permissions, request them now
			requestPermissions(perms, REQUEST_CAMERA);
		}
	}

	/**
	 * 获取相机权限回调函数
	 * 
	 */
	public interface IReturnPerCallBack {
		public void isGetPermission(boolean isOK);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// perms holds only the camera permission, so grantResults[0] is its result.
		case REQUEST_CAMERA:
			// 请求被中断时结果数组可能为空
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				// 拿到了相机资源
				perCallBack.isGetPermission(true);
			else
				// 没拿到相机资源
				perCallBack.isGetPermission(false);
			break;
		}
	}

}
