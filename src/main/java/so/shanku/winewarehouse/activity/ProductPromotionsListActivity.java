/*
 * Shows the entries of one promotional board. onCreate sends a single request with plateKey
 * SALEPALCE; callBack decrypts the reply, takes the AdContentList of its first element and hands
 * it to setAdapter_ProductList. That method rebuilds the adapter when the list reports page 0 and
 * appends otherwise. Tapping a row opens MyProductInfoActivity with the row's ProductId as msg1.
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
import so.shanku.winewarehouse.adapter.PanicBuyingProductListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class ProductPromotionsListActivity extends AymActivity {

    @ViewInject(id = R.id.p_p_l_lmlv_productlist, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;
    private List<JsonMap<String, Object>> data_pruductList;
    private BaseAdapter adapter_pruductList;
    private final int what_getPrductList = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_promotions_list);
        initActivityTitle(R.string.index_caidan_cuxiao, true);
        getData_prductList();

    }

    /**
     * Sends no paging parameters, so every call asks for the same board content.
     */
    private void getData_prductList() {
        loadingToast.show();

        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("plateKey", "SALEPALCE");

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetAdContentByplateinfo");
        queue.setParamsNoJson(params);

        queue.setWhat(what_getPrductList);
        queue.setCallBack(callBack);
        getDataUtil.getData(queue);
    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOK(ProductPromotionsListActivity.this, entity.getInfo())) {
                    String temp = ShowGetDataCipher.DataDecryptCipher(ProductPromotionsListActivity.this, entity.getInfo());
                    List<JsonMap<String, Object>> list_JsonMap = JsonParseHelper.getList_JsonMap(temp);

                    // An empty reply list or a first element without AdContentList throws here;
                    // the catch reports an error only when isCodeIsNot1 holds for the reply,
                    // otherwise nothing is shown.
                    try {
                        List<JsonMap<String, Object>> data = list_JsonMap.get(0).getList_JsonMap("AdContentList");
                        setAdapter_ProductList(data);
                    } catch (Exception e) {
                        if (ShowGetDataError.isCodeIsNot1(ProductPromotionsListActivity.this, entity.getInfo())) {
                            lmlv_pruductList.loadDataError();
                            ShowGetDataError.showNetError(ProductPromotionsListActivity.this);
                        }
                    }

                } else {
                    lmlv_pruductList.loadDataError();
                }
            } else {
                lmlv_pruductList.loadDataError();
                ShowGetDataError.showNetError(ProductPromotionsListActivity.this);
            }
            // Dismissed on every path, including after a caught parse failure.
            loadingToast.dismiss();
        }
    };

    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_prductList();
        }
    };


    /**
     * Rows bind Path to the picture and Title to the name; page 0 replaces the held list, later
     * pages add to it.
     */
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        if (lmlv_pruductList.getCurrentPage() == 0) {// 初始化，或相当于被重置后
            data_pruductList = newData;
            adapter_pruductList = new PanicBuyingProductListAdapter(this, data_pruductList, R.layout.item_qinggou_product_list, new String[]{"Path", "Title"}, new int[]{R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name}, R.drawable.img_def_product);
            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            data_pruductList.addAll(newData);
            adapter_pruductList.notifyDataSetChanged();
        }
    }

    /**
     * position indexes data_pruductList, which is the same list the adapter shows.
     */
    public void pruductItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        intent.putExtra("msg1", data_pruductList.get(position).getString("ProductId"));
        startActivity(intent);
    }
}
