/*
 * Displays an invite code and loads an image from a URL, both passed in through the intent extras
 * "msg1" and "msg2", with no server request of its own.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.widget.TextView;

import aym.view.asyimgview.AsyImgView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;

public class VipInfoActivity extends AymActivity {
	
	@ViewInject(id=R.id.vipinfo_aiv)
	private AsyImgView aivCode;
	
	@ViewInject(id=R.id.vipinfo_tv_invitecode)
	private TextView tvInviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipinfo);
		initActivityTitle(R.string.vipinfo_title, true);
		tvInviteCode.setText(getIntent().getStringExtra("msg1"));
		aivCode.setImgUrl(getIntent().getStringExtra("msg2"));
	}

}
