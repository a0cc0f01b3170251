/*
 * Builds the signed-in user's account page: each onResume checks the stored user id, switches
 * between the logged-in and logged-out layouts and, when logged in, asks the user web service for
 * the account summary. The shared callback decrypts and parses that reply, records the user type,
 * rebuilds the 12-slot function grid, fills the name, grade, balance and spending lines with
 * two-color text, loads the avatar and updates the order badges. The badge views are created once
 * in onCreate and then reused by every later refresh. Changing the avatar runs from a bottom
 * dialog through camera or album, then a square crop, then a PNG/Base64 upload whose reply
 * refreshes the avatar. Logging out clears the global session and saved preferences, then restarts
 * at the login screen.
 */
package so.shanku.winewarehouse.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.MainActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.UserFunctionGVAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.GridViewNoScroll;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyImageView;
import so.shanku.winewarehouse.view.SelectPhotoDialog;

/**
 * 我的页面
 */
public class MyUserActivity extends AymActivity {

	/**
	 * Tapping this photo view, or the logged-in one below, opens the avatar change flow through
	 * changePhoto.
	 */
	@ViewInject(id = R.id.myuser_iv_photo, click = "changePhoto")
	private MyImageView ivPhoto;
	@ViewInject(id = R.id.myuser_tv_username)
	private TextView tvNickName;
	@ViewInject(id = R.id.myuser_tv_grade)
	private TextView tvGrade;
	@ViewInject(id = R.id.myuser_tv_money)
	private TextView tvMoney;
	@ViewInject(id = R.id.myuser_tv_totalmoney)
	private TextView tvTotalMoney;
	@ViewInject(id = R.id.myuser_iv_order_nopay)
	private ImageView ivNopay;
	@ViewInject(id = R.id.myuser_iv_order_nodelivery)
	private ImageView ivNodelivery;
	@ViewInject(id = R.id.myuser_iv_order_nogetgoods)
	private ImageView ivNogetgoods;
	@ViewInject(id = R.id.myuser_iv_order_returngoods)
	private ImageView ivReturngoods;
	@ViewInject(id = R.id.myuser_gvns, itemClick = "itemClickFunction")
	private GridViewNoScroll gvnsFunction;
	@ViewInject(id = R.id.ll_nologin)
	private LinearLayout llLoginNo;
	@ViewInject(id = R.id.ll_login)
	private LinearLayout llLoginYes;
	@ViewInject(id = R.id.myuser_tv_exit, click = "goExitLogin")
	private TextView tvExitLogin;
	/**
	 * Shows the downloaded avatar, or the default picture when the server sends none.
	 */
	@ViewInject(id = R.id.myuser_iv_photo_login, click = "changePhoto")
	private MyImageView ivLoginPhoto;
	@ViewInject(id = R.id.myuser_ll_order_nopay, click = "OrderClick")
	private LinearLayout llNopay;
	@ViewInject(id = R.id.myuser_ll_order_nodelivery, click = "OrderClick")
	private LinearLayout llNodelivery;
	@ViewInject(id = R.id.myuser_ll_order_nogetgoods, click = "OrderClick")
	private LinearLayout llNogetgoods;
	@ViewInject(id = R.id.myuser_ll_order_returngoods, click = "OrderClick")
	private LinearLayout llReturngoods;
	@ViewInject(id = R.id.myuser_tv_allorder, click = "OrderClick")
	private TextView tvAllOrder;
	@ViewInject(id = R.id.myuser_ll_send)
	private LinearLayout llSendOrder;
	@ViewInject(id = R.id.myuser__sendorder_nosend)
	private ImageView ivNoSend;
	@ViewInject(id = R.id.myuser__sendorder_hadsend)
	private ImageView ivHadSend;
	@ViewInject(id = R.id.myuser_ll_sendorder_nosend, click = "SendOrderClick")
	private LinearLayout llSendOrderNoSend;
	@ViewInject(id = R.id.myuser_ll_sendorder_hadsend, click = "SendOrderClick")
	private LinearLayout llSendOrderHadSend;
	@ViewInject(id = R.id.myuser_ll_sendorder_finished, click = "SendOrderClick")
	private LinearLayout llSendOrderFinished;
	@ViewInject(id = R.id.myuser_ll_sendorder_moneycenter, click = "SendOrderClick")
	private LinearLayout llSendOrderMoneyCenter;
	@ViewInject(id = R.id.myuser_rl_sendorder_all, click = "SendOrderClick")
	private RelativeLayout rlSendOrderAll;

	/**
	 * Count badges anchored on the order and delivery-note icons; they are built in onCreate, so
	 * later updates only change their text or visibility.
	 */
	private BadgeView bvNoPay, bvNoSend, bvNoGetGoods, bvFinish, bvSend;
	private BadgeView bvNoSendGoods;
	private BaseAdapter functionAdapter;
	private List<JsonMap<String, Object>> functionData;
	private MyDialog myDialog;
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * Camera output file chosen in doCamera and read back in onActivityResult, so it must outlive
	 * the trip to the camera app.
	 */
	private Uri fromFile;
	/**
	 * Starts at 0 and is only ever set to 0 or 1 from UserInfoType; grid slots 4 and 5 change
	 * label, target and access based on it.
	 */
	private int userType;
	/**
	 * Request codes that tell onActivityResult which of the album, camera or crop screens
	 * returned.
	 */
	private static final int CROP_PICTURE = 2;
	private static final int RESULT_ALBUM = 0;
	private static final int RESULT_CAMERA = 1;
	/**
	 * Filled only for user type "1" and passed to MyClientActivity as "msg2".
	 */
	private String AccountInviteCode;// 推荐码
	/**
	 * Encoded avatar URL kept from the last load or upload, passed to MyClientActivity as "msg1".
	 */
	private String photoUrl;
	/**
	 * Tag put on the user-info request so the shared callback can tell its reply apart.
	 */
	final private int WHAT_GET_USERINFO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The badges built next anchor on injected image views, so they are created after the
		// layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myuser);
		initActivityTitle(R.string.myuser_title);
		initOrderNum();
		initSendOrderNum();
	}

	@Override
	protected void onResume() {
		// The empty-string check is written first on a literal, so a null id does not throw before
		// the null check runs.
		if ("".equals(getMyApplication().getId())
				|| getMyApplication().getId() == null) {
			llLoginYes.setVisibility(View.GONE);
			tvExitLogin.setVisibility(View.GONE);
			llLoginNo.setVisibility(View.VISIBLE);
		} else {
			llLoginYes.setVisibility(View.VISIBLE);
			tvExitLogin.setVisibility(View.VISIBLE);
			llLoginNo.setVisibility(View.GONE);

			// Runs on every resume, so coming back from a sub-screen refreshes the balance, avatar
			// and badge counts.
			getUserInfo();
		}
		super.onResume();
	}

	/**
	 * Sends the current user id; the reply is handled in callBack with what set to
	 * WHAT_GET_USERINFO, and callBack dismisses the loading toast.
	 */
	private void getUserInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserCentent");
		queue.setParamsNoJson(params);
		Log.e("======>", new JsonMapOrListJsonMap2JsonUtil().map2Json(params));
		queue.setCallBack(callBack);
		queue.setWhat(WHAT_GET_USERINFO);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@SuppressWarnings("deprecation")
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed transport shows the network error; a reply that fails isOkAndCodeIsNot1 is
			// dropped, but the loading toast is dismissed in every case.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(MyUserActivity.this,
						entity.getInfo())) {
					if (WHAT_GET_USERINFO == entity.what) {
						// The payload is decrypted before it is parsed as a JSON map.
						String decryptedInfo = ShowGetDataCipher
								.DataDecryptCipher(MyUserActivity.this,
										entity.getInfo());
						JsonMap<String, Object> userInfoData = JsonParseHelper
								.getJsonMap(decryptedInfo);
						Log.e("==========", userInfoData.toString());

						// The type is stored globally first and read back, so later checks in this
						// method use the stored value.
						getMyApplication().setUserType(
								userInfoData.getStringNoNull("UserInfoType"));

						String userInfoType = getMyApplication().getUserType();
						// "0" hides the delivery-note section; "1" shows it and keeps the invite
						// code; any other value leaves userType and the section as they were.
						if (userInfoType.equals("0")) {// 普通用户
							userType = 0;
							llSendOrder.setVisibility(View.GONE);

						} else if (userInfoType.equals("1")) {// 核心商
							userType = 1;
							llSendOrder.setVisibility(View.VISIBLE);
							AccountInviteCode = userInfoData
									.getStringNoNull("UserInviteCode");
						}

						// Rebuilt after userType is set, because grid slot 4 picks its label from
						// it.
						initView();

						// 昵称
						tvNickName.setText(userInfoData
								.getStringNoNull("NikeName"));
						// 身份：普通用户
						String tempGrade = "身份："
								+ userInfoData.getStringNoNull("vip");
						tvGrade.setText(tempGrade);
						// "身份：" is three characters, so characters 0 to 3 are painted white and
						// the rest in the main color; for "身份：会员" that is white 0 to 3 and main
						// color 3 to 5.
						String tempTxt = tvGrade.getText().toString().trim();
						SpannableStringBuilder style1 = new SpannableStringBuilder(
								tempTxt);
						style1.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.TextColorWhite)), 0, 3,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style1.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.AppMainColor)), 3,
								tempTxt.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tvGrade.setText(style1);

						// The "0.00" pattern always gives two decimals, for example 12.5 becomes
						// "余额：12.50元", and the three-character prefix again takes the white span.
						String temp = "余额："
								+ new DecimalFormat("0.00")
										.format(userInfoData
												.getDouble("CanUseCashAmount"))
								+ "元";
						tvMoney.setText(temp);
						String text = tvMoney.getText().toString().trim();
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.TextColorWhite)), 0, 3,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						style.setSpan(new ForegroundColorSpan(getResources()
								.getColor(R.color.AppMainColor)), 3,
								text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tvMoney.setText(style);

						// 消费总额（消费总金额）
						String totalTemp = "消费总额："
								+ new DecimalFormat("0.00")
										.format(userInfoData
												.getDouble("RealTotal")) + "元";
						tvTotalMoney.setText(totalTemp);
						String textTotal = tvTotalMoney.getText().toString()
								.trim();
						SpannableStringBuilder styleTotal = new SpannableStringBuilder(
								textTotal);
						styleTotal.setSpan(new ForegroundColorSpan(
								getResources().getColor(R.color.TextColorWhite)),
								0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						styleTotal.setSpan(new ForegroundColorSpan(
								getResources().getColor(R.color.AppMainColor)),
								5, textTotal.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tvTotalMoney.setText(styleTotal);

						String userPicUrl = userInfoData.getStringNoNull("photo");
						// An empty value or the literal text "null" falls back to the default
						// picture.
						if (!TextUtils.isEmpty(userPicUrl) && !"null".equals(userPicUrl)) {
							String name;
							try {
								name = URLEncoder.encode(userPicUrl, "utf-8")
										.replaceAll("\\+", "%20");
								name = name.replaceAll("%3A", ":").replaceAll(
										"%2F", "/");

								photoUrl = name;
								// Loading and failure both show the default picture; RGB_565
								// stores the bitmap at two bytes per pixel.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.def_user_pic).showImageOnFail(R.drawable.def_user_pic)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(name,
										ivLoginPhoto, options);
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						} else {
							ivLoginPhoto.setImageResource(R.drawable.def_user_pic);
						}
						// 待付款 待配送 待收货 退货/售后
						// UserCompleteOrderCount成功
						String UserUnPaymentOrderCount = userInfoData
								.getStringNoNull("UserUnPaymentOrderCount");
						String UserUnDeliverGoodsOrderCount = userInfoData
								.getStringNoNull("UserUnDeliverGoodsOrderCount");
						String UserUnGoodsReceiptOrderCount = userInfoData
								.getStringNoNull("UserUnGoodsReceiptOrderCount");
						String UserCompleteOrderCount = userInfoData
								.getStringNoNull("UserCompleteOrderCount");
						setOrderNum(UserUnPaymentOrderCount,
								UserUnDeliverGoodsOrderCount,
								UserUnGoodsReceiptOrderCount,
								UserCompleteOrderCount);

						// Delivery-note counts are only shown to user type "1", matching the
						// visible section.
						if (userInfoType.equals("1")) {
							// 发货单：GetNoNum未领取 GetOkNum已领取
							String noSendNum = userInfoData
									.getStringNoNull("GetNoNum");
							String sendNum = userInfoData
									.getStringNoNull("GetOkNum");
							setSendOrderNum(noSendNum, sendNum);
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(MyUserActivity.this);
			}

			loadingToast.dismiss();
		}
	};

	/**
	 * 初始化
	 */
	private void initView() {
		// 初始化我的功能GridView
		functionData = new ArrayList<JsonMap<String, Object>>();
		for (int i = 0; i < 12; i++) {
			JsonMap<String, Object> itemFunction = new JsonMap<String, Object>();
			switch (i) {
			case 0:// 我的钱包
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_cashaccount));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_cash);
				break;
			case 1:// 我的资料
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_userdetail));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_ziliao);
				break;
			case 2:// 我喜欢的商品
				itemFunction.put("FunctionName", getResources().getString(
						R.string.myuser_tv_likeproducts));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_productlike);
				break;
			case 3:// 我的订单
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_orders));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_order);
				break;
			case 4:// 申请成为核心商
			// userType is always 0 or 1, so slot 4 always gets a label: apply-for-upgrade for 0,
			// delivery notes for 1.
			if (userType == 0) { // 普通用户
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_apply2vip));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_apply2vip);
			}else if (userType == 1){ // 核心商
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_sendorder));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_sendorder);
			}
				break;
			case 5:// 我的客户
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_client));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_client);
				break;
			case 6:// 关于我们
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_aboutus));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_aboutus);
				break;
			case 7:// 安全中心
				itemFunction.put("FunctionName", getResources().getString(
						R.string.myuser_tv_safecenter));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_safecenter);
				break;
			case 8:// 防伪查询
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_checkfake));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_checkfake);
				break;
			case 9:// 葡萄酒文化
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_culture));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_culture);
				break;
			case 10:// 我要更多
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_wantmore));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_wantmore);
				break;
			case 11:// 积分中心
				itemFunction.put("FunctionName",
						getResources().getString(R.string.myuser_tv_pointcenter));
				itemFunction.put("ResId", R.drawable.myuser_tv_fun_pointcenter);
				break;
			}
			functionData.add(itemFunction);
		}
		// The empty from/to arrays leave binding of FunctionName and ResId to
		// UserFunctionGVAdapter.
		functionAdapter = new UserFunctionGVAdapter(this, functionData,
				R.layout.item_user_function, new String[] {}, new int[] {}, 0);
		gvnsFunction.setAdapter(functionAdapter);
	}

	/**
	 * A logged-out user gets a toast and is sent to the login screen instead of the photo dialog.
	 */
	public void changePhoto(View v) {
		if (!"".equals(getMyApplication().getId())
				&& getMyApplication().getId() != null) {
			selectPhotoDialog = new SelectPhotoDialog(this,
					R.style.MyDialogStyle, photoDialogCallBack);
			selectPhotoDialog.setCanceledOnTouchOutside(true);
			// The window is taken from the dialog and moved to the bottom after show so the dialog
			// sits like a bottom sheet.
			Window window = selectPhotoDialog.getWindow();
			selectPhotoDialog.show();
			window.setGravity(Gravity.BOTTOM);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin();
		}
	}

	/**
	 * 选择拍照的回调
	 */
	private SelectPhotoDialog.PhotoDialogCallBack photoDialogCallBack = new SelectPhotoDialog.PhotoDialogCallBack() {
		@Override
		public void bttonclick(int index) {
			// Index 0 is take photo, 1 is album, 2 is cancel; other indexes do nothing and leave
			// the dialog open.
			switch (index) {
			case 0:// 拍照
				selectPhotoDialog.dismiss();
				// 调用相机前申请6.0权限
				if (Build.VERSION.SDK_INT >= 23) {// 此6.0权限功能
					getMyApplication().getMain().applyTakePhotoPermisssion(
							perCallBack);
				} else {
					doCamera();
				}
				break;
			case 1:// 选择相册
				doAlbum();
				selectPhotoDialog.dismiss();
				break;
			case 2:// 取消
				selectPhotoDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 6.0相机权限,接口回调
	 */
	private MainActivity.IReturnPerCallBack perCallBack = new MainActivity.IReturnPerCallBack() {

		@Override
		public void isGetPermission(boolean isGet) {
			// Only a granted permission opens the camera; a refusal shows a message and the photo
			// flow ends.
			if (isGet) {
				doCamera();
			} else {
				toast.showToast(getString(R.string.msg_nophoto_permission));
			}
		}
	};

	// 相机
	@SuppressLint("SimpleDateFormat")
	private void doCamera() {
		// The photo is written to external storage, so nothing starts unless that storage is
		// mounted.
		String status = android.os.Environment.getExternalStorageState();
		if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = android.os.Environment.getExternalStorageDirectory();
			// Names the file by the current time with the pattern yyyyMMdd_HHmmss and a .jpg
			// suffix, in the root of external storage.
			File file = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date()) + ".jpg");
			fromFile = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			toast.showToast("请确认已经插入SD卡");
		}
	}

	// 相册
	private void doAlbum() {
		// Opens the image picker; the chosen image's URI comes back in data under RESULT_ALBUM.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_ALBUM);
	}

	public void startPhotoZoom(Uri uri) { // 裁剪图片
		// Asks for a 1:1 crop scaled to 150 by 150 pixels; return-data true makes the crop screen
		// put the bitmap itself into the "data" extra that the CROP_PICTURE case reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置文件类型
		intent.setDataAndType(uri, "image/*");
		// 设置宽高比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		// 调用裁剪图片
		startActivityForResult(intent, CROP_PICTURE);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any of the three screens are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ALBUM:
				// Album results without data do not start a crop.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			case RESULT_CAMERA:
				// 拍照保存到指定文件时data.getData()可能为null,所以优先使用保存的文件
				if (fromFile != null)
					startPhotoZoom(fromFile);
				else if (data != null)
					startPhotoZoom(data.getData());
				break;
			// Only a non-null bitmap from the crop is uploaded; a missing intent, extras or bitmap
			// ends the flow silently.
			case CROP_PICTURE:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The bitmap is written as PNG into memory, then Base64-encoded to
							// text for the request body.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

							String uploadBuffer = new String(Base64.encode(
									baos.toByteArray(), Base64.DEFAULT));
							String fileType = "png"; // 此处的表现形式jpg和png

							// The type argument is "png" because the bitmap was just compressed as
							// PNG.
							upLoadUserPic(uploadBuffer, fileType);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 上传用户头像
	 * 
	 * @param filetext
	 *            Base64
	 * @param fileType
	 *            jpg png
	 */
	private void upLoadUserPic(String filetext, String fileType) {
		// Sends the user id and the Base64 image; the reply carries a message and, on success, the
		// new stored picture path.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Id", getMyApplication().getId());
		params.put("headerPicContent", filetext);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");
		queue.setParamsNoJsonOld(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@SuppressWarnings("deprecation")
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// The message is read from the raw reply before any decryption and is shown
				// whenever the reply passes the status check.
				String msg = JsonParseHelper.getAttribute(entity.getInfo(),
						new String[] { "Msg" });
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							MyUserActivity.this, entity.getInfo())) {
						toast.showToast(msg);
						// Only the exact success text leads to decrypting the reply and reading
						// the new path from its first list item.
						if ("修改成功！".equals(msg)) {
							String temp = ShowGetDataCipher
									.DataDecryptCipher(MyUserActivity.this,
											entity.getInfo());
							List<JsonMap<String, Object>> list = JsonParseHelper
									.getList_JsonMap(temp);
							JsonMap<String, Object> item = list.get(0);
							String headerPicPath = item.getStringNoNull("headerPicPath");
							String name;
							try {
								// Same encoding as the avatar in the user-info reply, so a freshly
								// uploaded picture and a loaded one produce URLs of the same form.
								name = URLEncoder.encode(headerPicPath,
										"utf-8").replaceAll("\\+", "%20");
								name = name.replaceAll("%3A", ":").replaceAll(
										"%2F", "/");

								// Updating photoUrl here means MyClientActivity gets the new
								// avatar without a reload.
								photoUrl = name;
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.def_user_pic).showImageOnFail(R.drawable.def_user_pic)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(name,
										ivLoginPhoto, options);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					ShowGetDataError.showNetError(MyUserActivity.this);
				}

				// Dismissed on every outcome, including network failure and a failed status check.
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * Each order shortcut opens MyOrderActivity with a flag: "1" for unpaid, "5" for awaiting
	 * delivery, "2" for awaiting receipt, "6" for returns; "all orders" opens a separate list with
	 * no flag.
	 */
	public void OrderClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myuser_tv_allorder:// 全部订单
			intent.setClass(this, AllOrderListActivity.class);
			break;
		case R.id.myuser_ll_order_nopay:// 待付款
			intent.setClass(this, MyOrderActivity.class);
			intent.putExtra("flag", "1");
			break;
		case R.id.myuser_ll_order_nodelivery:// 待配送
			intent.setClass(this, MyOrderActivity.class);
			intent.putExtra("flag", "5");
			break;
		case R.id.myuser_ll_order_nogetgoods:// 待收货
			intent.setClass(this, MyOrderActivity.class);
			intent.putExtra("flag", "2");
			break;
		case R.id.myuser_ll_order_returngoods:// 退货/售后
			intent.setClass(this, MyOrderActivity.class);
			intent.putExtra("flag", "6");
			break;
		}
		startActivity(intent);
	}

	/**
	 * Delivery-note shortcuts pass type "1" for not collected, "2" for collected and "3" for
	 * finished; "all" passes no type, and the money center opens its own screen.
	 */
	public void SendOrderClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myuser_rl_sendorder_all:// 全部发货单
			intent.setClass(this, SendOrderListActivity.class);
			break;
		case R.id.myuser_ll_sendorder_nosend:// 未领取
			intent.setClass(this, SendOrderListActivity.class);
			intent.putExtra("type", "1");
			break;
		case R.id.myuser_ll_sendorder_hadsend:// 已领取
			intent.setClass(this, SendOrderListActivity.class);
			intent.putExtra("type", "2");
			break;
		case R.id.myuser_ll_sendorder_moneycenter:// 收款中心
			intent.setClass(this, MoneyCenterListActivity.class);
			break;
		case R.id.myuser_ll_sendorder_finished:// 已完成
			intent.setClass(this, SendOrderListActivity.class);
			intent.putExtra("type", "3");
			break;
		}
		startActivity(intent);
	}

	/**
	 * 我的功能列表监听
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void itemClickFunction(AdapterView<?> parent, View view,
			int position, long id) {
		// Every grid tap first requires a login; otherwise the user is sent to the login screen.
		if (!"".equals(getMyApplication().getId())
				&& getMyApplication().getId() != null) {
			Intent intent = new Intent();
			// Positions match the order of the entries built in initView.
			switch (position) {
			case 0:// 我的钱包
				intent.setClass(this, MyWalletActivity.class);
				break;
			case 1:// 我的资料
				intent.setClass(this, UserInfoUpdateActivity.class);
				break;
			case 2:// 我喜欢的商品
				intent.setClass(this, UserLikeProductListActivity.class);
				break;
			case 3:// 我的订单
				intent.setClass(this, AllOrderListActivity.class);
				break;
			case 4:// 申请成为核心商
			if (userType == 0) { // 普通用户
				intent.setClass(this, ApplyVipActivity.class);
			}else if (userType == 1){ // 核心商
				intent.setClass(this, SendOrderListActivity.class);
			}
				break;
			case 5:// 我的客户
				// Type 0 users get a toast and return before startActivity, so no screen opens for
				// this slot.
				if (userType == 0) { // 普通用户
					toast.showToast("升级成为核心商才能使用此功能");
					return;
				}else if (userType == 1){ // 核心商
					intent.setClass(this, MyClientActivity.class);
					// The avatar URL and invite code come from the last user-info or upload reply,
					// so they are empty or null if none has arrived.
					intent.putExtra("msg1", photoUrl);
					intent.putExtra("msg2", AccountInviteCode);
				}
				break;
			case 6:// 关于我们
				intent.setClass(this, H5AboutUsActivity.class);
				break;
			case 7:// 安全中心
				intent.setClass(this, UserSecurityCenter.class);
				break;
			case 8:// 防伪查询
				intent.setClass(this, CheckFakeActivity.class);
				break;
			case 9:// 葡萄酒文化
				intent.setClass(this, WineCultureActivity.class);
				break;
			case 10:// 我要更多
				intent.setClass(this, WantMoreActivity.class);
				break;
			case 11:// 积分中心
				intent.setClass(this, PointCenterActivity.class);
				break;
			}
			startActivity(intent);
		} else {
			toast.showToast(R.string.user_nologin);
			goLogin();
		}
	}

	private void goLogin() {
		Intent intent = new Intent(this, MyLoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a centered confirm dialog; its buttons report index 0 for cancel and 1 for confirm to
	 * dialogBtnClickCallBack.
	 */
	public void goExitLogin(View v) {
		myDialog = new MyDialog(this, R.style.MyDialogStyle,
				dialogBtnClickCallBack, "温馨提示", "是否确认退出登录？", "取消", "确定");
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog.getWindow();
		myDialog.show();
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * 退出登录对话框监听
	 */
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {
		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			// Confirm clears every global session field, zeroes the cart count and tells the main
			// activity to redraw its cart badge.
			case 1:
				myDialog.dismiss();
				// 清空全局id
				getMyApplication().setId("");
				getMyApplication().setUserName("");
				getMyApplication().setUserType("");
				getMyApplication().setPhone("");
				getMyApplication().setLastLoginDate("");
				getMyApplication().setShoppingcartnumber(0);
				getMyApplication().getMain().flushShoppingCatrProCount(false);
				// 清空本地保存的登录信息
				SharedPreferences sp = getSharedPreferences(
						"sp_userinfo", MODE_APPEND);
				// Clears the saved login so the next launch does not restore the session.
				sp.edit().clear().commit();
				toast.showToast(R.string.user_exitok);
				// With the id now empty, calling onResume switches this page to the logged-out
				// layout and skips the user-info request.
				onResume();
				// 跳至登录页面，杀死之前的Activity
				Intent intent = new Intent(MyUserActivity.this,
						MyLoginActivity.class);
				// Opens the login screen, then finishes this page and the main activity so back
				// navigation cannot return to the old session.
				startActivity(intent);
				finish();
				if (getMyApplication().getMain() != null) {
					getMyApplication().getMain().finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化订单数字小标
	 */
	private void initOrderNum() {
		// 初始化待付款
		bvNoPay = new BadgeView(MyUserActivity.this, ivNopay);
		bvNoPay.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvNoPay.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvNoPay.setBadgeMargin(0, 0);
		bvNoPay.setTextSize(10);

		// 初始化待配送
		bvNoSendGoods = new BadgeView(MyUserActivity.this, ivNodelivery);
		bvNoSendGoods.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvNoSendGoods.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvNoSendGoods.setBadgeMargin(0, 0);
		bvNoSendGoods.setTextSize(10);

		// 初始化待收货
		bvNoGetGoods = new BadgeView(MyUserActivity.this, ivNogetgoods);
		bvNoGetGoods.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvNoGetGoods.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvNoGetGoods.setBadgeMargin(0, 0);
		bvNoGetGoods.setTextSize(10);

		// 初始化已完成
		bvFinish = new BadgeView(MyUserActivity.this, ivReturngoods);
		bvFinish.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvFinish.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvFinish.setBadgeMargin(0, 0);
		bvFinish.setTextSize(10);
	}

	/**
	 * 设置订单数字小标的显示
	 * 
	 * @param UserUnPaymentOrderCount
	 *            待付款
	 * @param UserUnDeliverGoodsOrderCount
	 *            待配送
	 * @param UserUnGoodsReceiptOrderCount
	 *            待收货
	 * @param UserCompleteOrderCount
	 *            已完成
	 */
	private void setOrderNum(String UserUnPaymentOrderCount,
			String UserUnDeliverGoodsOrderCount,
			String UserUnGoodsReceiptOrderCount, String UserCompleteOrderCount) {
		// A positive count shows the number, for example "3" shows 3, while "0" or a negative
		// count hides the badge; each of the four counts is checked on its own.
		int num1 = Integer.parseInt(UserUnPaymentOrderCount);
		if (num1 > 0) {
			bvNoPay.setText(num1 + "");
			bvNoPay.show();
		} else {
			bvNoPay.hide();
		}

		int num2 = Integer.parseInt(UserUnDeliverGoodsOrderCount);
		if (num2 > 0) {
			bvNoSendGoods.setText(num2 + "");
			bvNoSendGoods.show();
		} else {
			bvNoSendGoods.hide();
		}

		int num3 = Integer.parseInt(UserUnGoodsReceiptOrderCount);
		if (num3 > 0) {
			bvNoGetGoods.setText(num3 + "");
			bvNoGetGoods.show();
		} else {
			bvNoGetGoods.hide();
		}

		int num4 = Integer.parseInt(UserCompleteOrderCount);
		if (num4 > 0) {
			bvFinish.setText(num4 + "");
			bvFinish.show();
		} else {
			bvFinish.hide();
		}
	}

	/**
	 * 初始化发货单数字小标
	 */
	private void initSendOrderNum() {
		// 初始化未领取的发货单
		bvNoSend = new BadgeView(MyUserActivity.this, ivNoSend);
		bvNoSend.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvNoSend.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvNoSend.setBadgeMargin(0, 0);
		bvNoSend.setTextSize(10);

		// 初始化已领取的发货单
		bvSend = new BadgeView(MyUserActivity.this, ivHadSend);
		bvSend.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bvSend.setBadgeBackgroundColor(getResources().getColor(
				R.color.AppMainColor));
		bvSend.setBadgeMargin(0, 0);
		bvSend.setTextSize(10);
	}

	/**
	 * 
	 * @param noSendNum
	 *            未领取
	 * @param sendNum
	 *            已领取
	 */
	private void setSendOrderNum(String noSendNum, String sendNum) {
		// Works like setOrderNum: a count above zero shows its number, otherwise the badge is
		// hidden, and each of the two counts is checked on its own.
		int noSendCount = Integer.parseInt(noSendNum);
		if (noSendCount > 0) {
			bvNoSend.setText(noSendCount + "");
			bvNoSend.show();
		} else {
			bvNoSend.hide();
		}

		int sendCount = Integer.parseInt(sendNum);
		if (sendCount > 0) {
			bvSend.setText(sendCount + "");
			bvSend.show();
		} else {
			bvSend.hide();
		}
	}
}
