/*
 * Home screen: on creation it stores the screen size in the application object, wires up search
 * and scan, and requests one combined home-page payload from the web service. The callback
 * decrypts and parses that payload and splits it into a banner carousel, category tabs, a hot-sale
 * grid capped at 16 items, a one-row high-profit grid, a recommended-events list and a two-line
 * news ticker. A one-second Timer posts to a Handler that advances the banner on every second
 * tick, unless the banner is being touched or was released less than a second ago. Pull-down
 * refresh reruns the same request. The news ticker shares the index and holder fields between
 * setNewsView, setNewsData, the ticker runnable and the click listeners.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brareza.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.MyActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ExerciseAdapter;
import so.shanku.winewarehouse.adapter.IndexAdvanceHorizontalLVAdapter;
import so.shanku.winewarehouse.adapter.IndexAdvertisingAdapter;
import so.shanku.winewarehouse.adapter.IndexGridViewSaleAdapter;
import so.shanku.winewarehouse.util.UnitTransformUtil;
import so.shanku.winewarehouse.util.getdata.GetDataConfing;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.GridViewNoScroll;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyGallery;

/**
 * The click and itemClick strings in the ViewInject annotations name public methods of this class,
 * so those method names and parameter lists must stay in step with the annotations.
 */
public class IndexActivity2 extends MyActivity {

	// 数据队列标记
	public static final int WHAT_GET_DATA = 99;

	@ViewInject(id = R.id.index_top_et_search)
	private EditText etSearch;
	@ViewInject(click = "goSearch", id = R.id.index_top_iv_search)
	private ImageView ivSearch;
	@ViewInject(click = "goScan", id = R.id.index_top_iv_scan)
	private ImageView ivScan;

	/** 广告管管理 */
	@ViewInject(id = R.id.index_gallery_guanggao)
	private MyGallery g_guanggao;
	/** 广告指示器 */
	@ViewInject(id = R.id.index_ll_guanggao_zhishiqi)
	private LinearLayout i_ll_guanggao_zhishiqi;
	
	/**
	 * All four tabs share tabClick, which tells them apart by view identity.
	 */
	@ViewInject(click = "tabClick", id = R.id.index_tab_white)
	private TextView tvTabWhite;
	@ViewInject(click = "tabClick", id = R.id.index_tab_red)
	private TextView tvTabRed;
	@ViewInject(click = "tabClick", id = R.id.index_tab_yellow)
	private TextView tvTabYellow;
	@ViewInject(click = "tabClick", id = R.id.index_tab_new)
	private TextView tvTabNew;

	/** 推荐活动 */
	@ViewInject(id = R.id.index_lvns_recommand, itemClick = "RecommandItemClick")
	private ListViewNoScroll lvnsRecommand;
	/** 高利润商品 */
	@ViewInject(id = R.id.index_gvns_profit, itemClick = "ProfitItemClick")
	private GridViewNoScroll gvnsProfit;

	@ViewInject(click = "goMoreProfit", id = R.id.index_rl_profit)
	private RelativeLayout rlProfit;
	// 特卖商品
	@ViewInject(id = R.id.index_gvns_sale, itemClick = "SaleItemClick")
	private GridViewNoScroll gvnsSale;
	@ViewInject(click = "goMoreSale", id = R.id.index_rl_sale)
	private RelativeLayout rlSale;

	private List<JsonMap<String, Object>> recommandData;
	private List<JsonMap<String, Object>> profitData;
	/**
	 * At most the first 16 hot-sale items, and the list that the grid's item clicks index into.
	 */
	private List<JsonMap<String, Object>> saleData;
	/**
	 * The full hot-sale list, passed whole to the "more" screen by goMoreSale.
	 */
	private List<JsonMap<String, Object>> saleAllData;
	private List<JsonMap<String, Object>> data_guanggao;
	/**
	 * Starts empty so that a tab clicked before the first response shows the no-data toast instead
	 * of failing on an index.
	 */
	private List<JsonMap<String, Object>> tabData = new ArrayList<JsonMap<String, Object>>();

	private BaseAdapter recommandAdapter;
	private BaseAdapter profitAdapter;
	private BaseAdapter saleAdapter;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * True while a finger is down on the banner; auto-advance pauses while it is set.
	 */
	private boolean isDown = false;
	/**
	 * Flipped on every timer tick, so with one-second ticks the banner advances at most once every
	 * two seconds.
	 */
	private boolean isFulshGuangGao = true;

	/**
	 * Time of the last finger-up on the banner; auto-advance waits until more than 1000 ms have
	 * passed since then.
	 */
	private long time;

	private WindowManager wm;

	private List<JsonMap<String, Object>> data_news; // 小喇叭数据

	/**
	 * Starts the ticker runnable only once, even though every refresh re-enters the callback.
	 */
	private boolean Isfirst = true; // 是否是第一次进入界面

	@ViewInject(id = R.id.scrollView)
	private PullToRefreshScrollView pullToRefreshScrollView;// 下拉刷新界面

	@ViewInject(id = R.id.viewswitcher_title)
	private ViewSwitcher viewswitcher_title; // 新闻切换器

	/**
	 * Position of the next news item to show. One ticker page consumes two items.
	 */
	private int index = 0; // 数据保存记录
	private Handler newsHandler = new Handler(); // 头条换页
	/**
	 * Views of the switcher child that is about to be shown; setNewsView replaces it before each
	 * fill.
	 */
	private ViewHolder holder; // 切换界面holder

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index2);

		// 获取屏幕宽高
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// 获取屏幕的宽
		int width = wm.getDefaultDisplay().getWidth();
		// 获取屏幕的高
		int height = wm.getDefaultDisplay().getHeight();

		// Pixel sizes are converted to dp and both forms are kept in the application object for
		// use elsewhere.
		int widthdp = UnitTransformUtil.px2dip(this, width);
		int hightdp = UnitTransformUtil.px2dip(this, height);

		getMyApplication().setWidthdp(widthdp);
		getMyApplication().setHightdp(hightdp);
		getMyApplication().setWidthpx(width);
		getMyApplication().setHightpx(height);

		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@TargetApi(Build.VERSION_CODES.CUPCAKE)
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acting only on ACTION_DOWN starts one search per Enter press. Returning false
				// lets the key event continue to the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {

					// This check does not trim, so text made only of spaces passes here, unlike in
					// goSearch.
					if (!"".equals(etSearch.getText().toString())) {

						// The soft keyboard is hidden before the search screen opens.
						InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

						manager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						Intent intent = new Intent(IndexActivity2.this,
								SeachActivity.class);
						intent.putExtra("msg1", etSearch.getText().toString());
						startActivity(intent);
					} else {
						toast.showToast(R.string.search_keybod_isnull);
					}
				}
				return false;
			}
		});

		// 获取屏幕的宽
		int w = wm.getDefaultDisplay().getWidth();
		// 根据banner的宽拿banner高度
		int h = form.getIndexBannerHeight1(w);

		// The gallery takes the full screen width and a height derived from that width.
		RelativeLayout.LayoutParams galleryLP = new RelativeLayout.LayoutParams(w, h);
		g_guanggao.setLayoutParams(galleryLP);

		// First tick after one second, then one every second. The task is created only when none
		// exists yet.
		timer = new Timer();
		if (timerTask == null) {
			timerTask = new FlushTimerTask();
		}
		timer.schedule(timerTask, 1000, 1000);

		g_guanggao.setOnTouchListener(onTouchListener);

		// The switcher factory must be set before setNewsView can read its hidden child.
		initNews();
		// Same request that pull-down refresh uses; the callback dismisses the loading toast and
		// ends the refresh.
		getIndexData();
		initPullToRefreshScrollView();
	}

	/**
	 * 初始化PullToRefreshScrollView
	 */
	private void initPullToRefreshScrollView() {
		pullToRefreshScrollView.setOnRefreshListener(onRefreshListener);
		// PULL_FROM_START allows only pull-down, which is why onPullUpToRefresh is empty.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 下拉
	}

	private PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			getIndexData();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		}

	};

	/**
	 * Runs on the Timer's own thread, so it only posts message 0 and leaves all gallery work to
	 * handler.
	 */
	private class FlushTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops the ticks, and clearing newsHandler stops the ticker
		// runnable, which otherwise reposts itself every three seconds.
		if (timer != null) {
			timer.cancel();
		}
		// 头条停止换页
		newsHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isFulshGuangGao = !isFulshGuangGao;

			// Advances only on every other tick, when nothing is pressed, more than a second after
			// the last release, and once banners exist.
			if (isFulshGuangGao && !isDown
					&& System.currentTimeMillis() - time > 1000
					&& data_guanggao != null && data_guanggao.size() != 0) {
				int defSelect = g_guanggao.getSelectedItemPosition();

				// At the far end of the virtual range, the selection jumps back to the middle,
				// rounded down to a multiple of the count. With 4 banners, 1073741823 % 4 = 3,
				// giving 1073741820, which maps to banner 0.
				if (defSelect == Integer.MAX_VALUE) {
					defSelect = Integer.MAX_VALUE / 2;
					if (defSelect % data_guanggao.size() != 0) {
						defSelect = defSelect - defSelect % data_guanggao.size();
					}
				}

				// Moving one position forward triggers the gallery's selection listener, which
				// redraws the dots.
				g_guanggao.setSelection(defSelect + 1);
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the gallery still receives the touch for scrolling and clicks.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isDown = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				time = System.currentTimeMillis();
				isDown = false;
			}
			return false;
		}
	};

	public void goSearch(View view) {
		// Emptiness is checked on trimmed text, but the untrimmed text is sent as msg1.
		if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
			toast.showToast(R.string.search_keybod_isnull);
		} else {
			Intent intent = new Intent(IndexActivity2.this, SeachActivity.class);
			intent.putExtra("msg1", etSearch.getText().toString());
			startActivity(intent);
		}
	}

	public void goScan(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivity(intent);
	}

	/**
	 * 刷新广告指示器
	 */
	private void flushGuangGaoZhiShiQi(int selectPposition) {
		// Rebuilds every dot on each call. The active dot is position modulo count, so position
		// 1073741821 with 4 banners lights dot 1. The 10-unit margins are pixels.
		i_ll_guanggao_zhishiqi.removeAllViews();

		if (data_guanggao != null && data_guanggao.size() >= 1) {
			int i = selectPposition % data_guanggao.size();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);

			for (int j = 0; j < data_guanggao.size(); j++) {
				ImageView iv = new ImageView(this, null,
						R.style.defaultImgBG);

				if (j == i) {
					iv.setImageResource(R.drawable.dot_yes);
				} else {
					iv.setImageResource(R.drawable.dot_no);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				i_ll_guanggao_zhishiqi.addView(iv, lp);
			}
		}
	}

	UnitTransformUtil form = new UnitTransformUtil();

	/**
	 * Shows the loading toast and queues one request that carries the user id from the application
	 * object. The callback registered here handles the reply.
	 */
	private void getIndexData() {

		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetAdContentList");
		queue.setCallBack(callBack_allDataIndex);
		queue.setParamsNoJson(params);
		queue.setWhat(WHAT_GET_DATA);

		getDataUtil.getData(queue);

	}

	/**
	 * 首页数据网络请求回调
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack_allDataIndex = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {

				// Past the network check, the server's own result is checked through
				// ShowGetDataError before anything is parsed.
				if (ShowGetDataError.isOkAndCodeIsNot1(IndexActivity2.this, entity.getInfo())) {

					if (entity.what == WHAT_GET_DATA) {

						// The body is decrypted first and then parsed into a list. Only element 0
						// is used, and it holds each home section under its own key.
						String temp = ShowGetDataCipher.DataDecryptCipher(IndexActivity2.this,
								entity.getInfo());

						List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);

						// An empty parsed list is reported as a network error, and no section is
						// updated.
						if (data.size() == 0) {
							ShowGetDataError.showNetError(IndexActivity2.this);
						} else {
							flushGuangGao(data.get(0).getList_JsonMap("GetMobileHomeMainActiveList"));

							setTabData(data.get(0).getList_JsonMap("GetProudctCategroy"));
							saleAllData = data.get(0).getList_JsonMap(
									"GetHotSale");
							// Copies only the first 16 items for the grid. With 20 items the grid
							// shows 16, and goMoreSale still passes all 20. With 16 or fewer,
							// saleData is read straight from the section.
							if (saleAllData != null && saleAllData.size() > 16) {
								saleData = new ArrayList<JsonMap<String, Object>>();
								for (int i = 0; i < 16; i++) {
									saleData.add(saleAllData.get(i));
								}
							} else {
								saleData = data.get(0).getList_JsonMap(
										"GetHotSale");
							}
							
							setSaleData(saleData);
							setProfitData(data.get(0).getList_JsonMap(
									"GetHighProfit"));
							setRecommendData(data.get(0).getList_JsonMap(
									"GetEvent"));

							data_news = data.get(0).getList_JsonMap(
									"WineMagaZine");
							// The hidden switcher child is filled and then flipped into view, so
							// the first news page appears at once; the timer starts only on the
							// first load.
							if (data_news.size() > 0) {
								holder = new ViewHolder();
								setNewsView();
								setNewsData();
								viewswitcher_title.showNext();
								if (Isfirst) {
									setTextTimer();
								}
							}
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(IndexActivity2.this);
			}
			
			// Runs on every path through onLoaded, so the loading toast and the pull indicator
			// both end even after an error.
			loadingToast.dismiss();
			pullToRefreshScrollView.onRefreshComplete();

		}
	};
	/**
	 * Turns saleAllData back into a JSON string for the intent in goMoreSale.
	 */
	private JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
	
	/**
	 * 刷新广告banner
	 * 
	 * @param data
	 *            广告数据
	 */
	private void flushGuangGao(List<JsonMap<String, Object>> data) {

		// Stored for the auto-advance handler and the click listener, which both map positions
		// modulo its size.
		data_guanggao = data;

		if (data.size() != 0) {

			// 使用广告专用的adapter
			BaseAdapter adapter = new IndexAdvertisingAdapter(this, data,
					R.layout.item_index_guanggao, new String[] { "Path" },
					new int[] { R.id.i_i_aiv_guanggao_pic },
					R.drawable.banner_zhanweizhi);
			
			g_guanggao.setAdapter(adapter);

			// Starts in the middle of the virtual range, rounded down to a multiple of the count,
			// so the first banner shows. The dots are drawn before setSelection, whose listener
			// draws them again.
			int defSelect = Integer.MAX_VALUE / 2;
			if (defSelect % data.size() != 0) {
				defSelect = defSelect - defSelect % data.size();
			}
			flushGuangGaoZhiShiQi(defSelect);

			g_guanggao
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							flushGuangGaoZhiShiQi(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							flushGuangGaoZhiShiQi(0);
						}
					});

			g_guanggao.setSelection(defSelect);

			g_guanggao
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// URLType decides the target. 1 opens product info with LinkUrl. 2
							// does nothing. 3 opens the category list with LinkUrl and Title2. 4
							// opens the web page with Title2 and LinkUrl. 5 opens the price list
							// with Title2. Any other value is ignored.
							int i = position % data_guanggao.size();

							String URLType = data_guanggao.get(i).getStringNoNull(
									"URLType");

							if ("1".equals(URLType)) {
								// 1-商品
								String proId = data_guanggao.get(i)
										.getStringNoNull("LinkUrl");

								Intent intent = new Intent(IndexActivity2.this,
										MyProductInfoActivity.class);
								intent.putExtra("msg1", proId);
								startActivity(intent);
							} else if ("2".equals(URLType)) {
								// 2-活动：不跳转
							} else if ("3".equals(URLType)) {
								// 3-商品类别
								String typeId = data_guanggao.get(i)
										.getStringNoNull("LinkUrl");

								Intent intent = new Intent();
								intent.setClass(IndexActivity2.this,
										MyProductListActivity.class);
								intent.putExtra("msg1", typeId);
								intent.putExtra("msg2",
										data_guanggao.get(i).getStringNoNull(
												"Title2"));
								intent.putExtra("msg3", "1");
								startActivity(intent);
							} else if ("4".equals(URLType)) {
								Intent intent = new Intent();
								intent.setClass(IndexActivity2.this,
										H5IndexBannerActivity.class);
								intent.putExtra("msg1",
										data_guanggao.get(i).getStringNoNull("Title2"));
								intent.putExtra("msg2",
										data_guanggao.get(i).getStringNoNull("LinkUrl"));
								startActivity(intent);
							} else if ("5".equals(URLType)) {
								Intent intent = new Intent();
								intent.setClass(IndexActivity2.this,
										PriceListActivity.class);
								intent.putExtra("msg1",
										data_guanggao.get(i).getStringNoNull("Title2"));
								startActivity(intent);
							}
						}
					});
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// //////////point///////// 获取精选类别（商品类别跳转）
	// ////////////////////////////////////////////////////////////////////////////
	public void tabClick(View v) {
		Intent intent = new Intent();

		// The white, red and yellow tabs map to tabData entries 0, 1 and 2. The toast shows when
		// the list is too short for that tab. The new tab opens its screen whatever tabData holds.
		if(v.equals(tvTabWhite)){
			if(tabData.size()>=1){
				intent.setClass(IndexActivity2.this, MyProductListActivity.class);
				intent.putExtra("msg1", tabData.get(0).getStringNoNull("Link"));
				intent.putExtra("msg2", tabData.get(0).getStringNoNull("Title"));
				intent.putExtra("msg3", "2");
				startActivity(intent);
			}else{
				toast.showToast("该类别暂无数据");
			}
		}else if(v.equals(tvTabRed)){
			if(tabData.size()>=2){
				intent.setClass(IndexActivity2.this, MyProductListActivity.class);
				intent.putExtra("msg1", tabData.get(1).getStringNoNull("Link"));
				intent.putExtra("msg2", tabData.get(1).getStringNoNull("Title"));
				intent.putExtra("msg3", "2");
				startActivity(intent);
			}else{
				toast.showToast("该类别暂无数据");
			}
		}else if(v.equals(tvTabYellow)){
			if(tabData.size()>=3){
				intent.setClass(IndexActivity2.this, MyProductListActivity.class);
				intent.putExtra("msg1", tabData.get(2).getStringNoNull("Link"));
				intent.putExtra("msg2", tabData.get(2).getStringNoNull("Title"));
				intent.putExtra("msg3", "2");
				startActivity(intent);
			}else{
				toast.showToast("该类别暂无数据");
			}
		}else if(v.equals(tvTabNew)){
			intent.setClass(IndexActivity2.this, NewAndSaleActivity.class);
			startActivity(intent);
		}
	}

	private void setTabData(List<JsonMap<String, Object>> data) {
		// Keeps the response list itself as the field's value.
		tabData = data;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// //////////point///////// 获取特卖商品
	// ////////////////////////////////////////////////////////////////////////////
	public void goMoreSale(View view) {
		// Sends the full hot-sale list as JSON, not just the 16 items the grid shows.
		Intent intent = new Intent(this, SaleGoodActivity.class);
		intent.putExtra("msg1", util.listJsonMap2Json(saleAllData));
		startActivity(intent);
	}

	private void setSaleData(List<JsonMap<String, Object>> data) {
		// A null or empty list hides both the section header and the grid.
		if (data != null && data.size() > 0) {
			rlSale.setVisibility(View.VISIBLE);
			gvnsSale.setVisibility(View.VISIBLE);

			saleData = data;
			saleAdapter = new IndexGridViewSaleAdapter(this, saleData,
					R.layout.item_index_gridview_sale, new String[] { "Title" },
					new int[] { R.id.item_index_sale_tv_name }, 0);

			gvnsSale.setAdapter(saleAdapter);
		} else {
			rlSale.setVisibility(View.GONE);
			gvnsSale.setVisibility(View.GONE);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ////////点击事件:Sale商品///////////////////////ItemClick///////
	// ///////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	public void SaleItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes saleData, the same list the grid's adapter was built from. Link and
		// Title go to the product list with msg3 "1".
		Intent intent = new Intent(this, MyProductListActivity.class);
		intent.putExtra("msg1", saleData.get(position).getStringNoNull("Link"));
		intent.putExtra("msg2", saleData.get(position).getStringNoNull("Title"));
		intent.putExtra("msg3", "1");
		startActivity(intent);

	}

	// ///////////////////////////////////////////////////////////////////////////
	// ////////点击事件:Profit///////////////////////ItemClick///////
	// ///////////////////////////////////////////////////////////////////////////
	public void goMoreProfit(View view) {
		// Opens the full list without passing any data; that screen gets its own.
		Intent intent = new Intent(this, HighProfitListActivity.class);
		startActivity(intent);

	}

	@SuppressWarnings("unchecked")
	private void setProfitData(List<JsonMap<String, Object>> data) {
		if (data != null && data.size() > 0) {
			rlProfit.setVisibility(View.VISIBLE);
			gvnsProfit.setVisibility(View.VISIBLE);

			profitData = data;
			profitAdapter = new IndexAdvanceHorizontalLVAdapter(context,
					profitData, R.layout.item_index_advance_hlv, new String[] {
							"ProductPic", "SalesName" }, new int[] {
							R.id.item_index_hlv_advance,
							R.id.item_index_tv_name },
					R.drawable.img_def_product);

			// The grid is sized to hold every item in one row. With 5 items and density 2, the
			// width is 5*(95+4)*2 = 990 px and each column is 190 px, with 5 px spacing and one
			// column per item.
			int size = profitData.size();
			int length = 95;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float density = dm.density;
			int gridviewWidth = (int) (size * (length + 4) * density);
			int itemWidth = (int) (length * density);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			gvnsProfit.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
			gvnsProfit.setColumnWidth(itemWidth); // 设置列表项宽
			gvnsProfit.setHorizontalSpacing(5); // 设置列表项水平间距
			gvnsProfit.setStretchMode(GridView.NO_STRETCH);
			gvnsProfit.setNumColumns(size); // 设置列数量=列表集合数
			gvnsProfit.setAdapter(profitAdapter);
		} else {
			rlProfit.setVisibility(View.GONE);
			gvnsProfit.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	public void ProfitItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		Intent intent = new Intent(this, MyProductInfoActivity.class);
		// Id of the tapped high-profit item opens its product page.
		intent.putExtra("msg1", profitData.get(position).getStringNoNull("Id"));
		startActivity(intent);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ////////点击事件:LvRecommand///////////////////////ItemClick///////
	// ///////////////////////////////////////////////////////////////////////////
	private void setRecommendData(List<JsonMap<String, Object>> data) {
		// No empty check here, so the adapter is bound even when the section has no items.
		recommandData = data;
		recommandAdapter = new ExerciseAdapter(this, recommandData,
				R.layout.item_exercise, new String[] { "MarketingEventPath" },
				new int[] { R.id.item_activity_index_image },
				R.drawable.index_top_zhanweizhi);
		lvnsRecommand.setAdapter(recommandAdapter);
	}

	@SuppressWarnings("unchecked")
	public void RecommandItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Event Id and Name go to the event list screen.
		Intent intent = new Intent(this, MyActListActivity.class);
		intent.putExtra("msg1",
				recommandData.get(position).getStringNoNull("Id"));
		intent.putExtra("msg2",
				recommandData.get(position).getStringNoNull("Name"));
		startActivity(intent);

	}

	/**
	 * 初始化viewSwitcher
	 */
	private void initNews() {

		// Setting a factory makes ViewSwitcher build both of its children at once. setNewsView
		// depends on that when it reads the hidden one. Each call to makeView also overwrites
		// holder.
		viewswitcher_title.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				holder = new ViewHolder();
				LinearLayout ll_news = (LinearLayout) LayoutInflater.from(IndexActivity2.this).inflate(R.layout.layout_index_news_view, null);
				holder.tv_newsType1 = (TextView) ll_news
						.findViewById(R.id.tv_news_type1);
				holder.tv_newsContent1 = (TextView) ll_news
						.findViewById(R.id.tv_news_content1);
				holder.tv_newsType2 = (TextView) ll_news
						.findViewById(R.id.tv_news_type2);
				holder.tv_newsContent2 = (TextView) ll_news
						.findViewById(R.id.tv_news_content2);
				return ll_news;
			}
		});

	}

	/**
	 * Clears Isfirst, shows the next page after one second, then every three seconds. Because
	 * setNewsData already moves index past the first line, the extra increment here moves two
	 * items per page. With 5 items the pages show 0-1, then 2-3, then 4 with a blank line, then
	 * wrap back to 0.
	 */
	public void setTextTimer() {
		Isfirst = false;
		newsHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				index++;
				setNewsView();
				setNewsData();
				viewswitcher_title.showNext();
				newsHandler.postDelayed(this, 3000);
			}
		}, 1000);
	}

	public void setNewsView() {
		holder = new ViewHolder();
		// 1 - getDisplayedChild() picks the child that is not showing, so the text is written off
		// screen and appears on showNext. This needs exactly the two children made by the factory.
		LinearLayout ll_news = (LinearLayout) viewswitcher_title
				.getChildAt(1 - viewswitcher_title.getDisplayedChild());
		holder.tv_newsType1 = (TextView) ll_news
				.findViewById(R.id.tv_news_type1);
		holder.tv_newsContent1 = (TextView) ll_news
				.findViewById(R.id.tv_news_content1);
		holder.tv_newsType2 = (TextView) ll_news
				.findViewById(R.id.tv_news_type2);
		holder.tv_newsContent2 = (TextView) ll_news
				.findViewById(R.id.tv_news_content2);

	}

	/**
	 * Wraps index to 0 when it is past the end, fills line one from index, moves index on, and
	 * fills line two from the next item, or blanks it when there is none. Both click listeners
	 * read index at the moment of the click: line one looks up index - 1 and line two looks up
	 * index.
	 */
	public void setNewsData() {
		// 判定数据数组是否大于下标
		if (index >= data_news.size()) {
			index = 0;
		}

		holder.tv_newsType1.setText("【"
				+ data_news.get(index).getStringNoNull("HotTitle") + "】");
		holder.tv_newsContent1.setText(data_news.get(index).getStringNoNull(
				"Title"));
		holder.tv_newsContent1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNews(data_news.get(index - 1).getStringNoNull("ID"));
			}
		});
		index++;

		// 判定数据数组是否大于下标
		if (index >= data_news.size()) {
			holder.tv_newsType2.setText("");
			holder.tv_newsContent2.setText("");
		} else {
			holder.tv_newsType2.setText("【"
					+ data_news.get(index).getStringNoNull("HotTitle") + "】");
			holder.tv_newsContent2.setText(data_news.get(index)
					.getStringNoNull("Title"));

		}

		holder.tv_newsContent2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第二行为空时不跳转
				if (index < data_news.size())
					goNews(data_news.get(index).getStringNoNull("ID"));
			}
		});

	}

	/**
	 * The four text views inside one switcher child: type and title for each of the two lines.
	 */
	class ViewHolder {
		TextView tv_newsType1;
		TextView tv_newsContent1;
		TextView tv_newsType2;
		TextView tv_newsContent2;
	}

	/**
	 * Opens the same web screen as banner type 4, with a fixed title resource and the news page
	 * URL plus the item id as a query parameter.
	 */
	private void goNews(String newsId) {
		Intent intent = new Intent(this, H5IndexBannerActivity.class);
		intent.putExtra("msg1", getString(R.string.act_news_title));
		intent.putExtra("msg2", GetDataConfing.Index_LoadUrl + "?id=" + newsId);
		startActivity(intent);
	}
}
