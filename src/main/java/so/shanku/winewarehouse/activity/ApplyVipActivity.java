/*
 * Shows the conditions for the upgrade and lets the user submit an invite code. onCreate loads the
 * user's upgrade info, and the first row of the reply sets the condition text, a refusal reason
 * panel and whether the submit button works. goSubmit sends a non-empty code, and both requests
 * share one callback that branches on the what code.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 成为贵宾
 */
public class ApplyVipActivity extends AymActivity {

    /**
     * what codes for the two requests, compared in the shared callback.
     */
    public static final int WHAT_GET_DATA = 1;
    public static final int WHAT_GO_SUBMIT = 2;

    @ViewInject(id = R.id.applyvip_tv_condition)
    private TextView tvCondition;

    @ViewInject(id = R.id.applyvip_et_invitecode)
    private EditText etInviteCode;

    @ViewInject(id = R.id.applyvip_ll_nopass)
    private LinearLayout llNoPass;

    @ViewInject(id = R.id.applyvip_tv_nopassreason)
    private TextView tvReason;

    @ViewInject(id = R.id.apply2vip_btn_submit, click = "goSubmit")
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyvip);
        initActivityTitle(R.string.apply2vip_title, true);

        // Loaded once per creation; the submit button's state depends on this reply.
        getData();

    }

    /**
     * 获得升级信息
     */
    private void getData() {

        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("userId", getMyApplication().getId());
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UserUpgradeInfo");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GET_DATA);
        getDataUtil.getData(queue);

    }

    /**
     * 提交按钮
     *
     * @param v
     */
    public void goSubmit(View v) {

        String inviteCode = etInviteCode.getText().toString().trim();

        // Empty input ends with a toast and sends no request.
        if (TextUtils.isEmpty(inviteCode)) {
            toast.showToast("请输入邀请码");
            return;
        }

        goApplyVip(inviteCode);

    }

    /**
     * 申请贵宾接口
     */
    private void goApplyVip(String inviteCode) {

        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");

        params.put("userId", getMyApplication().getId());
        params.put("code", inviteCode);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UserUpgrade");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_SUBMIT);
        getDataUtil.getData(queue);

    }

    /**
     * 获取数据回调接口
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {

            String msg = JsonParseHelper.getAttribute(entity.getInfo(), "Msg");
            // Code is only used for the submit reply, where "0" closes the screen.
            String code = JsonParseHelper.getAttribute(entity.getInfo(), "Code");

            if (entity.isOk()) {

                if (entity.what == WHAT_GET_DATA) {

                    if (ShowGetDataError.isOkAndCodeIsNot1(ApplyVipActivity.this, entity.getInfo())) {

                        String temp = ShowGetDataCipher.DataDecryptCipher(ApplyVipActivity.this, entity.getInfo());

                        List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);

                        // An empty list leaves the layout's own defaults in place.
                        if (list.size() > 0) {

                            JsonMap<String, Object> jmData = list.get(0);

                            String ShowInfo = jmData.getStringNoNull("ShowInfo");
                            tvCondition.setText(ShowInfo);

                            String reason = jmData.getStringNoNull("OverruleReason");

                            // Empty text or the literal string "null" both count as no reason and
                            // hide the panel.
                            if (TextUtils.isEmpty(reason) || "null".equals(reason)) {
                                llNoPass.setVisibility(View.GONE);
                            } else {
                                llNoPass.setVisibility(View.VISIBLE);
                                tvReason.setText(reason);
                            }

                            int LevelId = jmData.getInt("LevelId");
                            int IsCheck = jmData.getInt("IsCheck");

                            // The button is enabled only when LevelId is 3 or IsCheck is 5, and
                            // IsCheck is not 4. E.g. LevelId 3 with IsCheck 4 shows Attention and
                            // greys the button, while LevelId 2 with IsCheck 5 enables it; every
                            // other case shows Attention and disables it.
                            if (LevelId == 3 || IsCheck == 5) {

                                if (IsCheck == 4) {

                                    String Attention = jmData.getStringNoNull("Attention");
                                    toast.showToast(Attention);

                                    // The grey style goes with setEnabled(false), so goSubmit
                                    // cannot be reached from this button.
                                    btnSubmit.setBackgroundResource(R.drawable.reg_gray_corner_bg);
                                    btnSubmit.setTextColor(getResources().getColor(R.color.TextColorGray));
                                    btnSubmit.setEnabled(false);

                                } else {

                                    btnSubmit.setBackgroundResource(R.drawable.red_round_corner_bg);
                                    btnSubmit.setTextColor(getResources().getColor(R.color.TextColorWhite));
                                    btnSubmit.setEnabled(true);

                                }

                            } else {

                                String Attention = jmData.getStringNoNull("Attention");
                                toast.showToast(Attention);

                                btnSubmit.setBackgroundResource(R.drawable.reg_gray_corner_bg);
                                btnSubmit.setTextColor(getResources().getColor(R.color.TextColorGray));
                                btnSubmit.setEnabled(false);

                            }

                        }

                    }

                } else if (entity.what == WHAT_GO_SUBMIT) {

                    // The server's Msg is shown either way; the screen closes only when the
                    // application is accepted (Code 0), so a refused invite code can be corrected.
                    toast.showToast(msg);
                    if ("0".equals(code)) {
                        finish();
                    }

                }

            } else {

                // Reached when the request itself failed, for either what code.
                ShowGetDataError.showNetError(ApplyVipActivity.this);

            }

            // Dismissed on every path, including an empty list or a failed request.
            loadingToast.dismiss();

        }

    };

}
