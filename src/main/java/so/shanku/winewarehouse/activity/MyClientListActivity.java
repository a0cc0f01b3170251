/*
 * Shows the members returned for the signed-in user's id. The list loads on create and again on
 * each pull-down. getDataList sends the request, and the shared callback decrypts the reply, trims
 * it and parses it into rows. setAdapterList then shows either the list or the no-data panel.
 * Tapping a row opens MyClientOrderListActivity for that row's "userId". Every response closes
 * both the loading toast and the pull-to-refresh indicator.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.MyClientListAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/*我的客户-列表*/
public class MyClientListActivity extends AymActivity {
        @ViewInject(id = R.id.ptrscrollview)
	    private PullToRefreshScrollView pullToRefreshScrollView;
        @ViewInject(id = R.id.lvns_myclients,itemClick = "ItemViewClick")
        private ListViewNoScroll lvns_myclients;
        @ViewInject(id=R.id.ll_havedata)
        private LinearLayout llHaveData;
        @ViewInject(id=R.id.ll_nodata)
        private LinearLayout llNoData;
        private BaseAdapter adapterList;
        private List<JsonMap<String, Object>> dataList;
        /**
         * Request code set on the queue and checked in the callback.
         */
        public static final int WHAT_GET_DATAS = 1;
        /**
         * Only pulling down reloads. The pull-up handler does nothing, and the mode set in
         * initPullToRefreshScrollView allows pulling from the start only.
         */
        private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getDataList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        };
        private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if (entity.isOk()) {
                    if (ShowGetDataError.isOK(MyClientListActivity.this, entity.getInfo())) {
                        if (entity.what == WHAT_GET_DATAS) {
                            String temp = ShowGetDataCipher.DataDecryptCipher(
                            		MyClientListActivity.this, entity.getInfo());
                            // Empty decrypted text shows the no-data panel.
                            if(!TextUtils.isEmpty(temp))
                            {
                            	// The first and last characters are cut off before parsing; for
                            	// example, a 10-character reply keeps indexes 1 to 8. If the
                            	// parsed list is null or empty, setAdapterList is not called and
                            	// the panels keep their previous state.
                            	List<JsonMap<String, Object>> tempData = JsonParseHelper.getList_JsonMap(temp.substring(1, temp.length()-1));
                            	if(tempData!=null&&tempData.size()>0){
                                    setAdapterList(tempData);
                            	}
                            }else
                            {
                            	llHaveData.setVisibility(View.GONE);
                    			llNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    ShowGetDataError.showNetError(MyClientListActivity.this);
                }
                // Runs for every response, failures included, so neither the loading toast nor a
                // pull-down refresh stays showing.
                loadingToast.dismiss();
                pullToRefreshScrollView.onRefreshComplete();
            }
        };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclientlist);
		initActivityTitle(getString(R.string.client_list), true);
		// The first load starts before the refresh listener is attached. That is harmless because
		// the callback calls onRefreshComplete either way.
		getDataList();
		initPullToRefreshScrollView();
	}
    private void initPullToRefreshScrollView() {
        pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
	private void getDataList() {
		loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("userId", getMyApplication().getId());
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetMembers");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(WHAT_GET_DATAS);
        getDataUtil.getData(queue);
	}
	//设置适配器
	private void setAdapterList(List<JsonMap<String, Object>> data){
		if(data!=null&&data.size()>0){
		    llHaveData.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
	        dataList=data;
	        // The four keys map in order to the four text views of each row.
	        adapterList=new MyClientListAdapter(
	        		MyClientListActivity.this, dataList, R.layout.item_myclientlist,
	                new String[]{"NikeName","Phone","vip","VerifyStatusText"},
	                new int[]{R.id.client_item_nickname,R.id.client_item_phone,
	        		R.id.client_item_grade,R.id.client_item_status},0);
	        lvns_myclients.setAdapter(adapterList);
		}else
		{
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
	}
	//item点击
    public void ItemViewClick(AdapterView<?> parent, View view, int position,long id){
    	Intent intent=new Intent(MyClientListActivity.this,MyClientOrderListActivity.class);
		// The position indexes dataList, the same list given to the adapter, so the id belongs to
		// the tapped member rather than to the signed-in user.
		intent.putExtra("msg1", dataList.get(position).getStringNoNull("userId"));
    	startActivity(intent);
    }
}
