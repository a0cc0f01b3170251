/*
 * Loads the signed-in user's home info from the server once, on creation, and fills five labelled
 * text views from the first record returned. getData builds the request and hands it to the shared
 * getDataUtil. The callback field receives the reply, checks transport and server status, decrypts
 * and parses it, and fills the views. It then dismisses the loading toast that getData opened.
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

public class UserTypeVipActivity extends AymActivity {
	
	@ViewInject(id=R.id.usertype_vip_tv_name)
	private TextView tvName;
	@ViewInject(id=R.id.usertype_vip_tv_phone)
	private TextView tvPhone;
	@ViewInject(id=R.id.usertype_vip_tv_shopname)
	private TextView tvShopName;
	@ViewInject(id=R.id.usertype_vip_tv_address)
	private TextView tvAddress;
	@ViewInject(id=R.id.usertype_vip_tv_invitecode)
	private TextView tvInviteCode;
	
	//获取用户详情
	private final int WHAT_GET_LIST=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usertype_vip);
		initActivityTitle(R.string.usertype_vip_title, true);
		getData();
	}
	
	//获取数据
	private void getData() {
		loadingToast.show();
		Map<String, Object>	params=new HashMap<String, Object>();
		params.put("Params_key", "data");
		// The user id is taken from the application object, not from the intent, so the request
		// always targets the currently held user.
		params.put("userId", getMyApplication().getId());
		GetDataQueue queue=new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetHomeInfo");
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_LIST);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
	private GetServicesDataUtil.IGetServicesDataCallBack callBack=new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserTypeVipActivity.this, entity.getInfo())) {
					if (entity.what==WHAT_GET_LIST) {
						// The first and last characters of the decrypted text are removed before
						// it is parsed as a list of maps. Only element 0 is shown; a null or empty
						// list leaves the views with their layout text.
						String temp=ShowGetDataCipher.DataDecryptCipher(UserTypeVipActivity.this, entity.getInfo());
						List<JsonMap<String, Object>>	data=JsonParseHelper.getList_JsonMap(temp.substring(1, temp.length()-1));
						if(data!=null&&data.size()>0){
							JsonMap<String, Object>	jmData=data.get(0);
							tvName.setText("真实姓名："+jmData.getStringNoNull("realName"));
							tvPhone.setText("联系电话："+jmData.getStringNoNull("Phone"));
							tvShopName.setText("店铺名称："+jmData.getStringNoNull("ShopName"));
							tvAddress.setText("详细地址："+jmData.getStringNoNull("DetailAddress"));
							tvInviteCode.setText("邀请码："+jmData.getStringNoNull("InviteCode"));
						}
					}
				}
			}else {
				ShowGetDataError.showNetError(UserTypeVipActivity.this);
			}
			// Runs after every reply, including a failed server status or a reply with another
			// tag, so the toast shown in getData is closed in each case.
			loadingToast.dismiss();
		}
	};


}
