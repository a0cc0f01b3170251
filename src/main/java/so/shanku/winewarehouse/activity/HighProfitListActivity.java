/*
 * Lists high-profit products from the GetHighProfit service, page by page, in a load-more list. A
 * single shared callBack receives the list and the add-to-cart responses and tells them apart by
 * their what value. Rows hold a "num" quantity, set to 1 when a page arrives. It is changed
 * through the adapter's plus and minus callbacks or an edit dialog, bounded below by 1 and above
 * by the row's Stock. Adding to the cart posts the row's fields; on the server message 添加成功 a
 * prompt offers to switch to the cart tab of MainActivity. The dialog relies on nowpos and Stock
 * being set just before it opens.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class HighProfitListActivity extends AymActivity {
    private List<JsonMap<String, Object>> data_pruductList;		//商品列表的数据
    private BaseAdapter adapter_pruductList;      //商品列表的Adapter
    /**
     * Request tags compared against entity.what in callBack: 101 for a list page and 3 for a cart
     * addition.
     */
    private final int what_getPrductList = 101; 	//获取商品列表
    public static final int what_addShoppingCart = 3; 	//加入购物车
    @ViewInject(id = R.id.ll_havedata)
    private LinearLayout llHaveData;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    private MyDialog myDialog;
    private Dialog dialog;
    private ImageView ivJian,ivJia;
    private LinearLayout llCancel,llSure;
    private EditText etNum;
    /**
     * Set when the edit dialog opens and read by its confirm button to know which row to update.
     */
    private int nowpos;//当前点击项
    /**
     * Shared by both quantity paths: written by goChangeNum and by the dialog callback, and read
     * by dialogClickListener as the upper bound.
     */
    private int Stock;//库存
    // 显示商品列表
    @ViewInject(id = R.id.lmlv_prolist, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highprofitlist);

        initActivityTitle(getString(R.string.index_tv_profit), true);

        lmlv_pruductList.setAutoLoadMore(true);
        lmlv_pruductList.openAutoCorrectCurrentPage(10);
        // Reaching the end of the list calls loadMore, which fetches the next page without
        // clearing what is shown.
        lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);
        // 获取商品列表。
        getData_prductList(true);
    }


    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_prductList(false);
        }
    };
    /**
     * 获取商品列表
     */
    private void getData_prductList(boolean chearAllData) {
        loadingToast.show();
        // A full reload drops the adapter and list, so the next response builds a fresh adapter
        // instead of appending.
        if(chearAllData){
            lmlv_pruductList.setAdapter(null);
            adapter_pruductList = null;
            data_pruductList = null;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        // Page index and size come from the list view, so requests follow its own paging state.
        params.put("pageIndex", lmlv_pruductList.getNextPage());
        params.put("pageSize", lmlv_pruductList.getPageSize());
        params.put("userId", getMyApplication().getId());

			/* 生成访问队列 */
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetHighProfit");
        queue.setParamsNoJson(params);
        queue.setWhat(what_getPrductList);
        queue.setCallBack(callBack);

			/* 排到工具类的队列中，启动获取 */
        getDataUtil.getData(queue);
    }

    /** 增减商品数量的回调 */
    private MyProductListAdapter.IChangeNumCallBack iChangeNumCallBack = new MyProductListAdapter.IChangeNumCallBack() {
        @Override
        public void goChangeNum(int position,int flag) {
            Stock = data_pruductList.get(position).getInt("Stock");
            int nownum = data_pruductList.get(position).getInt("num");
            if(flag==0){
                if(nownum>1){
                    nownum--;
                    data_pruductList.get(position).put("num",nownum);
                    adapter_pruductList.notifyDataSetChanged();
                }
            }else if(flag==1){
                if(nownum<Stock){
                    nownum++;
                    data_pruductList.get(position).put("num",nownum);
                    adapter_pruductList.notifyDataSetChanged();
                }else {
                    toast.showToast("库存不足");
                }
            }

        }
    };
    /** 加入购物车的回调 */
    private MyProductListAdapter.IAddCartCallBack iAddCartCallBack = new MyProductListAdapter.IAddCartCallBack() {
        @Override
        public void goAddCart(int position) {
            // Reads the row's current quantity "num" as the amount, so plus, minus or dialog
            // changes made beforehand are what gets added.
            String proId = data_pruductList.get(position).getStringNoNull("Id");
            String proName = data_pruductList.get(position).getStringNoNull("SalesName");
            String SKU_Id = data_pruductList.get(position).getStringNoNull("ProductSKUId");
            String Amount = data_pruductList.get(position).getStringNoNull("num");
            String LastPrice = data_pruductList.get(position).getStringNoNull("ShowPrice");

            goAddToShoppingCar(proId, proName, SKU_Id, Amount, LastPrice);

        }
    };
    private MyProductListAdapter.IChangeNumDialogCallBack iChangeNumDialogCallBack = new MyProductListAdapter.IChangeNumDialogCallBack() {
        @Override
        public void goChangeNum(int position) {
            nowpos = position;
            Stock = data_pruductList.get(position).getInt("Stock");
            int nownum = data_pruductList.get(position).getInt("num");
            showUpdateStockDialog(nownum);
        }
    };

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the field is empty, every dialog button but cancel is ignored. Text that is not
            // a valid number counts as 0 here, so confirm reaches its invalid-number message.
            if(v.equals(llCancel) || !TextUtils.isEmpty(etNum.getText().toString().trim())) {
                int changeNum = StringUtil.isNum(etNum.getText().toString().trim()) ? Integer.parseInt(etNum.getText().toString().trim()) : 0;

                if (v.equals(ivJian)) {
                    if (changeNum > 1) {
                        changeNum--;
                        etNum.setText(changeNum + "");
                    }
                } else if (v.equals(ivJia)) {
                    // Plus stops at Stock, and minus stops at 1. Example: Stock 5 with "5" entered
                    // shows 库存不足; "1" with minus stays at 1.
                    if (changeNum < Stock) {
                        changeNum++;
                        etNum.setText(changeNum + "");
                    } else {
                        toast.showToast("库存不足");
                    }
                } else if (v.equals(llCancel)) {
                    dialog.dismiss();
                }else if(v.equals(llSure)){
                    // Checks run in order: exactly "0", then not a number, then within Stock.
                    // Example: Stock 4, "6" shows 库存不足; "3" closes the dialog and stores "3".
                    if(etNum.getText().toString().trim().equals("0")){
                        toast.showToast("购买数量必须大于0");
                    }else if (!StringUtil.isNum(etNum.getText().toString().trim())){
                        toast.showToast("请输入合法的数值");
                    }else if(Integer.parseInt(etNum.getText().toString().trim())<=Stock){
                        dialog.dismiss();
                        // Stored as text, like the initial "1" set in setAdapter_ProductList.
                        data_pruductList.get(nowpos).put("num",etNum.getText().toString().trim());
                        adapter_pruductList.notifyDataSetChanged();
                    }else {
                        toast.showToast("库存不足");
                    }

                }
            }
        }
    };

    /**
     * 商品列表中商品项的点击事件，进入商品详情
     */
    public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HighProfitListActivity.this, MyProductInfoActivity.class);
        // The product detail screen gets the product Id as "msg1" and the SKU id as "msg2".
        intent.putExtra("msg1", data_pruductList.get(position).getString("Id"));
        intent.putExtra("msg2", data_pruductList.get(position).getString("ProductSKUId"));
        startActivity(intent);
    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) { // 如果访问接口成功
                // Read before the error check; it is only compared for the cart response.
                String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
                // A data error marks the list load as failed only when it came from the list request.
                if (ShowGetDataError.isOK(HighProfitListActivity.this, entity.getInfo())) { // 如果数据没有错误
                    if (entity.what==what_getPrductList) { // 如果是加载商品列表。
                        // 解密数据
                        String temp = ShowGetDataCipher.DataDecryptCipher(HighProfitListActivity.this, entity.getInfo());
                        // 将解密后的数据中的列表取出
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
                        setAdapter_ProductList(data);
                    }else if(entity.what == what_addShoppingCart){
                        // Any other success message leaves the user on this screen with no prompt.
                        if("添加成功".equals(msg)){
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
                ShowGetDataError.showNetError(HighProfitListActivity.this);
            }
            // Reached on every path, so the loading toast shown by either request is always
            // hidden.
            loadingToast.dismiss();
        }
    };
    /**
     * 设置商品列表的Adapter
     *
     * @param newData
     *            新加表的数据
     */
    @SuppressWarnings("unchecked")
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        // Every newly loaded item, on any page, starts at quantity "1" whatever the server sent.
        for(JsonMap<String, Object> map : newData){
            map.put("num","1");
        }
        // Page 0 means a fresh list: it toggles the data and empty views and builds a new adapter.
        // Later pages append to the existing list, which must already exist from an earlier page.
        if (lmlv_pruductList.getCurrentPage() == 0) {
            if(newData.size()<=0){
                llHaveData.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }else{
                llHaveData.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            data_pruductList = newData;
            // Binds ProductPic to the image, SalesName to the name and num to the quantity text,
            // and passes the three quantity and cart callbacks.
            adapter_pruductList = new MyProductListAdapter(this, data_pruductList, R.layout.item_product_mylist,
                    new String[] { "ProductPic", "SalesName","num" },
                    new int[] { R.id.item_mylist_aiv_product, R.id.item_mylist_tv_name,R.id.item_mylist_tv_num }, R.drawable.img_def_product,
                    11, null, iChangeNumCallBack,iAddCartCallBack,iChangeNumDialogCallBack);

            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            data_pruductList.addAll(newData);
            adapter_pruductList.notifyDataSetChanged();
        }
    }

    private void showUpdateStockDialog(int nownum) {
        // A new dialog and new views are built on each call, replacing the fields, so
        // dialogClickListener compares against the current dialog's buttons.
        dialog = new Dialog(HighProfitListActivity.this, R.style.MyDialogStyle);
        // With outside taps and back disabled, only cancel or a valid confirm close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(HighProfitListActivity.this).inflate(R.layout.layout_dialog_updatenum, null);

        ivJian = (ImageView) view.findViewById(R.id.iv_jian);
        ivJia = (ImageView) view.findViewById(R.id.iv_jia);
        llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        llSure = (LinearLayout) view.findViewById(R.id.ll_sure);
        etNum = (EditText)view.findViewById(R.id.et_num);
        etNum.setText(""+nownum);

        dialog.setContentView(view);

        ivJian.setOnClickListener(dialogClickListener);
        ivJia.setOnClickListener(dialogClickListener);
        llCancel.setOnClickListener(dialogClickListener);
        llSure.setOnClickListener(dialogClickListener);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void goAddToShoppingCar(String proId,String proName,String SKU_Id,String Amount,String LastPrice) {
        loadingToast.show();
        // 设置联网参数
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("proId", proId);
        params.put("proName", proName);
        params.put("SKU_Id", SKU_Id);
        params.put("Amount", Amount);
        // The cart request identifies the user by user name, while the list request uses the user
        // id.
        params.put("UserAccount", getMyApplication().getUserName());
        params.put("LastPrice", LastPrice);

			/* 生成访问队列 */
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        // Shares callBack with the list request; what 3 routes the response to the cart branch.
        queue.setWhat(what_addShoppingCart);

			/* 排到工具类的队列中，启动 */
        getDataUtil.getData(queue);
    }

    /**
     * 弹出加入购物车成功后，是否去提交购物车
     */
    private void showAddCartSuccess(){
        myDialog = new MyDialog( this, R.style.MyDialogStyle,dialogBtnClickCallBack,
                this.getString(R.string.shopping_prompt),
                "加入购物车成功，是否去购物车？",
                this.getString(R.string.exit_cancel),
                this.getString(R.string.exit_sure));
        myDialog.setCanceledOnTouchOutside(false);
        // Gravity is set on the window after show.
        Window w = myDialog.getWindow();
        myDialog.show();

        //设置Dialog的位置为居中
        w.setGravity(Gravity.CENTER);
    }

    /**
     * 是否跳转到购物车页面
     */
    private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
        @Override
        public void bttonclick(int index) {
            // Index 0 just closes the prompt. Index 1 selects tab 3 on the main screen's TabHost,
            // brings MainActivity forward and closes this screen. Other indexes are ignored.
            switch (index){
                case 0:{//取消
                    myDialog.dismiss();
                }
                break;
                case 1:{//确定
                    myDialog.dismiss();
                    getMyApplication().getMain().getTabHost().setCurrentTab(3);
                    Intent intent = new Intent(HighProfitListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
    };

}
