package com.brareza.Zxing.Demo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.util.HashMap;
import java.util.Map;

import so.shanku.winewarehouse.MyActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.activity.MyProductInfoActivity;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class MainActivity extends MyActivity {

	private TextView http;
	private TextView title;
	private LinearLayout ll;
	private String erweima;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soumiao);
		context=this;
		// Every branch below reads this string, so the caller must supply the extra.
		erweima = getIntent().getStringExtra("code");
		Log.e("===========>", erweima);
		http = (TextView) findViewById(R.id.a_m_sm_http);
		title = (TextView) findViewById(R.id.a_m_sm_title);
		ll = (LinearLayout) findViewById(R.id.erwei);
		if (erweima.indexOf("MEBKM:TITLE:") > -1) {
			// Offset 12 is the length of "MEBKM:TITLE:", so the title runs to the first semicolon.
			// For "MEBKM:TITLE:Shop;URL:example.com;;" the title is "Shop", and the link, taken
			// after "URL:" with trailing semicolons stripped, is "example.com".
			title.setText(erweima.substring(12, erweima.indexOf(";")));
			// 书签码以分号结尾，链接不带分号
			http.setText(erweima.substring(erweima.indexOf("URL:") + 4,
					erweima.length()).replaceAll(";+$", ""));
			http.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保留https，不带协议的按http打开
					String url = http.getText().toString();
					Uri content_url = Uri.parse(url.indexOf("://") > -1 ? url : "http://" + url).normalizeScheme();
					Intent returnIt = new Intent(Intent.ACTION_VIEW,content_url);
					startActivity(returnIt);
				}
			});
		} else if (erweima.indexOf("http://") == 0) {
			title.setVisibility(View.GONE);
			http.setText(erweima);
			http.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri content_url = Uri.parse("http://" +http.getText().toString().substring(7));
					Intent returnIt = new Intent(Intent.ACTION_VIEW,content_url);
					startActivity(returnIt);
				}
			});
		}else {
			ll.setVisibility(View.GONE);
			Log.e("============>", erweima);
			getProductId(erweima);
		}
	}

	// 获取ProductId
	private void getProductId(String productCode) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<>();
		params.put("Params_key", "data");
		params.put("pnCode", productCode);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductIdByPnCode");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(MainActivity.this, entity.getInfo())) {
						// The decrypted reply is read as a bracketed value: the id is the text
						// between the first character and the first ']', so "[123]" yields "123".
						String temp = ShowGetDataCipher.DataDecryptCipher(MainActivity.this, entity.getInfo());
						int index = temp.indexOf(']');
						String productId = temp.substring(1, index);
						godetail(productId);
					}
				} else {
					ShowGetDataError.showNetError(MainActivity.this);
				}
				loadingToast.dismiss();
			}
			// The id goes to the detail screen as "msg1". This screen then finishes, so going back
			// skips the scan result.
			private void godetail(String productId) {
				Intent intent = new Intent(context, MyProductInfoActivity.class);
				intent.putExtra("msg1", productId);
				startActivity(intent);
				finish();
			}
		});
		getDataUtil.getData(queue);
	}
}
