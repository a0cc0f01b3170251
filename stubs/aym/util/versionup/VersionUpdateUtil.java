// Stands in for the aym framework's version check and APK download.
package aym.util.versionup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class VersionUpdateUtil {

	private final Context context;

	private VersionUpdateUtil(Context context) {
		this.context = context;
	}

	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}

	/** 查询服务器版本，主线程回调 */
	public void doSelectVersion(String ip, String actionName, Map<String, String> params, boolean isGet, final IVersionSelectedCallBack callBack) {
		GetServicesDataQueue queue = new GetServicesDataQueue(0, null, isGet, ip, actionName, params, new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (!entity.isOk()) {
					callBack.netError("网络连接失败");
					return;
				}
				String name = "";
				int code = 0;
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					name = info.versionName;
					code = info.versionCode;
				} catch (Exception e) {
					// 取不到时按未知版本
				}
				callBack.isUpdate(entity.getInfo(), name, code);
			}
		});
		GetServicesDataUtil.init().getData(queue);
	}

	/** 后台下载安装包到savePath，完成后提示安装 */
	public void doUpdateVersion(final String apkUrl, final String savePath, String appName, int iconRes, boolean flag) {
		Toast.makeText(context, "开始下载" + appName, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(savePath);
				boolean ok = false;
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) != -1;) {
						out.write(b, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					android.util.Log.w("VersionUpdateUtil", e);
				}
				final boolean done = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, "无法安装", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
