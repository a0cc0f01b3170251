/*
 * Fetches the current user's member record by user id when the screen is created, and shows the
 * real name and invite code. The callback decrypts the reply, drops its first and last characters,
 * parses the rest as a list of JSON maps, and fills the two text views from the first entry only.
 * If the list is empty or could not be parsed, the views keep their layout defaults.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.widget.TextView;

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
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class UserTypeMemberActivity extends AymActivity {
	@ViewInject(id = R.id.usertype_member_tv_name)
	private TextView tvName;// 真实姓名
	@ViewInject(id = R.id.usertype_member_tv_invitecode)
	private TextView tvInviteCode;// 我的邀请码

	/**
	 * Tags the member request so the callback only handles its own reply.
	 */
	private final int WHAT_GET_LIST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usertype_member);
		initActivityTitle(R.string.usertype_member_title, true);

		getList();
	}

	private void getList() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		// This request identifies the user by id, not by user name.
		params.put("userId", getMyApplication().getId());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetMemberList");
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_LIST);
		queue.setParamsNoJson(params);

		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {

				if (ShowGetDataError.isOK(UserTypeMemberActivity.this,
						entity.getInfo())) {
					if (entity.what == WHAT_GET_LIST) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								UserTypeMemberActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp.substring(1, temp.length()-1));
						
						// When the data is null or empty the texts are left unchanged and no
						// message is shown.
						if (data!=null && data.size()>0) {
							JsonMap<String, Object> jmData = data.get(0);
							tvName.setText("真实姓名："+jmData.getStringNoNull("realName"));
							tvInviteCode.setText("邀请码："+jmData.getStringNoNull("InviteCode"));
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(UserTypeMemberActivity.this);
			}

			// Dismissed on every path, matching the show call in getList.
			loadingToast.dismiss();
		}
	};
}
