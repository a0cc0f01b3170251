/*
 * Recharge screen for the user's cash account. Tapping the pay-way row fetches the pay types once,
 * preselects the first and opens a picker popup that sets payTypeId. Submitting checks the amount
 * and pay type, then posts a recharge order. The shared callBack tells the two requests apart by
 * their what code, stores the returned order number and amount, and calls goPayMoney. goPayMoney
 * branches on payTypeId; for Alipay it first loads the payment keys from the server while they are
 * still empty.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.PayWayAdapter;
import so.shanku.winewarehouse.util.Confing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 添加余额
 */
public class AddMoneyActivity extends AymActivity {

    //Todo 常量：向服务器请求充值方式
    public static final int WHAT_GET_PAYWAYS = 2;
    //Todo 常量：向服务器提交用户充值的余额和充值方式，然后获取用于支付的的单号和本次实付款，用于调用支付接口进行支付
    public static final int WHAT_GO_SUBMIT = 3;

    /**
     * The click attribute binds taps to goSelectPayWay by method name, so renaming that method
     * breaks the binding.
     */
    @ViewInject(id = R.id.et_addmoney)
    private EditText etAddMoney;

    @ViewInject(id = R.id.tv_way, click = "goSelectPayWay")
    private TextView tvPayWay;

    @ViewInject(id = R.id.addmoney_btn_submit, click = "goSubmit")
    private Button btnSubmit;

    private String haveMoney;
    DecimalFormat fmt = new DecimalFormat("0.00");

    /**
     * Popup views are rebuilt on every showPpwSelectPayWay call, so these fields refer to the
     * latest popup.
     */
    private PopupWindow ppwSelectPayWay;
    private ListViewNoScroll lvnsPayWay;
    private ImageView ivSelectPayWayClose;
    private TextView tvSelectPayWaySure;
    private BaseAdapter paywayAdapter;
    /**
     * Null until the first fetch; after that the picker reuses it without another request. Each
     * map carries a "select" flag that is kept across popups.
     */
    private List<JsonMap<String, Object>> lstPayWayDatas;
    /**
     * Server "Id" of the chosen pay type; goPayMoney parses it as an int.
     */
    private String payTypeId;
    // 支付宝
    private UsedMobileSecurePayHelper alipayHelper;
    private String payNumber = "";//充值单号
    private String ActualPayPrice = "";//实付款，用于调用第三方支付接口的付款金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);
        initActivityTitle(R.string.addmoney_title, true);
        // Created once per screen and reused for every Alipay attempt.
        alipayHelper = new UsedMobileSecurePayHelper(this);
    }

    //Todo 选择支付方式
    public void goSelectPayWay(View view) {
        // Without cached pay types this only starts the request; the popup opens later from
        // setPayWayData inside callBack, which also dismisses loadingToast.
        if (lstPayWayDatas != null) {
            showPpwSelectPayWay();
        } else {
            loadingToast.show();
            GetDataQueue queue = new GetDataQueue();
            queue.setActionName("/UserWebService.asmx/PayTypeCurrentaccount");
            queue.setCallBack(callBack);
            queue.setParams(null);
            queue.setWhat(WHAT_GET_PAYWAYS);
            getDataUtil.getData(queue);
        }
    }

    /**
     * Inflates a fresh popup on each call, with a new adapter over lstPayWayDatas, so earlier
     * "select" flags carry over. The popup sits at the bottom of addmoeny_ll. The window dims
     * while it shows and undims on dismiss.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showPpwSelectPayWay() {
        View details = findViewById(R.id.addmoeny_ll);
        View view = getLayoutInflater()
                .inflate(R.layout.ppw_select_payway, null);
        ivSelectPayWayClose = (ImageView) view.findViewById(R.id.ppw_select_payway_iv_close);
        lvnsPayWay = (ListViewNoScroll) view.findViewById(R.id.shoppingaddorder_ppw_selectpayway_lvns);
        tvSelectPayWaySure = (TextView) view.findViewById(R.id.ppw_select_payway_tv_submit);

        ivSelectPayWayClose.setOnClickListener(ppwSelectPayWayClick);
        tvSelectPayWaySure.setOnClickListener(ppwSelectPayWayClick);

        paywayAdapter = new PayWayAdapter(AddMoneyActivity.this, lstPayWayDatas,
                R.layout.item_listview_payway, new String[]{"Name"},
                new int[]{R.id.select_payway_tv_name}, 0);
        lvnsPayWay.setAdapter(paywayAdapter);
        lvnsPayWay.setOnItemClickListener(paywayItemClick);

        ppwSelectPayWay = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        ppwSelectPayWay.setAnimationStyle(R.style.popwindow_anim_style);
        // A non-null background lets outside touches and the back key close the popup on older
        // platform versions.
        ppwSelectPayWay.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectPayWay.setFocusable(true);
        ppwSelectPayWay.setOutsideTouchable(true);
        ppwSelectPayWay.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });
        ppwSelectPayWay.showAtLocation(details,
                Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);
    }

    /**
     * -1 means no row has been tapped since the popup's close button last reset it.
     */
    private int paywayPos = -1;//选中第几个支付方式

    private AdapterView.OnItemClickListener paywayItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Records the tap before the flag update, so tapping an already selected row still
            // arms the confirm button.
            paywayPos = position;
            boolean select = lstPayWayDatas.get(position).getBoolean("select");
            // Only an unselected row rewrites the flags. Example: with three rows and row 0
            // selected, tapping row 2 leaves false, false, true.
            if (!select) {
                for (int i = 0; i < lstPayWayDatas.size(); i++) {
                    if (i == position) {
                        lstPayWayDatas.get(i).put("select", true);
                    } else {
                        lstPayWayDatas.get(i).put("select", false);
                    }
                }
            }
            paywayAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener ppwSelectPayWayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Close drops the pending tap but keeps payTypeId. Confirm with no tap just closes,
            // keeping the type that setPayWayData preset from the first entry; otherwise it copies
            // the tapped row's Id and Name.
            if (v.equals(ivSelectPayWayClose)) {
                paywayPos = -1;
                ppwSelectPayWay.dismiss();
            } else if (v.equals(tvSelectPayWaySure)) {
                if (paywayPos == -1) {
                    ppwSelectPayWay.dismiss();
                } else {
                    payTypeId = lstPayWayDatas.get(paywayPos).getStringNoNull("Id");
                    tvPayWay.setText(lstPayWayDatas.get(paywayPos)
                            .getStringNoNull("Name"));
                    ppwSelectPayWay.dismiss();
                }
            }
        }
    };

    /**
     * Shared by both requests and told apart by entity.what. Data is handled only when the request
     * succeeded and isOkAndCodeIsNot1 accepts the reply; the payload is decrypted before JSON
     * parsing.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(AddMoneyActivity.this,
                        entity.getInfo())) {
                    //Todo 处理支付方式的数据
                    if (entity.what == WHAT_GET_PAYWAYS) {

                        String temp = ShowGetDataCipher.DataDecryptCipher(AddMoneyActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
                        setPayWayData(data);
                        //Todo 处理提交余额后返回的用于调用第三方支付接口的充值单号"RechargeOrderNumber"和"RechargeAmount"
                    } else if (entity.what == WHAT_GO_SUBMIT) {// 返回充值单号

                        String temp = ShowGetDataCipher.DataDecryptCipher(AddMoneyActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp);
                        // An empty reply starts no payment; the loading toast still closes below.
                        if (info.size() > 0) {
                            payNumber = info.get(0).getStringNoNull("RechargeOrderNumber");
                            ActualPayPrice = info.get(0).getStringNoNull(
                                    "RechargeAmount");

                            goPayMoney(); // 调用支付接口
                        }
                    }
                }
            } else {
                ShowGetDataError.showNetError(AddMoneyActivity.this);
            }
            // Reached on every path, so each request that showed loadingToast ends with it hidden.
            loadingToast.dismiss();
        }

    };

    /**
     * Expects a non-empty list, since entry 0 is read unconditionally. Marks entry 0 selected,
     * presets payTypeId and the label from it, then opens the picker, so a user who confirms
     * without tapping pays with the first type.
     */
    private void setPayWayData(List<JsonMap<String, Object>> data) {
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                data.get(i).put("select", true);
            } else {
                data.get(i).put("select", false);
            }
        }
        lstPayWayDatas = data;
        payTypeId = lstPayWayDatas.get(0).getStringNoNull("Id");
        tvPayWay.setText(lstPayWayDatas.get(0).getStringNoNull("Name"));

        showPpwSelectPayWay();
    }

    //Todo 点击确定调用
    public void goSubmit(View v) {
        // The amount is checked before the pay type. payTypeId stays empty until the pay types
        // have been loaded, so submitting before ever opening the picker shows the pay-type
        // prompt.
        String money = etAddMoney.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            toast.showToast("请输入充值金额");
        } else if (TextUtils.isEmpty(payTypeId)) {
            toast.showToast("请选择充值方式");
        } else {
            goAddMoney();
        }
    }

    //Todo 向服务器提交用户的充值的余额
    private void goAddMoney() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        // Sends the trimmed text exactly as typed, without formatting, together with the user name
        // stored in the preferences.
        params.put("money", etAddMoney.getText().toString().trim());
        params.put("userName", getMyApplication().getUserName());
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/AddUserCashAccountRechargeOrder");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_SUBMIT);
        getDataUtil.getData(queue);
    }

    // Todo 根据所选的充值方式调用该方式的支付接口
    private void goPayMoney() {
        // Only ids 1 (Alipay), 3 (cash, which closes the screen) and 9 (rejected with a toast) are
        // handled; any other id does nothing. A non-numeric id makes parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(payTypeId)) {
            case 1:// 通过支付宝在线支付
            {
                // Empty partner or seller keys mean the Alipay config has not been loaded in this
                // process. initAlipay loads it and then starts the payment itself, so later
                // payments skip the request.
                if ("".equals(Keys.DEFAULT_PARTNER)
                        || "".equals(Keys.DEFAULT_SELLER)) {
                    initAlipay();
                } else {
                    // The amount is the server's RechargeAmount; for example "100.00" becomes
                    // 100.0, and a non-numeric value makes Double.valueOf throw.
                    alipayHelper.play(payNumber, "充值",
                            Double.valueOf(ActualPayPrice), AlipayCallBack);
                }
            }
            break;
            case 3:// 现金
            {
                finish();
            }
            break;
            case 9:// 货到付款
            {
                toast.showToast("暂不支持该支付方式");
            }
            break;
        }
    }

    /**
     * Closes the screen after either outcome, once the result toast is shown.
     */
    private UsedMobileSecurePayHelper.IPayCallBack AlipayCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {

        @Override
        public void payed(boolean isOK, String result) {
            if (isOK) {
                toast.showToast("充值成功");
            } else {
                toast.showToast("充值失败");
            }
            finish();
        }
    };

    // 获取到支付信息接口地址
    private void initAlipay() {
        // Copies the server config into the static Confing and Keys fields, which keep it for the
        // rest of the process. It then starts the payment with the order number and amount saved
        // earlier. An empty reply or a network failure only shows the network error.
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
        queue.setParams(new HashMap<String, String>());
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if (entity.isOk()) {
                    String temp = ShowGetDataCipher.DataDecryptCipher(AddMoneyActivity.this, entity.getInfo());
                    List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp);
                    if (info.size() == 0) {
                        toast.showToast(R.string.neterror);
                    } else {
                        JsonMap<String, Object> config = info.get(0);
                        Confing.PayPartnerID = config.getStringNoNull("PartnerID"); // partnerId
                        Confing.PaySellerNo = config.getStringNoNull("SellerNo"); // sellerNo
                        Confing.PayPrivateKey = config.getStringNoNull("PrivateKey");
                        Confing.RSA_ALIPAY_PUBLIC = config.getStringNoNull("AlipayPublicKey");
                        Confing.PayNotifyUrl = config.getStringNoNull("NotifyUrl");

                        // Missing values fall back to 30 and 10.
                        Confing.ValidationCodeEffectionTime = config.getInt("ValidationCodeEffectionTime", 30); // 验证码有效期
                        Confing.PageSize = config.getInt("PageSize", 10); // 分页数量

                        Keys.PRIVATE = Confing.PayPrivateKey;
                        Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
                        Keys.DEFAULT_SELLER = Confing.PaySellerNo;

                        Keys.URL = Confing.PayNotifyUrl;
                        Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;
                        alipayHelper.play(payNumber, "充值",
                                Double.valueOf(ActualPayPrice), AlipayCallBack);
                    }
                } else {
                    toast.showToast(R.string.neterror);
                }
            }
        });
        getDataUtil.getData(queue);
    }
}
