/*
 * Shows a paged, sortable list of products from a web service, lets the user set a quantity for
 * each row, and adds a row to the shopping cart. onCreate reads the intent extras, paints the
 * default sales tab and requests the first page. Tab clicks go through goSort and frushSortTab,
 * which repaint the tabs and call getData_prductList again. Every request is tagged with a "what"
 * code and answered by the one shared callBack, which sends product pages to
 * setAdapter_ProductList and cart replies to a confirmation dialog. The quantity dialog and the
 * plus/minus callbacks edit the "num" entry of rows in data_pruductList, and the cart request
 * later reads that entry.
 */
package so.shanku.winewarehouse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.MyProductListAdapter;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * The quantity dialog and the plus/minus callbacks share the fields Stock and nowpos, so each of
 * them reloads Stock from the row before it compares against it.
 */
public class MyProductListActivity extends AymActivity {
    /**
     * getDataId, title and type come from the extras "msg1", "msg2" and "msg3". getDataId is sent
     * as "Id" and type as "type" on every list request.
     */
    private String getDataId;
    private String title;
    private String type;
    /**
     * Selects the sort field sent to the server: 0 sales, 1 price, 2 new. goSort must set it
     * before frushSortTab runs, because getData_prductList reads the field rather than the tab
     * argument.
     */
    private  int orderType=0;
    /**
     * Direction sent with the last request (1 or 0). loadMore turns it back into a boolean so that
     * later pages keep the same order.
     */
    private  int sequence=0;
    @ViewInject(id = R.id.ll_havedata)
    private LinearLayout llHaveData;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    @ViewInject(id = R.id.lmlv_prolist, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;

    /**
     * Holds the same list object the adapter displays. It is null from a cleared reload until the
     * first page arrives, and item click, quantity and cart callbacks all index into it by adapter
     * position.
     */
    private List<JsonMap<String, Object>> data_pruductList;
    private BaseAdapter adapter_pruductList;

    private MyDialog myDialog;
    /**
     * When this extra is non-empty and not the literal text "null", leaving the screen opens
     * MainActivity instead of only finishing.
     */
    private String FromInitImg;

    @ViewInject(id = R.id.llsales,click = "goSort")
    private LinearLayout llSales;
    @ViewInject(id = R.id.tvsales)
    private TextView tvSales;
    @ViewInject(id = R.id.ivsales)
    private ImageView ivSales;

    @ViewInject(id = R.id.llprice,click = "goSort")
    private LinearLayout llPrice;
    @ViewInject(id = R.id.tvprice)
    private TextView tvPrice;
    @ViewInject(id = R.id.ivprice)
    private ImageView ivPrice;

    @ViewInject(id = R.id.llnewproduct,click = "goSort")
    private LinearLayout llNewProduct;
    @ViewInject(id = R.id.tvnewproduct)
    private TextView tvNewProduct;
    @ViewInject(id = R.id.ivnewproduct)
    private ImageView ivNewProduct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproductlist);
        getDataId = getIntent().getStringExtra("msg1");
        title = getIntent().getStringExtra("msg2");
        type = getIntent().getStringExtra("msg3");
        // The second boolean argument is passed to initActivityTitle as true.
        initActivityTitle(title, true);
        FromInitImg = getIntent().getStringExtra("FromInitImg");
        // The on-screen back button and the hardware back key both go through dealFinish, so they
        // behave the same.
        findViewById(R.id.btn_back).setOnClickListener(finishListener);
        initSortView();
        lmlv_pruductList.setAutoLoadMore(true);
        // 打开自动纠错功能
        lmlv_pruductList.openAutoCorrectCurrentPage(10);

        lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

        // First load clears any state and asks for sequence 0, which matches the sales tab's
        // arrow3a icon set by initSortView.
        getData_prductList(true, false);
    }

    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dealFinish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not run a second
        // finish beside dealFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void dealFinish() {
        // The extra can arrive as the text "null", so it is checked along with empty. For example,
        // "null" just finishes, while "1" starts MainActivity first.
        if (!TextUtils.isEmpty(FromInitImg) && !"null".equals(FromInitImg)) {
            Intent intent = new Intent();
            intent.setClass(MyProductListActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Each tab keeps its own direction flag, so switching tabs does not reset the others. For
     * example, clicking price flips isPrice from false to true and requests sequence 1; clicking
     * sales after that flips isSale to true as well.
     */
    private boolean isSale = false;
    private boolean isPrice = false;
    private boolean isNew = false;

    public void goSort(View view){
        // The clicked view is compared against the three injected tab layouts. A click on any
        // other view changes nothing and sends no request.
        if(view.equals(llSales)){//销量
            orderType = 0;
            isSale = isSale ? false : true;
            frushSortTab(orderType, isSale);
        }else if(view.equals(llPrice)){//价格
            orderType = 1;
            isPrice = isPrice ? false : true;
            frushSortTab(orderType, isPrice);
        }else if(view.equals(llNewProduct)){//新品
            orderType = 2;
            isNew = isNew ? false : true;
            frushSortTab(orderType, isNew);
        }
    }


    /**
     * Sets the starting look: sales highlighted with arrow3a, the other two tabs black with
     * arrow4. This matches orderType 0 and isSale false.
     */
    private void initSortView() {
        tvSales.setTextColor(getResources().getColor(R.color.AppMainColor));
        tvPrice.setTextColor(getResources().getColor(R.color.TextColorBlack));
        tvNewProduct.setTextColor(getResources().getColor(R.color.TextColorBlack));
        ivSales.setBackgroundResource(R.drawable.product_list_arrow3a);
        ivPrice.setBackgroundResource(R.drawable.product_list_arrow4);
        ivNewProduct.setBackgroundResource(R.drawable.product_list_arrow4);
    }
    /**
     * sortType is the sort tab: 0 sales, 1 price, 2 new.
     */
    private void frushSortTab(int sortType, boolean isSeq){
        // 销量
        if(sortType == 0){

            // Each branch highlights only the chosen tab and gives it arrow4a for isSeq true or
            // arrow3a for false. It resets the other two arrows to arrow4 and then reloads with
            // clearing.
            tvSales.setTextColor(getResources().getColor(R.color.AppMainColor));
            tvPrice.setTextColor(getResources().getColor(R.color.TextColorBlack));
            tvNewProduct.setTextColor(getResources().getColor(R.color.TextColorBlack));
            if(isSeq){
                ivSales.setBackgroundResource(R.drawable.product_list_arrow4a);
            }else{
                ivSales.setBackgroundResource(R.drawable.product_list_arrow3a);
            }
            ivPrice.setBackgroundResource(R.drawable.product_list_arrow4);
            ivNewProduct.setBackgroundResource(R.drawable.product_list_arrow4);
            getData_prductList(true, isSeq);

        }else if(sortType == 1){
            tvSales.setTextColor(getResources().getColor(R.color.TextColorBlack));
            tvPrice.setTextColor(getResources().getColor(R.color.AppMainColor));
            tvNewProduct.setTextColor(getResources().getColor(R.color.TextColorBlack));
            if(isSeq){
                ivPrice.setBackgroundResource(R.drawable.product_list_arrow4a);
            }else{
                ivPrice.setBackgroundResource(R.drawable.product_list_arrow3a);
            }
            ivSales.setBackgroundResource(R.drawable.product_list_arrow4);
            ivNewProduct.setBackgroundResource(R.drawable.product_list_arrow4);
            getData_prductList(true, isSeq);
        }else if(sortType == 2){
            tvSales.setTextColor(getResources().getColor(R.color.TextColorBlack));
            tvPrice.setTextColor(getResources().getColor(R.color.TextColorBlack));
            tvNewProduct.setTextColor(getResources().getColor(R.color.AppMainColor));
            if(isSeq){
                ivNewProduct.setBackgroundResource(R.drawable.product_list_arrow4a);
            }else{
                ivNewProduct.setBackgroundResource(R.drawable.product_list_arrow3a);
            }
            ivSales.setBackgroundResource(R.drawable.product_list_arrow4);
            ivPrice.setBackgroundResource(R.drawable.product_list_arrow4);
            getData_prductList(true, isSeq);
        }
    }
    /**
     * A true chearAllData drops the adapter and the data, so that setAdapter_ProductList builds a
     * fresh adapter. loadingToast is shown here and dismissed in callBack on every reply path.
     */
    private void getData_prductList(boolean chearAllData, boolean isSeq) {
        loadingToast.show();
        if (chearAllData) {
            lmlv_pruductList.setAdapter(null);
            adapter_pruductList = null;
            data_pruductList = null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        // Page index and size come from the list view's own paging state, not from this activity.
        params.put("pageIndex", lmlv_pruductList.getNextPage());
        params.put("pageSize", lmlv_pruductList.getPageSize());
        params.put("type", type);
        params.put("Id", getDataId);
        params.put("userId",getMyApplication().getId());
        params.put("orderType", orderType);
        // sequence is 1 when isSeq is true and 0 otherwise. It is stored in a field so that later
        // pages keep the current direction.
        if(isSeq){
            sequence = 1;
        }else{
            sequence = 0;
        }
        params.put("sequence", sequence);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetBCProductList");
        queue.setParamsNoJson(params);
        // Code 101 routes the reply to the product-list branch of callBack.
        queue.setWhat(what_getPrductList);
        queue.setCallBack(callBack);
        getDataUtil.getData(queue);
    }

    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        // Each incoming row starts with quantity "1" as a string. Only the new page is touched, so
        // quantities already edited on earlier pages stay as they are.
        for(JsonMap<String, Object> map:newData){
            map.put("num","1");
        }
        // Page 0 means the first page has arrived: the list is replaced and the empty view is
        // toggled. Any later page is appended to the existing list.
        if (lmlv_pruductList.getCurrentPage() == 0) {
            // An empty first page hides the list layout and shows the no-data layout.
            if(newData.size()<=0){
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }else{
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            data_pruductList = newData;
            // The adapter binds ProductPic, SalesName and num to the row views. It receives the
            // three callbacks that drive quantity editing and adding to the cart.
            adapter_pruductList = new MyProductListAdapter(this, data_pruductList,
                    R.layout.item_product_mylist,
                    new String[]{"ProductPic", "SalesName","num"},
                    new int[]{R.id.item_mylist_aiv_product,R.id.item_mylist_tv_name, R.id.item_mylist_tv_num},
                    R.drawable.img_def_product, 11, null, iChangeNumCallBack,iAddCartCallBack,iChangeNumDialogCallBack);
            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            // Appending to the shared list and notifying redraws the rows. An empty later page
            // only shows a no-more-data toast.
            data_pruductList.addAll(newData);
            adapter_pruductList.notifyDataSetChanged();
            if (newData.size() <= 0) {
                toast.showToast("没有更多数据");
            }
        }
    }

    /**
     * Separates product-list replies (101) from cart replies (what_addShoppingCart, 3) inside the
     * shared callBack.
     */
    private final int what_getPrductList = 101;
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        public void onLoaded(GetServicesDataQueue entity) {
            // Reply handling: on a network failure, list requests mark a load error and a network
            // error is shown. On a server-reported failure, only list requests mark a load error.
            // On success, the reply is dispatched by its what code.
            if (entity.isOk()) {
                // Msg is read from the raw reply before any decryption and is used only by the
                // cart branch.
                String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
                if (ShowGetDataError.isOK(MyProductListActivity.this, entity.getInfo())) {
                    if (entity.what == what_getPrductList) {
                        // List payloads are decrypted before they are parsed into rows. Cart
                        // replies are not decrypted.
                        String temp = ShowGetDataCipher.DataDecryptCipher(MyProductListActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
                        setAdapter_ProductList(data);
                    }else if(entity.what == what_addShoppingCart){
                        // Only this exact success message opens the go-to-cart dialog. Any other
                        // message shows nothing here.
                        if ("添加成功".equals(msg)) {
                            showAddCartSuccess();
                        }
                    }
                } else if (entity.what == what_getPrductList) {
                    lmlv_pruductList.loadDataError();
                }
            } else {
                if (entity.what == what_getPrductList) {
                    lmlv_pruductList.loadDataError();
                }
                ShowGetDataError.showNetError(MyProductListActivity.this);
            }
            // Runs on every path, balancing the loadingToast.show() made by either request method.
            loadingToast.dismiss();
        }
    };
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        public void loadMore() {
            // Passing false keeps the loaded rows, and sequence == 1 turns the stored direction
            // back into a boolean.
            getData_prductList(false, sequence == 1);
        }
    };

    public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        // The detail screen receives the row's Id as "msg1" and its ProductSKUId as "msg2".
        intent.putExtra("msg1", data_pruductList.get(position).getString("Id"));
        intent.putExtra("msg2", data_pruductList.get(position).getString("ProductSKUId"));
        startActivity(intent);
    }
    //调改变数量的dialog
    private Dialog dialog;
    private EditText etNum;
    private  int Stock;
    private  int nowpos;
    private MyProductListAdapter.IChangeNumDialogCallBack iChangeNumDialogCallBack = new MyProductListAdapter.IChangeNumDialogCallBack() {
        @Override
        public void goChangeNum(int position) {
            nowpos = position;//记录当前位置
            // The stock limit is captured when the dialog opens, and the confirm and plus checks
            // use this value.
            Stock = data_pruductList.get(position).getInt("Stock");//库存
            int nownum = data_pruductList.get(position).getInt("num");
            showUpdateStockDialog(nownum);
        }
    };

    private ImageView ivJian;//加减图标
    private ImageView ivJia;
    private LinearLayout llCancel;//取消键
    private LinearLayout llSure;//确定键
    private void showUpdateStockDialog(int nownum) {

        // A new Dialog is built on every open. It is modal, so only its own cancel and confirm
        // buttons close it.
        dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        dialog.setCancelable(false);// 点击dialog以外，和点击返回按钮都无反应。相当于模态对话框
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_updatenum, null);//该布局用于dialog显示

        ivJian = (ImageView) view.findViewById(R.id.iv_jian);
        ivJia = (ImageView) view.findViewById(R.id.iv_jia);
        llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        llSure = (LinearLayout) view.findViewById(R.id.ll_sure);
        etNum = (EditText) view.findViewById(R.id.et_num);

        // The field is prefilled with the row's current quantity, for example "1" for a freshly
        // loaded row.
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

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // 输入框为空时只有取消键起作用；不是合法数值时按0算，确定键会提示“请输入合法的数值”
            if(v.equals(llCancel) || !TextUtils.isEmpty(etNum.getText().toString().trim())){
                int changeNum = StringUtil.isNum(etNum.getText().toString().trim()) ? Integer.parseInt(etNum.getText().toString().trim()) : 0;
                if(v.equals(ivJian)){//减
                    // Minus never goes below 1. At 1 the click is ignored, and no toast is shown.
                    if(changeNum>1) {//限定数量大于1
                        changeNum--;
                        etNum.setText(""+changeNum);
                    }
                }else if(v.equals(ivJia)){
                    // Plus stops at the captured stock. For example, with Stock 5 and "5" in the
                    // field, plus shows the out-of-stock toast and the value stays 5.
                    if(changeNum<Stock) {//限定数量不超过库存
                        changeNum++;
                        etNum.setText(""+changeNum);
                    } else {
                        toast.showToast("库存不足");
                    }
                }else if(v.equals(llCancel)) {
                    dialog.dismiss();
                } else if (v.equals(llSure)) {
                    // Confirm checks in order: literal "0", then non-numeric text, then the stock
                    // limit. For example, with Stock 5, "3" is saved and closes the dialog, while
                    // "7" shows the out-of-stock toast and keeps the dialog open.
                    if (etNum.getText().toString().trim().equals("0")) {
                        toast.showToast("购买数量必须大于0");
                    } else if (!StringUtil.isNum(etNum.getText().toString().trim())) {
                        toast.showToast("请输入合法的数值");
                    } else if (Integer.parseInt(etNum.getText().toString().trim()) <= Stock) {
                        dialog.dismiss();
                        // The quantity is written back as a string to the row at nowpos, and the
                        // adapter redraws it.
                        data_pruductList.get(nowpos).put("num", etNum.getText().toString().trim());
                        adapter_pruductList.notifyDataSetChanged();
                    } else {
                        toast.showToast("库存不足");
                    }
                }
            }
        }
    };

    //调改变数量
    private MyProductListAdapter.IChangeNumCallBack iChangeNumCallBack = new MyProductListAdapter.IChangeNumCallBack() {
        // Runs when a row's plus or minus is used. It applies the same lower bound of 1 and the
        // same stock ceiling as the dialog, but writes the new value to the row directly.
        public void goChangeNum(int position, int flag) {//0：减，1：加
            Stock = data_pruductList.get(position).getInt("Stock");//库存
            int nownum = data_pruductList.get(position).getInt("num");
            if(flag==0){
                if(nownum>1) {//限定数量大于1
                    nownum--;
                    // The row stores an int here, while the dialog stores a string. The cart
                    // request reads either through getStringNoNull.
                    data_pruductList.get(position).put("num",nownum);
                    adapter_pruductList.notifyDataSetChanged();
                }
            }else if(flag==1){
                if(nownum<Stock) {//限定数量不超过库存
                    nownum++;
                    data_pruductList.get(position).put("num",nownum);
                    adapter_pruductList.notifyDataSetChanged();
                } else {
                    toast.showToast("库存不足");
                }
            }
        }
    };

    //添加购物车
    public static final int what_addShoppingCart =3;
    private MyProductListAdapter.IAddCartCallBack iAddCartCallBack = new MyProductListAdapter.IAddCartCallBack() {
        @Override
        public void goAddCart(int position) {
            // Missing fields come back from getStringNoNull rather than null. The price sent is
            // the row's ShowPrice.
            String proId=data_pruductList.get(position).getStringNoNull("Id");
            String proName=data_pruductList.get(position).getStringNoNull("SalesName");
            String SKU_Id=data_pruductList.get(position).getStringNoNull("ProductSKUId");
            String Amount =data_pruductList.get(position).getStringNoNull("num");
            String LastPrice =data_pruductList.get(position).getStringNoNull("ShowPrice");
            goAddToShoppingCar(proId, proName, SKU_Id, Amount, LastPrice);
        }
    };
    /**
     * Sends the user name as UserAccount, while the list request sends the user id. The reply
     * comes back through the same shared callBack.
     */
    private void goAddToShoppingCar(String proId, String proName, String SKU_Id, String Amount, String LastPrice) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("proId", proId);
        params.put("proName", proName);
        params.put("SKU_Id", SKU_Id);
        params.put("Amount", Amount);
        params.put("UserAccount", getMyApplication().getUserName());
        params.put("LastPrice", LastPrice);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_addShoppingCart);
        getDataUtil.getData(queue);
    }

    private void showAddCartSuccess() {
        myDialog = new MyDialog(this,
                R.style.MyDialogStyle, dialogBtnClickCallBack,
                getString(R.string.shopping_prompt),
                "加入购物车成功，是否去购物车？",
                getString(R.string.exit_cancel),
                getString(R.string.exit_sure));
        myDialog.setCanceledOnTouchOutside(false);
        // The window is taken before show(), and its gravity is set after show() to center the
        // dialog.
        Window w = myDialog.getWindow();
        myDialog.show();
        w.setGravity(Gravity.CENTER);
    }

    private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
        // Index 0 (left button) only closes the dialog. Index 1 selects tab 3 on the main screen's
        // tab host, starts MainActivity and finishes this screen.
        public void bttonclick(int index) {
            switch (index) {
                case 0:// 左边btn
                    myDialog.dismiss();
                    break;
                case 1:// 右边btn
                    myDialog.dismiss();
                    getMyApplication().getMain().getTabHost().setCurrentTab(3);
                    Intent intent = new Intent(MyProductListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };


}
