package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.HasClickAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 未评论过的商品列表 用户中心入口
 */
public class UserNoCommentProductListActivity extends AymActivity {
    //Activity操作标志
    public static final int what_comment=1;
    //商品集合
    private List<JsonMap<String, Object>> data_productlist;
    //数据集合
    private List<JsonMap<String, Object>> data_list;
    //商品集合adapter
    private BaseAdapter adapter_productlist;
    //商品list
    @ViewInject(id = R.id.u_l_p_l_lmlv_productlist,itemClick = "proListItemClick")
    private MyLoadMoreListView lmlv_productList;
    //暂无数据
    @ViewInject(id=R.id.re_cash_no)
    private LinearLayout tv_cash_no;
    //商品Id
    private String Id;
    //点击评论，跳转到添加评论页面
    private HasClickAdapter.ItemOneViewClickListener clickListener = new HasClickAdapter.ItemOneViewClickListener() {
        @Override
        public void onClick(View v, int position) {
            // The product's name, id, order number and picture go to the comment page as msg1 to
            // msg4. The result returns to onActivityResult under what_comment.
            Intent intent = new Intent(UserNoCommentProductListActivity.this, ProductAddCommentActivity.class);
            intent.putExtra("msg1", data_productlist.get(position).getString("ProductName"));
            intent.putExtra("msg2", data_productlist.get(position).getString("ProductId"));
            intent.putExtra("msg3", data_productlist.get(position).getString("orderNum"));
            intent.putExtra("msg4", data_productlist.get(position).getString("ProductPic"));
            startActivityForResult(intent, what_comment);
        }
    };
    /**
     * 调用回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                // Only replies tagged what==1 that ShowGetDataError.isOK accepts are parsed. Any
                // other reply leaves the list as it is.
                if (entity.what==1&&ShowGetDataError.isOK(UserNoCommentProductListActivity.this, entity.getInfo())) {
                    String temp = ShowGetDataCipher.DataDecryptCipher(UserNoCommentProductListActivity.this, entity.getInfo());
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
                    // An empty page only shows a toast. setAdatper_userLikeProducts is not called
                    // for it.
                    if(data.size()==0){
                        toast.showToast("没有未评价过的商品...");
                    }else{
                        setAdatper_userLikeProducts(data);
                    }
                }
            } else {
                ShowGetDataError.showNetError(UserNoCommentProductListActivity.this);
            }
            // Runs on every outcome, matching the loadingToast.show() in getData_userLikeProducts.
            loadingToast.dismiss();
        }
    };
    /**
     * ListView加载更多
     */
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            // Loading more keeps the existing lists and asks for the list view's next page.
            getData_userLikeProducts(false);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_no_comment_product_list);
        initActivityTitle(R.string.user_tv_daicomment, true);
        lmlv_productList.setAutoLoadMore(true);
        lmlv_productList.openAutoCorrectCurrentPage(10);
        lmlv_productList.setLoadMoreDataListener(loadMoreDataListener);
    }

    //每次显示时重新加载数据
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from scratch, so items commented on elsewhere drop
        // out.
        getData_userLikeProducts(true);
    }
    //接受返回参数赋值给集合
    private void setAdatper_userLikeProducts(List<JsonMap<String, Object>> data) {
        // Page 0 means a fresh load, so the shown list is rebuilt instead of appended to;
        // data_list holds the rows of this page.
        boolean isFirstPage = lmlv_productList.getCurrentPage() == 0;
        if (isFirstPage) {
            if(data.size()==0){
                tv_cash_no.setVisibility(View.VISIBLE);
            }else{
                tv_cash_no.setVisibility(View.GONE);
            }
            data_productlist=new ArrayList<>();
        }
        data_list=new ArrayList<>();
        for(int i=0;i<data.size();i++){
            JsonMap<String, Object> jsonMap = data.get(i);
            // The fields of the nested "Product" map are copied onto the row itself, so
            // ProductName, ProductId and ProductPic can be read at the top level. A Product
            // key replaces an outer key of the same name.
            JsonMap<String, Object> product = jsonMap.getJsonMap("Product");
            Iterator iter = product.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                Object val = entry.getValue();
                jsonMap.put(key, val);
            }
            data_list.add(jsonMap);
        }
        for(int i=0;i<data_list.size();i++){
            data_productlist.add(data_list.get(i));
        }
        if (isFirstPage) {
            //设置adapter
            adapter_productlist = new HasClickAdapter(this, data_productlist, R.layout.item_user_shoped_product_list, new String[]{"ProductPic", "ProductName"}, new int[]{R.id.i_u_s_p_l_aiv_pic, R.id.i_u_s_p_l_tv_name}, R.drawable.img_def_product, R.id.i_u_s_p_l_iv_pingjia, clickListener);
            lmlv_productList.setAdapter(adapter_productlist);
        }else{
            adapter_productlist.notifyDataSetChanged();
        }

    }
    //返回Activity的时候的回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the comment page reloads the list, whatever the resultCode.
        if (requestCode==what_comment){
            getData_userLikeProducts(true);
        }
    }
    //ListView的点击事件
    public void proListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(UserNoCommentProductListActivity.this,
                MyProductInfoActivity.class);
        // The detail page receives only the ProductId, as msg1.
        intent.putExtra("msg1", data_productlist.get(position).getString("ProductId"));
        startActivity(intent);
    }
    //获取数据
    private void getData_userLikeProducts(boolean clearAllData) {
        loadingToast.show();
        // A full reload detaches the adapter and drops both lists, so the next reply is handled as
        // a fresh first page.
        if (clearAllData) {
            lmlv_productList.setAdapter(null);
            data_productlist=null;
            data_list=null;
            adapter_productlist = null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("userId", getMyApplication().getId());
        params.put("PageIndex", lmlv_productList.getNextPage());
        params.put("PageSize", lmlv_productList.getPageSize());
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetUserNoCommentList");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        // This tag must match the entity.what==1 check in callBack.
        queue.setWhat(1);
        getDataUtil.getData(queue);
    }


}
