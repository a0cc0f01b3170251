/*
 * Shows the products of one category as a paged list with selectable ordering. The
 * LayoutProductList built in code reports ordering changes through flushDataCallBack, which stores
 * type and isSequence and refetches from the first page with the list cleared; the load-more
 * listener fetches further pages that are appended. Every reply passes through callBack into
 * setAdapter_ProductList, which rebuilds the adapter on page 0 and appends otherwise. Tapping a
 * row opens MyProductInfoActivity with that row's ProductId as msg1.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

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
import so.shanku.winewarehouse.adapter.ProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.LayoutProductList;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class ProductListActivity extends AymActivity {

    /**
     * Ordering sent as OrderType and Sequence; these defaults apply until the layout reports a
     * change through flushDataCallBack.
     */
    private int type = 2;
    private boolean isSequence = false;

    @ViewInject(id = R.id.l_p_lmlv_productsshow, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;
    private String pTypeId, pruductType;
    private List<JsonMap<String, Object>> data_pruductList;
    private BaseAdapter adapter_pruductList;
    private final int what_getPrductList = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutProductList view = new LayoutProductList(this);
        // The callback must be set before any ordering change can be reported, or the change would
        // not trigger a refetch.
        view.setCallBack(this.flushDataCallBack);
        setContentView(view);
        Intent intent = getIntent();
        // msg1 is the category name used as the title, msg2 the id sent as StrCategoryIds.
        pruductType = intent.getStringExtra("msg1");
        pTypeId = intent.getStringExtra("msg2");

        initActivityTitle(pruductType, true);
        lmlv_pruductList.setAutoLoadMore(true);
        lmlv_pruductList.openAutoCorrectCurrentPage(10);
        lmlv_pruductList.setLoadMoreDataListener(loadMoreDataListener);

        getData_prductList(true);
    }

    /**
     * With chearAllData true the adapter is detached and the held rows emptied so the reply is
     * shown from scratch; false keeps rows for appending.
     */
    private void getData_prductList(boolean chearAllData) {
        loadingToast.show();
        // 清空原始数据
        if (chearAllData) {
            this.lmlv_pruductList.setAdapter(null);
            if (data_pruductList != null)
                data_pruductList.clear();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("OrderType", this.type);
        params.put("Sequence", this.isSequence);
        // Paging comes from the list view itself, so a fetch always asks for the page after the
        // one it currently counts.
        params.put("PageIndex", lmlv_pruductList.getNextPage());
        params.put("PageSize", lmlv_pruductList.getPageSize());
        params.put("KeyWords", "");
        params.put("StrCategoryIds", this.pTypeId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProductList");
        queue.setParamsNoJson(params);
        queue.setWhat(what_getPrductList);
        queue.setCallBack(callBack);
        getDataUtil.getData(queue);
    }

    /**
     * A server error and a transport failure both mark the list as failed; only the transport
     * failure also shows the network error. The loading toast is dismissed on every path.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOK(ProductListActivity.this, entity.getInfo())) {
                    String temp = ShowGetDataCipher.DataDecryptCipher(ProductListActivity.this, entity.getInfo());
                    List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);

                    setAdapter_ProductList(data);
                } else
                    lmlv_pruductList.loadDataError();
            } else {
                lmlv_pruductList.loadDataError();
                ShowGetDataError.showNetError(ProductListActivity.this);
            }
            loadingToast.dismiss();
        }
    };
    private LayoutProductList.IFlushDataCallBack flushDataCallBack = new LayoutProductList.IFlushDataCallBack() {
        @Override
        public void fulshData(int type, boolean isSequence) {
            ProductListActivity.this.type = type;
            ProductListActivity.this.isSequence = isSequence;
            getData_prductList(true);
        }
    };

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_prductList(false);
        }
    };

    /**
     * On page 0 the reply replaces the list and a new adapter is built, with a "暂无数据" (no data)
     * toast if it is empty; on later pages rows are appended, with a "没有更多数据" (no more data) toast
     * when the page is empty.
     */
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        if (lmlv_pruductList.getCurrentPage() == 0) {
            if (newData.size() == 0) {
                toast.showToast("暂无数据");
            }
            data_pruductList = newData;
            adapter_pruductList = new ProductListAdapter(this, data_pruductList, R.layout.item_product_list, new String[]{"ProductPic", "SalesName", "Price"}, new int[]{R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price}, R.drawable.img_def_product, 11, null);
            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            if (newData.size() <= 0) {
                toast.showToast("没有更多数据");
            }
            data_pruductList.addAll(newData);
            adapter_pruductList.notifyDataSetChanged();
        }
    }

    /**
     * position indexes data_pruductList directly, so the list must hold exactly the rows the
     * adapter shows.
     */
    public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        intent.putExtra("msg1", data_pruductList.get(position).getString("ProductId"));
        startActivity(intent);
    }
}
