/*
 * Shows the signed-in user's shopping cart and lets them select rows, change amounts, delete the
 * selected rows and start an order, sending each action to a cart web service. Every request goes
 * through getDataUtil with the shared callBack, which tells replies apart by their WHAT_ tag: a
 * list reply rebuilds the adapter through setData, while amount changes and deletions only trigger
 * a fresh getData. Row selection is kept in a local "select" key on each JsonMap, and
 * refrushSelectAll, setTotlePrice and getSelectData run in that order to keep the select-all icon,
 * the totals and selectData in step. Because getData runs on every onResume, returning to the
 * screen reloads the cart and selects every row again.
 */
package so.shanku.winewarehouse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.MyShoppingCarAdapter;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyDialog;

public class MyShoppingCarActivity extends AymActivity {

    @ViewInject(id = R.id.shoppingcar_ll_nodata)
    private LinearLayout llNoData;
    @ViewInject(click = "goShopping", id = R.id.shoppingcar_btn_goshopping)
    private Button btnGoShopping;
    @ViewInject(id = R.id.shoppingcar_ll_havedata)
    private LinearLayout llHaveData;
    @ViewInject(id = R.id.shoppingcar_lvns, itemClick = "productItemClick")
    private ListViewNoScroll lvnsDatas;
    @ViewInject(click = "goSelectAll", id = R.id.shoppingcar_iv_selectall)
    private ImageView ivSelectAll;
    @ViewInject(id = R.id.shoppingcar_tv_countnum)
    private TextView tvCountNum;
    @ViewInject(id = R.id.shoppingcar_tv_sumprice)
    private TextView tvSumPrice;
    @ViewInject(click = "goAddOrder", id = R.id.shoppingcar_tv_goaddorder)
    private TextView tvGoAddOrder;

    /**
     * Cart rows parsed from the list reply; setData adds a boolean "select" key to each one. This
     * stays null until the first list reply arrives, which is why every helper checks for null
     * before looping.
     */
    private List<JsonMap<String, Object>> shoppingCarDatas;
    private BaseAdapter adapterShoppingCar;
    private MyDialog myDialog;
    private MyDialog myDialogAddOrder;
    /**
     * The selected rows, rebuilt by getSelectData at the end of each setTotlePrice call. The
     * delete and checkout actions read it, so it is only current after a total refresh has run.
     */
    private List<JsonMap<String, Object>> selectData = new ArrayList<JsonMap<String, Object>>();
    /**
     * Holds the "msg1" extra. When it is empty or null, the title is set up without the extra
     * boolean and goShopping switches tabs instead of finishing.
     */
    private String NeedIsBack = "";
    /**
     * 修改数量的dialog
     */
    private Dialog dialog;
    private EditText etNum;
    private ImageView ivJian;
    private ImageView ivJia;
    private LinearLayout llCancel;
    private LinearLayout llSure;
    /**
     * Index of the row the number dialog edits. It is set just before the dialog opens and read
     * again when Sure is pressed.
     */
    private int nowpos;
    /**
     * 修改数量的listener
     */
    private MyShoppingCarAdapter.IChangeNumDialogCallBack iChangeNumDialogCallBack = new MyShoppingCarAdapter.IChangeNumDialogCallBack() {

        @Override
        public void goChangeNum(int position) {
            nowpos = position;

            // The dialog opens showing the row's current Amount.
            int nownum = shoppingCarDatas.get(position).getInt("Amount");
            showUpdateStockDialog(nownum);
        }
    };

    /**
     * 商品库存dialog的按钮的监听
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cancel always acts; the other buttons act only while the field holds non-blank text.
            if (v.equals(llCancel) || !TextUtils.isEmpty(etNum.getText().toString().trim())) {
                // 购买的 商品数量（不是合法数值时按0算，确定键会提示）
                int changeNum = StringUtil.isNum(etNum.getText().toString().trim()) ? Integer.parseInt(etNum.getText().toString()
                        .trim()) : 0;

                // Minus stops at 1, so 1 stays 1. Plus has no upper bound here, and non-numeric
                // text counts as 0, so "abc" followed by plus becomes 1.
                if (v.equals(ivJian)) {
                    // 减

                    if (changeNum > 1) {
                        changeNum--;
                        etNum.setText("" + changeNum);
                    }
                } else if (v.equals(ivJia)) {
                    // 加

                    changeNum++;
                    etNum.setText("" + changeNum);

                } else if (v.equals(llCancel)) {
                    // 取消

                    dialog.dismiss();

                } else if (v.equals(llSure)) {
                    // 确定

                    // 先判断 输入框中 是不是 0 如果 是0 提示
                    if (etNum.getText().toString().trim().equals("0")) {

                        // A value of exactly "0" is rejected before the numeric check; the dialog
                        // stays open so the user can correct it.
                        toast.showToast("购买数量必须大于0");
                    } else if (!StringUtil.isNum(etNum.getText().toString()
                            .trim())) {
                        toast.showToast("请输入合法的数值");
                    }
                    else {
                        // The dialog closes first and then the update is sent. The
                        // WHAT_GO_CHANGENUM reply reloads the whole cart, so the row shows the
                        // amount the server holds.
                        dialog.dismiss();
                        goChangeNum(shoppingCarDatas.get(nowpos).getStringNoNull("Id"), etNum.getText().toString().trim());
                    }

                }
            }
        }
    };

    /**
     * 商品选择的listener 切换对应商品的选择状态
     */
    private MyShoppingCarAdapter.ShoppingCarSelectCallBack selectCallBack = new MyShoppingCarAdapter.ShoppingCarSelectCallBack() {

        @Override
        public void selectNow(int pos) {
            // Flips the row's flag: a selected row becomes unselected and the reverse.
            boolean select = shoppingCarDatas.get(pos).getBoolean("select");
            if (!select) {
                select = true;
            } else {
                select = false;
            }
            shoppingCarDatas.get(pos).put("select", select);

            adapterShoppingCar.notifyDataSetChanged();

            // Recomputes the select-all icon, the totals and selectData after the toggle.
            refrushSelectAll();
        }
    };

    /**
     * 商品修改数量listener
     */
    private MyShoppingCarAdapter.ShoppingCarChangeNumCallBack changeNumCallBack = new MyShoppingCarAdapter.ShoppingCarChangeNumCallBack() {

        @Override
        public void changeNum(int pos, boolean isAdd) {
            // Keeps Amount within 1..999, so plus at 999 stays 999 and minus at 1 stays 1. The
            // update is still sent with that value, and the local row only changes after the
            // reload that follows the reply.
            int num = shoppingCarDatas.get(pos).getInt("Amount");
            if (isAdd) {
                // 加
                if (num < 999) {
                    num++;
                }
            } else {
                // 减
                if (num > 1) {
                    num--;
                }
            }
            goChangeNum(shoppingCarDatas.get(pos).getStringNoNull("Id"), "" + num);
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Deletion needs at least one selected row, which also guarantees that deleteProduct
            // finds a comma to cut at.
            if (selectData.size() <= 0) {
                toast.showToast("请选择您要删除的商品");
            } else {
                myDialog = new MyDialog(MyShoppingCarActivity.this,
                        R.style.MyDialogStyle, dialogBtnClickCallBack,
                        getString(R.string.shopping_prompt),
                        getString(R.string.shopping_confirm_delete),
                        getString(R.string.exit_cancel),
                        getString(R.string.exit_sure));
                myDialog.setCanceledOnTouchOutside(false);
                Window window = myDialog.getWindow();
                // The window gravity is applied after show().
                myDialog.show();

                window.setGravity(Gravity.CENTER);
            }
        }
    };

    private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {

        @Override
        public void bttonclick(int index) {
            // Button index 0 cancels and index 1 confirms the delete.
            switch (index) {
                case 0:
                    // 取消
                    myDialog.dismiss();
                    break;
                case 1:
                    // 确定
                    myDialog.dismiss();

                    // 删除 调用 网络请求

                    deleteProduct();
                    break;

            }
        }
    };
    /**
     * Records whether every row is selected. refrushSelectAll recomputes it and goSelectAll flips
     * it.
     */
    private boolean isSelectAll = true;
    /**
     * Tags stored on each request; the shared callBack branches on getWhat() to handle each reply.
     */
    private static final int WHAT_GET_DATALIST = 1;
    private static final int WHAT_GO_CHANGENUM = 2;
    private static final int WHAT_GO_DELETE = 3;
    private static final int WHAT_GO_ADDORDER = 4;
    /**
     * Turns the checkout list into a JSON string for the order screen.
     */
    private JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myshoppingcar);
        // Whether this extra is present decides both the title variant and how goShopping leaves
        // this screen.
        NeedIsBack = getIntent().getStringExtra("msg1");

        if (TextUtils.isEmpty(NeedIsBack)) {
            initActivityTitle(R.string.shopping_title, R.drawable.delete,
                    deleteListener);
        } else {
            initActivityTitle(R.string.shopping_title, true, R.drawable.delete,
                    deleteListener);
        }

    }

    public void goShopping(View v) {


        if (TextUtils.isEmpty(NeedIsBack)) {
            // Switches the main screen's tab host to its first tab.
            getMyApplication().getMain().getTabHost().setCurrentTab(0);

        } else {

            finish();

        }

    }

    @Override
    protected void onResume() {

        // The cart is reloaded on every resume, and getData shows the loading toast before the
        // request goes out.
        getData();

        super.onResume();
    }

    /**
     * 加载数据
     *
     * @param data
     */
    private void setData(List<JsonMap<String, Object>> data) {

        // Every freshly loaded row starts out selected, so any earlier selection is lost on each
        // reload.
        if (data.size() > 0) {
            for (JsonMap<String, Object> item : data) {
                item.put("select", true);
            }
        }

        shoppingCarDatas = data;

        // A new adapter is built on every load. It maps the four keys to the row views, uses a
        // default product image, and receives the three callbacks that drive selection and amount
        // changes.
        adapterShoppingCar = new MyShoppingCarAdapter(this, shoppingCarDatas,
                R.layout.item_myshoppingcar, new String[]{"ProductPic", "ProductSaleName",
                "Amount", "ProductPrice"}, new int[]{
                R.id.item_shoppingcar_iv_pic, R.id.item_shoppingcar_tv_name,
                R.id.item_shoppingcar_tv_num, R.id.item_shoppingcar_tv_price}, R.drawable.img_def_product,
                selectCallBack, changeNumCallBack, iChangeNumDialogCallBack);
        lvnsDatas.setAdapter(adapterShoppingCar);

        // 设置数量
        setShoppingCarNum();
        // The count is refreshed before the selection state, and the selection refresh ends by
        // rebuilding selectData.
        refrushSelectAll();
    }

    /**
     * 修改商品数量的 dialog
     *
     * @param nownum
     */
    private void showUpdateStockDialog(int nownum) {
        // A new dialog is built on each call and its views are stored in the fields, so
        // dialogClickListener always compares against the views currently shown. It can only be
        // closed with Cancel or Sure, not with back or a touch outside.
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_updatenum, null);

        ivJian = (ImageView) view.findViewById(R.id.iv_jian);
        ivJia = (ImageView) view.findViewById(R.id.iv_jia);

        llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        llSure = (LinearLayout) view.findViewById(R.id.ll_sure);

        etNum = (EditText) view.findViewById(R.id.et_num);

        etNum.setText("" + nownum);

        dialog.setContentView(view);

        ivJian.setOnClickListener(dialogClickListener);
        ivJia.setOnClickListener(dialogClickListener);
        llCancel.setOnClickListener(dialogClickListener);
        llSure.setOnClickListener(dialogClickListener);

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    public boolean productItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

        // Opens the product screen with the row's ProductId as "msg1" and ProductSKU_Id as "msg2".
        // Returning true reports the click as handled.
        Intent intent = new Intent(MyShoppingCarActivity.this,
                MyProductInfoActivity.class);
        intent.putExtra("msg1", shoppingCarDatas.get(position).getStringNoNull("ProductId"));
        intent.putExtra("msg2", shoppingCarDatas.get(position).getStringNoNull("ProductSKU_Id"));
        startActivity(intent);

        return true;
    }

    /**
     * 刷新数量
     */
    private void setShoppingCarNum() {
        // 设置数量
        int num = 0;
        // Adds up the Amount of every row, selected or not; for example, rows with amounts 2 and 3
        // give 5. An empty or null list gives 0.
        if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
            for (JsonMap<String, Object> map : shoppingCarDatas) {
                num += map.getInt("Amount");
            }
        }

        // Saves the total on the application object and asks the main screen to redraw its cart
        // count.
        getMyApplication().setShoppingcartnumber(num);

        getMyApplication().getMain().flushShoppingCatrProCount(true);
    }

    /**
     * 刷新总价 数量 全选
     */
    private void refrushSelectAll() {// 刷新 全选

        int selectCount = 0;
        int dataPostLen = 0;
        int dataTodayLen = 0;

        if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
            dataPostLen = shoppingCarDatas.size();

            for (JsonMap<String, Object> map : shoppingCarDatas) {
                if (map.getBoolean("select")) {
                    selectCount++;
                }
            }
        }

        // dataTodayLen is always 0, so this compares the selected count with the list size. An
        // empty or null list gives 0 == 0, which shows the icon as all selected.
        if (selectCount == dataPostLen + dataTodayLen) {
            isSelectAll = true;
        } else {
            isSelectAll = false;
        }

        ivSelectAll
                .setImageResource(isSelectAll ? R.drawable.shopping_select_allyes
                        : R.drawable.shopping_select_allno);

        setTotlePrice();
    }

    public void goSelectAll(View v) {
        // Flips from the current state: if two of three rows are selected, the flag is false, so a
        // tap selects all three.
        isSelectAll = !isSelectAll;

        ivSelectAll
                .setImageResource(isSelectAll ? R.drawable.shopping_select_allyes
                        : R.drawable.shopping_select_allno);

        if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
            for (JsonMap<String, Object> itemData : shoppingCarDatas) {

                itemData.put("select", isSelectAll);
            }
            // The adapter is refreshed only when there are rows, but the totals are recomputed
            // either way.
            adapterShoppingCar.notifyDataSetChanged();

        }


        setTotlePrice();
    }

    /**
     * 计算所选中的商品的总价格和个数
     */
    private void setTotlePrice() {
        double sumPrice = 0;
        int num = 0;

        if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
            for (JsonMap<String, Object> itemData : shoppingCarDatas) {
                if (itemData.getBoolean("select")) {
                    // Each row's total is rounded to two decimals before it is added to the sum,
                    // e.g. price 12.5 × Amount 3 gives 37.50. Formatting the integer Amount
                    // through "0.00" and parsing it back leaves its value unchanged. Both use a
                    // '.' decimal point whatever the device locale, so the text parses back.
                    sumPrice += Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                            .format(itemData.getDouble("ProductPrice")
                                    *
                                    Double.parseDouble(new DecimalFormat(
                                            "0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(
                                            itemData.getInt("Amount")))));
                    num += itemData.getInt("Amount");
                }
            }
        }

        // The displayed sum is formatted with the device locale, unlike the parsing above, so the
        // decimal separator follows the user's settings.
        tvSumPrice.setText(new DecimalFormat("0.00").format(sumPrice));
        tvCountNum.setText("" + num);

        // Keeps selectData in step with the flags just summed.
        getSelectData();
    }

    private void getSelectData() {
        selectData.clear();
        if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
            for (JsonMap<String, Object> itemData : shoppingCarDatas) {

                if (itemData.getBoolean("select")) {
                    selectData.add(itemData);
                }
            }
        }

    }

    public void goAddOrder(View v) {
        // Checkout needs at least one selected row.
        if (selectData.size() <= 0) {
            toast.showToast(R.string.shopping_noselectpro);
        } else {
            myDialogAddOrder = new MyDialog(MyShoppingCarActivity.this,
                    R.style.MyDialogStyle, addOrderSure, "结算订单",
                    "是否确认该笔结算单？", getString(R.string.exit_cancel),
                    getString(R.string.exit_sure));
            // Unlike the delete dialog, a touch outside dismisses this one.
            myDialogAddOrder.setCanceledOnTouchOutside(true);
            Window window = myDialogAddOrder.getWindow();
            myDialogAddOrder.show();

            window.setGravity(Gravity.CENTER);
        }

    }

    private MyDialog.MyDialogBtnClickCallBack addOrderSure = new MyDialog.MyDialogBtnClickCallBack() {

        @Override
        public void bttonclick(int index) {
            switch (index) {
                case 0:
                    myDialogAddOrder.dismiss();
                    break;
                case 1:
                    myDialogAddOrder.dismiss();
                    // Builds one map per selected row with its fields as strings, plus the current
                    // user's account. The same list is sent to the server and then handed to the
                    // order screen.
                    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                    Map<String, Object> m;
                    for (JsonMap<String, Object> map : selectData) {
                        m = new HashMap<String, Object>();
                        m.put("ProductId", map.getStringNoNull("ProductId"));
                        m.put("ProductSaleName", map.getStringNoNull("ProductSaleName"));
                        m.put("speStr", map.getStringNoNull("speStr"));
                        m.put("ProductSKU_Id", map.getStringNoNull("ProductSKU_Id"));
                        m.put("Amount", map.getStringNoNull("Amount"));
                        m.put("UserAccount", getMyApplication().getUserName());
                        m.put("Id", map.getStringNoNull("Id"));
                        m.put("DistributionId", map.getStringNoNull("DistributionId"));
                        data.add(m);
                    }
                    addOrder(data);

                    break;

                default:
                    break;
            }
        }
    };
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // Msg and Code are read before the status checks because every branch below uses them.
            String msg = JsonParseHelper.getAttribute(entity.getInfo(),
                    new String[]{"Msg"});
            String code = JsonParseHelper.getAttribute(entity.getInfo(),
                    new String[]{"Code"});

            // isOk() false leads to the network error message. A reply that ShowGetDataError
            // rejects falls to the else branch further down.
            if (entity.isOk()) {
                if (ShowGetDataError
                        .isOK(MyShoppingCarActivity.this, entity.getInfo())) {
                    if (entity.getWhat() == WHAT_GET_DATALIST) {

                        // Code "0" means the cart has rows: the list views and the title button
                        // are shown, and the reply is decrypted and parsed before setData.
                        if (code.equals("0")) {
                            llNoData.setVisibility(View.GONE);
                            btn_fun.setVisibility(View.VISIBLE);
                            llHaveData.setVisibility(View.VISIBLE);
                            String temp = ShowGetDataCipher.DataDecryptCipher(
                                    MyShoppingCarActivity.this, entity.getInfo());
                            List<JsonMap<String, Object>> data = JsonParseHelper
                                    .getList_JsonMap(temp);
                            setData(data);
                        } else if (code.equals("1")) {
                            // Code "1" shows the empty state, clears any old rows and resets the
                            // stored cart count to 0.
                            llNoData.setVisibility(View.VISIBLE);
                            llHaveData.setVisibility(View.GONE);
                            btn_fun.setVisibility(View.INVISIBLE);

                            if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
                                shoppingCarDatas.clear();
                            }
                            setShoppingCarNum();
                        }
                    } else if (entity.getWhat() == WHAT_GO_CHANGENUM) {
                        // A successful amount change or deletion simply reloads the cart, which
                        // resets every selection.
                        getData();
                    } else if (entity.getWhat() == WHAT_GO_DELETE) {
                        getData();
                    } else if (entity.getWhat() == WHAT_GO_ADDORDER) {

                        // On "ok", the order screen receives the same list that was sent,
                        // serialised to JSON, as "msg1". Any other message is shown to the user.
                        if (msg.equals("ok"))

                        {
                            Intent intent = new Intent(MyShoppingCarActivity.this, MyShoppingAddOrderActivity.class);
                            intent.putExtra("msg1", util.listJsonMap2Json(ShoppingCartList));
                            startActivity(intent);
                        } else {
                            toast.showToast(msg);

                        }
                    }

                } else {
                    if (entity.getWhat() == WHAT_GET_DATALIST) {
                        // A rejected list reply switches to the empty state only when the message
                        // matches the service's no-data text. Other rejections leave the screen
                        // unchanged.
                        if (msg.equals("无相关数据！")) {
                            llNoData.setVisibility(View.VISIBLE);
                            llHaveData.setVisibility(View.GONE);
                            btn_fun.setVisibility(View.INVISIBLE);

                            if (shoppingCarDatas != null && shoppingCarDatas.size() > 0) {
                                shoppingCarDatas.clear();
                            }
                            setShoppingCarNum();
                        }
                    }
                }
            } else {
                ShowGetDataError.showNetError(MyShoppingCarActivity.this);
            }

            // The loading toast is dismissed after every reply, whichever branch ran.
            loadingToast.dismiss();
        }

    };

    /**
     * 获取购物车数据
     */
    private void getData() {
        loadingToast.show();

        // The cart is fetched for the current user; the reply is tagged WHAT_GET_DATALIST.
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());

        GetDataQueue queue = new GetDataQueue();

        queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GET_DATALIST);

        getDataUtil.getData(queue);
    }

    /**
     * 修改商品购买数量
     *
     * @param id
     * @param num
     */
    private void goChangeNum(String id, String num) {
        loadingToast.show();

        // Sends the row Id and the new amount as text; the server stores the amount, and the list
        // is fetched again afterwards.
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("Id", id);
        params.put("Amount", num);

        GetDataQueue queue = new GetDataQueue();

        queue.setActionName("/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_CHANGENUM);

        getDataUtil.getData(queue);
    }

    /**
     * 删除商品
     */
    private void deleteProduct() {
        loadingToast.show();

        String selectIds = "";

        Map<String, Object> params = new HashMap<>();
        // Each Id is placed in front of the previous ones, so selected Ids A then B give "B,A,".
        for (JsonMap<String, Object> jsonMap : selectData) {
            selectIds = jsonMap.getStringNoNull("Id") + "," + selectIds;
        }
        // Drops the trailing comma, so "B,A," becomes "B,A".
        selectIds = selectIds.substring(0, selectIds.lastIndexOf(","));
        params.put("Params_key", "data");
        params.put("SptrId", selectIds);

        GetDataQueue queue = new GetDataQueue();

        queue.setActionName("/ShoppingCartWebService.asmx/DeleteShoppingCart");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_DELETE);

        getDataUtil.getData(queue);
    }

    /**
     * The checkout list from the latest addOrder call, kept so the reply handler can pass it to
     * the order screen.
     */
    private List<Map<String, Object>> ShoppingCartList;

    /**
     * 去结算
     *
     * @param ShoppingCartList
     */
    private void addOrder(List<Map<String, Object>> ShoppingCartList) {
        // The field is stored before the request so the reply can find it.
        this.ShoppingCartList = ShoppingCartList;
        loadingToast.show();

        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userAccount", getMyApplication().getUserName());
        params.put("ShoppingCartList", ShoppingCartList);
        // The address and coupon are sent as 0 at this step.
        params.put("addressId", 0);
        params.put("couponItemId", 0);
        GetDataQueue queue = new GetDataQueue();

        queue.setActionName("/ShoppingCartWebService.asmx/AddOrderInformation");
        queue.setCallBack(callBack);
        queue.setWhat(WHAT_GO_ADDORDER);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }
}
