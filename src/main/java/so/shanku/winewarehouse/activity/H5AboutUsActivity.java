/*
 * Fetches one about-page record from the server and renders its Content field as HTML: onCreate
 * sets the layout and title, getData_about shows the loading toast and queues the request, and the
 * callback fills the WebView and always dismisses the toast.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.webkit.WebView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 关于我们：服务器返回的HTML（第一行的Content）显示在WebView中
 */
public class H5AboutUsActivity extends AymActivity {

	@ViewInject(id = R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadingpage);
		initActivityTitle(R.string.myuser_tv_aboutus, true);
		getData_about();
	}

	private void getData_about() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(GetDataConfing.Action_userSelectAppAbout);
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk covers only the transport; a failed transport shows the network error and
			// leaves the page blank.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(H5AboutUsActivity.this, entity.getInfo())) {
					// The payload is decrypted before it is parsed; only the first record is used
					// and any others are ignored.
					List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(
							ShowGetDataCipher.DataDecryptCipher(H5AboutUsActivity.this, entity.getInfo()));
					if (list.isEmpty()) {
						toast.showToast("暂无数据");
					} else {
						// GetDataConfing.ip is passed as the base URL, so relative links and
						// images in the HTML resolve against it.
						webView.loadDataWithBaseURL(GetDataConfing.ip, list.get(0).getStringNoNull("Content"),
								"text/html", "utf-8", null);
					}
				}
			} else {
				ShowGetDataError.showNetError(H5AboutUsActivity.this);
			}
			// Runs on every path, so the toast shown in getData_about never stays up.
			loadingToast.dismiss();
		}
	};
}
