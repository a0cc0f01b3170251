/*
 * Binds a bank card to the current user. goSubmit checks that bank, card number and holder are
 * filled, runs the number through CheckBankNumber.luhmCheck, and goAddBank posts the three values
 * with the user name. The screen closes only when the reply's Msg equals the exact success text.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import so.shanku.winewarehouse.util.CheckBankNumber;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

/**
 * 绑定银行卡
 */
public class BandBankActivity extends AymActivity {

    /**
     * The only request code here; the callback checks it before acting.
     */
    public static final int WHAT_GO_ADD_BANK = 1;

    @ViewInject(id = R.id.bandbank_et_openbank)
    private EditText etOpenBank;

    @ViewInject(id = R.id.bandbank_et_banknum)
    private EditText etBankNum;

    @ViewInject(id = R.id.bandbank_et_openuser)
    private EditText etOpenUser;

    @ViewInject(id = R.id.bandbank_btn_submit, click = "goSubmit")
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandbank);
        initActivityTitle(R.string.bandbank_title, true);

    }

    /**
     * 提交按钮
     *
     * @param v
     */
    public void goSubmit(View v) {

        String openBank = etOpenBank.getText().toString().trim();
        String bankNum = etBankNum.getText().toString().trim();
        String openUser = etOpenUser.getText().toString().trim();

        // Checks run in order and the first empty field stops with its own toast.
        if (TextUtils.isEmpty(openBank)) {
            toast.showToast("开户行不能为空");
            return;
        }

        if (TextUtils.isEmpty(bankNum)) {
            toast.showToast("银行卡号不能为空");
            return;
        }

        if (TextUtils.isEmpty(openUser)) {
            toast.showToast("开户人不能为空");
            return;
        }

        // "true" passes; an empty result gets a generic message and any other result is shown as
        // the message itself.
        if (!"true".equals(CheckBankNumber.luhmCheck(bankNum))) {
            if ("".equals(CheckBankNumber.luhmCheck(bankNum))) {
                toast.showToast("请输入正确的银行卡号");
            } else {
                toast.showToast(CheckBankNumber.luhmCheck(bankNum));
            }
            return;
        }

        goAddBank(openBank, bankNum, openUser);

    }

    /**
     * 绑定银行卡
     */
    private void goAddBank(String bankName, String bankNo, String bankAccountName) {

        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");

        // Capitalised keys, the same names ApplyCashActivity reads from each card row.
        params.put("UserName", getMyApplication().getUserName());
        params.put("BankName", bankName);
        params.put("CardNum", bankNo);
        params.put("BankAccountName", bankAccountName);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/AddUserAccountBank");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_ADD_BANK);
        getDataUtil.getData(queue);

    }

    /**
     * 获取数据回调接口
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {

            String msg = JsonParseHelper.getAttribute(entity.getInfo(), "Msg");

            if (entity.isOk()) {

                if (ShowGetDataError.isOkAndCodeIsNot1(BandBankActivity.this, entity.getInfo())) {//绑定银行卡成功后返回上层菜单

                    Log.e("-------->", entity.getInfo());

                    if (entity.what == WHAT_GO_ADD_BANK) {

                        // Success is recognised only by this exact Msg text; any other message
                        // leaves the screen open with no toast.
                        if ("添加成功".equals(msg)) {

                            toast.showToast("绑定成功");
                            finish();

                        }

                    }

                }

            } else {

                ShowGetDataError.showNetError(BandBankActivity.this);

            }

            // Dismissed on every path, including a failed request.
            loadingToast.dismiss();

        }

    };

}
