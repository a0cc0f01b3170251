/*
 * Lets the user rate and comment on an ordered product. onCreate reads the product name, id, order
 * number and image path from extras "msg1" to "msg4", shows the name as the title along with the
 * image, and starts the star view at five. The submit button calls pinglun, which replaces empty
 * text with a default string resource and posts the star count, text, user name and order number
 * to the comment service. On success the server's "Msg" is shown as a toast and the screen closes.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.LayoutProductCommentStartView;

public class ProductAddCommentActivity extends AymActivity {

	/**
	 * The afinal injection binds the button's click to pinglun by name.
	 */
	@ViewInject(click = "pinglun", id = R.id.p_a_c_ib_tijiao)
	private Button ib_pinglun;
	@ViewInject(id = R.id.a_p_a_c_aiv_pic)
	private AsyImgView aiv_pic;
	@ViewInject(id = R.id.p_a_c_et_commentinfo)
	private EditText et_pinglun;
	@ViewInject(id = R.id.p_a_c_sv_startview)
	private LayoutProductCommentStartView sv_pingfen;

	private String proId, proName, orderNum, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_add_comment);
		Intent intent = getIntent();
		proName = intent.getStringExtra("msg1");
		proId = intent.getStringExtra("msg2");
		orderNum = intent.getStringExtra("msg3");
		path = intent.getStringExtra("msg4");
		initActivityTitle(proName, true);
		sv_pingfen.setbigStar();
		// Starting at five means a user who never touches the stars submits a grade of 5.
		sv_pingfen.setStartNum(5);
		sv_pingfen.setOpenChange(true);
		aiv_pic.setImgUrl(path);
	}

	public void pinglun(View v) {
		String pl = et_pinglun.getText().toString();
		// The service never gets an empty comment; whitespace-only text is not empty for
		// TextUtils.isEmpty and is sent as typed.
		if (TextUtils.isEmpty(pl)) {
			pl = getString(R.string.product_add_comment_pinglun_defvalue);
		}
		getData_pingLun(sv_pingfen.getStartNum(), pl);
	}

	private void getData_pingLun(int start, String pinglun) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("proId", proId);
		params.put("proName", proName);
		// Grade is the star count read from the view at submit time.
		params.put("Grade", start);
		params.put("commentInfo", pinglun);
		params.put("Account_User", getMyApplication().getUserName());
		params.put("OrderNum", orderNum);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/AddProductComment");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// Only when this check passes is the message shown and the activity finished;
					// otherwise the screen stays open with the typed text kept.
					if (ShowGetDataError.isOkAndCodeIsNot1(
							ProductAddCommentActivity.this, entity.getInfo())) {
						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), new String[] { "Msg" }));
						finish();
					}
				} else {
					ShowGetDataError.showNetError(ProductAddCommentActivity.this);
				}
				// Runs after both branches, so the loading toast never stays up.
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}
}
