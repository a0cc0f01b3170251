/*
 * Downloads an APK from a URL handed over at bind time and then launches the system installer. A
 * client binds with the URL in the downurl extra, may register a callback, and calls start. start
 * makes the service a started one, so the download outlives unbinding. The copy runs on a new
 * thread, and the install intent, the callback and stopSelf are posted back to the main thread.
 */
package so.shanku.winewarehouse.downversion;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.Confing;

/**
 * 后台下载新版本APK，下载完调起安装
 */
public class DownloadWcsApkService extends Service {
	/**
	 * Assigned only in onBind, so start is reached only through a bound binder that has already
	 * received the URL.
	 */
	private String downUrl;
	/**
	 * Holds a single callback; a second addCallback replaces the first.
	 */
	private ICallbackResult callback;
	private final DownloadBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		public void addCallback(ICallbackResult callback) {
			DownloadWcsApkService.this.callback = callback;
		}

		/** 开始下载；先startService，解除绑定后下载仍继续 */
		public void start() {
			startService(new Intent(DownloadWcsApkService.this, DownloadWcsApkService.class));
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		downUrl = intent.getStringExtra("downurl");
		return binder;
	}

	private void download() {
		// The file name is fixed from app_name, so each new download overwrites the previous file.
		final File apk = new File(Confing.productPath + getString(R.string.app_name) + ".apk");
		try {
			apk.getParentFile().mkdirs();
			InputStream in = new URL(downUrl).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Starting an activity from a Service needs FLAG_ACTIVITY_NEW_TASK, because
					// there is no calling activity whose task it could join.
					startActivity(new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					// The callback is invoked only after a successful download; on failure the
					// service just stops.
					if (callback != null) {
						callback.OnBackResult("finish");
					}
					stopSelf();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a bad URL or a network or disk error, stops the service without
			// notifying the callback.
			stopSelf();
		}
	}
}
