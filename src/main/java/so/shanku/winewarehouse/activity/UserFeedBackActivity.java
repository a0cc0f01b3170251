/*
 * Collects user feedback: confirm requires both the feedback text and the contact field to be
 * non-empty, checking the text first, then posts them with the user name to the AddUserOpinion
 * service. On a successful reply the server's Msg is shown as a toast, both fields are cleared and
 * the screen closes. Cancel only clears the two fields and keeps the screen open.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class UserFeedBackActivity extends AymActivity {

	@ViewInject(click = "confirm", id = R.id.u_f_b_a_btnconfirm)
	private Button bt_feed_confirm;

	@ViewInject(click = "cancel", id = R.id.u_f_b_a_btncancel)
	private Button bt_feed_cancel;

	@ViewInject(id = R.id.u_m_f_et_phone)
	private EditText ed_feed_contact;

	@ViewInject(id = R.id.etcontent)
	private EditText ed_feed_backcontact;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		initActivityTitle(R.string.user_idea, true);
		
	}

	public void confirm(View v) {
		// TextUtils.isEmpty only catches zero length, so text made of spaces passes this check and
		// is sent.
		if (TextUtils.isEmpty(ed_feed_backcontact.getText().toString())) {
			toast.showToast(R.string.user_idea_content_notnull);
		}
		else if(TextUtils.isEmpty(ed_feed_contact.getText().toString())){
			toast.showToast(R.string.user_more_feed_contact_notnull);
		} else {
			getData_userconfirm(ed_feed_backcontact.getText().toString(),ed_feed_contact.getText().toString());
		}
	}

	private void getData_userconfirm(String content,String contact) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("contentInfo", content);
		// Sent as a fixed value on every submission.
		params.put("source", "1");
		params.put("contactInfo",contact);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/AddUserOpinion"); // 接口名称
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// One check covers both the payload validity and the extra code test before
					// success is handled.
					if (ShowGetDataError.isOkAndCodeIsNot1(
							UserFeedBackActivity.this, entity.getInfo())) {
						// Msg is read directly from the raw reply, with no decryption step as on
						// other screens.
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
						ed_feed_backcontact.setText("");
						ed_feed_contact.setText("");
						finish();
					}
				} else {
					ShowGetDataError.showNetError(UserFeedBackActivity.this);// 统一的错误提示处理
				}
				// Dismissed after either branch, including when the reply fails the check and the
				// screen stays open.
				loadingToast.dismiss();
			}
		});

		getDataUtil.getData(queue);
	}

	/**
	 * Clears the form only; unlike a successful submit, it does not close the screen.
	 */
	public void cancel(View v) {
		ed_feed_backcontact.setText("");
		ed_feed_contact.setText("");
	}

}
