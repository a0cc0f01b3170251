/*
 * Shows a splash advertisement fetched from the server, then moves on to either the login screen
 * or the main tab screen. onCreate starts the ad request. Its callback loads the first returned
 * ad's image into the image view, keeps that ad's data, and schedules a one-shot timer that calls
 * next after five seconds. Tapping the image routes to the page the ad targets, and tapping the
 * skip text calls next at once; both paths finish the activity. finish and onDestroy cancel the
 * timer so a pending timer cannot start a second screen.
 */
package so.shanku.winewarehouse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.activity.H5IndexBannerActivity;
import so.shanku.winewarehouse.activity.MyLoginActivity;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.activity.MyProductListActivity;
import so.shanku.winewarehouse.activity.PriceListActivity;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 类描述：欢迎界面
 */
public class InitImgActivity extends MyActivity {

	/**
	 * The click attribute binds taps on this view to goBanner by name, so renaming that method
	 * breaks the binding.
	 */
	@ViewInject(id = R.id.iv_img, click = "goBanner")
	private AsyImgView ivNext;
	@ViewInject(id = R.id.tv_next, click = "goIndex")
	private TextView tvGoIndex;
	/**
	 * Created only after the ad request returns and stays null until then, hence the null checks
	 * before cancel.
	 */
	private Timer timer;// 定时器
	/**
	 * First ad record from the server; it stays null until a non-empty list arrives, and while
	 * null goBanner does nothing.
	 */
	private JsonMap<String, Object> jsonMapData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置全屏
		// 去除状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView; the superclass onCreate repeats
		// the no-title request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initimg);
		getData();

	}

	/**
	 * 调用加载数据方法
	 */
	private void getData() {
		// The request takes no parameters; loadingToast is dismissed in the callback whatever the
		// outcome.
		loadingToast.show();
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetOpenAD");
		queue.setParams(null);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * 网络加载回调函数
	 * 
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// entity.isOk reflects the transport result; the server's own status is then checked
			// by ShowGetDataError.isOK before the payload is decrypted and parsed. A network
			// failure shows an error but still falls through to the timer, so the screen advances
			// anyway.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(InitImgActivity.this, entity.getInfo())) {
					// 解析数据
					String temp = ShowGetDataCipher.DataDecryptCipher(InitImgActivity.this,
							entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(temp);

					// Only the first record is used and any further ads in the list are ignored;
					// images are cached in memory and on disk and decoded as RGB_565.
					if (data != null && data.size() > 0) {
						// 设置参数
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						// 加载图片
						ImageLoader.getInstance().displayImage(
								data.get(0).getStringNoNull("Path"), ivNext,
								options);
						jsonMapData = data.get(0);
					}
				}
			} else
				ShowGetDataError.showNetError(InitImgActivity.this);
			loadingToast.dismiss();
			// 已跳过或已点击广告，不再创建定时器
			if (isFinishing())
				return;
			// 创建定时器
			timer = new Timer();
			// Fires once, 5000 ms after the response, on the Timer's own thread, unless finish or
			// onDestroy cancelled it first.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					next();
				}
			}, 5000);
		}

	};

	/**
	 * 点击广告，进入相应页面
	 * 
	 * @param view
	 */
	public void goBanner(View view) {
		// 广告数据未加载
		if (jsonMapData == null)
			return;
		// Without login, the ad is serialized to JSON and passed to the login screen under
		// FromInitImgData. With login, URLType picks the target. For example, URLType "3" with a
		// category id in LinkUrl opens the product list with msg1 set to that id, msg2 to Title2
		// and msg3 to "1". Type "2" and any unlisted value leave no component, so the fallback
		// below opens MainActivity.
		Intent intent = new Intent();
		if ("".equals(getMyApplication().getId())
				|| getMyApplication().getId() == null) {
			// 未登陆,登陆成功后进入相应的页面
			intent.setClass(this, MyLoginActivity.class);
			String str = new JsonMapOrListJsonMap2JsonUtil()
					.map2Json(jsonMapData);
			intent.putExtra("FromInitImgData", str);
		} else {
			// 登陆成功，进入相应页面
			String URLType = jsonMapData.getStringNoNull("URLType");
			if ("1".equals(URLType)) {
				// 点击广告，进入商品详情页面
				String proId = jsonMapData.getStringNoNull("LinkUrl");
				intent.setClass(this, MyProductInfoActivity.class);
				intent.putExtra("msg1", proId);
			} else if ("2".equals(URLType)) {
				// 此类型不设置跳转页面

			} else if ("3".equals(URLType)) {
				// 进入商品列表目录页面
				String typeId = jsonMapData.getStringNoNull("LinkUrl");
				intent.setClass(this, MyProductListActivity.class);
				intent.putExtra("msg1", typeId);
				intent.putExtra("msg2", jsonMapData.getStringNoNull("Title2"));// 目录
																				// 标题
				intent.putExtra("msg3", "1");

			} else if ("4".equals(URLType)) {
				// 进入H5界面
				intent.setClass(this, H5IndexBannerActivity.class);
				intent.putExtra("msg1", jsonMapData.getStringNoNull("Title2"));
				intent.putExtra("msg2", jsonMapData.getStringNoNull("LinkUrl"));
			} else if ("5".equals(URLType)) {
				// 进入行情界面
				intent.setClass(this, PriceListActivity.class);
				intent.putExtra("msg1", jsonMapData.getStringNoNull("Title2"));
			}
			// 没有跳转页面的广告进入首页
			if (intent.getComponent() == null)
				intent.setClass(this, MainActivity.class);
		}
		// 表明在本类点击广告跳转
		intent.putExtra("FromInitImg", "FromInitImg");
		// Finishing here cancels the timer through the overridden finish, so the five-second
		// redirect cannot fire after this jump.
		startActivity(intent);
		finish();
	}

	/**
	 * 点击跳转界面
	 * 
	 * @param view
	 */
	public void goIndex(View view) {
		next();
	}

	/**
	 * 进入下个页面
	 */
	private void next() {
		// Same login test as goBanner: an empty or null id from MyApplication counts as logged
		// out.
		Intent intent = new Intent();

		// 判断当前账户是否存在
		if ("".equals(getMyApplication().getId())
				|| getMyApplication().getId() == null) {
			// 不存在
			intent.setClass(this, MyLoginActivity.class);
		} else {
			// 存在
			intent.setClass(this, MainActivity.class);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public void finish() {
		// Cancelling here covers every exit path that calls finish, including next when run by the
		// timer itself.
		if (timer != null)
			timer.cancel();
		super.finish();
	};

	@Override
	protected void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

}
