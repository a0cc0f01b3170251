// Stand-in for the Alipay pay helper: no Alipay client exists here, so every payment reports failure.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UsedMobileSecurePayHelper {

	public interface IPayCallBack {
		void payed(boolean isOk, String result);
	}

	public UsedMobileSecurePayHelper(Activity activity) {
	}

	public void play(String orderNum, String subject, double amount, final IPayCallBack cb) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.payed(false, "resultStatus={4000};memo={支付宝未安装};result={}");
			}
		});
	}
}
