/*
 * Drives the user-centre screen: it switches between a logged-out and a logged-in layout, loads
 * the account's points, cash, followed count, order-status counts and avatar from web services,
 * and lets the user change the avatar. Login state is read from the application's id, where null
 * or an empty string counts as logged out, and most click handlers check it before opening another
 * page. Requests go through getDataUtil tagged with a what code, and the shared callBack routes
 * each reply by that code to flushQian, the avatar loader or the share URL. An avatar change runs
 * from the dialog to the camera or gallery, then the crop screen, then onActivityResult, which
 * Base64-encodes the returned bitmap and uploads it.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.view.asyimgview.AsyImgView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.MyApplication;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.CropImage;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyImageView;
import so.shanku.winewarehouse.view.WihteRoundCornersDialog;

/**
 * 个人中心页面
 */
public class UserActivity extends AymActivity {
	/** 充值 */
	@ViewInject(id = R.id.u_btn_top_up, click = "topUP")
	private Button bt_user_top_up;
	/** 我的订单 */
    @ViewInject(id = R.id.a_u_my_order, click = "allOrder")
    private TextView my_order;
    /** 待支付 */
    @ViewInject(id = R.id.user_iv_daizhifu, click = "daizhifu")
    private TextView iv_daizhifu;
    /** 待发货 */
    @ViewInject(id = R.id.user_iv_daifahuo, click = "daifahuo")
    private TextView iv_daifahuo;
    /** 待评价 */
    @ViewInject(id = R.id.user_iv_product_comment, click = "productComment")
    private TextView iv_daipingjia;
    /** 已发货*/
    @ViewInject(id = R.id.user_iv_yifahuo, click = "yifahuo")
    private TextView iv_yifahuo;
	/** 没有登录页显示的部分 */
	@ViewInject(id = R.id.u_ll_weidhenglu)
	private RelativeLayout ll_weidenglu;

	/** 等于登录页显示的部分 */
	@ViewInject(id = R.id.u_rl_yidenglu)
	private RelativeLayout rl_yidenglu;
	/** 登陆按钮 */
	@ViewInject(id = R.id.bt_user_landing, click = "goLogin")
	private MyImageView bt_user_landing;
	/** 退出按钮 */
	@ViewInject(id = R.id.u_l_ib_exit, click = "goExit")
	private Button u_btn_exit;
    /** 现金账户 */
	@ViewInject(id = R.id.u_tr_xianjin, click = "cash")
	private TableRow tr_xianjin;
	/** 余钱:钱包 */
	@ViewInject(id = R.id.u_ll_yuqian, click = "conpons")
	private LinearLayout ll_money;
	/** 我的积分钱包:积分兑换 */
	@ViewInject(id = R.id.u_ll_score, click = "jifen")
	private LinearLayout ll_score;
	/** 积分TextView */
	@ViewInject(id = R.id.u_tv_score)
	private TextView tv_score;
	/** 用户名 */
	@ViewInject(id = R.id.u_tv_uname)
	private TextView tv_uname;
	/** 地址簿 */
	@ViewInject(id = R.id.u_tr_dizhibo, click = "dizhibo")
	private TableRow u_tr_dizhibo;
	/** 修改密码 */
	@ViewInject(id = R.id.u_tr_uppwd, click = "toUpPwd")
	private TableRow tr_uppwd;
	/** 钱包余额 */
	@ViewInject(id = R.id.u_tv_money)
	private TextView tv_money;
	/** 我的用户头像图片 */
	@ViewInject(id = R.id.u_aiv_uphoto, click = "changePhoto")
	private AsyImgView aiv_uphoto;
	/** 修改头像按钮 */
	@ViewInject(id = R.id.u_tr_touxiang, click = "changePhoto")
	private TableRow tr_uppic;
	/** 服务 */
	@ViewInject(id = R.id.u_tr_service, click = "service")
	private TableRow u_tr_service;
	/** 余钱:优惠券 */
	@ViewInject(id = R.id.u_tr_youhuiquan, click = "conpons")
	private TableRow tr_youhuiquan;
	/** 我的积分 */
	@ViewInject(id = R.id.u_tr_myjifen, click = "jifen")
	private TableRow tr_myjifen;
	/** 全部订单 */
	@ViewInject(id = R.id.u_tr_allorder, click = "allOrder")
	private TableRow tr_allorder;
	/** 我的评价 */
	@ViewInject(id = R.id.u_tr_pingjia, click = "pingjia")
	private TableRow tr_pingjia;
	/** 关注更多 */
	@ViewInject(id = R.id.u_tr_guanzhu, click = "guanzhu")
	private TableRow tr_guanzhu;
	/** 个人资料 */
	@ViewInject(id = R.id.u_tr_ziliao, click = "ziliao")
	private TableRow tr_ziliao;
	/** 关注产品 */
	@ViewInject(id = R.id.u_ll_guanzhu, click = "guanzhu")
	private LinearLayout ll_guanzhu;
	/** 关注个数 */
	@ViewInject(id = R.id.u_tv_guanzhu_num)
	private TextView tv_guanzhu;
	/** 分享 */
	@ViewInject(id = R.id.u_tr_share, click = "share")
	private TableRow u_tr_share;
	/** 返券 */
	@ViewInject(id = R.id.u_tr_fan, click = "fan")
	private TableRow u_tr_fan;
	/** 资讯 */
	@ViewInject(id = R.id.u_tr_webzixun, click = "webzixun")
	private TableRow u_tr_webzixun;
    /** 待发货TextView */
	private BadgeView bv_daifahuo;
    /** 已发货TextView*/
	private BadgeView bv_yifahuo;
    /** 待支付TextView*/
	private BadgeView bv_daizhifu;
    /** 待评价TextView*/
	private BadgeView bv_daipingjia;
/**
 * 用户信息（钱数）
 */
	DecimalFormat fmt = new DecimalFormat("0.00");
	/**
	 * Filled from the StrUrl field when a reply tagged what_url arrives, which getData_userShare
	 * requests.
	 */
	private String shareurl = null;
 // 相册选取
	private final int select_local_requestcode = 4;
	private final int select_local_requestcode_kitkat = 2;// KitKat 之后版本需要单独处理	
	/**
	 * Each request code must differ from the others and from the 1 that allOrder uses, because
	 * onActivityResult tells results apart by code alone; the two gallery codes and the crop code
	 * share one branch there.
	 */
	private final int select_camera_requestcode = 3;
	private final int crop_requestcode = 5;
	/**
	 * Dismisses the loading toast before looking at the what code, so every outcome, success or
	 * failure, hides it before the matching toast is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingToast.dismiss();
			switch (msg.what) {
			case R.id.msgNetNotConnected:
				toast.showToast(getString(R.string.msg_net_not_connected));
				break;
			case R.id.msgResultFailure:
				toast.showToast(getString(R.string.msg_load_data_failure));
				break;
			case R.id.msgResultSuccess:
				resultSuccess(msg);
				break;
			case R.id.msgServerError:
				toast.showToast(getString(R.string.msg_server_error));
				break;
			case R.id.msgTimeOut:
				toast.showToast(getString(R.string.msg_timeout));
				break;
			default:
				break;
			}
		}

		// On success it only logs the payload and shows the service-wait string; the payload is
		// not parsed.
		private void resultSuccess(Message msg) {
			String mString = msg.obj.toString();
			Log.e("GetData", "mString:" + mString);
			toast.showToast(R.string.user_tv_service_wait);
		}
	};
	/**
	 * Kept in a field because callBackdialog, created before any dialog exists, must dismiss the
	 * dialog that picture last built.
	 */
	private WihteRoundCornersDialog photoDialog;
	/**
	 * Set by startCamera to the file the camera is asked to write, and read when the camera result
	 * arrives, since that picture is taken from this file rather than from the returned intent.
	 */
	private File image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user1);
		initActivityTitle(R.string.index_caidan_genrenzhongxin, R.drawable.more, evenmore);
		// unregisterReceiver throws if the receiver is not registered on this context; the empty
		// catch lets the screen open either way.
		try {
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		// Badges are created once here against the four order-status labels; flushQian later only
		// styles, fills and shows or hides them.
		bv_daifahuo = new BadgeView(this, iv_daifahuo);
		bv_yifahuo = new BadgeView(this, iv_yifahuo);
		bv_daizhifu = new BadgeView(this, iv_daizhifu);
		bv_daipingjia = new BadgeView(this, iv_daipingjia);
		// An avatar URL passed in the msg1 extra, if present, is set on the image view.
		String userPic = getIntent().getStringExtra("msg1");//修改用户头像后，返回信息
		if(userPic != null){
			aiv_uphoto.setImgUrl(userPic);
		}
		aiv_uphoto.setImgUrl(System.getProperty("shop.api", "http://203.0.113.10:8005") + "//userheader/20160407/h20160407145619cccccc.png");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so balances and counts are fetched again after the
		// user comes back from top-up, orders or login. The "".equals test is null-safe, so a null
		// id still reaches the null check without error.
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null) {			
			rl_yidenglu.setVisibility(View.GONE);
			ll_weidenglu.setVisibility(View.VISIBLE);
			u_btn_exit.setVisibility(View.GONE);
		
		} else {
			rl_yidenglu.setVisibility(View.VISIBLE);
			ll_weidenglu.setVisibility(View.GONE);
			u_btn_exit.setVisibility(View.VISIBLE);
			// 登陆后将充值按钮背景设为初始色
			bt_user_top_up.setBackgroundColor(0x00000000);
			// 拿个人信息（钱数、周报数据）
			getData_userQian();
			// 拿个人头像
			getData_userPic();
			
			
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from allOrder; an OK return from the order list shows the logged-in
		// layout again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			rl_yidenglu.setVisibility(View.VISIBLE);
			ll_weidenglu.setVisibility(View.GONE);
			u_btn_exit.setVisibility(View.VISIBLE);
		}
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// The camera wrote its image into image, so that file is handed to the crop screen,
			// whose result comes back under crop_requestcode.
			case select_camera_requestcode:
				this.doCropPhoto(image);
				break;
			case select_local_requestcode:
			case select_local_requestcode_kitkat:
			case crop_requestcode:
				try {
					// Gallery and crop screens are asked for return-data, so the bitmap arrives in
					// the data extra; a null intent or a missing extra throws here and lands in
					// the catch, which shows the upload-error toast.
					Bitmap bitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream bao = new ByteArrayOutputStream();	
					// PNG is lossless, so the quality argument 100 has no effect; the format
					// matches the png type passed to upLoadUserPic.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
					//上传用户头像
					String filetext = new String(Base64.encode(bao.toByteArray(), Base64.DEFAULT));	
					System.out.println("filetext"+filetext);
					upLoadUserPic(filetext, "png", bitmap);
				} catch (Exception e) {
					toast.showToast(R.string.user_updata_pic_error);
					Log.e("Exception", e.getMessage(), e);
				}
				break;
			default:
				break;
			}
		}
	}
/**
 * 钱数刷新
 * @param data
 */
	private void flushQian(JsonMap<String, Object> data) {
		// The user-name label shows the application id, the same value the login checks read.
		tv_uname.setText(getMyApplication().getId());
		tv_score.setText(data.getStringNoNull("TotalPoint"));
		// The wallet text shows the cash balance, the server's TotalCash field.
		tv_money.setText(data.getStringNoNull("TotalCash"));
		tv_guanzhu.setText(data.getStringNoNull("UserAttentionCount"));
		// Each count is read as text and put on its badge as it is; for example DfhOrderNum "3"
		// puts 3 on the to-ship badge.
		String daifahuoNum = data.getStringNoNull("DfhOrderNum");
		String yifahuoNum = data.getStringNoNull("YzfOrderNum");
		String daizhifuNum = data.getStringNoNull("DzfOrderNum");
		String daipingjiaNum = data.getStringNoNull("DpjProductNum");	
		
		// All four badges get the same top-right position, green background, zero margin and text
		// size 10, and this styling is applied again on every refresh.
		bv_daifahuo.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv_daifahuo.setBadgeBackgroundColor(Color.parseColor("#65b832"));
		bv_daifahuo.setBadgeMargin(0,0);
		bv_daifahuo.setTextSize(10);
		bv_daifahuo.setText(daifahuoNum);
		
		bv_yifahuo.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);  
		bv_yifahuo.setBadgeBackgroundColor(Color.parseColor("#65b832"));
		bv_yifahuo.setBadgeMargin(0, 0);
		bv_yifahuo.setTextSize(10);
		bv_yifahuo.setText(yifahuoNum);
		
		bv_daizhifu.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);  
		bv_daizhifu.setBadgeBackgroundColor(Color.parseColor("#65b832"));
		bv_daizhifu.setBadgeMargin(0, 0);
		bv_daizhifu.setTextSize(10);
		bv_daizhifu.setText(daizhifuNum);
		
		bv_daipingjia.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);  
		bv_daipingjia.setBadgeBackgroundColor(Color.parseColor("#65b832"));
		bv_daipingjia.setBadgeMargin(0,0);
		bv_daipingjia.setTextSize(10);
		bv_daipingjia.setText(daipingjiaNum);
		
		// A badge is hidden only when its text is exactly "0"; any other text, including an empty
		// string or "00", shows it.
		if(!daifahuoNum.equals("0"))
			bv_daifahuo.show();
		else
			bv_daifahuo.hide();
		if(!yifahuoNum.equals("0"))
			bv_yifahuo.show();
		else
			bv_yifahuo.hide();
		if(!daizhifuNum.equals("0"))
			bv_daizhifu.show();
		else
			bv_daizhifu.hide();
		if(!daipingjiaNum.equals("0"))
			bv_daipingjia.show();
		else
			bv_daipingjia.hide();
	}
	/**
	 * 待发货
	 */
	public void daifahuo(View v){
		// The flag extra passed to MyOrderActivity differs per tab: 3 here, 4 for shipped and 2
		// for unpaid.
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		} else{			
			Intent intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("flag", "3");
			startActivity(intent);
		} 
	}
	/**
	 * 已发货
	 */
	public void yifahuo(View v){
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		} else{			
			Intent intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("flag", "4");
			startActivity(intent);
		} 
	}
	/**
	 * 待支付
	 */
	public void daizhifu(View v){
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		} else{			
			Intent intent = new Intent(this, MyOrderActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
		} 
	}
	/**
	 * 去登陆页！
	 */
	public void user_landing(){
		// Replaces any click listener already set on the login button with one that calls goLogin.
		bt_user_landing.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				goLogin(v);
			}
		});
	}
	
	public void goLogin(View v) {
	}

	/**
	 * 充值事件
	 */
	public void topUP(View v) {
		// The handlers from here on share one guard: with no id they show the not-logged-in toast
		// and call goLogin, otherwise they open their page.
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserCashTopupActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 分享事件
	 */
	public void share(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}
	/**
	 * 资讯事件
	 */
	public void webzixun(View v) {
	}
	/**
	 * 服务事件
	 */
	public void service(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
		goservice();
		}
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
	 * FLAG_ACTIVITY_NEW_TASK starts it in its own task, and startActivity here runs on a worker
	 * thread.
	 */
	private void goservice() {
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
			}
		}).start();
	}

	/**
	 * 全部订单
	 */
	public void allOrder(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, AllOrderListActivity.class);
			// Started for result with code 1 so onActivityResult can show the logged-in layout
			// again when the list returns OK.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 评价列表 productComment
	 */
	public void productComment(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserNoCommentProductListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 修改头像
	 */
	public void changePhoto(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}	else{			
			picture();
		}
	}
	/**
	 * 提示框
	 */
	public void picture(){
		 	// The dialog's buttons read camera, album and later; callBackdialog handles index 1 as
		 	// camera, 2 as album and 3 as close.
		 	photoDialog = new WihteRoundCornersDialog(this,
					R.style.MyDialogStyle, 3,
					callBackdialog, 1);
			photoDialog.setMessagetext("请选择上传方式");
            photoDialog.setButtonText("打开相机", "打开相册", "以后再说 ");
			photoDialog.show();
	}
	/**
	 * 拿到图片准备裁剪
	 * @param f 图片
	 */
	protected void doCropPhoto(File f) {
		// Builds the crop intent with CropImage, not with this class's getCropImageIntent; only
		// the Uri overload below uses the local builder.
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = CropImage.getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, crop_requestcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 拍照获取相册
	 * 
	 * @param requestCode
	 *            请求码
	 */
	private void startCamera(int requestCode) {
		Intent intent = new Intent();
		// 调用照相机
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		// Photos go into a MyPhoto folder in external storage, which is created on first use.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/MyPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		// 自拟文件名
		String photoName = System.currentTimeMillis() + "myphoto.png";
		image = new File(file, photoName);
		// With EXTRA_OUTPUT set, the camera writes the full image to that file, and the result
		// intent is not used for the picture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 相册选择组件 部分机型无法裁剪
	 */
	public static Intent getImageClipIntent() {
		// Picks any image type through ACTION_GET_CONTENT and asks the picker for a square 200 by
		// 200 crop, returned as a bitmap in the data extra rather than as a file.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * 截取照片
	 * 
	 * @param imageUri
	 */
	protected void doCropPhoto(Uri imageUri) {
		try {
			// Resolves to the static getCropImageIntent in this class, which asks for a 360 by 360
			// square crop.
			Intent intent = getCropImageIntent(imageUri);
			startActivityForResult(intent, crop_requestcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 裁剪页面事件回调
	public static Intent getCropImageIntent(Uri photoUri) {
		// Uses the camera app's crop action; aspectX and aspectY of 1 force a square frame, and
		// return-data puts the cropped bitmap into the result's data extra, which onActivityResult
		// reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 修改密码
	 */
	public void toUpPwd(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserSecurityCenter.class);
			startActivity(intent);
		}
	}

	/**
	 * 个人资料
	 */
	public void ziliao(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserInfoUpdateActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 关注
	 */
	public void guanzhu(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserLikeProductListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 我的积分
	 */
	public void jifen(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, PointCenterActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 优惠券
	 */
	public void conpons(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserIntegralExchangeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 我的评价
	 */
	public void pingjia(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, UserShopedProductListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 现金账户
	 */
	public void cash(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{			
			Intent intent = new Intent(this, CashAccountActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 收货地址簿
	 */
	public void dizhibo(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{
			Intent intent = new Intent(this, MyAddressListActivity.class);
			intent.putExtra("msg1", "0");
			startActivity(intent);
		}
	}

	/**
	 * 返券
	 */
	public void fan(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}
	}

	/**
	 * 退出登录
	 */
	public void goExit(View v) {
		if ("".equals(getMyApplication().getId()) || getMyApplication().getId() == null){			
			toast.showToast(R.string.user_nologin);
			goLogin(v);
		}else{
			// The positive button is labelled cancel and does nothing; the confirming action sits
			// on the negative button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
            builder.setMessage("是否确认退出登录？");
            builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	
                }
            });
            builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                			((MyApplication) getApplicationContext()).setShoppingcartnumber(0);
                			getMyApplication().getMain().flushShoppingCatrProCount(false);
                			//清楚用户ID
                			getMyApplication().setId("");
                			tv_uname.setText("");
                			bv_daifahuo.hide();
                			bv_yifahuo.hide();
                			bv_daizhifu.hide();
                			bv_daipingjia.hide();
                			//注销后，清除键值对
		            	SharedPreferences sp = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		            	sp.edit().clear().commit();
		            	//隐藏退出按钮，显示去登录页按钮
		            	ll_weidenglu.setVisibility(View.VISIBLE);
		            	rl_yidenglu.setVisibility(View.GONE);
		            	toast.showToast(R.string.user_exitok);
		        		u_btn_exit.setVisibility(View.GONE);
                }
            });
            builder.show();	        		
		}
	}

	/**
	 * 通过客户，请求用户信息 钱数 周报数据现金账户处理
	 */
	private void getData_userQian() {
		// Tagged what_qian, so callBack passes the first Info entry of the reply to flushQian.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "UserName");
		params.put("userName", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UserInfoPointTotalCashrealName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_qian);
		getDataUtil.getData(queue);
	}
	
	/**
	 * 请求推荐接口
	 */
	private void getData_userShare() {
		// Tagged what_url, so callBack stores the reply's StrUrl in shareurl; this request sends
		// the id under UserName, while the others use userName.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "str");
		params.put("UserName", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/getUrl");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_url);
		getDataUtil.getData(queue);
	}
	private String userPicUrl;
	/**
	 * 请求用户头像接口
	 */
	private void getData_userPic() {
		// Tagged what_pic, so callBack reads the photo field of the first Info entry and loads
		// that image into the avatar view.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserInfoByuserName");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_pic);
		getDataUtil.getData(queue);
	}
	/**
	 * 上传用户头像
	 * 
	 * @param fileText
	 *            文件数据
	 * @param fileType
	 *            文件类型
	 */
	private void upLoadUserPic(String fileText, String fileType, final Bitmap bitmap) {
		// Uses its own callback rather than callBack: on a good reply it shows the bitmap just
		// uploaded, without fetching it again, and toasts the server's Msg text; loadingToast is
		// dismissed on every path.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userHeaderPic");
		params.put("userName", getMyApplication().getId());
		params.put("headerPicContent", fileText);
		params.put("headerPicType", fileType);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(UserActivity.this, entity.getInfo())) {
						aiv_uphoto.setImageBitmap(bitmap);						
						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
					}
				} else
					ShowGetDataError.showNetError(UserActivity.this);
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}	
	
	/**
	 * Created on the main thread during construction, so messages sent from the download thread
	 * are handled on the thread that may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap pngBM = (Bitmap) msg.obj;
			aiv_uphoto.setImageBitmap(pngBM);
		}
	};
	
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed transport shows the network error; for a received reply, isOkAndCodeIsNot1
			// decides whether it is used, and only then is entity.what checked.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserActivity.this, entity.getInfo())) {
					if (what_qian == entity.what) {
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// An empty Info list is reported as a network error and leaves the labels
						// and badges unchanged.
						if (list.size() == 0)
							ShowGetDataError.showNetError(UserActivity.this);
						else {
							JsonMap<String, Object> info = list.get(0);
							flushQian(info);
						}
					} else if (what_pic == entity.what){
						List<JsonMap<String, Object>> list = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						if (list.size() == 0)
							ShowGetDataError.showNetError(UserActivity.this);
						else {
							final String userPicUrl = list.get(0).getStringNoNull("photo");
							// An empty photo field falls back to the default product image.
							if(TextUtils.isEmpty(userPicUrl)){
								aiv_uphoto.setImageResource(R.drawable.img_def_product);
							}else{								
								// The download runs on its own thread because Android does not
								// allow network access on the main thread; the decoded bitmap goes
								// through handler1 to update the view.
								new Thread() {
									@Override
									public void run() { // 这里我们是要加载网络上的某个已知图片
										try {
											URL picUrl = new URL(userPicUrl);
											Bitmap pngBM = BitmapFactory
													.decodeStream(picUrl.openStream());
											Message msg = new Message();
											msg.obj = pngBM;
											handler1.sendMessage(msg);
										} catch (Exception e) {
											// 这里一定对于可能会抛出的异常进行捕获，否则这里一旦抛出异常，将不会向
											// handler 发送Message
											e.printStackTrace();
										}
									}
								}.start();
							
							}
						}
					}else if(what_url == entity.what){
						// Here Info is read as a single object, not as a list as in the two
						// branches above.
						JsonMap<String, Object> info = JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info");
						shareurl = info.getStringNoNull("StrUrl");
					}
				}
			} else {
				ShowGetDataError.showNetError(UserActivity.this);
			}
			// Dismisses the shared loading toast after any reply, ok or not.
			loadingToast.dismiss();
		}
	};
	/**
	 * The callback reads these codes only when a reply arrives, after construction has set them,
	 * so their place after callBack does not matter.
	 */
	private final int what_qian = 1;
	private final int what_pic = 2;
	private final int what_url = 3;
	private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {
		@Override
		public void bttonclick(int index) {
			
		}
		@Override
		public void bttonclick(int index,int what) {
			// index is the button pressed and what the value passed with it; index 1 with what 1
			// starts the camera, index 2 with what 1 opens the gallery, and index 3 only closes.
			switch (index) {
			case 1:
				if (what == 1) {
					startCamera(select_camera_requestcode);
					photoDialog.dismiss();
				} else if (what == 2) {
					photoDialog.dismiss();
				}
				break;
			case 2:
				if (what == 1) {
					Intent intent;
					// From KitKat on, a different picker intent and request code are used; both
					// results reach the same onActivityResult branch.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						intent = CropImage.getImageClipIntent_KITKAT();
						startActivityForResult(intent, select_local_requestcode_kitkat);
					}else {
						intent = CropImage.getSquareImageClipIntent();
						startActivityForResult(intent, select_local_requestcode);
					}
					photoDialog.dismiss();
				} else if (what == 2) {
		           // Calls AymActivity's finish directly, bypassing any finish override in this
		           // class, and closes the screen.
		           UserActivity.super.finish();
				}
				break;
			case 3:
				photoDialog.dismiss();
				break;
			default:
				break;
			}
			// Runs after every branch, so the dialog closes even when what matches no case.
			photoDialog.dismiss();
		}
	};
/**
 * Opens UserMoreActivity from the title bar's more icon; as a field it already exists when
 * onCreate passes it to initActivityTitle.
 */
private View.OnClickListener evenmore = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserActivity.this,UserMoreActivity.class);
			startActivity(intent);
		}
	};
}
