/*
 * Hub screen for the user's clients. It reads an invite code from "msg2" and an optional avatar
 * URL from "msg1". Taps on three rows all go through GoNext, which opens the add, list or stock
 * screen. Only the add screen receives the invite code, as "msg1".
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.view.MyImageView;

/*我的客户*/
public class MyClientActivity extends AymActivity {
     private String AccountInviteCode;
     @ViewInject(click="GoNext",id=R.id.client_ll_addone)
     private LinearLayout llAddone;
     @ViewInject(click="GoNext",id=R.id.client_ll_list)
     private LinearLayout llList;
     @ViewInject(click="GoNext",id=R.id.client_ll_stock)
     private LinearLayout llStock;
     @ViewInject(id = R.id.myuser_iv_photo)
 	 private MyImageView aivPhoto; // 用户头像
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclient);
		initActivityTitle(R.string.myuser_tv_client, true);
		AccountInviteCode=getIntent().getStringExtra("msg2");
		// The avatar is loaded only when a non-empty URL was passed. Otherwise the image view
		// keeps its layout default.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("msg1"))){
		aivPhoto.setImgUrl(getIntent().getStringExtra("msg1"));
		}
	}
	/**
	 * The tapped view is compared with each injected row to pick the target screen.
	 */
	public void GoNext(View view){
		Intent intent=new Intent();
		if(view.equals(llAddone)){
			intent.setClass(MyClientActivity.this, MyClientAddActivity.class);
			intent.putExtra("msg1", AccountInviteCode);
		}else if(view.equals(llList)){
			intent.setClass(MyClientActivity.this, MyClientListActivity.class);
		}else if(view.equals(llStock)){
			intent.setClass(MyClientActivity.this, MyClientStockActivity.class);
		}
		startActivity(intent);
	}

}
