package so.shanku.winewarehouse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 用户中心==》修改密码
 */
public class UserPasswordUpdataActivity extends AymActivity {
    @ViewInject(id = R.id.forget1_ll12)
    private LinearLayout user_ll_confirm;
    @ViewInject(id = R.id.forget1_ll11)
    private LinearLayout user_ll_moile;
    @ViewInject(id = R.id.forgetpassword1_comfirm)
    private RadioButton user_rb_mobile;
    @ViewInject(id = R.id.forgetpassword1_password)
    private RadioButton user_rb_dentity;
    @ViewInject(id = R.id.forget1_et_oldpwd)
    private EditText st_et_oldpwd;
    //新密码
    @ViewInject(id = R.id.forget1_et_newpwd)
    private EditText st_et_newpwd;
    //确认密码
    @ViewInject(id = R.id.forget1_confirmpassword)
    private EditText st_et_renpwd;
    //下一步按钮
    @ViewInject(id = R.id.forget1_bt_config, click = "nextStep")
    private Button so_bt_nextstep;
    //提交按钮
    @ViewInject(id = R.id.forget1_SubmitData1, click = "commitForgetPwd")
    private Button st_bt_config;
    //手机
    @ViewInject(id = R.id.forget1_et_uphone)
    private EditText so_et_uphone;
    //验证码
    @ViewInject(id = R.id.forget1_et_uyanzheng)
    private EditText so_et_uyanzheng;
    //发送验证码，显示倒计时
    @ViewInject(id = R.id.forget1_ib_sentyanzheng, click = "sendYanZheng")
    private Button user_bt_code;

    @ViewInject(id = R.id.forgetpassword1_rg)
    private RadioGroup user_rg_rg;
    private Timer timer;
    /**
     * Seconds left before another verification code can be requested. The countdown starts at 120
     * each time a code is sent.
     */
    private int yanzhenmakeyongmiao = 120;


    /**
     * These tags tell the replies apart in callBack.
     */
    private final int what_flushTime = 1;
    private final int what_sendMsg = 2;
    private final int what_yanZhengCode = 3;
    private final int what_updatePwd = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_updata_password);
        initActivityTitle(R.string.u_p_u_title, true);
        // The listener is registered before setChecked below. Checking the mobile option therefore
        // runs it and shows the phone step first.
        user_rg_rg.setOnCheckedChangeListener(listener);
        timer = new Timer();
        user_rb_mobile.setChecked(true);
        user_bt_code.setEnabled(true);
        timer = new Timer();
        // The phone field is prefilled from the logged-in user's phone.
        so_et_uphone.setText(getMyApplication().getPhone());

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no further ticks reach the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    public void sendYanZheng(View v) {
        if (TextUtils.isEmpty(so_et_uphone.getText().toString())) {
            toast.showToast("手机号不能为空");
        } else {
            getData_sendMsg(so_et_uphone.getText().toString());
        }
    }

    /**
     * 下一步
     */
    public void nextStep(View v) {

        // Both the phone and the code must be filled in before the code is sent for verification.
        if (TextUtils.isEmpty(so_et_uphone.getText().toString())) {
            toast.showToast("手机号不能为空");
        } else if (TextUtils.isEmpty(so_et_uyanzheng.getText().toString())) {
            toast.showToast(R.string.u_f_p_alerm_yanzhengnull);
        } else {
            getData_yanZhengCode(so_et_uyanzheng.getText().toString(), so_et_uphone.getText().toString());
        }
    }

    /**
     * 提交
     */
    public void commitForgetPwd(View v) {
        // Old and new passwords must both be non-empty. Checks then run in order: new differs from
        // old, confirmation matches, and StringUtil.isEffecPwd accepts the new one. Only the first
        // failure is shown.
        if (!TextUtils.isEmpty(st_et_oldpwd.getText().toString()) && !TextUtils.isEmpty(st_et_newpwd.getText().toString())) {
            if (st_et_newpwd.getText().toString().trim().equals(st_et_oldpwd.getText().toString())) {
                toast.showToast("新密码与原密码不能相同");
            } else if (TextUtils.isEmpty(st_et_renpwd.getText().toString().trim()) || !st_et_newpwd.getText().toString().trim().equals(st_et_renpwd.getText().toString().trim())) {
                toast.showToast(R.string.u_p_u_alerm_renpwd);
            } else if (!StringUtil.isEffecPwd(st_et_newpwd.getText().toString().trim())) {
                toast.showToast("密码必须由6-20位由数字和字母组成，请重新输入");
            } else {
                getData_fogetUserPwd(so_et_uphone.getText().toString().trim(), st_et_oldpwd.getText().toString(), st_et_newpwd.getText().toString().trim());

            }
        } else {
            toast.showToast(R.string.u_p_u_alerm_pwd);
        }
    }

    /**
     * 发送手机验证码
     *
     * @param shouji
     */
    private void getData_sendMsg(String shouji) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        // The account is identified by the stored user name, and the phone number goes with it.
        params.put("userName", getMyApplication().getUserName());
        params.put("phone", shouji);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/SendMessagePasswrod");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_sendMsg);
        getDataUtil.getData(queue);

    }

    /**
     * 提交手机验证码
     *
     * @param code
     * @param shouji
     */
    private void getData_yanZhengCode(String code, String shouji) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());
        params.put("phone", shouji);
        params.put("code", code);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/SubmitPassWrod");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_yanZhengCode);
        getDataUtil.getData(queue);

    }

    /**
     * 提交修改密码
     *
     * @param phone
     */
    private void getData_fogetUserPwd(String phone, String oldpwd, String newpwd) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());
        params.put("passWrod", oldpwd);
        params.put("xinpassWrod", newpwd);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UpdateUserPassword");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_updatePwd);
        getDataUtil.getData(queue);
    }

    /**
     * 请求回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            Log.e("======>", entity.getInfo());
            if (entity.isOk()) {
                // No branch runs unless ShowGetDataError.isOkAndCodeIsNot1 accepts the reply.
                if (ShowGetDataError.isOkAndCodeIsNot1(UserPasswordUpdataActivity.this, entity.getInfo())) {
                    if (entity.what == what_sendMsg) {
                        // The handler cancels the timer and sets it to null when a countdown ends.
                        // A cancelled java.util.Timer cannot schedule again, so a new one is
                        // created here.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // The first tick comes one second after sending, then one every second.
                        // The counter is reset and the button disabled until the countdown ends.
                        timer.schedule(new FulshTime(), 1000, 1000);
                        yanzhenmakeyongmiao = 120;
                        user_bt_code.setText(yanzhenmakeyongmiao + "s");
                        user_bt_code.setEnabled(false);
                        toast.showToast(getString(R.string.user_send_verification_code));

                    } else if (entity.what == what_updatePwd) {
                        // The server's Msg text is shown, then the screen closes.
                        toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), "Msg"));
                        finish();
                    } else if (entity.what == what_yanZhengCode) {
                        // Once the code is verified, the form switches to the password step.
                        // Checking this radio button also runs the listener, which sets the same
                        // visibilities.
                        user_rb_dentity.setChecked(true);
                        user_ll_moile.setVisibility(View.GONE);
                        user_ll_confirm.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ShowGetDataError.showNetError(UserPasswordUpdataActivity.this);
            }
            loadingToast.dismiss();
        }
    };
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {

                // Each option shows its own panel, hides the other, and swaps the text colours and
                // group background to mark the active tab.
                case R.id.forgetpassword1_comfirm:
                    user_ll_moile.setVisibility(View.VISIBLE);
                    user_ll_confirm.setVisibility(View.GONE);
                    user_rb_mobile.setTextColor(Color.BLACK);
                    user_rb_dentity.setTextColor(getResources().getColor(R.color.textcolorgray2));
                    user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b1);
                    break;
                case R.id.forgetpassword1_password:
                    user_ll_moile.setVisibility(View.GONE);
                    user_ll_confirm.setVisibility(View.VISIBLE);
                    user_rb_mobile.setTextColor(getResources().getColor(R.color.textcolorgray2));
                    user_rb_dentity.setTextColor(Color.BLACK);
                    user_rg_rg.setBackgroundResource(R.drawable.forgetpassword_b2);
                    break;
            }
        }
    };

    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the timer's thread, so the tick is passed to the handler to update
            // the button on the thread that owns the views.
            handler.sendEmptyMessage(what_flushTime);
        }
    }

    //每秒刷新验证码倒计时
    private Handler handler = new Handler() {

        // Every message counts as a one-second tick, whatever its what value.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    yanzhenmakeyongmiao--;
                    // At zero the button is restored and the timer is cancelled and set to null,
                    // so the next send builds a new one.
                    if (yanzhenmakeyongmiao <= 0) {
                        user_bt_code.setText(R.string.user_reg_tv_send);
                        user_bt_code.setEnabled(true);
                        timer.cancel();
                        timer = null;
                    } else {
                        user_bt_code.setText(yanzhenmakeyongmiao + "s");
                    }
                    break;
            }
        }

    };

    private void goExit() {
        getMyApplication().setId("");
        getMyApplication().setId("");
        getMyApplication().setPhone("");
        getMyApplication().setShoppingcartnumber(0);
        getMyApplication().getMain().flushShoppingCatrProCount(false);
        SharedPreferences sp = getSharedPreferences("sp_userinfo",
                Context.MODE_APPEND);
        sp.edit().clear().commit();
        finish();
    }

}
