/*
 * Shows the page whose URL startActionForResult puts in the "msg1" extra, in a full-screen WebView
 * with JavaScript enabled.
 */
package so.shanku.winewarehouse.util.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 收银台页面；关闭时返回RESULT_OK，由调用方询问是否已支付。
 */
public class WebViewActivity extends Activity {
	private WebView webView;

	public static void startActionForResult(Activity activity, String url, int requestCode) {
		activity.startActivityForResult(new Intent(activity, WebViewActivity.class).putExtra("msg1", url), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("msg1"));
		// Set before anything can finish the activity, so leaving by the back key or any other way
		// still gives RESULT_OK; the result carries no payment outcome.
		setResult(RESULT_OK);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page history and closes the activity only from the first
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
