/*
 * Loads the signed-in user's product stock list one page at a time into a pull-up scroll view, and
 * lets the user change one row's stock count through a dialog. getDataList sends the page request,
 * and the shared callBack checks the reply, parses the rows and passes them to setAdapterList,
 * which replaces the list on page 1 and appends on later pages. When the adapter reports a row
 * through updateStockCallBack, that row's position, sku id and stock are stored in fields. The
 * dialog edits that stock, and on confirm goUpdateStock posts it and writes it back into the row
 * on success. Tapping a row opens the product detail screen.
 */
package so.shanku.winewarehouse.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil.IGetServicesDataCallBack;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.MyStockListAdapter;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 我的客户库存
 */
public class MyClientStockActivity extends AymActivity {
	/**
	 * Page numbers start at 1. setAdapterList and callBack read this field to tell a first page
	 * from a later one, so it must be set before getDataList runs.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	/**
	 * Stays null until a first non-empty page arrives. The adapter is built on this same list, so
	 * addAll followed by notifyDataSetChanged shows appended rows.
	 */
	private List<JsonMap<String, Object>> dataList;
	private BaseAdapter adapterList;

	private Dialog dialog;
	private ImageView ivJian;
	private ImageView ivJia;
	private EditText etNum;
	private LinearLayout llCancel;
	private LinearLayout llSure;

	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;
	@ViewInject(id = R.id.ptrscrollview)
	private PullToRefreshScrollView pullToRefreshScrollView;// 下拉刷新
	@ViewInject(id = R.id.lvns_myclient_stock, itemClick = "pruductItemClick")
	private ListViewNoScroll lvnsList;

	public static final int WHAT_GET_DATAS = 1;// 接口：获取数据

	/**
	 * These three fields carry the chosen row from goUpdateStock, through the dialog, into the
	 * update request and its reply.
	 */
	private String ProductSkuId;// 商品规格ID
	private int nowPos;// 当前修改库存的位置
	private int nowStock;// 当前修改库存的数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclientstock);
		initActivityTitle(getString(R.string.client_stock), true);

		getDataList();
		initPullToRefreshScrollView();
	}

	// 初始化下拉刷新
	private void initPullToRefreshScrollView() {
		pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		// Only pulling up is enabled, which is why onPullDownToRefresh is empty. setAdapterList
		// and callBack switch the mode to DISABLED once a later page comes back empty.
		pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
	}

	// 上拉加载更多
	private OnRefreshListener2<ScrollView> onRefreshListener = new OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// The next page follows the rows already shown (as MyLoadMoreListView counts them), so a
			// failed page is asked for again; with rows shown it is above 1 and setAdapterList appends.
			pageIndex = dataList == null ? 1 : (dataList.size() + pageSize - 1) / pageSize + 1;
			// For example, 10 rows shown gives (10+9)/10+1 = 2. With 15 rows shown it gives
			// 24/10+1 = 3.
			getDataList();
		}
	};

	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		params.put("salesName", "");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/UserProductStockList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_DATAS);
		getDataUtil.getData(queue);
	}

	private void setAdapterList(List<JsonMap<String, Object>> data) {
		// A first page builds a new adapter that binds the Path and SalesName keys to the row
		// image and name views, with a default product image.
		if (pageIndex == 1) {
			if (data != null && data.size() > 0) {
				llHaveData.setVisibility(View.VISIBLE);
				llNoData.setVisibility(View.GONE);
				dataList = data;

				adapterList = new MyStockListAdapter(this, dataList,
						R.layout.item_stock_list, new String[] { "Path",
								"SalesName" }, new int[] { R.id.item_pic,
								R.id.item_tv_name }, R.drawable.img_def_product,
						updateStockCallBack);
				lvnsList.setAdapter(adapterList);
			} else {
				llHaveData.setVisibility(View.GONE);
				llNoData.setVisibility(View.VISIBLE);
			}
		} else {
			// callBack only passes non-empty lists here. The end of the data normally arrives
			// instead as Code 1 and is handled in callBack.
			if (data.size() <= 0) {
				toast.showToast("没有更多数据了");
				pullToRefreshScrollView.setMode(Mode.DISABLED);
			} else {
				dataList.addAll(data);
				adapterList.notifyDataSetChanged();
			}
		}
	}

	// 数据返回
	private IGetServicesDataCallBack callBack = new IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk separates a failed request from a received reply. ShowGetDataError.isOK then
			// checks the reply itself before Code is parsed as an int.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(MyClientStockActivity.this,
						entity.getInfo())) {
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					if (entity.what == WHAT_GET_DATAS) {
						int code = Integer.parseInt(JsonParseHelper
								.getAttribute(entity.getInfo(),
										new String[] { "Code" }));
						if (code == 0) {
							llHaveData.setVisibility(View.VISIBLE);
							llNoData.setVisibility(View.GONE);
							// The rows are parsed from the text returned by DataDecryptCipher, not
							// from the raw info.
							String temp = ShowGetDataCipher
									.DataDecryptCipher(
											MyClientStockActivity.this,
											entity.getInfo());
							List<JsonMap<String, Object>> tempData = JsonParseHelper
									.getList_JsonMap(temp);
							if (tempData != null && tempData.size() > 0) {
								setAdapterList(tempData);
							}
						} else if (code == 1) {
							// Only this exact message means no rows. On page 1 it shows the empty
							// view; on a later page it ends loading. Any other Code 1 message is
							// only shown as a toast.
							if (msg.equals("无相关数据！")) {
								if (pageIndex == 1) {
									llHaveData.setVisibility(View.GONE);
									llNoData.setVisibility(View.VISIBLE);
								} else {
									llHaveData.setVisibility(View.VISIBLE);
									llNoData.setVisibility(View.GONE);
									toast.showToast("没有更多数据了");
									pullToRefreshScrollView
											.setMode(Mode.DISABLED);
								}
							} else {
								toast.showToast(msg);
							}
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(MyClientStockActivity.this);
			}
			// Both steps run on every outcome, so the loading toast and the pull indicator are
			// reset even after an error.
			loadingToast.dismiss();
			pullToRefreshScrollView.onRefreshComplete();
		}
	};

	// 修改库存
	private MyStockListAdapter.IUpdateStockCallBack updateStockCallBack = new MyStockListAdapter.IUpdateStockCallBack() {

		@Override
		public void goUpdateStock(int position) {
			nowPos = position;
			// The position indexes dataList directly. A ProductStock value that is not an integer
			// makes parseInt throw.
			ProductSkuId = dataList.get(nowPos).getStringNoNull("ProductSkuId");
			nowStock = Integer.parseInt(dataList.get(nowPos).getStringNoNull(
					"ProductStock"));
			showUpdateStockDialog();
		}
	};

	// 修改库存弹框
	private void showUpdateStockDialog() {
		// A new dialog is built on each call and the view fields are rebound to it, so the equals
		// checks in dialogClickListener match the current dialog. It cannot be cancelled by touch
		// or back, so only Cancel or Sure closes it.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_updatestock, null);
		ivJian = (ImageView) view.findViewById(R.id.iv_jian);
		ivJia = (ImageView) view.findViewById(R.id.iv_jia);
		llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		llSure = (LinearLayout) view.findViewById(R.id.ll_sure);
		etNum = (EditText) view.findViewById(R.id.et_num);

		etNum.setText(nowStock + "");

		dialog.setContentView(view);
		ivJian.setOnClickListener(dialogClickListener);
		ivJia.setOnClickListener(dialogClickListener);
		llCancel.setOnClickListener(dialogClickListener);
		llSure.setOnClickListener(dialogClickListener);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Minus stops at 0 and plus has no upper bound. Both buttons work from nowStock, not
			// from typed text. For example, stock 5, minus twice gives 3; typing 7 and pressing
			// Sure sends 7.
			if (v.equals(ivJian)) {
				if (nowStock > 0) {
					nowStock--;
					etNum.setText(nowStock + "");
				} else {
					toast.showToast("库存数量不能小于零");
				}
			} else if (v.equals(ivJia)) {
				nowStock++;
				etNum.setText(nowStock + "");
			} else if (v.equals(llCancel)) {
				dialog.dismiss();
			} else if (v.equals(llSure)) {
				// Sure reads the typed text again and overwrites nowStock. Text that
				// StringUtil.isNum rejects keeps the dialog open.
				if (StringUtil.isNum(etNum.getText().toString().trim())) {
					dialog.dismiss();
					nowStock = Integer.parseInt(etNum.getText().toString()
							.trim());
					goUpdateStock();
				} else {
					toast.showToast("请输入合法的数值");
				}
			}
		}
	};

	// 调用修改库存接口
	private void goUpdateStock() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		params.put("ProductSkuId", ProductSkuId);
		params.put("ProductStock", nowStock + "");

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/UserProductStockSet");
		queue.setParamsNoJson(params);
		queue.setCallBack(new IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							new String[] { "Msg" });
					String code = JsonParseHelper.getAttribute(
							entity.getInfo(), new String[] { "Code" });
					// Msg is shown whatever the Code is. The stored row is changed only when Code
					// is "0".
					toast.showToast(msg);
					if (ShowGetDataError.isOK(MyClientStockActivity.this,
							entity.getInfo())) {
						ShowGetDataCipher.DataDecryptCipher(
								MyClientStockActivity.this, entity.getInfo());
						if (code.equals("0")) {
							// The row at nowPos is updated in place, so the list shows the new
							// stock without reloading the page.
							dataList.get(nowPos).put("ProductStock", nowStock);
							adapterList.notifyDataSetChanged();
						}
					}
				} else {
					ShowGetDataError.showNetError(MyClientStockActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	// 点击商品跳转详情
	public void pruductItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's ProductId and ProductSkuId go to the detail screen as the msg1 and msg2
		// extras. The position is used directly as an index into dataList.
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", dataList.get(position).getString("ProductId"));
		intent.putExtra("msg2",
				dataList.get(position).getString("ProductSkuId"));
		startActivity(intent);
	}

}
