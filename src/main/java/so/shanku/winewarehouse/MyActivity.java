/*
 * Base activity for the app's screens. In onCreate it removes the title bar, gets the shared
 * data-request utility, creates the payment helper and opens the user-info preferences. Each
 * instance registers a receiver for the go-to-cart action and finishes itself when that action
 * arrives, so one broadcast closes every open subclass screen; onDestroy unregisters it. It also
 * offers a window dimming animation and getPayData, which fetches payment configuration from the
 * server, copies it into Confing and Keys, and only then hands the order to the payment helper.
 */
package so.shanku.winewarehouse;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import aym.activity.AAAAcitivty;
import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.util.HashMap;
import java.util.List;

import so.shanku.winewarehouse.util.Confing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;

/**
 * 类描述：所有后续Activity继承此类
 */
public class MyActivity extends AAAAcitivty {
	/**
	 * Shared by subclasses for server requests; it is set in onCreate, so it is null until
	 * super.onCreate has run.
	 */
	protected GetServicesDataUtil getDataUtil;
	public Context context;
	private UsedMobileSecurePayHelper helper;// 预支付订单帮助类
	private SharedPreferences sp;// 用户信息
	// strat 去购物车事件广播
	public final String GoShoppingCartBroadcastReceiver_ActionName = "GoShoppingCartBroadcastReceiver";
	public BroadcastReceiver goShoppingCartBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 跳去购物车
			if (GoShoppingCartBroadcastReceiver_ActionName
					.equals(intent.getAction())) {
				MyActivity.this.finish();
				Log.e("aa", ">>>>>>>>>>" + String.valueOf(MyActivity.this.getClass()));
			}

		}
	};

	// 去购物车事件广播 end

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		context = this;
		getDataUtil = GetServicesDataUtil.init();
		helper = new UsedMobileSecurePayHelper(this);// 预支付订单帮助类
		sp = getSharedPreferences("sp_userinfo", MODE_APPEND);
		// strat 去购物车事件广播
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(GoShoppingCartBroadcastReceiver_ActionName);
			// Registration errors are swallowed, and the matching unregister in onDestroy swallows
			// errors too, so a failed registration does not crash teardown.
			registerReceiver(goShoppingCartBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {
		}
		// 去购物车事件广播 end

	}

	/**
	 * 销毁当前类，解绑广播
	 */
	@Override
	protected void onDestroy() {
		// strat 去购物车事件广播
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		// 去购物车事件广播 end
		super.onDestroy();
	}

	/**
	 * 获取全局变量APPlication对象
	 */
	protected final MyApplication getMyApplication() {
		return (MyApplication) getApplicationContext();
	}

	/**
	 * 动画效果，背景变化
	 * 
	 * @param isopen
	 */

	@SuppressLint("NewApi")
	public void setWindowAlpa(boolean isopen) {
		// ValueAnimator exists only from API 11, so older systems keep the window unchanged.
		if (Build.VERSION.SDK_INT < 11)
			return;
		final Window window = this.getWindow();
		final WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		ValueAnimator animator;
		// Opening dims the window from alpha 1.0 to 0.5 over 400 ms, and closing runs back from
		// 0.5 to 1.0. Each frame writes the value into the same LayoutParams and reapplies them.
		if (isopen)
			animator = ValueAnimator.ofFloat(1.0f, 0.5f);
		else
			animator = ValueAnimator.ofFloat(0.5f, 1.0f);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpa = (Float) animation.getAnimatedValue();
				lp.alpha = alpa;
				window.setAttributes(lp);
			}
		});
		animator.start();
	}

	/**
	 * 唤醒支付窗口
	 * 
	 * @param orderNum
	 *            订单号
	 * @param proListStr
	 *            支付所需商品列表
	 * @param money
	 *            支付金额
	 */

	public void getPayData(final String orderNum, final String proListStr,
			final double money, final UsedMobileSecurePayHelper.IPayCallBack payCallBack) {
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		queue.setParams(new HashMap<>());
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// Shows the network-error toast in three cases: a failed request, an empty result
				// list, or any of the five payment fields left empty. In each case the payment
				// helper is never called.
				if (entity.isOk()) {
					String temp = ShowGetDataCipher.DataDecryptCipher(
							context, entity.getInfo());
					List<JsonMap<String, Object>> info = JsonParseHelper
							.getList_JsonMap(temp);
					if (info.size() == 0) {
						toast.showToast(R.string.neterror);
						return;
					}

					JsonMap<String, Object> c = info.get(0);
					Confing.PayPartnerID = c.getStringNoNull("PartnerID");
					Confing.PaySellerNo = c.getStringNoNull("SellerNo");
					Confing.PayPrivateKey = c.getStringNoNull("PrivateKey");
					Confing.RSA_ALIPAY_PUBLIC = c
							.getStringNoNull("AlipayPublicKey");
					Confing.PayNotifyUrl = c.getStringNoNull("NotifyUrl");
					// Missing values fall back to 30 and 10; these two are stored even if the
					// payment fields below turn out empty.
					Confing.ValidationCodeEffectionTime = c.getInt(
							"ValidationCodeEffectionTime", 30);
					Confing.PageSize = c.getInt("PageSize", 10);

					if ("".equals(Confing.PayPartnerID)
							|| "".equals(Confing.PaySellerNo)
							|| "".equals(Confing.PayPrivateKey)
							|| "".equals(Confing.PayNotifyUrl)
							|| "".equals(Confing.RSA_ALIPAY_PUBLIC)) {
						toast.showToast(R.string.neterror);
						return;
					}

					// Copied into Keys only after all five fields pass the empty check.
					Keys.PRIVATE = Confing.PayPrivateKey;
					Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
					Keys.DEFAULT_SELLER = Confing.PaySellerNo;
					Keys.URL = Confing.PayNotifyUrl;
					Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;

					// Hands the order number, product list, amount and the caller's callback to
					// the helper.
					helper.play(orderNum, proListStr, money, payCallBack);

				} else
					toast.showToast(R.string.neterror);
			}
		});
		getDataUtil.getData(queue);
	}

}
