// Stands in for the aym framework's async HTTP helper: POSTs a queue's form fields on a background thread
// and calls the queue's callback on the main thread with the same queue.
package aym.util.getservicesdata;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GetServicesDataUtil {

	private static final int TIMEOUT = 15000;
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GetServicesData");
					t.setDaemon(true);
					return t;
				}
			});

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	public interface IGetServicesDataCallBack {
		void onLoaded(GetServicesDataQueue entity);
	}

	public static GetServicesDataUtil init() {
		return new GetServicesDataUtil();
	}

	/** 异步请求，完成后在主线程回调 */
	public void getData(final GetServicesDataQueue queue) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				load(queue);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						IGetServicesDataCallBack callBack = queue.getCallBack();
						if (callBack != null) {
							callBack.onLoaded(queue);
						}
					}
				});
			}
		});
	}

	private static void load(GetServicesDataQueue queue) {
		queue.ok = false;
		queue.info = null;
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (queue.params != null) {
				for (Map.Entry<String, String> e : queue.params.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			String url = queue.ip + queue.actionName;
			if (queue.get && form.length() > 0) {
				url += "?" + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!queue.get) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) != -1;) {
					buf.write(b, 0, n);
				}
				in.close();
				queue.info = buf.toString("UTF-8");
				queue.ok = true;
			}
		} catch (Exception e) {
			android.util.Log.w("GetServicesDataUtil", queue.actionName + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
