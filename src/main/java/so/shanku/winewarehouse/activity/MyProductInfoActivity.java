/*
 * Shows one product's details and lets the user pick a spec combination and quantity, favorite the
 * product, share it and add it to the cart. Each time the screen resumes it requests the product
 * by id, and all server requests share one callback that routes each reply by its what code:
 * product and spec replies go to flushProductInfo, which fills shared fields such as price, stock
 * and SkuId and sets the buy state in isBuy. The spec popup and the add-to-cart path read that
 * shared state: a spec click rewrites the checked flags in specData, and setHaveChoose rebuilds
 * the selected ids and, once a click has happened, requests the matching price and stock. Login is
 * checked before favoriting and before adding to the cart, and the image carousel keeps its dot
 * indicator in step with the selected page.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.ProductImgAdapter;
import so.shanku.winewarehouse.adapter.ProductInfoListViewSpecAdapter;
import so.shanku.winewarehouse.adapter.ProductInfoSpecAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.MyJsonMapOrList2JsonStrUtils;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.LayoutProductInfoInfoShowView;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyGallery;
import so.shanku.winewarehouse.view.SharePopWindows;

/**
 * The what_ constants are request codes: each request sets one on its queue, and the shared
 * callback compares entity.what against them to decide how to handle the reply. For a ViewInject
 * field with a click attribute, that attribute names the public method taking a View that handles
 * the click, so renaming such a method breaks the binding.
 */
@SuppressWarnings(value={"deprecation","unchecked","rawtypes"})
public class MyProductInfoActivity extends AymActivity
{
	// 商品详情
	public final static int what_getProductInfo = 1;
	// 商品规格
	public final static int what_getProductInfoBySpec = 2;
	// 添加到购物车
	public final static int what_addShoppingCart = 3;
	// 关注
	public final static int what_goAttention = 4;

	/**
	 * 返回
	 */
	private View.OnClickListener finishListener = new OnClickListener()
	{
		// The title bar's back button and the hardware back key both go through dealFinish, so
		// they leave the screen the same way.
		@Override
		public void onClick(View v)
		{
			dealFinish();
		}
	};

	// Product id taken from the "msg1" extra; it is sent with every request and used to build the
	// share and detail-page links.
	private String productId;
	// When this extra is empty or the text "null", leaving the screen just finishes it; any other
	// value sends the user to MainActivity first.
	private String FromInitImg;
	// Created again on each share tap, so itemsOnClick always dismisses the popup that is
	// currently showing.
	private SharePopWindows sharePop;
	/**
	 * 分享
	 */
	private View.OnClickListener shareListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// 实例化分享弹窗
			sharePop = new SharePopWindows(MyProductInfoActivity.this,
					itemsOnClick);
			// 显示窗口
			sharePop.showAtLocation(
					MyProductInfoActivity.this.getLayoutInflater().inflate(
							R.layout.activity_myproductinfo, null),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			// setWindowAlpa is called with true when a popup opens and with false from its dismiss
			// listener, so the window returns to its normal look however the popup closes.
			setWindowAlpa(true);
			sharePop.setOnDismissListener(new OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					setWindowAlpa(false);
				}
			});
		}
	};

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			// The popup is closed before sharing, whichever button was tapped, including an
			// unknown id that hits the default branch.
			sharePop.dismiss();
			String shareDesc = "我在好物优选发现了一个商品，快来购买吧";
			// The share link is the service base from the shop.services system property, or the
			// built-in default when it is unset, followed by the product detail page for
			// productId.
			String linkUrl = System.getProperty("shop.services", "http://services.shop.example") + "/ProductDetail.aspx?proId="
					+ productId;

			switch (v.getId())
			{
				// Every share target passes the same text, product name, link and imgUrl; only the
				// last int argument differs from button to button. imgUrl stays null until the
				// first product reply arrives.
				case R.id.share_wechat_friend:
					getMyApplication().goShare(MyProductInfoActivity.this,
							shareDesc, tvProductName.getText().toString()
									.trim(), linkUrl, 0, imgUrl, 0);
					break;
				case R.id.share_wechat_circle:
					getMyApplication().goShare(MyProductInfoActivity.this,
							shareDesc, tvProductName.getText().toString()
									.trim(), linkUrl, 0, imgUrl, 1);
					break;
				case R.id.share_qq_friend:
					getMyApplication().goShare(MyProductInfoActivity.this,
							shareDesc, tvProductName.getText().toString()
									.trim(), linkUrl, 0, imgUrl, 3);
					break;
				case R.id.share_qq_zone:
					getMyApplication().goShare(MyProductInfoActivity.this,
							shareDesc, tvProductName.getText().toString()
									.trim(), linkUrl, 0, imgUrl, 4);
					break;
				case R.id.share_sina:
					getMyApplication().goShare(MyProductInfoActivity.this,
							shareDesc, tvProductName.getText().toString()
									.trim(), linkUrl, 0, imgUrl, 2);
					break;
				default:
					break;
			}
		}

	};
	// -----------------------图片轮播-----------------------
	/** 广告 */
	@ViewInject(id = R.id.productinfo_gallery_imgs)
	public MyGallery g_guanggao;
	// Adapter for the image carousel, rebuilt whenever a product reply brings a non-empty picture
	// list.
	private BaseAdapter adapter;
	// Kept so the dot indicator can take carousel positions modulo the number of images.
	private List<JsonMap<String, Object>> galleryData;
	@ViewInject(id = R.id.productinfo_ll_zhishiqi)
	private LinearLayout i_ll_guanggao_zhishiqi;
	// -----------------------图片轮播-----------------------
	// 弹出框商品图片
	private AsyImgView aivPic;
	// 商品图片
	private String imgUrl;
	/** 价格 */
	private String price;
	/** 库存 */
	private String stock;
	@ViewInject(id = R.id.productinfo_tv_name)
	private TextView tvProductName;
	@ViewInject(id = R.id.productinfo_tv_desc1)
	private TextView tvDesc1;
	@ViewInject(id = R.id.productinfo_tv_desc2)
	private TextView tvDesc2;
	@ViewInject(id = R.id.productinfo_tv_desc3)
	private TextView tvDesc3;
	@ViewInject(id = R.id.productinfo_tv_desc4)
	private TextView tvDesc4;
	// ------------------------价格相关-------------------------
	@ViewInject(id = R.id.productinfo_tv_nowprice)
	private TextView tvPriceNow;
	@ViewInject(id = R.id.productinfo_tv_marketprice)
	private TextView tvMarketPrice;
	@ViewInject(id = R.id.productinfo_ll_redcash)
	private LinearLayout llRedCash;
	@ViewInject(id = R.id.productinfo_tv_sendredcash)
	private TextView tvRedCash;
	@ViewInject(id = R.id.productinfo_ll_point)
	private LinearLayout llPoint;
	@ViewInject(id = R.id.productinfo_tv_sendpoint)
	private TextView tvSendPoint;
	// ------------------------价格相关-------------------------
	/** 购物车 */
	@ViewInject(click = "GoShoppingCar", id = R.id.productinfo_ll_shoppingcar)
	private LinearLayout llShoppingcar;
	@ViewInject(id = R.id.productinfo_tv_addtoshoppingcar)
	private TextView tvAddtoShoppingCar;
	/** 加入购物车 */
	@ViewInject(click = "AddToShoppingCar", id = R.id.productinfo_ll_addtoshoppingcar)
	private LinearLayout llAddtoShoppingCar;

	// Taken from totalSum in the product reply, with 0 as the default; GoComment refuses to open
	// the comment list while it is 0 or less.
	private int commentNum;
	@ViewInject(id = R.id.productinfo_tv_comment_num)
	private TextView tvCommentNum;
	@ViewInject(click = "GoComment", id = R.id.productinfo_rl_comment)
	private RelativeLayout tlComment;

	/** 选择条目 */
	@ViewInject(click = "SelectSpec", id = R.id.productinfo_rl_choose)
	private RelativeLayout rlChoose;
	/** 已选 */
	@ViewInject(id = R.id.productinfo_tv_choose)
	private TextView tvChoose;

	/** 收藏 */
	@ViewInject(click = "IsLike", id = R.id.productinfo_ll_like)
	private LinearLayout llLike;
	@ViewInject(id = R.id.productinfo_iv_like)
	private ImageView ivLike;

	@ViewInject(id = R.id.productinfo_webview)
	private LayoutProductInfoInfoShowView webviewProDetail;

	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myproductinfo);
		initActivityTitle(R.string.productinfo_title, true, R.drawable.share, shareListener);

		// The extra "msg2" is read again in getProductInfoData to pick the initial sku.
		productId = getIntent().getStringExtra("msg1");
		FromInitImg = getIntent().getStringExtra("FromInitImg");

		// Wires the back button on top of whatever initActivityTitle sets up, so this button
		// always ends in dealFinish.
		findViewById(R.id.btn_back).setOnClickListener(finishListener);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back is consumed here so the system never does its own finish; any other key falls
		// through to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			dealFinish();
			handled = true;
		}
		handled = handled || super.onKeyDown(keyCode, event);
		return handled;
	}

	private void dealFinish()
	{
		// Both an empty extra and the literal text "null" count as not opened from that entry
		// point.
		if (TextUtils.isEmpty(FromInitImg) || "null".equals(FromInitImg))
			finish();
		else
		{
			// Starting MainActivity before finishing means that leaving this screen shows the main
			// screen instead of whatever opened it.
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		// Reloading on every resume refreshes price, stock and favorite state after the user
		// returns from login, the cart or the comment list.
		getProductInfoData();

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so it can finish share flows that returned through
		// another app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 获取商品详情
	 */
	private void getProductInfoData()
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("proId", productId);
		// An empty skuId asks the server for the product's default sku; a non-empty "msg2" extra
		// picks a particular one.
		if (TextUtils.isEmpty(getIntent().getStringExtra("msg2")))
			params.put("skuId", "");
		else
			params.put("skuId", getIntent().getStringExtra("msg2"));
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductById");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getProductInfo);
		// The reply arrives in callBack under what_getProductInfo; loadingToast shown above is
		// dismissed there.
		getDataUtil.getData(queue);
	}

	/*
	 * 查看评论
	 */
	public void GoComment(View v)
	{
		// No comment list is opened while the count from the last product reply is zero or less.
		if (commentNum <= 0)
		{
			toast.showToast("此商品暂时无人评价哦~");
			return;
		}
		Intent intent = new Intent(this, ProductInfoCommentListActivity.class);
		intent.putExtra("msg1", tvProductName.getText().toString());
		intent.putExtra("msg2", productId);
		startActivity(intent);
	}

	/*
	 * 收藏 取消收藏
	 */
	public void IsLike(View v)
	{
		// Favoriting needs a logged-in user; otherwise a message is shown and the login screen
		// opens, and the later resume reloads the product.
		if (TextUtils.isEmpty(getMyApplication().getUserName()))
		{
			toast.showToast(R.string.user_nologin);
			Intent intent = new Intent(this, MyLoginActivity.class);
			startActivity(intent);
		}
		else
			goAttention();
	}

	private void goAttention()
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("proId", productId);

		GetDataQueue queue = new GetDataQueue();
		// The same action toggles the favorite, and the reply's Msg text tells the callback which
		// way it went.
		queue.setActionName("/UserWebService.asmx/AddUserAttention");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_goAttention);
		getDataUtil.getData(queue);
	}

	/*
	 * 选择规格
	 */
	public void SelectSpec(View v)
	{
		showPpwSelectSpec();
	}

	/*
	 * 进入购物车
	 */
	public void GoShoppingCar(View v)
	{
		Intent intent = new Intent(this, MyShoppingCarActivity.class);
		// The "NeedIsBack" marker is passed to the cart screen in "msg1".
		intent.putExtra("msg1", "NeedIsBack");
		startActivity(intent);
	}

	/*
	 * 加入购物车
	 */
	public void AddToShoppingCar(View v)
	{
		// With no spec groups the popup opens so a quantity can still be chosen; with spec groups
		// the current SkuId and proNum go straight to the cart.
		if (specData.size() <= 0)
			showPpwSelectSpec();
		else
			allAddToShoppingCar();
	}

	// 选择规格的弹出框
	private PopupWindow ppwSelectSpec;
	private TextView tvPpwChoose;
	private LinearLayout llHaveData;
	private LinearLayout llNoData;
	private LinearLayout llChoose;
	private ListViewNoScroll lvnsSpecs;
	private BaseAdapter selectSpecAdapter;
	private TextView tvSure;
	private TextView tvPrice;
	private TextView tvStock;

	// Builds the popup from a freshly inflated layout on each call, so all popup view fields are
	// replaced, and proNum carries the chosen quantity from one opening to the next.
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void showPpwSelectSpec()
	{
		// 弹出窗口
		View details = findViewById(R.id.productinfo_ll_bottom);
		View view = getLayoutInflater().inflate(
				R.layout.ppw_productinfo_selectspec, null);
		llHaveData = (LinearLayout) view.findViewById(R.id.ll_havedata);
		llNoData = (LinearLayout) view.findViewById(R.id.ll_nodata);
		llChoose = (LinearLayout) view.findViewById(R.id.productinfo_ppw_ll_choose);

		// The layout has two variants, with and without spec groups, each with its own quantity
		// counter; only the one matching specData is shown.
		if (specData.size() > 0)
		{
			llHaveData.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			llChoose.setVisibility(View.VISIBLE);
		}
		else
		{
			llNoData.setVisibility(View.VISIBLE);
			llHaveData.setVisibility(View.GONE);
			llChoose.setVisibility(View.INVISIBLE);
		}

		ivHaveDataMinus = (ImageView) view
				.findViewById(R.id.productinfo_ppw_tv_num_jian);
		tvHaveDataNum = (TextView) view.findViewById(R.id.productinfo_ppw_tv_num);
		ivHaveDataAdd = (ImageView) view
				.findViewById(R.id.productinfo_ppw_tv_num_jia);
		ivNoDataMinus = (ImageView) view
				.findViewById(R.id.productinfo_ppw_nodata_tv_num_jian);
		tvNoDataNum = (TextView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num);
		ivNoDataAdd = (ImageView) view
				.findViewById(R.id.productinfo_ppw_nodata_tv_num_jia);

		// A quantity above 1 is copied into both counters; at 1 the counters keep the text from
		// the layout.
		if (proNum > 1)
		{
			tvHaveDataNum.setText("" + proNum);
			tvNoDataNum.setText("" + proNum);
		}

		ivHaveDataMinus.setOnClickListener(onChangeNumListener);
		ivHaveDataAdd.setOnClickListener(onChangeNumListener);
		ivNoDataMinus.setOnClickListener(onChangeNumListener);
		ivNoDataAdd.setOnClickListener(onChangeNumListener);

		aivPic = (AsyImgView) view.findViewById(R.id.productinfo_ppw_aiv);
		tvPrice = (TextView) view.findViewById(R.id.productinfo_ppw_tv_price);
		tvStock = (TextView) view.findViewById(R.id.productinfo_ppw_tv_kucun_num);

		// Uses the same placeholder and caching options as the rest of the screen, so a missing
		// imgUrl shows the default product image.
		ImageLoader.getInstance().displayImage(imgUrl, aivPic, options);

		tvPrice.setText(price);
		tvStock.setText(stock);

		// 规格
		lvnsSpecs = (ListViewNoScroll) view.findViewById(R.id.productinfo_ppw_lvns);
		tvPpwChoose = (TextView) view.findViewById(R.id.productinfo_ppw_tv_choose);

		ivClose = (ImageView) view.findViewById(R.id.productinfo_ppw_iv_close);
		tvSure = (TextView) view.findViewById(R.id.productinfo_ppw_tv_sure);
		// The confirm button follows isBuy from the last product or spec reply: enabled with the
		// add-to-cart label, or disabled with the offline label and the inactive color.
		if (isBuy)
		{
			tvSure.setEnabled(true);
			tvSure.setText(R.string.productinfo_tv_addtoshoppingcar);
			tvSure.setBackgroundColor(getResources()
					.getColor(R.color.AppMainColor));
		}
		else
		{
			tvSure.setEnabled(false);
			tvSure.setText(R.string.productinfo_tv_offline);
			tvSure.setBackgroundColor(getResources()
					.getColor(R.color.NoUseColor2));
		}

		// Called now that tvPpwChoose exists so the popup shows the current selection; once a spec
		// has been clicked it also asks the server again for the selected combination.
		setHaveChoose();

		if (specData.size() > 0)
		{
			setData2Spec(specData);
			// proNum is read back from the visible counter so it always matches what the user
			// sees; this parse needs the counter text to be a number.
			proNum = Integer.parseInt(tvHaveDataNum.getText().toString()
					.trim());
		}
		else
			proNum = Integer.parseInt(tvNoDataNum.getText().toString()
					.trim());

		ivClose.setOnClickListener(onClickSpecListener);
		tvSure.setOnClickListener(onClickSpecListener);

		// The popup takes focus and closes on an outside touch; a background drawable is set
		// alongside these flags.
		ppwSelectSpec = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		ppwSelectSpec.setAnimationStyle(R.style.popwindow_anim_style);
		ppwSelectSpec.setBackgroundDrawable(new BitmapDrawable());
		ppwSelectSpec.setFocusable(true);
		ppwSelectSpec.setOutsideTouchable(true);
		ppwSelectSpec.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				setWindowAlpa(false);
			}
		});
		// Anchored at the bottom of the screen through the bottom bar view, then the window is
		// dimmed until onDismiss.
		ppwSelectSpec.showAtLocation(details, Gravity.BOTTOM, 0, 0);
		setWindowAlpa(true);
	}

	// Binds each group's Name to a row and passes itemClickListenerCallBack, through which the
	// adapter reports parent and child positions of a tapped value.
	private void setData2Spec(List<JsonMap<String, Object>> data)
	{
		this.specData = data;
		selectSpecAdapter = new ProductInfoListViewSpecAdapter(this, data,
				R.layout.item_productinfo_select_spec_listview, new String[] { "Name" },
				new int[] { R.id.item_tv_spec_name }, 0, itemClickListenerCallBack);
		lvnsSpecs.setAdapter(selectSpecAdapter);
	}

	private List<JsonMap<String, Object>> specData;
	// Sku id sent with add-to-cart; it starts empty and is replaced by DefaultProductSKUId from
	// each product or spec reply.
	private String SkuId = "";

	// Builds the selection from specData: for each group it takes the first value whose IsChecked
	// is true. With groups color (red checked) and size (L checked), text becomes "red L " and
	// specIds becomes "<red id>,<L id>,", with a trailing comma.
	private void setHaveChoose()
	{
		String text = "";
		this.specIds = "";
		for (int i = 0; i < specData.size(); i++)
		{
			List<JsonMap<String, Object>> sonList = specData.get(
					i).getList_JsonMap(
					"svLst");
			for (int j = 0; j < sonList.size(); j++)
			{
				if (sonList.get(j).getBoolean("IsChecked"))
				{
					text += sonList.get(j).getStringNoNull("Name") + " ";
					specIds += sonList.get(j).getStringNoNull("Id") + ",";
					// Stopping at the first checked value means a group adds at most one name and
					// one id, and a group with nothing checked adds nothing.
					break;
				}
			}
		}
		tvChoose.setText("已选：" + text);
		// The popup label only exists after the popup has been opened once.
		if (tvPpwChoose != null)
			tvPpwChoose.setText(text);

		// isFirstSetSpec starts false and becomes true on the first spec click; from then on every
		// call here, including those made during later product reloads, requests price and stock
		// for the chosen combination.
		if (isFirstSetSpec)
		{
			if (!"".equals(getMyApplication().getUserName())
					&& getMyApplication().getUserName() != null)
				getSpec();
			else
				getSpec();
		}
	}

	private void getSpec()
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("proId", productId);
		// The server looks up the combination by the comma-joined value ids built in
		// setHaveChoose.
		params.put("Spec", specIds);
		params.put("userName", getMyApplication().getUserName());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductByproidandSpec");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getProductInfoBySpec);
		getDataUtil.getData(queue);
	}

	private void allAddToShoppingCar()
	{
		// Requires a logged-in user; otherwise a message is shown and the login screen opens
		// without adding anything.
		if (!"".equals(getMyApplication().getUserName())
				&& getMyApplication().getUserName() != null)
			goAddToShoppingCar();
		else
		{
			toast.showToast(R.string.user_nologin);
			Intent intent = new Intent(this, MyLoginActivity.class);
			startActivity(intent);
		}
	}

	private void goAddToShoppingCar()
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("proId", productId);
		params.put("proName", tvProductName.getText().toString().trim());
		// The cart entry uses the sku, quantity and formatted price from the most recent product
		// or spec reply, and the name currently shown.
		params.put("SKU_Id", SkuId);
		params.put("Amount", proNum);
		params.put("UserAccount", getMyApplication().getUserName());
		params.put("LastPrice", "" + price);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_addShoppingCart);
		getDataUtil.getData(queue);
	}

	// 规格选中的点击回调
	private ProductInfoSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack = new ProductInfoSpecAdapter.ItemClickListenerCallBack()
	{
		@Override
		// parentPos是第一级list的位置，比如规格一在第一级的位置
		// sonPos是第二级list的位置，比如规格一中第一个所在的位置
		public void sendData(int parentPos, int sonPos)
		{
			// Tapping a value that is already checked changes nothing in the data; values can only
			// be switched, never cleared.
			boolean select = specData.get(parentPos)
					.getList_JsonMap(
							"svLst").get(sonPos)
					.getBoolean("IsChecked");
			// 说明这个位置的规格没选中：
			if (!select)
			{
				// 那么就要把此条目全都设为false,当前的的设为true
				List<JsonMap<String, Object>> smallList = new ArrayList<JsonMap<String, Object>>();
				smallList.clear();
				smallList = specData.get(parentPos).getList_JsonMap(
						"svLst");
				// Keeps one checked value per group: the tapped one is set true and its siblings
				// false.
				for (int i = 0; i < smallList.size(); i++)
				{
					if (i == sonPos)
						smallList.get(i).put("IsChecked", true);
					else
						smallList.get(i).put("IsChecked", false);
				}
				// Stores the updated list back under svLst through util.listJsonMap2Json, so later
				// reads of specData see the new checked flags.
				specData.get(parentPos).put("svLst", util.listJsonMap2Json(smallList));
			}
			selectSpecAdapter.notifyDataSetChanged();
			// Marks that the user has made a choice, so the following setHaveChoose, and later
			// product reloads, request spec-specific data.
			isFirstSetSpec = true;
			setHaveChoose();
		}
	};

	private ImageView ivHaveDataMinus, ivNoDataMinus;
	private ImageView ivHaveDataAdd, ivNoDataAdd;
	private TextView tvHaveDataNum, tvNoDataNum;
	// Quantity shared by the two popup counters and the add-to-cart request; it starts at 1.
	private int proNum = 1;
	private View.OnClickListener onChangeNumListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Picks the counter of the visible layout variant, using the same specData test as
			// showPpwSelectSpec.
			if (specData.size() > 0)
			{
				proNum = Integer.parseInt(tvHaveDataNum.getText().toString()
						.trim());
				if (v.equals(ivHaveDataMinus))
				{
					// Minus stops at 1, so the quantity never drops below one.
					if (proNum > 1)
						proNum--;
				}
				else if (v.equals(ivHaveDataAdd))
					if (proNum < Integer.parseInt(stock))
						proNum++;
					else
						toast.showToast("库存不足");
				tvHaveDataNum.setText(proNum + "");
			}
			else
			{
				proNum = Integer.parseInt(tvNoDataNum.getText().toString()
						.trim());
				if (v.equals(ivNoDataMinus))
				{
					if (proNum > 1)
						proNum--;
				}
				else if (v.equals(ivNoDataAdd))
					if (proNum < Integer.parseInt(stock))
						proNum++;
					else
						toast.showToast("库存不足");
				tvNoDataNum.setText(proNum + "");
			}
		}
	};

	private String specIds = "";
	private boolean isFirstSetSpec = false;
	private ImageView ivClose;
	private View.OnClickListener onClickSpecListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Close only dismisses; the confirm button dismisses and adds to the cart only when
			// isBuy is true.
			if (v.equals(ivClose))
				ppwSelectSpec.dismiss();
			else if (v.equals(tvSure))
			{
				ppwSelectSpec.dismiss();
				if (isBuy)
					allAddToShoppingCar();
			}
		}
	};

	private boolean isLike = false;
	// Shows the default product image while loading and when loading fails, caches in memory and
	// on disk, and decodes to RGB_565.
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置下载的图片是否缓存在内存中
			.showImageOnLoading(R.drawable.img_def_product)
			.showImageOnFail(R.drawable.img_def_product).cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// Used only to write a group's value list back into specData after a spec click.
	private MyJsonMapOrList2JsonStrUtils util = new MyJsonMapOrList2JsonStrUtils();
	private JsonMap<String, Object> productData;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onLoaded(GetServicesDataQueue entity)
		{
			// A transport failure only shows the network error; either way loadingToast is
			// dismissed at the end, matching the show in each request method.
			if (entity.isOk())
			{
				String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" });
				// A rejected product-detail reply closes the screen; rejected replies to other
				// requests change nothing here.
				if (!ShowGetDataError.isOkAndCodeIsNot1(
						MyProductInfoActivity.this, entity.getInfo()))
				{
					// 说明结果是1，不正确
					if (entity.what == what_getProductInfo)
					{
						MyProductInfoActivity.this.finish();
					}
				}
				else
				{
					if (entity.what == what_getProductInfo
							|| entity.what == what_getProductInfoBySpec)
					{
						// Product and spec replies are decrypted through ShowGetDataCipher before
						// parsing, and only the first item of the list is used; an empty list
						// leaves the screen as it was.
						String temp = ShowGetDataCipher.DataDecryptCipher(
								MyProductInfoActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> info = JsonParseHelper
								.getList_JsonMap(temp);
						if (info.size() > 0)
							flushProductInfo(info.get(0),
									entity.what);
					}
					else if (entity.what == what_goAttention)
					{
						// The Msg text decides which message appears; the icon is then flipped
						// locally from the previous isLike value.
						if ("关注成功".equals(msg))
							toast.showToast("收藏成功");
						else
							toast.showToast("取消收藏成功");
						isLike = !isLike;
						ivLike.setImageResource(isLike ? R.drawable.productinfo_like_yes
								: R.drawable.productinfo_like_no);
					}
					else if (entity.what == what_addShoppingCart)
					{
						// Only the exact success text gives a message; any other Msg adds nothing.
						if ("添加成功".equals(msg))
							toast.showToast("添加成功，在购物车等你哦～");
					}
				}
			}
			else
				ShowGetDataError.showNetError(MyProductInfoActivity.this);
			loadingToast.dismiss();
		}
	};

	/**
	 * 刷新商品详情
	 * 
	 */
	private void flushProductInfo(JsonMap<String, Object> info, int entityWhat)
	{
		productData = info;
		// A product reply refreshes the whole screen, while a spec reply changes only sku, stock,
		// price, image and name; both then share the buy-state update below.
		if (entityWhat == what_getProductInfo)
		{
			// ---------------------------规格id---------------------------
			SkuId = info.getStringNoNull("DefaultProductSKUId");
			// ---------------------------库存---------------------------
			stock = info.getStringNoNull("Stock");
			// ---------------------------价格---------------------------
			price = new DecimalFormat("0.00").format(Double
					.valueOf(info.getStringNoNull("ShowPrice")));
			imgUrl = info.getStringNoNull("ProductPic");
			setAdapter2Gallery(info.getList_JsonMap("productPicList"));

			// 商品名称
			tvProductName.setText(info.getStringNoNull("SalesName"));

			tvPriceNow.setText(new DecimalFormat("0.00").format(Double
					.valueOf(info.getStringNoNull("ShowPrice"))));
			// The struck-through market price is hidden when empty, "0", the same text as
			// ShowPrice, or numerically below ShowPrice. With ShowPrice "99" and MarketPrice "129"
			// it shows the money sign followed by "129.00".
			if (TextUtils.isEmpty(info.getStringNoNull("MarketPrice"))
					|| info.getStringNoNull("MarketPrice").equals("0")
					|| info.getStringNoNull("MarketPrice")
							.equals(info.getStringNoNull("ShowPrice")))
				tvMarketPrice.setVisibility(View.GONE);
			else
			{
				if (info.getDouble("ShowPrice") > info
						.getDouble("MarketPrice"))
					tvMarketPrice.setVisibility(View.GONE);
				else
				{
					tvMarketPrice.setVisibility(View.VISIBLE);
					tvMarketPrice.setText(getString(R.string.money_sign)
							+ new DecimalFormat("0.00").format(Double
									.valueOf(info.getStringNoNull("MarketPrice"))));
					tvMarketPrice.getPaint().setAntiAlias(true);
					// Strike-through and anti-aliasing are set together so the old price is drawn
					// crossed out.
					tvMarketPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}
			}

			// The rebate and point rows, and the four description lines below, are each hidden
			// when their text is empty and shown otherwise.
			if (TextUtils.isEmpty(info.getStringNoNull("RebateMoneyText")))
				llRedCash.setVisibility(View.GONE);
			else
			{
				tvRedCash.setText(info.getStringNoNull("RebateMoneyText"));
				llRedCash.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(info.getStringNoNull("PointText")))
				llPoint.setVisibility(View.GONE);
			else
			{
				tvSendPoint.setText(info.getStringNoNull("PointText"));
				llPoint.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(info.getStringNoNull("TypeOrder")))
				tvDesc1.setVisibility(View.GONE);
			else
			{
				tvDesc1.setVisibility(View.VISIBLE);
				tvDesc1.setText(info.getStringNoNull("TypeOrder"));
			}

			if (TextUtils.isEmpty(info.getStringNoNull("TypeProduct")))
				tvDesc2.setVisibility(View.GONE);
			else
			{
				tvDesc2.setVisibility(View.VISIBLE);
				tvDesc2.setText(info.getStringNoNull("TypeProduct"));
			}
			if (TextUtils.isEmpty(info.getStringNoNull("descriptionOrder")))
				tvDesc3.setVisibility(View.GONE);
			else
			{
				tvDesc3.setVisibility(View.VISIBLE);
				tvDesc3.setText(info.getStringNoNull("descriptionOrder"));
			}
			if (TextUtils.isEmpty(info.getStringNoNull("descriptionProduct")))
				tvDesc4.setVisibility(View.GONE);
			else
			{
				tvDesc4.setVisibility(View.VISIBLE);
				tvDesc4.setText(info.getStringNoNull("descriptionProduct"));
			}

			commentNum = info.getInt("totalSum", 0);
			tvCommentNum.setText(info.getStringNoNull("totalSum", "0")
					+ getString(R.string.productinfo_tv_comment_num));

			// ---------------------------规格相关---------------------------
			specData = info.getList_JsonMap("SpecLst");
			if (specData.size() <= 0)
				rlChoose.setVisibility(View.GONE);
			else
			{
				rlChoose.setVisibility(View.VISIBLE);
				setHaveChoose();
			}
			
			// Any favorite count above zero marks the product as liked for the current user.
			int attention = info.getInt("userAttentionCount");
			if (attention > 0)
			{
				isLike = true;
				ivLike.setImageResource(R.drawable.productinfo_like_yes);
			}
			else
			{
				isLike = false;
				ivLike.setImageResource(R.drawable.productinfo_like_no);
			}
			
			// The detail section loads the product detail page from the same base as the share
			// link.
			String url = System.getProperty("shop.services", "http://services.shop.example") + "/ProductDetail.aspx?proId=" + productId;
			webviewProDetail.loadUrl(url);
		}
		else if (entityWhat == what_getProductInfoBySpec)
		{
			SkuId = info.getStringNoNull("DefaultProductSKUId");

			stock = info.getStringNoNull("Stock");
			price = new DecimalFormat("0.00").format(Double
					.valueOf(info.getStringNoNull("ShowPrice")));
			tvPriceNow.setText(price);

			tvPrice.setText(price);
			tvStock.setText(stock);

			imgUrl = info.getStringNoNull("ProductPic");
			tvProductName.setText(info.getStringNoNull("SalesName"));
			ImageLoader.getInstance().displayImage(imgUrl, aivPic, options);
		}

		// The product can be bought only when IsPurchase is "yes" and Stock, read here as an int
		// separate from the stock field, is above zero. IsPurchase "yes" with Stock 0 disables the
		// bottom button and shows the offline label.
		if (info.getStringNoNull("IsPurchase").equals("yes"))
		{
			int stock = info.getInt("Stock");
			if (stock > 0)
			{
				isBuy = true;
				llAddtoShoppingCar.setEnabled(true);
				tvAddtoShoppingCar
						.setText(R.string.productinfo_tv_addtoshoppingcar);
				llAddtoShoppingCar.setBackgroundColor(getResources().getColor(
						R.color.AppMainColor));

				// The popup's confirm button is updated only on spec replies; spec data is
				// requested only after a click inside the popup, so tvSure exists by then.
				if (entityWhat == what_getProductInfoBySpec)
				{
					tvSure.setEnabled(true);
					tvSure.setText(R.string.productinfo_tv_addtoshoppingcar);
					tvSure.setBackgroundColor(getResources().getColor(
							R.color.AppMainColor));
				}
			}
			else
			{
				isBuy = false;
				llAddtoShoppingCar.setEnabled(false);
				tvAddtoShoppingCar.setText(R.string.productinfo_tv_offline);
				llAddtoShoppingCar.setBackgroundColor(getResources().getColor(
						R.color.NoUseColor2));

				if (entityWhat == what_getProductInfoBySpec)
				{
					tvSure.setEnabled(false);
					tvSure.setText(R.string.productinfo_tv_offline);
					tvSure.setBackgroundColor(getResources().getColor(
							R.color.NoUseColor2));
				}
			}
		}
		else
		{
			isBuy = false;
			llAddtoShoppingCar.setEnabled(false);
			tvAddtoShoppingCar.setText(R.string.productinfo_tv_offline);
			llAddtoShoppingCar.setBackgroundColor(getResources().getColor(
					R.color.NoUseColor2));

			if (entityWhat == what_getProductInfoBySpec)
			{
				tvSure.setEnabled(false);
				tvSure.setText(R.string.productinfo_tv_offline);
				tvSure.setBackgroundColor(getResources().getColor(
						R.color.NoUseColor2));
			}
		}
	}

	// Starts true; each product or spec reply sets it, and both the popup confirm button and its
	// appearance follow it.
	private boolean isBuy = true;

	/*
	 * 刷新商品图片轮播
	 */
	private void setAdapter2Gallery(List<JsonMap<String, Object>> data)
	{
		galleryData = data;
		// An empty picture list leaves the carousel and its indicator untouched.
		if (data.size() > 0)
		{
			adapter = new ProductImgAdapter(
					this,
					data, R.layout.item_product_info_imgs, new String[] { "Path" },
					new int[] { R.id.item_productinfo_aiv_img },
					R.drawable.img_def_product);
			g_guanggao.setAdapter(adapter);

			// Start the carousel and its indicator from a huge position so it can scroll both ways,
			// rounded down to a multiple of the image count so it maps to dot 0. With 4 images,
			// 1073741823 % 4 = 3, so defSelect becomes 1073741820.
			int defSelect = Integer.MAX_VALUE / 2;
			if (defSelect % data.size() != 0)
				defSelect -= defSelect % data.size();
			// The listener is attached after the start position is set, so the indicator is
			// refreshed directly here for the first page.
			g_guanggao.setSelection(defSelect);
			flushGuangGaoZhiShiQi(defSelect);
			g_guanggao.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					flushGuangGaoZhiShiQi(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					// With nothing selected the first dot is highlighted.
					flushGuangGaoZhiShiQi(0);
				}
			});
		}
	}

	/**
	 * 刷新轮播图标志
	 * 
	 * @param selectPposition
	 */
	private void flushGuangGaoZhiShiQi(int selectPposition)
	{
		// The dots are rebuilt from scratch on each call, so their count always matches the
		// current picture list.
		i_ll_guanggao_zhishiqi.removeAllViews();
		if (galleryData != null && galleryData.size() >= 1)
		{

			// A single image keeps the indicator's space but hides it, since there is nothing to
			// page through.
			if (galleryData.size() == 1)
				i_ll_guanggao_zhishiqi.setVisibility(View.INVISIBLE);
			else
				i_ll_guanggao_zhishiqi.setVisibility(View.VISIBLE);

			// Maps the carousel position to an image index. With 4 images, position 1073741821
			// gives dot 1.
			int selectIndex = selectPposition % galleryData.size();

			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each dot gets 4 pixels of horizontal margin on both sides.
			layoutParams.setMargins(4, 0, 4, 0);
			for (int i = 0; i < galleryData.size(); i++)
			{
				ImageView dot = new ImageView(this, null, R.style.defaultImgBG);
				if (i == selectIndex)
				{
					dot.setImageResource(R.drawable.dot_yes);
				}
				else
				{
					dot.setImageResource(R.drawable.dot_no);
				}
				dot.setScaleType(ScaleType.FIT_XY);
				i_ll_guanggao_zhishiqi.addView(dot, layoutParams);
			}
		}
	}
}
