// Stand-in for the camera QR/barcode scanner: the code is typed instead of scanned, then handed on as a scan would be.
package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import so.shanku.winewarehouse.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_input);
		final EditText et_code = (EditText) findViewById(R.id.capture_et_code);
		findViewById(R.id.capture_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				if (code.length() == 0) {
					et_code.setError(getString(R.string.capture_hint));
					return;
				}
				startActivity(new Intent(CaptureActivity.this, MainActivity.class).putExtra("code", code));
				finish();
			}
		});
	}
}
