/*
 * Shows the signed-in user's orders of one status in a paged list and runs the actions each order
 * row offers. A list request (getData_orderList) goes to the web service, and the shared callBack
 * decrypts the reply and hands the rows to setAdatper_orderlist. That method turns each row's
 * Button flags into a ShowButton string and either builds a fresh adapter for the first page or
 * appends to the current one. Row buttons reach btnFunClickCallBack, which starts payment, cancel
 * (after a confirm dialog), receipt confirmation or detail screens. Each state-changing request
 * and each return from a detail screen reloads the list from the first page.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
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

public class MyOrderActivity extends AymActivity 
{
	/**
	 * Item clicks are routed by name to myOrderItemClick.
	 */
	@ViewInject(id=R.id.s_o_a_o_l_lmlv_myorderlist,
			itemClick="myOrderItemClick")
	private MyLoadMoreListView lmlv_myorderList;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	/**
	 * Snapshot of the row being paid, filled by the pay-now branch just before goPay reads it.
	 */
	private String orderNumber;
	private String ActualPayPrice;
	private int PayTypeId;
	private List<JsonMap<String, Object>> data_orderlist;
	private List<JsonMap<String, Object>> proList;
	private BaseAdapter adapter_orderlist;
	/**
	 * Order type sent as "type" with every list request; stays 1 when the "flag" extra matches
	 * none of 1, 5, 2 or 6, and in that case no title is set.
	 */
	private int flog=1;
	private UsedMobileSecurePayHelper helper;
	private MyDialog myDialog;
	
	/**
	 * Order number held while the cancel dialog is open, because the dialog callback only receives
	 * a button index.
	 */
	private String nowOrderNum;
	/**
	 * Request tags; the shared callBack reads entity.what to tell the list, cancel and
	 * receive-goods replies apart.
	 */
	private final int what_getData=1;
	private final int what_cancelOrder=2;
	
	private final int what_receiveGoods=3;
	
	private ShoppingAllOrderListAdapter.IBtnFunClickCallBack btnFunClickCallBack=
			new ShoppingAllOrderListAdapter.IBtnFunClickCallBack()
	{
		
		@Override
		public void btnFunClick(View v, int position,
				JsonMap<String, Object> nowItemData) 
		{
			// The action is chosen by comparing the button's visible text with string resources,
			// so the adapter's button labels must match these resources exactly.
			Button btnFun=(Button)v;
			String btnText=btnFun.getText().toString().trim();
			if(getString(R.string.
					shopping_allorder_item_parent_btn_applyreturngoods).equals(btnText))//申请售后
			{
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_returngoods).equals(btnText))//退货
			{
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_applyreturnmoney).equals(btnText))//申请退款
			{
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_returnmoneydetail).equals(btnText))//退款退货详情
			{
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_receivegoods).equals(btnText))//收货
			{
				goReceiveGoods(nowItemData.getStringNoNull("OrderNum"));
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_seelogistical).equals(btnText))//查看物流
			{   
				
				
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_rejectreason).equals(btnText))//驳回原因
			{
				
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_cancelorder).equals(btnText))//取消订单
			{
				cancelOrder(nowItemData.getStringNoNull("OrderNum"));
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_paynow).equals(btnText))//立即付款
			{
				// PayTypeId picks the branch in goPay, and Detail supplies the product names used
				// for the payment subject.
				PayTypeId=nowItemData.getInt("PayTypeId");
				orderNumber=nowItemData.getStringNoNull("OrderNum");
				ActualPayPrice=nowItemData.getStringNoNull("TotalMoney");
				proList =nowItemData.getList_JsonMap("Detail");
				goPay(PayTypeId);
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_evaluate).equals(btnText))//评价
			{
				Intent intent=new Intent(MyOrderActivity.this,OrderEvaluateActivity.class);
				// The order number is passed under the key "msg1".
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_ispayproof).equals(btnText))//有付款凭证
			{
				// Request code 999 makes onActivityResult clear and reload the list when the
				// detail screen returns.
				Intent intent=
						new Intent(MyOrderActivity.this,MyOrderDetailActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				intent.putExtra("msg2",0);
				intent.putExtra("msg3", "Down");
				// Request code 999 makes onActivityResult clear and reload the list.
				startActivityForResult(intent, 999);
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_seedetail).equals(btnText))//查看详情
			{
				Intent intent=
						new Intent(MyOrderActivity.this,MyOrderDetailActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				intent.putExtra("msg2",0);
				
				intent.putExtra("msg3", "Down");
				startActivityForResult(intent, 999);
			}
			else if(getString(R.string.
					shopping_allorder_item_parent_btn_evaluate_already).equals(btnText))//已评价
			{
				Intent intent=new Intent(MyOrderActivity.this,OrderEvaluateActivity.class);
				intent.putExtra("msg1", nowItemData.getStringNoNull("OrderNum"));
				startActivity(intent);
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		helper=new UsedMobileSecurePayHelper(this); 
		String flag = getIntent().getStringExtra("flag");
		if("1".equals(flag)){
			initActivityTitle(R.string.myuser_tv_order_nopay, true);
			flog=1;
		}else if("5".equals(flag)){
			initActivityTitle(R.string.myuser_tv_order_nodelivery, true);
			flog=5;
		}else if("2".equals(flag)){
			initActivityTitle(R.string.myuser_tv_order_nogetgoods, true);
			flog=2;
		}else if("6".equals(flag)){
			initActivityTitle(R.string.myuser_tv_order_returngoods, true);
			flog=6;
		}

	    // Paging settings must be in place before the first request, because getData_orderList
	    // reads the next page and page size from this view.
	    lmlv_myorderList.setAutoLoadMore(true);
		lmlv_myorderList.openAutoCorrectCurrentPage(10);
		lmlv_myorderList.setLoadMoreDataListener(loadMoreDataListener);
		getData_orderList(true);
	}
	/**
	 * For each row, parses the Button value into a colon-separated ShowButton string, then shows
	 * or appends the rows. Example: Button {"IsPay":true,"IsCancel":false} strips the outer
	 * braces, splits on commas, takes the key without quotes and the value text, and yields
	 * ShowButton "IsPay:".
	 */
	private void setAdatper_orderlist(final List<JsonMap<String, Object>> data){
		StringBuffer sb;
		JsonMap<String, Object> itemJmShowBtn;
		String[] arrayShowBtn;
		String showorderBtntemp;
		for (int i = 0; i < data.size(); i++) {
			sb=new StringBuffer();
			showorderBtntemp = data.get(i).getStringNoNull("Button");
			// Drops the first and last character, so the value must be wrapped in one delimiter on
			// each side; a value shorter than two characters makes substring throw.
			arrayShowBtn = showorderBtntemp.substring(1, showorderBtntemp.length() - 1).split(",");
			for (String stringItem : arrayShowBtn) 
			{
				String[] temp;
				// A new single-entry map for each pair, so at most one of the checks below matches
				// per pair and flags are appended in the server's order.
				itemJmShowBtn=new JsonMap<String, Object>();
				temp=stringItem.split(":");
				// temp[0] keeps its surrounding quotes, which are removed here; a pair without a
				// colon makes temp[1] throw.
				itemJmShowBtn.put(temp[0].substring(1,temp[0].length()-1),temp[1]);	
				if(itemJmShowBtn.getBoolean("IsCancel"))//取消订单
				{
					sb.append("IsCancel:");
				}	
				if(itemJmShowBtn.getBoolean("IsPayProof"))//有付款凭证 
				{
					sb.append("IsPayProof:");
				}	
				if(itemJmShowBtn.getBoolean("IsShowDetail"))//查看详情
				{
					sb.append("IsShowDetail:");
				}
				if(itemJmShowBtn.getBoolean("IsPay"))//立即付款
				{
					sb.append("IsPay:");
				}
				if(itemJmShowBtn.getBoolean("IsRefundMoney"))//申请退款
				{
					sb.append("IsRefundMoney:");
				}
				if(itemJmShowBtn.getBoolean("IsSeeLogistics"))//查看物流
				{
					sb.append("IsSeeLogistics:");
				}
				if(itemJmShowBtn.getBoolean("IsCinfirmReceipt"))//确认收货
				{
					sb.append("IsCinfirmReceipt:");
				}
				if(itemJmShowBtn.getBoolean("IsSalesReturn"))//申请售后
				{
					sb.append("IsSalesReturn:");
				}
				if(itemJmShowBtn.getBoolean("IsReturnGoods"))//退货
				{
					sb.append("IsReturnGoods:");
				}
				if(itemJmShowBtn.getBoolean("IsShowReject"))//驳回原因
				{
					sb.append("IsShowReject:");
				}
				if(itemJmShowBtn.getBoolean("IsArefundDetails"))//退款明细
				{
					sb.append("IsArefundDetails:");
				}
				if(itemJmShowBtn.getBoolean("IsPingJia"))//评价
				{
					sb.append("IsPingJia:");
				}
				if(itemJmShowBtn.getBoolean("IsAlreadyPingJia"))//已评价
				{
					sb.append("IsAlreadyPingJia:");
				}
			}
			data.get(i).put("ShowButton",sb.toString());
		}	
		// Page 0 means no page has been shown yet, as after a clearing reload; this branch
		// replaces the list and toggles the empty-state view.
		if(lmlv_myorderList.getCurrentPage()==0){
				if(data.size()<=0)
				{
					llHaveData.setVisibility(View.GONE);
					rlNoData.setVisibility(View.VISIBLE);
				}
				else
				{
					llHaveData.setVisibility(View.VISIBLE);
					rlNoData.setVisibility(View.GONE);
				}
				// Detaching first keeps the list from using the old adapter while the new one is
				// built around the fresh rows.
				lmlv_myorderList.setAdapter(null);
			    data_orderlist=data;
				adapter_orderlist =new ShoppingAllOrderListAdapter(MyOrderActivity.this, data_orderlist,
			    		R.layout.item_shopping_order_all_order1, 
			    		new String[] {"OrderNum","OrderStatusName", "TotalMoney", "TotalAmount"}, 
			    		new int[] {R.id.i_s_o_tv_ordernum, R.id.i_s_o_iv_status , 
			    		R.id.i_s_o_tv_realtotal, R.id.i_s_o_tv_sumnum},0,btnFunClickCallBack);
			    lmlv_myorderList.setAdapter(adapter_orderlist);
			
		}else{
			// Later pages are appended to the list the adapter already holds, so an earlier
			// first-page load must have set data_orderlist and adapter_orderlist.
			data_orderlist.addAll(data);
			adapter_orderlist.notifyDataSetChanged();
			if(data.size()<=0){
				// An empty later page only shows a toast; the rows already shown stay.
				toast.showToast("没有更多数据");
			}
				
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after any return from a screen started with 999, whatever the result code; the
		// null check skips the reload when no list has been loaded.
		if(requestCode==999&&data_orderlist!=null){
			data_orderlist.clear();
			adapter_orderlist.notifyDataSetChanged();
			getData_orderList(true);
		}
	}
	/**
	 * Dispatches on the server's pay type: 1 starts device payment, 4 asks the server to settle
	 * the order, and 3, 5 and 9 only show a toast; other values do nothing.
	 */
	private void goPay(int PayTypeId){
		switch (PayTypeId) {
		case 1: // 手机安全认证支付
			if (checkMobileSecurePay()) {

				// TotalMoney must be numeric text, or parseDouble throws NumberFormatException.
				usedMobileSecurePay(orderNumber,proList,Double.parseDouble(ActualPayPrice));
			}

			break;

		case 5:
			// 暂不支持该支付方式
			toast.showToast("暂不支持该支付方式");
			break;

		case 3:
			// 暂不支持该支付方式
			toast.showToast("暂不支持该支付方式");
			break;

		case 4:
			getData_pay(orderNumber);
			break;

		case 9:
			// 暂不支持该支付方式
			toast.showToast("暂不支持该支付方式");
			break;
		}
	}
	
	private boolean checkMobileSecurePay() {

		return true;
	}
	
	private UsedMobileSecurePayHelper.IPayCallBack payCallBack = 
			new UsedMobileSecurePayHelper.IPayCallBack() 
	{

			@Override
		public void payed(boolean isOk,String resultStr) 
		{
				// The list is reloaded whether or not the payment succeeded, so the row shows the
				// server's current status.
				getData_orderList(true);
			
		}
	};
	/*调用支付宝付款*/
	
	private void usedMobileSecurePay(String orderNum, 
				List<JsonMap<String, Object>> prodectData, 
				double money) 
	{
		// Builds the payment subject from the product names, e.g. two items "A" and "B" give
		// "A,B".
		String proListStr = "";
		for(JsonMap<String, Object> jsonMap:prodectData){
			proListStr+=jsonMap.getStringNoNull("Name")+",";
		}
		// Cuts the trailing comma; with no products the string is empty and substring throws, so
		// Detail must hold at least one item.
		proListStr=proListStr.substring(0, proListStr.length()-1);
		// With no private key set, payment goes through getPayData; otherwise the helper signs and
		// pays on the device. Both routes report to payCallBack.
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money,payCallBack);
	 	} else {
	 		helper.play(orderNum, proListStr, money,payCallBack);
	 		
	 	}
		
	}
	@SuppressLint("HandlerLeak")
	private Handler handlerpay=new Handler()
	{
		// Dismisses the loading toast first, then maps each result code to a toast, and only a
		// successful result is passed to resultSuccess.
		public void handleMessage(android.os.Message msg) 
		{
			loadingToast.dismiss();
			switch (msg.what) {
			case R.id.msgNetNotConnected:
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;

			case R.id.msgTimeOut:
				toast.showToast(getString(R.string.msg_timeout));
				break;

			case R.id.msgServerError:
				toast.showToast(getString(R.string.msg_server_error));
				break;

			case R.id.msgResultFailure:
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;

			case R.id.msgResultSuccess:
				resultSuccess(msg);
				break;
			}
		};

	};
	
	private void resultSuccess(Message msg) 
	{
		String mString = msg.obj.toString();
		// Shows the server's Msg and reloads only when the reply passes isOkAndCodeIsNot1.
		if(ShowGetDataError.isOkAndCodeIsNot1(this, mString))
		{
			toast.showToast(
					JsonParseHelper.getAttribute(mString, new String[] { "Msg" }));
			getData_orderList(true);
		}
	}
	/**
	 * Asks the server to settle the order directly and uses its own callback instead of the shared
	 * one, so no request tag is set.
	 */
	private void getData_pay(String orderNum)
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName",getMyApplication().getUserName());
		params.put("ordernum", orderNum);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/Getpaymoney");
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				loadingToast.dismiss();
				if (entity.isOk()) 
				{	
					String msg=JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					// Code "0" is treated as paid; any other code shows the server's Msg, and the
					// list is reloaded in both cases.
					if(JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Code" }).equals("0"))
					{
						toast.showToast("支付成功");
						getData_orderList(true);
					}
					else{
						toast.showToast(msg);
						getData_orderList(true);
					}	
				} 
				else 
				{
					// On a network failure the list is left as it is.
					toast.showToast(R.string.neterror);
				}

			}
		});
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
	/**
	 * 条目点击事件
	 */
	public void myOrderItemClick(AdapterView<?> parent, View view,
			int position, long id) 
	{	
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// position indexes data_orderlist directly, so it must match the adapter's rows.
		intent.putExtra("msg1", data_orderlist.get(position).getString("OrderNum"));
		startActivityForResult(intent,999);
	}
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=
			new MyLoadMoreListView.LoadMoreDataListener() 
	{
		@Override
		public void loadMore()
		{
			// Keeps the rows already shown; setAdatper_orderlist appends the next page to them.
			getData_orderList(false);
		}
	};
	/**
	 * Requests the next page of orders of type flog; with chearAllData true, the old adapter and
	 * rows are dropped first so the reply takes the first-page branch and rebuilds the list.
	 */
	private void getData_orderList(boolean chearAllData)
	{
		loadingToast.show();
		
		if(chearAllData)
		{
			lmlv_myorderList.setAdapter(null);
			adapter_orderlist = null;
			data_orderlist=null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName",getMyApplication().getUserName());
		params.put("pageIndex",lmlv_myorderList.getNextPage());
		params.put("pageSize",lmlv_myorderList.getPageSize());
		params.put("type",flog);
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByCreateTime");
		// All three request kinds share callBack, which tells them apart by the tag set on the
		// next line.
		queue.setCallBack(callBack);
		queue.setWhat(what_getData);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
	private void goReceiveGoods(String orderNum)
	{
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
	}

	/**
	 * Handles the list, cancel and receive-goods replies. A reply that fails the network or server
	 * check marks the list load as failed. The loading toast is dismissed on every path.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack=new GetServicesDataUtil.IGetServicesDataCallBack()
	{
		@Override
		public void onLoaded(GetServicesDataQueue entity) 
		{
			if(entity.isOk())//网络连接正常
			{
				if(ShowGetDataError.isOK(MyOrderActivity.this,entity.getInfo()))
				{
					if(entity.what==what_getData)//获取数据成功
					{
						// Only list replies are decrypted before parsing; cancel replies read Msg
						// from the raw info.
						String temp=ShowGetDataCipher.DataDecryptCipher(MyOrderActivity.this,entity.getInfo());
						List<JsonMap<String, Object>> data=
								JsonParseHelper.getList_JsonMap(temp);
						setAdatper_orderlist(data);
					}
					else if(entity.what==what_cancelOrder)//取消订单
					{
						String msg=
								JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
						toast.showToast(msg);
						// After a cancel or a receipt confirmation the list is reloaded from the
						// first page to show the new status.
						getData_orderList(true);
					}
					else if(entity.what==what_receiveGoods)
					{
						getData_orderList(true);
					}
				}
				else
				{
					lmlv_myorderList.loadDataError();
				}
			}
			else//网络连接失败
			{
				lmlv_myorderList.loadDataError();
				ShowGetDataError.showNetError(MyOrderActivity.this);
			}
			
			loadingToast.dismiss();
		}
	};
	private void cancelOrder(String orderNum)
	{
		nowOrderNum=orderNum;
		myDialog = new MyDialog(this, R.style.MyDialogStyle, dialogBtnClickCallBack, 
					"取消订单", "您是否要取消该订单？",
				getString(R.string.exit_cancel),
				getString(R.string.exit_sure));
		// The dialog can be closed by touching outside it, which leaves nowOrderNum set but sends
		// no request.
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog.getWindow();
		myDialog.show();
		// Gravity is set on the window after show, so the dialog appears centered.
		window.setGravity(Gravity.CENTER);
	}
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack=
			new MyDialog.MyDialogBtnClickCallBack()
	{
		@Override
		public void bttonclick(int index) 
		{
			// Index 0 is the cancel button and 1 the confirm button; only confirm sends the cancel
			// request for the stored order.
			switch (index) {
			case 0://取消
				myDialog.dismiss();
				break;
			case 1://确定
				myDialog.dismiss();
				goCancelOrder(nowOrderNum);
				break;
			}
		}
	};
	private void goCancelOrder(String orderNum)
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("orderNum", orderNum);
		// The cancel request sends the user id, while the list and pay requests send the user
		// name.
		params.put("userId", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/CloseOrderByOrderNum");
		queue.setCallBack(callBack);
		queue.setWhat(what_cancelOrder);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
}
