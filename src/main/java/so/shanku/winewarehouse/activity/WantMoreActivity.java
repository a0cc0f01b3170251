/*
 * Collects a name, phone number and needs description, validates them, and posts them with the
 * user id to the server. The screen closes once the server confirms. GoSubmit is wired to the
 * submit button through the ViewInject click attribute, and it either shows the first validation
 * message or sends the request. The callback field then shows the server's Msg and finishes the
 * activity on success.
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
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class WantMoreActivity extends AymActivity {
	
	/**
	 * Tag sent with the request and checked in the callback before the success toast and finish.
	 */
	public static final int WHAT_GO_SUBMIT=99;
	@ViewInject(id=R.id.wantmore_et_name)
	private EditText etName;
	@ViewInject(id=R.id.wantmore_et_phone)
	private EditText etPhone;
	@ViewInject(id=R.id.wantmore_et_needs)
	private EditText etNeeds;
	@ViewInject(id=R.id.wantmore_btn_submit,click="GoSubmit")
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wantmore);
		initActivityTitle(R.string.myuser_tv_wantmore, true);
	}

	/**
	 * 提交
	 */
	public void GoSubmit(View view){
		// Checks run in order and stop at the first failure, so emptiness is reported before
		// format. A phone of "  " trims to empty and shows the empty-phone message, while "12345"
		// passes that check and fails the mobile-format one.
		if (TextUtils.isEmpty(etName.getText().toString().trim())) {
			toast.showToast("姓名不能为空");
		}else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			toast.showToast("联系电话不能为空");
		}else if (TextUtils.isEmpty(etNeeds.getText().toString().trim())) {
			toast.showToast("需求描述不能为空");
		}else if (!StringUtil.isMobileNO(etPhone.getText().toString().trim())) {
			toast.showToast("手机号码格式不正确");
		}else {
			loadingToast.show();
			Map<String, Object>	params=new HashMap<String, Object>();
			params.put("Params_key", "data");
			params.put("userId", getMyApplication().getId());
			params.put("RealName", etName.getText().toString().trim());
			params.put("Phone", etPhone.getText().toString().trim());
			params.put("ContentInfo", etNeeds.getText().toString().trim());

			GetDataQueue queue=new GetDataQueue();
			queue.setActionName("/ProudctWebService.asmx/UserDemand");
			queue.setCallBack(callBack);
			queue.setParamsNoJson(params);
			queue.setWhat(WHAT_GO_SUBMIT);
			getDataUtil.getData(queue);
		}
	}
	
	//获取数据回调方法
	private GetServicesDataUtil.IGetServicesDataCallBack callBack=new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// Msg is read before the status checks so it is at hand for the success toast.
			String	msg=JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(WantMoreActivity.this, entity.getInfo())) {
					if (WHAT_GO_SUBMIT==entity.what) {
						toast.showToast(msg);
						finish();
					}
				}
			}else {
				ShowGetDataError.showNetError(WantMoreActivity.this);
			}
			// Closes the loading toast opened in GoSubmit after every reply, whether it succeeded,
			// failed the server check or failed on the network.
			loadingToast.dismiss();
		}
	};

}
