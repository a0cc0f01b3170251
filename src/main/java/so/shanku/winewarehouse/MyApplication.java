/*
 * Process-wide Application state: screen sizes recorded by callers, two in-memory cart lists for
 * anonymous and logged-in users, and user profile values kept in the "sp_userinfo" preference
 * file. onCreate configures the image loader and the share platforms before any activity runs.
 * goShare starts a share for one of five platforms and stores the calling activity in
 * activityContext. The single umShareListener later reads activityContext to show its result
 * toast. saveImg and readImg both work on one icon PNG path on external storage.
 */
package so.shanku.winewarehouse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.log.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Pixel and dp screen sizes are only stored and returned here; callers compute them, for
	 * example from getScreenSize.
	 */
	private int widthpx;
	private int hightpx;
	private int widthdp;
	private int hightdp;
	/**
	 * Set through the package-private setMain, so only classes in this package can register it.
	 */
	private MainActivity main;
	// 购物车未登录用户数据
	private List<JsonMap<String, Object>> shoppingCartNoUser;
	// 购物车登录用户数据
	private List<JsonMap<String, Object>> shoppingCartHasUser;
	// 购物车数量
	private int shoppingcartnumber;
	/**
	 * Setters write these fields and the preference together, but the matching getters read the
	 * preference, so a stored value is still returned after the process restarts.
	 */
	private String Id;
	private String userName;
	private String phone;
	private String lastLoginDate;
	private String UserInfoType;
	private String searchKey;

	/**
	 * Reads the activity's default display metrics on each call and returns {widthPixels,
	 * heightPixels}; it does not touch the stored size fields.
	 */
	public int[] getScreenSize(Activity context) {
		int[] data = new int[2];

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mScreenWidth = mDisplayMetrics.widthPixels;
		int mScreenHeight = mDisplayMetrics.heightPixels;
		data[0] = mScreenWidth;
		data[1] = mScreenHeight;
		return data;
	}

	public int getWidthpx() {
		return widthpx;
	}

	public void setWidthpx(int widthpx) {
		this.widthpx = widthpx;
	}

	public int getHightpx() {
		return hightpx;
	}

	public void setHightpx(int hightpx) {
		this.hightpx = hightpx;
	}

	public int getWidthdp() {
		return widthdp;
	}

	public void setWidthdp(int widthdp) {
		this.widthdp = widthdp;
	}

	public int getHightdp() {
		return hightdp;
	}

	public void setHightdp(int hightdp) {
		this.hightdp = hightdp;
	}

	public int getShoppingcartnumber() {
		return shoppingcartnumber;
	}

	public void setShoppingcartnumber(int shoppingcartnumber) {
		this.shoppingcartnumber = shoppingcartnumber;
	}

	/**
	 * Returns "" when no id has been stored or after it was removed.
	 */
	public String getId() {
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		return sp.getString("id", "");
	}

	/**
	 * An empty or null id empties both cart lists before storing; putString with null removes the
	 * key, so getId then returns "". commit writes synchronously before returning.
	 */
	public void setId(String Id) {
		if (TextUtils.isEmpty(Id)) {
			getShoppingCartHasUser().clear();
			getShoppingCartNoUser().clear();
		}
		this.Id = Id;
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		sp.edit().putString("id", Id).commit();
	}

	public String getUserName() {
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		return sp.getString("name", "");
	}

	/**
	 * Same pattern as setId without the cart clearing: the field first, then the "sp_userinfo"
	 * entry.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		sp.edit().putString("name", userName).commit();
	}

	public String getUserType() {
		// Stored under the key "UserInfoType", not a key matching the method name.
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		return sp.getString("UserInfoType", "");
	}

	public void setUserType(String UserInfoType) {
		this.UserInfoType = UserInfoType;
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		sp.edit().putString("UserInfoType", UserInfoType).commit();
	}

	public String getPhone() {
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		return sp.getString("phone", "");
	}

	public void setPhone(String phone) {
		this.phone = phone;
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		sp.edit().putString("phone", phone).commit();
	}

	public String getLastLoginDate() {
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		return sp.getString("LastLoginDate", "");
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
		SharedPreferences sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		sp.edit().putString("LastLoginDate", lastLoginDate).commit();
	}

	public MainActivity getMain() {
		return main;
	}

	void setMain(MainActivity main) {
		this.main = main;
	}

	/**
	 * Creates the list on first use and returns the live list, so callers' adds and clears change
	 * shared app state; setId clears it by this route.
	 */
	public List<JsonMap<String, Object>> getShoppingCartNoUser() {
		if (shoppingCartNoUser == null) {
			shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
		}
		return shoppingCartNoUser;
	}

	public List<JsonMap<String, Object>> getShoppingCartHasUser() {
		if (shoppingCartHasUser == null) {
			shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
		}
		return shoppingCartHasUser;
	}

	/**
	 * Appends with no duplicate check, so the same data added twice stays as two rows.
	 */
	public void addShoppingCartHasUser(JsonMap<String, Object> data) {
		if (shoppingCartHasUser == null) {
			shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
		}
		shoppingCartHasUser.add(data);
	}

	public void addShoppingCartNoUser(JsonMap<String, Object> data) {
		if (shoppingCartNoUser == null) {
			shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
		}
		shoppingCartNoUser.add(data);
	}

	// 计算购物车里的商品总数
	public int getShoppingCatrProCount() {
		// Sums "Amount" over both carts. Example: an anonymous cart with amount 2 and a logged-in
		// cart with 1 and 3 gives 6.
		int count = 0;
		for (JsonMap<String, Object> map : getShoppingCartNoUser()) {
			count += map.getInt("Amount");
		}
		for (JsonMap<String, Object> map : getShoppingCartHasUser()) {
			count += map.getInt("Amount");
		}
		return count;
	}

	/**
	 * Held in memory only, unlike the profile values, so it is lost with the process.
	 */
	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any ImageLoader display or load call in the app.
		initImageLoader(getApplicationContext());
		// Registers the credentials each share platform needs; goShare relies on this having run.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	/**
	 * Loader threads run two steps below normal priority, memory keeps one decoded size per image,
	 * disk files are named by MD5 and capped at 50 MiB, and LIFO loads the most recently requested
	 * image first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Built once per instance as "<external storage dir>/icon.png"; saveImg and readImg share it.
	 */
	File sdcard = Environment.getExternalStorageDirectory();
	String fileName = sdcard + "/icon.png";

	/**
	 * Writes the bundled icon as PNG only when the file is absent, so an existing file is never
	 * refreshed; PNG is lossless, so the quality 50 has no effect.
	 */
	protected void saveImg() {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);  // 获取资源图片

		File file = new File(fileName);

		if (!file.exists()) {
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void readImg() {
		File file = new File(fileName);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		}
	}

	/**
	 * One listener for every share; it shows its toasts on whatever activity goShare last stored
	 * in activityContext.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

			// A WeChat favorite save gets the "collected" toast; every other platform gets the
			// "shared" toast.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(activityContext, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activityContext, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(activityContext, "分享失败", Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(activityContext, "分享取消", Toast.LENGTH_SHORT).show();
		}
	};
	private Activity activityContext;

	/**
	 * imageType 0 loads the image from imageUrl, 1 uses the bundled icon, anything else sends null
	 * media. platform 0 is WeChat, 1 WeChat moments, 2 Sina Weibo, 3 QQ, 4 QZone; other values
	 * share nothing. Example: imageType 1 with platform 2 shares to Weibo with the icon bitmap.
	 */
	public void goShare(Activity context, String title, String content, String linkUrl, int imageType,
						 String imageUrl, int platform) {
		// Set first so the listener's toasts appear on this caller.
		activityContext = context;
		UMImage image = null;

		if (imageType == 0) {
			image = new UMImage(context, imageUrl);
		} else if (imageType == 1) {
			image = new UMImage(context, BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
		}


		switch (platform) {
			case 0:
				new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(title)
						.withText(content).withTargetUrl(linkUrl).withMedia(image).share();
				break;
			case 1:
				new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withTitle(title).withText(content).withTargetUrl(linkUrl).withMedia(image).share();
				break;
			case 2:
				new ShareAction(context).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).withTitle(title)
						.withText(content).withTargetUrl(linkUrl).withMedia(image).share();
				break;
			case 3:
				new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(title)
						.withText(content).withTargetUrl(linkUrl).withMedia(image).share();
				break;
			case 4:
				new ShareAction(context).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withTitle(title)
						.withText(content).withTargetUrl(linkUrl).withMedia(image).share();
				break;
		}

	}


}
