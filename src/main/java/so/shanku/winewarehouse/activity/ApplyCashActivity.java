/*
 * Lets the user ask to withdraw part of a balance to a bound bank card. The balance comes in as
 * the "msg1" intent extra and is shown with two decimals. Each onResume reloads the user's card
 * list from the server, and setData fills the card, bank and holder fields from the first card.
 * The card popup records a tapped row in bankPos, and only its confirm view copies that card into
 * the form. goSubmit checks the fields before goApplyCash sends the request, and both requests
 * share one callback that branches on the queue's what code.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.SelectCardAdapter;
import so.shanku.winewarehouse.util.CheckBankNumber;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyDialog;

/**
 * 申请提现
 */
public class ApplyCashActivity extends AymActivity {

    /**
     * Request codes passed to setWhat; the shared callback compares entity.what with them to tell
     * the card list reply from the withdrawal reply.
     */
    public static final int WHAT_GET_BANKLIST = 1;
    public static final int WHAT_GO_SUBMIT = 2;

    @ViewInject(id = R.id.applycash_et_havemoney)
    private EditText etHaveMoney;

    @ViewInject(id = R.id.applycash_et_applymoney)
    private EditText etApplyMoney;

    /**
     * The click is bound by the method name given here, so this string and the goSelectBankCard
     * method must stay in step.
     */
    @ViewInject(id = R.id.applycash_tv_bankcard, click = "goSelectBankCard")
    private TextView tvBankCard;

    /**
     * Filled from the chosen card's BankName and read back in goSubmit.
     */
    @ViewInject(id = R.id.applycash_et_bankname)
    private TextView etBankName;

    @ViewInject(id = R.id.applycash_et_user)
    private TextView etUser;

    @ViewInject(id = R.id.applycash_btn_submit, click = "goSubmit")
    private Button btnSubmit;

    private MyDialog myDialog;
    private PopupWindow ppwSelectCard;
    private ImageView ivSelectBankClose;
    private ListViewNoScroll lvnsBanks;
    private TextView tvSelectBankSure;
    private BaseAdapter bankAdapter;

    /**
     * Balance text from the launching intent, used once in onCreate for display.
     */
    private String haveMoney;
    /**
     * Card rows from the last load, each with added select and CardNumHide keys; null until the
     * first reply arrives, which goSelectBankCard handles the same as an empty list.
     */
    private List<JsonMap<String, Object>> bankCardDatas;

    /**
     * Always two decimals, so a balance of "12.5" is shown as "12.50".
     */
    DecimalFormat fmt = new DecimalFormat("0.00");
    /**
     * Row tapped in the card popup, or -1 if none has been tapped since the list was last loaded or
     * the popup was last closed with the close icon.
     */
    private int bankPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycash);
        initActivityTitle(R.string.applycash_title, true);

        // The extra is parsed with Double.valueOf, so it must be numeric text; goSubmit later
        // parses the formatted field text again as the balance.
        haveMoney = getIntent().getStringExtra("msg1");
        etHaveMoney.setText(fmt.format(Double.valueOf(haveMoney)));

    }

    @Override
    protected void onResume() {

        // Reloading on every resume means a card bound in BandBankActivity appears as soon as the
        // user returns here.
        getBankList();
        super.onResume();

    }

    /**
     * 获得银行卡列表
     */
    private void getBankList() {

        // The indicator is dismissed at the end of the shared callback on every path.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetUserBankInfoList");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GET_BANKLIST);
        getDataUtil.getData(queue);

    }

    /**
     * Marks the first card selected and the rest not, adds a masked number under CardNumHide,
     * stores the list and fills the form from the first card; an empty list leaves the fields as
     * they were.
     */
    private void setData(List<JsonMap<String, Object>> data) {

        for (int i = 0; i < data.size(); i++) {
            JsonMap<String, Object> item = data.get(i);
            if (i == 0) {
                item.put("select", true);
            } else {
                item.put("select", false);
            }

            String cardNum = item.getStringNoNull("CardNum");
            // Keeps the first and last four characters around eleven asterisks, e.g.
            // 6222020200112233445 becomes 6222***********3445.
            String cardNumHide = cardNum.substring(0, 4) + "***********" + cardNum.substring(cardNum.length() - 4);
            item.put("CardNumHide", cardNumHide);

        }

        this.bankCardDatas = data;
        // A new list makes any earlier row tap meaningless, so the confirm view will not copy a
        // stale index.
        bankPos = -1;

        if (data.size() > 0) {
            JsonMap<String, Object> myData = data.get(0);
            tvBankCard.setText(myData.getStringNoNull("CardNum"));
            etBankName.setText(myData.getStringNoNull("BankName"));
            etUser.setText(myData.getStringNoNull("BankAccountName"));
        }


    }

    /**
     * 选择银行卡
     */

    public void goSelectBankCard(View view) {

        // With no loaded card the popup is not opened and a toast says no card is bound.
        if (bankCardDatas != null && bankCardDatas.size() > 0) {
            showPpwSelectCard();
        } else {
            toast.showToast("您还没有绑定银行卡，不能提现");
        }


    }

    /**
     * Builds a new popup each time: inflates its layout, wires the close and confirm views to
     * ppwSelectBankClick, lists bankCardDatas through SelectCardAdapter showing CardNumHide, and
     * shows it at the bottom over applycash_ll. The window is dimmed after showing and restored by
     * the dismiss listener.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void showPpwSelectCard() {

        View details = findViewById(R.id.applycash_ll);
        View view = getLayoutInflater().inflate(R.layout.ppw_select_card, null);

        ivSelectBankClose = (ImageView) view.findViewById(R.id.ppw_select_bank_iv_close);
        lvnsBanks = (ListViewNoScroll) view.findViewById(R.id.shoppingaddorder_ppw_selectbank_lvns);
        tvSelectBankSure = (TextView) view.findViewById(R.id.ppw_select_bank_tv_submit);

        ivSelectBankClose.setOnClickListener(ppwSelectBankClick);
        tvSelectBankSure.setOnClickListener(ppwSelectBankClick);

        // Given bankCardDatas, whose select flags BankItemClick updates before calling
        // notifyDataSetChanged on this adapter.
        bankAdapter = new SelectCardAdapter(ApplyCashActivity.this, bankCardDatas, R.layout.item_listview_selectcard, new String[]{"CardNumHide"}, new int[]{R.id.select_card_tv_name}, 0);
        lvnsBanks.setAdapter(bankAdapter);
        lvnsBanks.setOnItemClickListener(BankItemClick);

        ppwSelectCard = new PopupWindow(view, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true);
        ppwSelectCard.setAnimationStyle(R.style.popwindow_anim_style);
        // A background drawable together with outside touch lets a tap outside the popup close it.
        ppwSelectCard.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectCard.setFocusable(true);
        ppwSelectCard.setOutsideTouchable(true);
        ppwSelectCard.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Undoes the dimming set after the popup is shown, whichever way it is closed.
                setWindowAlpa(false);

            }

        });
        ppwSelectCard.showAtLocation(details, Gravity.BOTTOM, 0, 0);

        // Dimming comes after showAtLocation; onDismiss turns it off again.
        setWindowAlpa(true);
    }

    /**
     * Offers two buttons through dialogBtnClickCallBack: index 0 closes this screen, index 1 opens
     * BandBankActivity.
     */
    private void showNullDialog() {
        myDialog = new MyDialog(ApplyCashActivity.this, R.style.MyDialogStyle, dialogBtnClickCallBack,
                getString(R.string.exit_msg), "您还没有绑定银行卡，现在快去绑定吧~",
                getString(R.string.exit_cancel), getString(R.string.exit_sure));
        myDialog.setCanceledOnTouchOutside(true);
        Window window = myDialog.getWindow();
        myDialog.show();
        window.setGravity(Gravity.CENTER);
    }


    /**
     * 提交按钮
     *
     * @param v
     */
    public void goSubmit(View v) {

        // The checks run in order, and only the first failure is shown: amount entered, card,
        // bank, holder, then amount as a number and against balance, then the card number check.
        String mymoney = etHaveMoney.getText().toString().trim();
        String apply = etApplyMoney.getText().toString().trim();
        String bankname = etBankName.getText().toString().trim();
        String cardnum = tvBankCard.getText().toString().trim();
        String openuser = etUser.getText().toString().trim();

        if (TextUtils.isEmpty(apply)) {
            toast.showToast("申请提现金额不能为空");
        } else if (TextUtils.isEmpty(cardnum)) {
            toast.showToast("提现银行卡不能为空");
        } else if (TextUtils.isEmpty(bankname)) {
            toast.showToast("提现银行不能为空");
        } else if (TextUtils.isEmpty(openuser)) {
            toast.showToast("开户名不能为空");
        } else {

            // The balance is read from the field onCreate wrote in 0.00 form.
            double balance = Double.valueOf(mymoney).doubleValue();
            double applyAmount;
            try {
                // Text that is not a number, e.g. "12a", ends here with a toast instead of an
                // exception.
                applyAmount = Double.valueOf(apply).doubleValue();
            } catch (NumberFormatException e) {
                toast.showToast("请输入正确的提现金额");
                return;
            }
            // An amount equal to the balance passes; only a larger one is refused, e.g. 100.01
            // against 100.00.
            if (applyAmount > balance) {
                toast.showToast("提现金额不能大于账户余额，请重新输入");
                return;
            }
            // luhmCheck returns the string "true" for a valid number; an empty result gets a
            // generic message and any other result is shown as the message itself.
            if (!"true".equals(CheckBankNumber.luhmCheck(cardnum))) {
                if ("".equals(CheckBankNumber.luhmCheck(cardnum))) {
                    toast.showToast("请输入正确的银行卡号");
                } else {
                    toast.showToast(CheckBankNumber.luhmCheck(cardnum));
                }
                return;
            } else {
                // The amount is sent as the trimmed text the user typed, not as the parsed double.
                goApplyCash(apply, bankname, cardnum, openuser);
            }
        }

    }


    /**
     * 申请提现
     */
    private void goApplyCash(String rechargeAmount, String bankName, String bankCardNumber, String realName) {

        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");

        params.put("rechargeAmount", rechargeAmount);
        params.put("bankName", bankName);
        params.put("bankCardNumber", bankCardNumber);
        params.put("realName", realName);
        params.put("userName", getMyApplication().getUserName());

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/ApplyToCash");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_SUBMIT);
        getDataUtil.getData(queue);

    }

    /**
     * Records the tapped row and moves the single select flag to it; the form fields change only
     * when the confirm view is pressed.
     */
    private AdapterView.OnItemClickListener BankItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            bankPos = position;

            boolean select = bankCardDatas.get(position).getBoolean("select");

            // Tapping the row that is already selected skips the loop but still updates bankPos.
            if (!select) {
                for (int i = 0; i < bankCardDatas.size(); i++) {
                    if (i == position) {
                        bankCardDatas.get(i).put("select", true);
                    } else {
                        bankCardDatas.get(i).put("select", false);
                    }
                }
            }

            bankAdapter.notifyDataSetChanged();

        }

    };

    /**
     * Close clears bankPos so an untouched list does not carry a tap into the next popup; confirm
     * with a recorded row copies its number, bank and holder into the form, and with no row just
     * closes.
     */
    private View.OnClickListener ppwSelectBankClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.equals(ivSelectBankClose)) {
                bankPos = -1;
                ppwSelectCard.dismiss();
            } else if (v.equals(tvSelectBankSure)) {
                if (bankPos == -1) {
                    ppwSelectCard.dismiss();
                } else {
                    tvBankCard.setText(bankCardDatas.get(bankPos).getStringNoNull("CardNum"));
                    etBankName.setText(bankCardDatas.get(bankPos).getStringNoNull("BankName"));
                    etUser.setText(bankCardDatas.get(bankPos).getStringNoNull("BankAccountName"));
                    ppwSelectCard.dismiss();
                }
            }
        }

    };

    /**
     * Index 0 closes the dialog and this screen; index 1 opens BandBankActivity, after which
     * onResume here reloads the cards.
     */
    private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {

        @Override
        public void bttonclick(int index) {

            switch (index) {
                case 0:
                    myDialog.dismiss();
                    finish();
                    break;
                case 1:
                    myDialog.dismiss();
                    Intent intent = new Intent(ApplyCashActivity.this, BandBankActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * 获取数据回调接口
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {

            // Msg is read before the status checks so both reply types can show it.
            String msg = JsonParseHelper.getAttribute(entity.getInfo(), "Msg");

            if (entity.isOk()) {

                // When this check fails, only the withdrawal reply is acted on; a failed card list
                // load shows nothing further here.
                if (ShowGetDataError.isOkAndCodeIsNot1(ApplyCashActivity.this, entity.getInfo())) {

                    if (entity.what == WHAT_GET_BANKLIST) {
                        // The card list reply is decrypted before it is parsed into rows.
                        String temp = ShowGetDataCipher.DataDecryptCipher(ApplyCashActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(temp);
                        setData(info);
                    } else if (entity.what == WHAT_GO_SUBMIT) {
                        // A withdrawal reply shows the server message and closes the screen, both
                        // here and on the failure branch below.
                        toast.showToast(msg);
                        finish();
                    }

                } else {

                    // 申请提现失败提示
                    if (entity.what == WHAT_GO_SUBMIT) {
                        toast.showToast(msg);
                        finish();
                    }

                }

            } else {

                // Reached when the request itself failed, whatever its what code.
                ShowGetDataError.showNetError(ApplyCashActivity.this);

            }

            loadingToast.dismiss();

        }

    };

}
