/*
 * Shows one product's comments: a rating summary drawn as a percentage label and three progress
 * bars, and a paged comment list filtered by four tabs. onCreate sends two requests, the summary
 * (what_info) and the first list page (what_list), and both replies arrive at the shared callBack,
 * which branches on the queue's what value. List replies go to setAdapter_CommentList, which
 * rebuilds the adapter or appends depending on lmlv_comment's current page. A tab click changes
 * currentType, sent as Grade, and refetches with the list cleared; the load-more listener fetches
 * the next page without clearing.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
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
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ProductCommentAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

public class ProductInfoCommentListActivity extends AymActivity {

    @ViewInject(id = R.id.p_i_c_lmlv_comment_list)
    private MyLoadMoreListView lmlv_comment;
    @ViewInject(id = R.id.p_i_c_tv_comment_okdu)
    private TextView tv_okdu;
    @ViewInject(id = R.id.p_i_c_pb_comment_ok_pb)
    private ProgressBar pb_ok;
    @ViewInject(id = R.id.p_i_c_pb_comment_nook_pb)
    private ProgressBar pb_nook;
    @ViewInject(id = R.id.p_i_c_pb_comment_no_pb)
    private ProgressBar pb_no;

    @ViewInject(id = R.id.p_i_c_tv_comment_bar_all, click = "changeSelect")
    private TextView tv_bar_all;
    @ViewInject(id = R.id.p_i_c_tv_comment_bar_ok, click = "changeSelect")
    private TextView tv_bar_ok;
    @ViewInject(id = R.id.p_i_c_tv_comment_bar_nook, click = "changeSelect")
    private TextView tv_bar_nook;
    @ViewInject(id = R.id.p_i_c_tv_comment_bar_no, click = "changeSelect")
    private TextView tv_bar_no;
    private List<JsonMap<String, Object>> data_comment;
    private BaseAdapter adapter_comment;
    private String pruductName,pruductId;
    private int currentType = 0;//0全部，1差评，2中评，3好评
    // GetData
    private final int what_info = 1, what_list = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info_commentlist);
        Intent intent = getIntent();
        // Intent extras: msg1 is the product name used as the title, msg2 the product id sent as
        // proId in both requests.
        pruductName = intent.getStringExtra("msg1");
        pruductId = intent.getStringExtra("msg2");
        initActivityTitle(pruductName, true);
        lmlv_comment.setAutoLoadMore(true);
        lmlv_comment.openAutoCorrectCurrentPage(10);
        lmlv_comment.setLoadMoreDataListener(loadMoreDataListener);
        // Fills the good-rating bar before any data arrives; flushCommentInfo overwrites it once
        // the summary reply is parsed.
        pb_ok.setProgress(100);
        // Two requests are in flight together and may answer in either order; each reply is routed
        // by its what value, not by arrival order.
        getData_CommentList(true);
        getData_CommentInfo();
    }

    /**
     * Values are read as fractions and scaled by 100 onto bars of max 100, e.g. ProductGood 0.5
     * gives the label "50.0%" and a bar at 50.
     */
    private void flushCommentInfo(JsonMap<String, Object> data) {
        pb_ok.setMax(100);
        pb_nook.setMax(100);
        pb_no.setMax(100);

        // The label's fallback is 1 while the bars fall back to 0, so a reply without ProductGood
        // shows "100.0%" beside an empty good bar.
        tv_okdu.setText( 100 * data.getDouble("ProductGood",1) + "%");

        // The int cast truncates, so 0.999 becomes 99, not 100.
        pb_ok.setProgress((int) (100 * data.getDouble("ProductGood",0)));
        pb_nook.setProgress((int) (100 * data.getDouble("ProductZP",0)));
        pb_no.setProgress((int) (100 * data.getDouble("ProductCP",0)));
    }

    /**
     * Clears all four tab highlights, then highlights the tapped one; a refetch happens only when
     * the tab maps to a different currentType, so tapping the active tab just repaints. Mapping:
     * all is 0, no is 1, nook is 2, ok is 3.
     */
    public void changeSelect(View v) {
        tv_bar_all.setBackgroundResource(R.drawable.product_info_comment_unselect);
        tv_bar_ok.setBackgroundResource(R.drawable.product_info_comment_unselect);
        tv_bar_nook.setBackgroundResource(R.drawable.product_info_comment_unselect);
        tv_bar_no.setBackgroundResource(R.drawable.product_info_comment_unselect);
        if (v.equals(tv_bar_all)) {
            if (this.currentType !=0 ) {
                this.currentType = 0;
                getData_CommentList(true);
            }
            tv_bar_all.setBackgroundResource(R.drawable.product_info_comment_select);
        } else if (v.equals(tv_bar_no)) {
            if (this.currentType !=1 ) {
                this.currentType = 1;
                getData_CommentList(true);
            }
            tv_bar_no.setBackgroundResource(R.drawable.product_info_comment_select);
        } else if (v.equals(tv_bar_nook)) {
            if (this.currentType !=2 ) {
                this.currentType = 2;
                getData_CommentList(true);
            }
            tv_bar_nook.setBackgroundResource(R.drawable.product_info_comment_select);
        } else if (v.equals(tv_bar_ok)) {
            if (this.currentType !=3 ) {
                this.currentType = 3;
                getData_CommentList(true);
            }
            tv_bar_ok.setBackgroundResource(R.drawable.product_info_comment_select);
        }
    }

    /**
     * Called by the list when it wants more rows; passes false so existing rows stay and the reply
     * is appended.
     */
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData_CommentList(false);
        }
    };


    /**
     * When the list reports page 0, newData becomes the backing list and a new adapter is built
     * around it; otherwise rows are added to that same list and the adapter is notified. Because
     * data_comment is the list the adapter shows, clearing it elsewhere empties the visible rows
     * too.
     */
    private void setAdapter_CommentList(List<JsonMap<String, Object>> newData) {
        if (lmlv_comment.getCurrentPage() == 0) {// 初始化，或相当于被重置后
            data_comment = newData;
            adapter_comment = new ProductCommentAdapter(this, data_comment, R.layout.item_product_info_comment, new String[]{"Account_User", "CommentInfo", ""}, new int[]{R.id.i_p_i_c_tv_uname, R.id.i_p_i_c_tv_content, R.id.i_p_i_c_tv_time});
            lmlv_comment.setAdapter(adapter_comment);
        } else {
            data_comment.addAll(newData);
            adapter_comment.notifyDataSetChanged();
        }

    }

    /**
     * Requests the rating summary; its reply is handled in the what_info branch of callBack.
     */
    private void getData_CommentInfo() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("proId", this.pruductId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProCommentByProId");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_info);
        getDataUtil.getData(queue);
    }

    /**
     * With isClearAllData true the adapter is detached and the held rows emptied before asking for
     * a page; paging numbers come from lmlv_comment's getNextPage and getPageSize.
     */
    private void getData_CommentList(boolean isClearAllData) {
        loadingToast.show();

        // 清空原始数据
        if (isClearAllData) {
            this.lmlv_comment.setAdapter(null);
            // data_comment is null until the first list reply, since only setAdapter_CommentList
            // assigns it.
            if (data_comment != null)
                data_comment.clear();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("Params_key", "data");
        params.put("proId", this.pruductId);
        params.put("currentPage", lmlv_comment.getNextPage());
        params.put("pageSize", lmlv_comment.getPageSize());
        params.put("Grade", this.currentType);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProductCommentList");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(what_list);
        getDataUtil.getData(queue);
    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // A transport failure marks the list as failed and shows the network error for either
            // request type.
            if (entity.isOk()) {
                if (entity.what == what_list) {

                    // A list reply that fails the check marks the load as failed so the list can
                    // stop its loading state.
                    if (ShowGetDataError.isOK(ProductInfoCommentListActivity.this, entity.getInfo())) {
                        String temp = ShowGetDataCipher.DataDecryptCipher(ProductInfoCommentListActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);

                        setAdapter_CommentList(data);
                    } else {
                        lmlv_comment.loadDataError();
                    }
                } else if (entity.what == what_info) {
                    // A summary reply that fails its check is dropped silently and the bars keep
                    // their current values.
                    if (ShowGetDataError.isOkAndCodeIsNot1(ProductInfoCommentListActivity.this, entity.getInfo())) {
                        String temp = ShowGetDataCipher.DataDecryptCipher(ProductInfoCommentListActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);
                        // An empty summary list leaves the bars unchanged.
                        if (list.size() > 0) {
                            flushCommentInfo(list.get(0));
                        }
                    }
                }
            } else {
                lmlv_comment.loadDataError();
                ShowGetDataError.showNetError(ProductInfoCommentListActivity.this);
            }
            // Runs on every path; onCreate shows the loading toast twice, once per request, and
            // each reply dismisses it once.
            loadingToast.dismiss();
        }
    };
}
