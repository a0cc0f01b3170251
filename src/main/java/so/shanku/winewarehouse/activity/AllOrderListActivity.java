/*
 * Shows the signed-in user's orders in a paged list, filtered by a four-tab bar, and lets each row
 * start actions such as cancel, confirm receipt, pay, evaluate or open details. Every list request
 * goes through getData_orderList, which sends the current type and the list view's next page; the
 * shared callBack routes each reply by its what code, and setAdatper_orderlist turns each order's
 * Button field into a ShowButton string before building or extending the adapter. Successful
 * cancel and receive-goods replies, cash-payment replies and the pay callback all call
 * getData_orderList(true), so the list is rebuilt after each change. Click handlers write shared
 * fields (type, tv_current, the pay fields, nowOrderNum) that later calls read.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ShoppingAllOrderListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * @className：AllOrderListActivity
 * @description:我的-全部订单界面
 */
public class AllOrderListActivity extends AymActivity {

    /**
     * Order filter sent as the "type" request parameter; orderBarClick sets 0, 1, 5 or 2 depending
     * on the tab, and onCreate starts at 0.
     */
    private int type = 0;
    /**
     * The annotation binds the list view and routes item clicks, by method name, to
     * myOrderItemClick.
     */
    @ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist, itemClick = "myOrderItemClick")
    private MyLoadMoreListView lmlv_myorderList;
    /**
     * The what codes let the single shared callBack tell which request a reply belongs to.
     */
    private final int what_getData = 1;
    private final int what_cancelOrder = 2;
    private final int what_receiveGoods = 3;
    /**
     * Adapter and its backing list are both set to null when a full reload starts and are rebuilt
     * when the first page arrives; later pages are appended to data_orderlist.
     */
    private BaseAdapter adapter_orderlist;
    private List<JsonMap<String, Object>> data_orderlist;
    /**
     * These two containers are swapped only when a first page arrives, depending on whether it is
     * empty.
     */
    @ViewInject(id = R.id.ll_havedata)
    private LinearLayout llHaveData;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    /*************************** 切换导航栏 ***************************/
    @ViewInject(id = R.id.s_o_a_o_l_tv_all_orders, click = "orderBarClick")
    private TextView l_tv_all_orders;
    @ViewInject(id = R.id.s_o_a_o_l_tv_daifukuan, click = "orderBarClick")
    private TextView l_tv_daifukuan;
    @ViewInject(id = R.id.s_o_a_o_l_tv_daifahuo, click = "orderBarClick")
    private TextView l_tv_daifahuo;
    @ViewInject(id = R.id.s_o_a_o_l_tv_stay_delivery, click = "orderBarClick")
    private TextView l_tv_stay_delivery;
    /**
     * The tab currently highlighted; a tab click that matches it restyles the tab but skips the
     * reload.
     */
    private TextView tv_current;
    /*************************** 切换导航栏 ***************************/

    private UsedMobileSecurePayHelper helper;
    /**
     * Copied from the clicked row in the pay branch of btnFunClick, then read by goPay and the pay
     * methods, so they must be set before goPay runs.
     */
    private int PayTypeId;
    private String orderNumber;
    private String ActualPayPrice;
    private List<JsonMap<String, Object>> proList;
    /**
     * Holds the order number while the cancel dialog is open, because the dialog callback only
     * receives a button index.
     */
    private String nowOrderNum;

    /**
     * Sets up the screen, selects the all-orders tab with type 0, wires paging on the list view,
     * then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allorderlist);
        initActivityTitle(R.string.myuser_tv_myorder, true);

        helper = new UsedMobileSecurePayHelper(this);
        type = 0;
        // Starting tv_current on the all-orders tab keeps it in step with type 0, so tapping that
        // tab first does not trigger a second load.
        tv_current = l_tv_all_orders;

        lmlv_myorderList.setAutoLoadMore(true);
        lmlv_myorderList.openAutoCorrectCurrentPage(10);
        lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);

        // Initial load with cleared data, so the reply is treated as the first page.
        getData_orderList(true);
    }

    /**
     * Adds a ShowButton string to every order and then either replaces or extends the list. The
     * Button field is read as text shaped like {"IsPay":true,"IsCancel":false}: the braces are
     * stripped, the text is split on commas, each part is split on a colon, and the quotes around
     * the key are removed. Each pair goes into its own JsonMap, so each pass can match at most one
     * flag. In the example, only IsPay reads as true, so ShowButton becomes "IsPay:". Flags appear
     * in the order the server lists them, not in the order of the if checks.
     */
    private void setAdatper_orderlist(List<JsonMap<String, Object>> data) {

        int i = 0;
        while (i < data.size()) {

            // 重新编辑需要显示的按钮
            StringBuffer sb = new StringBuffer();
            String showorderBtntemp = data.get(i).getStringNoNull("Button");

            // 去掉首尾的{}
            String[] arrayShowBtn = showorderBtntemp.substring(1,
                    showorderBtntemp.length() - 1).split(",");
            for (String stringItem : arrayShowBtn) {
                JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
                String[] temp = stringItem.split(":");
                // Strips the first and last character of the key, which removes the surrounding
                // quotes; the value in temp[1] is kept as raw text.
                itemJmShowBtn.put(temp[0].substring(1, temp[0].length() - 1),
                        temp[1]);
                if (itemJmShowBtn.getBoolean("IsCancel")) {
                    // 能取消
                    sb.append("IsCancel:");
                }
                if (itemJmShowBtn.getBoolean("IsPayProof")) {
                    // 能查看证明
                    sb.append("IsPayProof:");
                }
                if (itemJmShowBtn.getBoolean("IsShowDetail")) {
                    // 能查看详细
                    sb.append("IsShowDetail:");
                }
                if (itemJmShowBtn.getBoolean("IsPay")) {
                    // 能支付
                    sb.append("IsPay:");
                }
                if (itemJmShowBtn.getBoolean("IsRefundMoney")) {
                    // 能退款
                    sb.append("IsRefundMoney:");
                }
                if (itemJmShowBtn.getBoolean("IsSeeLogistics")) {
                    // 能查看物流
                    sb.append("IsSeeLogistics:");
                }
                if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) {
                    // 能确认收货
                    sb.append("IsCinfirmReceipt:");
                }
                if (itemJmShowBtn.getBoolean("IsSalesReturn")) {
                    // 能申请售后
                    sb.append("IsSalesReturn:");
                }
                if (itemJmShowBtn.getBoolean("IsReturnGoods")) {
                    // 能退货
                    sb.append("IsReturnGoods:");
                }
                if (itemJmShowBtn.getBoolean("IsShowReject")) {
                    // 能查看拒绝原因
                    sb.append("IsShowReject:");
                }
                if (itemJmShowBtn.getBoolean("IsArefundDetails")) {
                    // 能查看退款详情
                    sb.append("IsArefundDetails:");
                }
                if (itemJmShowBtn.getBoolean("IsPingJia")) {
                    // 能评价
                    sb.append("IsPingJia:");
                }
                if (itemJmShowBtn.getBoolean("IsAlreadyPingJia")) {
                    // 可查看评价
                    sb.append("IsAlreadyPingJia:");
                }
            }// end for

            // Stored on the row itself so the adapter can read which buttons to show.
            data.get(i).put("ShowButton", sb.toString());
            i++;

        }// end while
        // Current page 0 means this reply is the first page of a fresh load; any other page is a
        // load-more reply.
        if (lmlv_myorderList.getCurrentPage() == 0) {
            // 第1页 重新取数据完成并显示
            if (data.size() <= 0) {
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }

            // Detaching the old adapter first keeps the list from drawing stale rows while the new
            // one is built.
            lmlv_myorderList.setAdapter(null);
            data_orderlist = data;

            // Maps the OrderNum, OrderStatusName, TotalMoney and TotalAmount keys to the four row
            // views in that order, and passes btnFunClickCallBack so row buttons report back here.
            adapter_orderlist = new ShoppingAllOrderListAdapter(this,
                    data_orderlist,
                    R.layout.item_shopping_order_all_order1,
                    new String[]{"OrderNum", "OrderStatusName", "TotalMoney",
                            "TotalAmount"},
                    new int[]{R.id.i_s_o_tv_ordernum, R.id.i_s_o_iv_status,
                            R.id.i_s_o_tv_realtotal, R.id.i_s_o_tv_sumnum}, 0, btnFunClickCallBack);
            lmlv_myorderList.setAdapter(adapter_orderlist);
        } else {
            // Later pages extend the same list object the adapter holds, so notifying it is enough
            // to show the new rows.
            data_orderlist.addAll(data);
            adapter_orderlist.notifyDataSetChanged();
            if (data.size() <= 0) {
                // An empty later page shows a "no more data" toast but still notifies the adapter.
                toast.showToast("没有更多数据");
            }
        }// end if(getCurrentPage() == 0)
    }

    /**
     * Picks the action by comparing the tapped button's trimmed text with string resources, so
     * button labels must match those resources exactly; texts with no matching branch, or branches
     * marked as no action, do nothing.
     */
    private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack = new ShoppingAllOrderListAdapter.IBtnFunClickCallBack() {

        @Override
        public void btnFunClick(View v, int position,
                                JsonMap<String, Object> nowItemData) {
            Button button = (Button) v;
            String btnText = button.getText().toString().trim();
            if (getString(
                    R.string.shopping_allorder_item_parent_btn_applyreturngoods)
                    .equals(btnText)) {
                // 申请退货：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_returngoods)
                    .equals(btnText)) {
                // 退货：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_applyreturnmoney)
                    .equals(btnText)) {
                // 申请退款：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_returnmoneydetail)
                    .equals(btnText)) {
                // 退款详情：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_receivegoods)
                    .equals(btnText)) {
                // 确认收货
                goReceiveGoods(nowItemData.getStringNoNull("OrderNum"));
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_seelogistical)
                    .equals(btnText)) {
                // 查看物流：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_rejectreason)
                    .equals(btnText)) {
                // 拒绝原因：无操作
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_cancelorder)
                    .equals(btnText)) {
                // 取消订单
                cancelOrder(nowItemData.getStringNoNull("OrderNum"));
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_paynow).equals(
                    btnText)) {
                // 立即付款
                PayTypeId = nowItemData.getInt("PayTypeId");
                // The order number, total and Detail product list are stored in fields rather than
                // passed on, because goPay reads them from there.
                orderNumber = nowItemData.getStringNoNull("OrderNum");
                ActualPayPrice = nowItemData.getStringNoNull("TotalMoney");
                proList = nowItemData.getList_JsonMap("Detail");

                // Only the pay type is passed; goPay reads the other values from the fields just
                // set.
                goPay(PayTypeId);

            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_evaluate).equals(
                    btnText)) {
                // 评价
                Intent it = new Intent(AllOrderListActivity.this,
                        OrderEvaluateActivity.class);
                it.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                startActivity(it);
            } else if (getString(
                    R.string.shopping_allorder_item_parent_btn_ispayproof).equals(
                    btnText)) {
                // 查看凭证
                Intent it = new Intent(AllOrderListActivity.this,
                        MyOrderDetailActivity.class);
                it.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                // Same extras as the see-details branch below; both open the detail screen with
                // request code 999 so the list reloads on return.
                it.putExtra("msg2", 0);
                it.putExtra("msg3", "Down");
                startActivityForResult(it, 999);
            }else if (getString(
                    R.string.shopping_allorder_item_parent_btn_seedetail).equals(
                    btnText)) {
                // 查看详情
                Intent it = new Intent(AllOrderListActivity.this,
                        MyOrderDetailActivity.class);
                it.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                it.putExtra("msg2", 0);
                it.putExtra("msg3", "Down");
                startActivityForResult(it, 999);
            }else if (getString(
                    R.string.shopping_allorder_item_parent_btn_evaluate_already).equals(
                    btnText)) {
                // 查看评价
                Intent it = new Intent(AllOrderListActivity.this,
                        OrderEvaluateActivity.class);
                it.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
                startActivity(it);
            }
        }// end btnFunClick
    };// end btnFunClickCallBack

    /**
     * Any return using request code 999 reloads the list, whatever the result code. When
     * data_orderlist is null, a full reload has already cleared it and no first page has arrived
     * yet, so nothing is done.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            if (data_orderlist != null){
                // Clearing and notifying first removes the old rows at once, before the reload
                // clears the adapter.
                data_orderlist.clear();
                adapter_orderlist.notifyDataSetChanged();
                getData_orderList(true);
            }
        }
    }

    //立即付款
    private void goPay(int PayTypeId) {
        // Pay type 1 goes to secure pay and 4 to cash payment; 3, 5 and 9 show an
        // unsupported-method toast, and any other value is ignored.
        switch (PayTypeId) {
            case 1:// 表示支付宝
                if (checkMobileSecurePay()) {
                    // TotalMoney is parsed with Double.parseDouble, so a non-numeric value throws
                    // NumberFormatException here.
                    usedMobileSecurePay(orderNumber, proList, Double.parseDouble(ActualPayPrice));
                }
                break;

            case 3:
                toast.showToast("暂不支持该支付方式");
                break;
            case 4:// 表示现金支付
                goPayByCash(orderNumber);
                break;
            case 5:
                toast.showToast("暂不支持该支付方式");
                break;
            case 9:
                toast.showToast("暂不支持该支付方式");
                break;

            default:
                break;
        }
    }

    // PayTypeId为4时，现金支付
    private void goPayByCash(String ordernum) {

        // Uses its own inline callback rather than the shared callBack, so no what code is set and
        // loadingToast is dismissed at the start of onLoaded.
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());
        params.put("ordernum", ordernum);

        final GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/Getpaymoney");
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                loadingToast.dismiss();
                if (entity.isOk()) {
                    String msg = JsonParseHelper.getAttribute(entity.getInfo(),
                            new String[]{"Msg"});
                    // A reply Code of "0" shows a success toast; any other code shows the reply's
                    // Msg. Both cases reload the list, while a network failure only shows the
                    // error toast.
                    if (JsonParseHelper.getAttribute(entity.getInfo(),
                            new String[]{"Code"}).equals("0")) {
                        toast.showToast("支付成功");
                        getData_orderList(true);
                    } else {
                        toast.showToast(msg);
                        getData_orderList(true);
                    }
                } else {
                    toast.showToast(R.string.neterror);
                }// end else
            }
        });
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);

    }// end goPayByCash()

    /**
     * Reloads the list after every payment result, successful or not; isOk and result are not
     * read.
     */
    UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {

        @Override
        public void payed(boolean isOk, String result) {
            getData_orderList(true);
        }
    };

    /**
     * 安全支付检测，目前始终返回true
     */
    private boolean checkMobileSecurePay() {
        return true;
    }

    //立即付款
    /**
     * use mdsec to pay.
     */
    private void usedMobileSecurePay(String orderNum, List<JsonMap<String, Object>> prodectData, double money) {
        // Joins the product names with commas and drops the final comma, so names "A" and "B"
        // become "A,B,", which is then cut to "A,B".
        String proListStr = "";
        for (JsonMap<String, Object> jsonMap : prodectData) {
            proListStr += jsonMap.getStringNoNull("Name") + ",";
        }
        proListStr = proListStr.substring(0, proListStr.length() - 1);
        // check whether the private key is empty.
        if (TextUtils.isEmpty(Keys.PRIVATE)) {
            getPayData(orderNum, proListStr, money, payCallBack);
        } else {
            helper.play(orderNum, proListStr, money, payCallBack);
        }
    }

    /**
     * Handles replies for the list, cancel and receive-goods requests. A transport failure marks a
     * load error on the list view and shows the network error; a body that ShowGetDataError
     * rejects shows the reply's Msg; otherwise the branch is chosen by the what code. loadingToast
     * is dismissed after every path.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                String msg = JsonParseHelper.getAttribute(entity.getInfo(),
                        new String[]{"Msg"});
                if (ShowGetDataError.isOK(AllOrderListActivity.this,
                        entity.getInfo())) {
                    if (entity.what == what_getData) {
                        // 取订单列表
                        String temp = ShowGetDataCipher.DataDecryptCipher(
                                AllOrderListActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> info = JsonParseHelper
                                .getList_JsonMap(temp);
                        setAdatper_orderlist(info);
                    } else if (entity.what == what_cancelOrder) {
                        // 取消订单完成
                        toast.showToast(msg);
                        // A successful cancel shows the server message and then reloads with
                        // cleared data; a successful receive-goods reply reloads without a toast.
                        getData_orderList(true);
                    } else if (entity.what == what_receiveGoods) {
                        // 确认收货完成
                        getData_orderList(true);
                    }

                } else {
                    // 数据异常
                    if (entity.what == what_getData) {
                        // 取订单列表失败
                        toast.showToast(msg);
                    } else if (entity.what == what_cancelOrder) {
                        // 取消订单失败
                        toast.showToast(msg);
                    } else if (entity.what == what_receiveGoods) {
                        // 确认收货失败
                        toast.showToast(msg);
                    }
                }
            } else {
                // 网络异常
                lmlv_myorderList.loadDataError();
                ShowGetDataError.showNetError(AllOrderListActivity.this);

            }
            loadingToast.dismiss();
        }// end onLoaded

    };// end IGetServicesDataCallBack callBack = new

    /**
     * 确认收货
     *
     * @param orderNum
     */
    private void goReceiveGoods(String orderNum) {
        // Sends the confirm-receipt request at once with only the order number, with no
        // confirmation dialog; the shared callBack handles the reply under what_receiveGoods.
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("orderNum", orderNum);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum");
        queue.setCallBack(callBack);
        queue.setWhat(what_receiveGoods);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }// end goReceiveGoods(String orderNum)

    /**
     * 取消订单
     *
     * @param orderNum
     */
    private void cancelOrder(String orderNum) {
        // Only remembers the order and asks for confirmation; the request itself is sent by
        // goCancelOrder once the dialog's confirm button is pressed.
        nowOrderNum = orderNum;

        myDialog = new MyDialog(this, R.style.MyDialogStyle,
                dialogBtnClickCallBack, "取消订单", "您是否要取消该订单？",
                getString(R.string.exit_cancel), getString(R.string.exit_sure));
        myDialog.setCanceledOnTouchOutside(true);
        Window window = myDialog.getWindow();
        myDialog.show();
        // Gravity is set on the window fetched before show; the dialog closes on an outside touch
        // without cancelling the order.
        window.setGravity(Gravity.CENTER);
    }// end cancelOrder(String orderNum)

    /*
     * 取消订单
     */
    private void goCancelOrder(String orderNum) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("orderNum", orderNum);
        // Unlike the receive-goods request, this one also sends the user id.
        params.put("userId", getMyApplication().getId());

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/CloseOrderByOrderNum");
        queue.setCallBack(callBack);
        queue.setWhat(what_cancelOrder);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }// end goCancelOrder(String orderNum)

    /*************************** 对话框按钮触发事件 ***************************/
    private MyDialog myDialog;

    private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
        @Override
        public void bttonclick(int index) {
            // Index 0 is the cancel button and only closes the dialog; index 1 is the confirm
            // button and sends the cancel request for nowOrderNum.
            switch (index) {
                case 0:
                    myDialog.dismiss();
                    break;
                case 1:
                    myDialog.dismiss();
                    goCancelOrder(nowOrderNum);
                    break;
            }
        }
    };

    /*************************** 对话框按钮触发事件 ***************************/

    /*************************** 切换显示列表 ***************************/
    /**
     * 条目点击事件：打开订单详情，返回时刷新列表
     */
    public void myOrderItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes data_orderlist directly, and request code 999 makes onActivityResult
        // reload the list when the detail screen returns.
        Intent intent = new Intent(this, MyOrderDetailActivity.class);
        intent.putExtra("msg1", data_orderlist.get(position).getStringNoNull("OrderNum"));
        startActivityForResult(intent, 999);
    }

    /**
     * Resets all four tabs to the gray style, then highlights the clicked one. A reload with that
     * tab's type runs only when the clicked tab differs from tv_current: all orders is 0,
     * daifukuan 1, daifahuo 5 and stay_delivery 2.
     */
    public void orderBarClick(View v) {

        l_tv_all_orders
                .setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
        l_tv_all_orders.setTextColor(getResources().getColor(
                R.color.comment_text_gray));
        l_tv_daifukuan
                .setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
        l_tv_daifukuan.setTextColor(getResources().getColor(
                R.color.comment_text_gray));

        l_tv_daifahuo
                .setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
        l_tv_daifahuo.setTextColor(getResources().getColor(
                R.color.comment_text_gray));

        l_tv_stay_delivery
                .setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
        l_tv_stay_delivery.setTextColor(getResources().getColor(
                R.color.comment_text_gray));

        switch (v.getId()) {
            case R.id.s_o_a_o_l_tv_all_orders:
                // 全部订单
                if (!v.equals(tv_current)) {
                    // 重新取数据
                    tv_current = l_tv_all_orders;
                    type = 0;
                    getData_orderList(true);
                }
                l_tv_all_orders
                        .setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                l_tv_all_orders.setTextColor(getResources().getColor(
                        R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_daifukuan:
                // 待付款
                if (!v.equals(tv_current)) {
                    // 重新取数据
                    tv_current = l_tv_daifukuan;
                    type = 1;
                    getData_orderList(true);
                }
                l_tv_daifukuan
                        .setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                l_tv_daifukuan.setTextColor(getResources().getColor(
                        R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_daifahuo:
                if (!v.equals(tv_current)) {
                    // 重新取数据
                    tv_current = l_tv_daifahuo;
                    type = 5;
                    getData_orderList(true);
                }
                l_tv_daifahuo
                        .setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                l_tv_daifahuo.setTextColor(getResources().getColor(
                        R.color.AppMainColor));
                break;
            case R.id.s_o_a_o_l_tv_stay_delivery:
                if (!v.equals(tv_current)) {
                    // 重新取数据
                    tv_current = l_tv_stay_delivery;
                    type = 2;
                    getData_orderList(true);
                }
                l_tv_stay_delivery
                        .setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                l_tv_stay_delivery.setTextColor(getResources().getColor(
                        R.color.AppMainColor));
                break;
        }// end switch (v.getId())

    }// end orderBarClick(View v)

    /*************************** 切换显示列表 ***************************/

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

        @Override
        public void loadMore() {
            // Passes false so the current list stays; the reply's page is not 0 and is appended in
            // setAdatper_orderlist.
            getData_orderList(false);
        }
    };

    /**
     * With true, the adapter and data are dropped before the request, so the next reply rebuilds
     * the list; with false they are kept and the reply is appended. The page index comes from the
     * list view's getNextPage and the page size from getPageSize.
     */
    private void getData_orderList(boolean chearAllData) {

        loadingToast.show();
        if (chearAllData) {
            lmlv_myorderList.setAdapter(null);
            adapter_orderlist = null;
            data_orderlist = null;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("userName", getMyApplication().getUserName());
        params.put("pageIndex", lmlv_myorderList.getNextPage());
        params.put("pageSize", lmlv_myorderList.getPageSize());
        params.put("type", type);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByCreateTime");
        queue.setCallBack(callBack);
        queue.setWhat(what_getData);

        // Logs the request parameters as JSON at error level before they are sent.
        Log.e("===========>", new JsonMapOrListJsonMap2JsonUtil().map2Json(params));

        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }// end getData_orderList()

}
