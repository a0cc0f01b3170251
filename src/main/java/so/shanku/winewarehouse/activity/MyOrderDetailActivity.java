/*
 * Shows one order fetched from the server by order number and runs the actions the server allows
 * on it. getData_orderDetail posts the order number and a type taken from the intent, decrypts the
 * reply and passes the first record to flushOrderDetail. That method fills the views and the
 * product list, and sets up to two function buttons from the server's Button flags.
 * GoFunctionClick picks an action by comparing a button's label with string resources, so the
 * labels set in flushOrderDetail decide what a tap does. Cancel, confirm receipt, pay-proof
 * submission and shipping share one callback keyed by a what code, and each then reloads the
 * detail.
 */
package so.shanku.winewarehouse.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.Keys;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.OrderDetilAdapter;
import so.shanku.winewarehouse.util.BitmapUtils;
import so.shanku.winewarehouse.util.PermissionUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.SelectPhotoDialog;

public class MyOrderDetailActivity extends AymActivity {
	/**
	 * Bank transfer panel. flushOrderDetail shows it and fills its three text views only when
	 * PayTypeId is 3; otherwise it is hidden.
	 */
	@ViewInject(id = R.id.ll_bankinfo)
	private LinearLayout llBankInfo;
	@ViewInject(id = R.id.orderdetail_tv_bankaccount)
	private TextView tvBankAccount;
	@ViewInject(id = R.id.orderdetail_tv_bankname)
	private TextView tvBankName;
	@ViewInject(id = R.id.orderdetail_tv_banknum)
	private TextView tvBankNum;

	/**
	 * Tapping the proof area calls goSelectPic. It is shown only for PayTypeId 3 and is enabled
	 * only while the server's isCheck is "3" or "0".
	 */
	@ViewInject(click = "goSelectPic", id = R.id.orderdetail_rl_payprove)
	private LinearLayout llPayProve;
	@ViewInject(id = R.id.orderdetail_iv_payprove)
	private ImageView ivPayProve;
	@ViewInject(id = R.id.orderdetail_tv_reason)
	private TextView tvNoPassReason;

	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollview;

	@ViewInject(id = R.id.orderdetail_tv_ordernumber)
	private TextView tvOrderNumber;
	@ViewInject(id = R.id.orderdetail_tv_orderstatus)
	private TextView tvOrderStatus;
	@ViewInject(id = R.id.orderdetail_tv_user)
	private TextView tvUser;
	@ViewInject(id = R.id.orderdetail_tv_phone)
	private TextView tvPhone;
	@ViewInject(id = R.id.orderdetail_tv_address)
	private TextView tvAddress;
	/**
	 * Fixed-height product list. Item taps go to proListItemClick, which indexes data_proList by
	 * position.
	 */
	@ViewInject(id = R.id.orderdetail_lvns_products, itemClick = "proListItemClick")
	private ListViewNoScroll lvnsProducts;
	@ViewInject(id = R.id.orderdetail_tv_note)
	private TextView tvNote;
	@ViewInject(id = R.id.orderdetail_ll_invoice)
	private LinearLayout llInvoice;
	@ViewInject(id = R.id.orderdetail_tv_invoice)
	private TextView tvInvoice;
	@ViewInject(id = R.id.orderdetail_tv_payway)
	private TextView tvPayWay;
	@ViewInject(id = R.id.orderdetail_tv_paystatus)
	private TextView tvPayStatus;

	@ViewInject(id = R.id.orderdetail_tv_productmoney)
	private TextView tvProductMoney;
	@ViewInject(id = R.id.orderdetail_tv_realmoney)
	private TextView tvRealMoney;
	@ViewInject(id = R.id.orderdetail_tv_coupon)
	private TextView tvCouponMoney;
	@ViewInject(id = R.id.orderdetail_tv_active)
	private TextView tvActive;

	@ViewInject(id = R.id.orderdetail_tv_ordertime)
	private TextView tvOrderTime;

	// 显示的按钮
	@ViewInject(id = R.id.orderdetail_ll_temp)
	private LinearLayout lltemp;
	/**
	 * Row holding the two function buttons. flushOrderDetail hides it together with lltemp when no
	 * Button flag is true.
	 */
	@ViewInject(id = R.id.order_detail_ll_btnfuns)
	private LinearLayout llFunBtns;
	/**
	 * Both buttons share GoFunctionClick, which decides the action from the button's current text
	 * rather than from its id.
	 */
	@ViewInject(click = "GoFunctionClick", id = R.id.orderdetail_btn_function1)
	private Button btnFun1;
	@ViewInject(click = "GoFunctionClick", id = R.id.orderdetail_btn_function2)
	private Button btnFun2;

	// 其他变量
	private String orderNumber;
	/**
	 * Server-side order Id from the last flushOrderDetail call. goSend and goUpLoadProve send it,
	 * so neither can run usefully before the first detail reply.
	 */
	private String OrderID;
	/**
	 * Rows bound to the product adapter, replaced on every refresh; proListItemClick reads
	 * ProductId from the row at the tapped position.
	 */
	private List<JsonMap<String, Object>> data_proList;
	private BaseAdapter adapter_proList;
	/**
	 * Request code for the runtime camera permission. It is checked only in
	 * onRequestPermissionsResult, separately from the activity-result codes below.
	 */
	public static final int REQUEST_CAMERA = 101;
	private UsedMobileSecurePayHelper helper;
	/**
	 * Tags for requests that share callBack; entity.what carries the tag back so onLoaded can tell
	 * which action finished.
	 */
	public static final int what_cancelOrder = 1;
	public static final int what_receiveGoods = 2;
	public static final int what_addBankKey = 3;
	public static final int what_goSendData = 4;
	/**
	 * Product rows from OrderDetailVOList; usedMobileSecurePay joins their ProductName values into
	 * the payment subject.
	 */
	private List<JsonMap<String, Object>> proList;
	/**
	 * RealTotal as the server sent it; goPay parses it with Double.parseDouble for the mobile
	 * payment amount.
	 */
	private String ActualPayPrice;
	/**
	 * Payment type from the last refresh. goPay branches on 1, 3, 4, 5 and 9, and the button setup
	 * greys out the pay button when it is 3.
	 */
	private int PayTypeId;
	/**
	 * From the "msg3" extra. When it equals "Down", every refresh scrolls the page to the bottom.
	 */
	private String down;

	/**
	 * Codes for startActivityForResult; onActivityResult branches on RESULT_ALBUM and
	 * RESULT_CAMERA.
	 */
	private static final int RESULT_ALBUM = 0;
	private static final int RESULT_CAMERA = 1;
	private static final int CROP_PICTURE = 2;
	/**
	 * Proof image path shown in ivPayProve and sent as Path by goUpLoadProve. GoFunctionClick
	 * refuses submission while it is empty or the literal text "null".
	 */
	private String dealPath;
	/**
	 * Set only by a successful UploadPic reply. It is not written to outState, so it lasts only as
	 * long as this activity instance.
	 */
	private String uploadPath;
	/**
	 * Uri of the file the camera writes to. It is set before the camera starts, saved in
	 * onSaveInstanceState and read back in the RESULT_CAMERA branch.
	 */
	private Uri fromFile;

	/**
	 * Only the camera permission is requested; PermissionUtil checks this same array before
	 * asking.
	 */
	String[] perms = { Manifest.permission.CAMERA };
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * Handles the photo chooser: index 0 is camera, 1 is album, 2 only closes the dialog.
	 */
	private SelectPhotoDialog.PhotoDialogCallBack photoDialogCallBack = new SelectPhotoDialog.PhotoDialogCallBack() {

		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				selectPhotoDialog.dismiss();
				// From Android 6.0 the camera needs a runtime grant. If it is missing, the request
				// is made here and onRequestPermissionsResult calls doCamera once it is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!PermissionUtil.hasPermissions(MyOrderDetailActivity.this, perms)) {
						MyOrderDetailActivity.this.requestPermissions(perms,
								REQUEST_CAMERA);
					} else {
						doCamera();
					}
				} else {
					doCamera();
				}
				break;
			case 1:
				doAlbum();
				selectPhotoDialog.dismiss();
				break;
			case 2:
				selectPhotoDialog.dismiss();
				break;
			}
		}

	};
	/**
	 * Either outcome reloads the order, so the status and buttons follow the server rather than
	 * the local payment result.
	 */
	UsedMobileSecurePayHelper.IPayCallBack payCallBack = new UsedMobileSecurePayHelper.IPayCallBack() {

		@Override
		public void payed(boolean isOK, String result) {
			if (isOK) {
				// 支付成功，刷新
				getData_orderDetail();
			} else {
				// 支付失败，刷新
				getData_orderDetail();
			}
		}
	};
	// 取消订单对话框点击回调
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {

		@Override
		public void bttonclick(int index) {
			// Index 1 is confirm and sends the cancel request after closing the dialog; index 0
			// only closes it.
			switch (index) {
			case 0:// 取消
				myDialog.dismiss();
				break;

			case 1:// 确定
				myDialog.dismiss();
				goCancelOrder();
				break;
			}
		}
	};
	/**
	 * Built fresh by each cancelOrder call; dialogBtnClickCallBack dismisses it through this
	 * field.
	 */
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderdetail);
		initActivityTitle(R.string.shopping_order_detail_title, true);
		// "msg1" is the order number every request here sends. The detail itself is first fetched
		// in onResume, not here.
		orderNumber = getIntent().getStringExtra("msg1");
		down = getIntent().getStringExtra("msg3");
		// Payment helper bound to this activity; usedMobileSecurePay calls its play method.
		helper = new UsedMobileSecurePayHelper(this);
		// 拍照时界面被重建，取回拍照保存的文件
		if (savedInstanceState != null) {
			fromFile = savedInstanceState.getParcelable("fromFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target Uri if the activity is destroyed while the camera app runs, so
		// the capture can still be read afterwards.
		outState.putParcelable("fromFile", fromFile);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including after returning from the camera, album, payment or
		// evaluation screens, so the buttons reflect the latest server state. onActivityResult
		// runs before onResume, so an image upload and this reload are started together; a path
		// uploaded here outlasts the reload whichever reply arrives first.
		getData_orderDetail();
		super.onResume();
	}

	/**
	 * A new chooser dialog is built on each tap; its callback is photoDialogCallBack.
	 */
	public void goSelectPic(View view) {
		selectPhotoDialog = new SelectPhotoDialog(
				MyOrderDetailActivity.this,
				R.style.MyDialogStyle, photoDialogCallBack);
		selectPhotoDialog.setCanceledOnTouchOutside(true);
		Window window = selectPhotoDialog.getWindow();
		selectPhotoDialog.show();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			// Only the camera permission is requested, so index 0 is its result.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doCamera();
			} else {
				toast.showToast(getString(R.string.msg_nophoto_permission));
			}
			break;
		}
	}
	/**
	 * Starts the camera with EXTRA_OUTPUT set to a new .jpg in the external storage root. The file
	 * is named with the yyyyMMdd_HHmmss pattern from the current time.
	 */
	private void doCamera() {
		// Without mounted external storage there is nowhere to write the capture, so a toast is
		// shown instead.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File dir = Environment.getExternalStorageDirectory();

			File localTempImageFile = new File(dir, new SimpleDateFormat(
					"yyyyMMdd_HHmmss").format(new Date()) + ".jpg");

			// Stored before launching so onActivityResult can find the file, since the camera may
			// not return a Uri in its result.
			fromFile = Uri.fromFile(localTempImageFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);

			MyOrderDetailActivity.this.startActivityForResult(intent, RESULT_CAMERA);
		} else {
			toast.showToast("请确认已经插入SD卡");
		}
	}

	/**
	 * Opens an image picker and returns the choice to onActivityResult under RESULT_ALBUM.
	 */
	private void doAlbum() {
		Intent intent ;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			intent = new Intent();// 打开相册
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}else{
			 intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 打开相册
			
		}
		intent.setType("image/*");
		this.startActivityForResult(intent, RESULT_ALBUM);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result is handled; a cancelled camera or picker leaves the proof
		// unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == RESULT_ALBUM) {

				// Picked image's Uri. When it is missing, the else branch falls back to a Bitmap
				// in the extras.
				Uri uriPickImage = data.getData();

				Bitmap btImage = null;
				if (uriPickImage != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true; // 获取新的大小
					try {
						// First pass with inJustDecodeBounds only fills outWidth and outHeight; no
						// pixels are allocated.
						BitmapFactory.decodeStream(
								getContentResolver().openInputStream(
										uriPickImage), null, options);

						// 计算inSamplesize
						float ratio = options.outHeight
								/ options.outWidth;

						// ratio comes from two int fields, so it is a whole number before
						// widening. A 4000 by 3000 image gives 1, and the sample size is requested
						// for a 300 by 300 target.
						options.inSampleSize = BitmapUtils
								.calculateInSampleSize(options, 300,
										(int) (ratio * 300));
						options.inJustDecodeBounds = false;
						btImage = BitmapFactory.decodeStream(
								getContentResolver().openInputStream(
										uriPickImage), null, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Decodes the stream again with whatever options the block above left; its
					// result replaces btImage.
					try {
						btImage = BitmapFactory.decodeStream(
								getContentResolver().openInputStream(
										uriPickImage), null, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {

					// No Uri came back, so the Bitmap stored under "data" in the extras is used,
					// when extras exist.
					Bundle bundleExtras = data.getExtras();
					if (bundleExtras != null)
						btImage = (Bitmap) bundleExtras.getParcelable("data");
				}
				// Re-encodes as PNG. PNG is lossless and ignores the quality value of 100.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				btImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

				byte[] byteArrayImage = baos.toByteArray();
			
				// Base64.DEFAULT inserts line breaks into the text. This string is the upload
				// body.
				String uploadBuffer = new String(Base64.encode(byteArrayImage, Base64.DEFAULT));

				upLoadUserPic(uploadBuffer);

			} else if (requestCode == RESULT_CAMERA) {

				// The saved camera target is the default source; a Uri in the result, when
				// present, replaces it.
				Uri uriPickImage = null;
				if (fromFile != null) {

					uriPickImage = fromFile;

				}
				if (data != null && data.getData() != null) {

					uriPickImage = data.getData();
				}
				Bitmap btImage = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; // 获取新的大小

				try {
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uriPickImage), null, options);
					float ratio = options.outHeight
							/ options.outWidth;
					// Sample size aims at about 400 pixels wide. A 4000 wide photo gives 10, which
					// the decoder rounds down to 8, so the result is 500 wide. Images under 400
					// wide give 0, which is treated as 1.
					options.inSampleSize = options.outWidth / 400;
					options.inJustDecodeBounds = false;
					btImage = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uriPickImage), null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				btImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

				byte[] byteArrayImage = baos.toByteArray();

				String uploadBuffer = new String(Base64.encode(byteArrayImage, Base64.DEFAULT));

				upLoadUserPic(uploadBuffer);

			}
		}
	}

	/**
	 * Uploads the base64 image to UploadPic. On success, the returned path becomes both uploadPath
	 * and dealPath and is shown in ivPayProve.
	 */
	private void upLoadUserPic(final String fileText) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// "data" under Params_key appears in every request here; the image text goes under
		// headerPicContent.
		params.put("Params_key", "data");// key
		params.put("headerPicContent", fileText);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UploadPic");// 设置action
		queue.setParamsNoJsonOld(params);
		JsonMapOrListJsonMap2JsonUtil jsonUtil2 = new JsonMapOrListJsonMap2JsonUtil();
		jsonUtil2.map2Json(params);

		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {// 设置回调

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// A network failure shows the net error. A reply that ShowGetDataError rejects
				// shows nothing more here.
				if (entity.isOk()) {
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							"Msg");
					if (ShowGetDataError.isOkAndCodeIsNot1(
							MyOrderDetailActivity.this, entity.getInfo())) {

						String temp = ShowGetDataCipher
								.DataDecryptCipher(
										MyOrderDetailActivity.this,
										entity.getInfo());

						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						// Only the first record's headerPicPath is used. Setting uploadPath makes
						// later refreshes keep this path instead of the server's stored proof.
						if (data.size() > 0) {
							// update UI
							dealPath = uploadPath = data.get(0).getStringNoNull(
									"headerPicPath");
							// Caching is off so the new proof is fetched fresh. EXACTLY scaling
							// with ARGB_8888 fits the image to the view at full colour depth.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.uploadproove)
									.showImageOnFail(R.drawable.uploadproove)
									.cacheInMemory(false)
									.cacheOnDisk(false)
									.imageScaleType(ImageScaleType.EXACTLY)
									.bitmapConfig(Bitmap.Config.ARGB_8888)
									.build();
							ImageLoader.getInstance().displayImage(dealPath,
									ivPayProve, options);
							toast.showToast(msg);
						}
					}

				} else {
					ShowGetDataError.showNetError(MyOrderDetailActivity.this);
				}
				// Reached on every branch, so the loading indicator never stays up after a reply.
				loadingToast.dismiss();
			}
		});
		// 使用队列
		getDataUtil.getData(queue);
	}

	/**
	 * Fills the screen from one order record. It runs on every refresh, so each view, visibility
	 * and button state is rewritten from the latest reply.
	 */
	private void flushOrderDetail(final JsonMap<String, Object> info) {
		// 支付方式
		PayTypeId = info.getInt("PayTypeId");

		// A path returned by UploadPic on this screen is kept over refreshes, so the pay-proof
		// button sends it. Until then the server's proof is used.
		dealPath = uploadPath != null ? uploadPath : info.getStringNoNull("path");
		// PayTypeId 3 turns on the bank details and the proof area. Any other type hides both.
		if (PayTypeId == 3) {// 线下支付
			llBankInfo.setVisibility(View.VISIBLE);
			tvBankAccount.setText(info.getStringNoNull("BankAccount"));
			tvBankName.setText(info.getStringNoNull("BankName"));
			tvBankNum.setText(info.getStringNoNull("BankCardNum"));
			llPayProve.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(dealPath)) {
				// The proof is shown only when a path exists. The layout image stays otherwise,
				// and also while loading or on a failed load.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.uploadproove)
						.showImageOnFail(R.drawable.uploadproove)
						.cacheInMemory(false)
						.cacheOnDisk(false)
						.imageScaleType(
								ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(dealPath, ivPayProve,
						options);
			}
			tvNoPassReason.setText(info.getStringNoNull("Reason"));

			// Only isCheck "3" or "0" lets the proof area and image take taps; any other value
			// locks them, so goSelectPic cannot open.
			String IsCheck = info.getStringNoNull("isCheck");
			if (IsCheck.equals("3") || IsCheck.equals("0")) {
				ivPayProve.setEnabled(true);
				llPayProve.setEnabled(true);
			} else {
				llPayProve.setEnabled(false);
				ivPayProve.setEnabled(false);

			}
		} else {
			llBankInfo.setVisibility(View.GONE);
			llPayProve.setVisibility(View.GONE);
		}

		tvOrderNumber.setText(info.getStringNoNull("OrderNum"));

		OrderID = info.getStringNoNull("Id");
		tvOrderStatus.setText(info.getStringNoNull("OrderStatus"));
		tvUser.setText(info.getStringNoNull("Consignee"));
		tvPhone.setText(info.getStringNoNull("Tel"));
		tvAddress.setText(info.getStringNoNull("Address"));
		// Builds a new adapter from OrderDetailVOList on each call, replacing data_proList.
		setAdapter_productList(info.getList_JsonMap("OrderDetailVOList"));

		// The server may send Remark empty or as the word "null"; both show the placeholder note.
		if (TextUtils.isEmpty(info.getStringNoNull("Remark"))
				|| info.getStringNoNull("Remark").equals("null")) {
			tvNote.setText("暂无备注");
		} else {
			tvNote.setText(info.getStringNoNull("Remark"));
		}
		// Invoice row appears only when Invoice has text.
		if (TextUtils.isEmpty(info.getStringNoNull("Invoice"))) {
			llInvoice.setVisibility(View.GONE);
		} else {
			llInvoice.setVisibility(View.VISIBLE);
			tvInvoice.setText(info.getStringNoNull("Invoice"));
		}

		tvPayWay.setText(info.getStringNoNull("PayTypeStr"));
		tvPayStatus.setText(info.getStringNoNull("PayStatus"));
		// Same RealTotal string that is formatted into tvRealMoney below; goPay parses it for the
		// payment amount.
		ActualPayPrice = info.getStringNoNull("RealTotal");

		proList = info.getList_JsonMap("OrderDetailVOList");
		// Each amount is parsed with Double.valueOf and formatted to two decimals, so "12.5" shows
		// as "12.50". A value that is not a number makes Double.valueOf throw
		// NumberFormatException, which is not caught here.
		tvProductMoney
				.setText(getString(R.string.money_sign)

						+ new DecimalFormat("0.00").format(Double
						.valueOf(info
								.getStringNoNull("ProTotalMoney"))));
		// Coupon and promotion discounts get a minus sign before the currency sign.
		tvCouponMoney.setText(getString(R.string.cash_minus)
				+ getString(R.string.money_sign)
				+ new DecimalFormat("0.00").format(Double.valueOf(info
						.getStringNoNull("CouponDiscount"))));
		tvActive.setText(getString(R.string.cash_minus)
				+ getString(R.string.money_sign)
				+ new DecimalFormat("0.00").format(Double.valueOf(info
						.getStringNoNull("OrderTypeDiscount"))));
		tvRealMoney.setText(getString(R.string.money_sign)
				+ new DecimalFormat("0.00").format(Double.valueOf(info
						.getStringNoNull("RealTotal"))));

		tvOrderTime.setText(info.getStringNoNull("CreateTime"));

		// Button holds flag pairs in JSON object form, parsed by hand. The braces are cut off and
		// the text is split at commas, and each true flag adds its name plus ":" to sb. Flags are
		// added in the order the server lists them.
		StringBuffer sb = new StringBuffer();
		String showorderBtntemp = info.getStringNoNull("Button");
		showorderBtntemp = showorderBtntemp.substring(1,
				showorderBtntemp.length() - 1);
		String[] arrayShowBtn = showorderBtntemp.split(",");
		for (String stringItem : arrayShowBtn) {
			JsonMap<String, Object> itemJmShowBtn = new JsonMap<String, Object>();
			// For the pair "IsCancel":true, temp[0] is "IsCancel" in quotes. Cutting its first and
			// last character gives the key IsCancel, and its value is the text true.
			String[] temp = stringItem.split(":");
			itemJmShowBtn.put(stringItem.split(":")[0].substring(1,
					temp[0].length() - 1), stringItem.split(":")[1]);
			// Each pair map holds one key, so at most one of these checks matches per pair.
			if (itemJmShowBtn.getBoolean("IsCancel")) {
				sb.append("IsCancel:");
			}
			if (itemJmShowBtn.getBoolean("IsPeiSong")) {
				sb.append("IsPeiSong:");
			}
			if (itemJmShowBtn.getBoolean("IsPayProof")) {
				sb.append("IsPayProof:");
			}
			if (itemJmShowBtn.getBoolean("IsPay")) {
				sb.append("IsPay:");
			}
			if (itemJmShowBtn.getBoolean("IsRefundMoney")) {
				sb.append("IsRefundMoney:");
			}
			if (itemJmShowBtn.getBoolean("IsSeeLogistics")) {
				sb.append("IsSeeLogistics:");
			}
			if (itemJmShowBtn.getBoolean("IsCinfirmReceipt")) {
				sb.append("IsCinfirmReceipt:");
			}
			if (itemJmShowBtn.getBoolean("IsSalesReturn")) {
				sb.append("IsSalesReturn:");
			}
			if (itemJmShowBtn.getBoolean("IsReturnGoods")) {
				sb.append("IsReturnGoods:");
			}
			if (itemJmShowBtn.getBoolean("IsShowReject")) {
				sb.append("IsShowReject:");
			}
			if (itemJmShowBtn.getBoolean("IsArefundDetails")) {
				sb.append("IsArefundDetails:");
			}
			if (itemJmShowBtn.getBoolean("IsPingJia")) {
				sb.append("IsPingJia:");
			}
			if (itemJmShowBtn.getBoolean("IsAlreadyPingJia")) {
				sb.append("IsAlreadyPingJia:");
			}
		}
		String temp = sb.toString();
		if (!TextUtils.isEmpty(temp)) {
			// The text "IsCancel:IsPay:" splits into two names, because split drops the trailing
			// empty piece. The length is therefore the number of true flags.
			String[] ShowButton = temp.split(":");
			// Two or more true flags: the first two fill btnFun1 and btnFun2 in server order, and
			// any further flags get no button.
			if (ShowButton.length > 1) {
				lltemp.setVisibility(View.VISIBLE);
				// Each branch sets background, text colour, enabled state and label. The label
				// must match a resource GoFunctionClick checks, or the tap does nothing. A name
				// with no branch leaves the button as it was before.
				llFunBtns.setVisibility(View.VISIBLE);

				// button 1

				if ("IsSalesReturn".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));// 申请退货
				} else if ("IsPeiSong".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.sendorder_btn_send));// 发货
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));// 已退货
				} else if ("IsRefundMoney".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));// 申请退款
				} else if ("IsArefundDetails".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));// 已退款
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));// 确认收货
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));// 查看物流
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));// 拒绝理由
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));// 取消订单
				} else if ("IsPayProof".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_ispayproof));// 支付凭证
				} else if ("IsPay".equals(ShowButton[0]) && PayTypeId != 3) {// 不是线下支付
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPay".equals(ShowButton[0]) && PayTypeId == 3) {// 线下支付
					// For offline transfer (PayTypeId 3) the pay button keeps its label but is
					// grey and disabled. A disabled view gets no clicks, so goPay is not reached
					// from it.
					btnFun1.setBackgroundResource(R.drawable.gray_round_corner_bg);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.TextColorWhite));
					btnFun1.setEnabled(false);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPingJia".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));// 评价

				} else if ("IsAlreadyPingJia".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate_already));// 已评价
				}

				// button 2

				if ("IsSalesReturn".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));// 申请退货
				} else if ("IsPeiSong".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.sendorder_btn_send));// 发货
				} else if ("IsReturnGoods".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));// 已退货
				} else if ("IsRefundMoney".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));// 申请退款
				} else if ("IsArefundDetails".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));// 已退款
				} else if ("IsCinfirmReceipt".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));// 确认收货
				} else if ("IsSeeLogistics".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));// 查看物流
				} else if ("IsShowReject".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));// 拒绝理由
				} else if ("IsCancel".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));// 取消订单
				} else if ("IsPayProof".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_ispayproof));// 支付凭证
				} else if ("IsPay".equals(ShowButton[1]) && PayTypeId != 3) {// 不是线下支付
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPay".equals(ShowButton[1]) && PayTypeId == 3) {// 是线下支付
					btnFun2.setBackgroundResource(R.drawable.gray_round_corner_bg);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.TextColorWhite));
					btnFun2.setEnabled(false);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPingJia".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));// 评价

				} else if ("IsAlreadyPingJia".equals(ShowButton[1])) {
					btnFun2.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun2.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun2.setEnabled(true);
					btnFun2.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate_already));// 已评价
				}

				btnFun1.setVisibility(View.VISIBLE);
				btnFun2.setVisibility(View.VISIBLE);
			} else if (ShowButton.length == 1) {
				// Exactly one true flag: only btnFun1 is set.
				lltemp.setVisibility(View.VISIBLE);
				llFunBtns.setVisibility(View.VISIBLE);
				// button 1

				if ("IsSalesReturn".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));// 申请退货
				} else if ("IsPeiSong".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.sendorder_btn_send));// 发货
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returngoods));// 已退货
				} else if ("IsRefundMoney".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));// 申请退款
				} else if ("IsArefundDetails".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));// 已退款
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_receivegoods));// 确认收货
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_seelogistical));// 查看物流
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_rejectreason));// 拒绝理由
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_cancelorder));// 取消订单
				} else if ("IsPayProof".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_ispayproof));// 支付凭证
				} else if ("IsPay".equals(ShowButton[0]) && PayTypeId != 3) {// 不是线下支付
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPay".equals(ShowButton[0]) && PayTypeId == 3) {// 是线下支付
					btnFun1.setBackgroundResource(R.drawable.gray_round_corner_bg);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.TextColorWhite));
					btnFun1.setEnabled(false);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_paynow));// 立即支付
				} else if ("IsPingJia".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate));// 评价

				} else if ("IsAlreadyPingJia".equals(ShowButton[0])) {
					btnFun1.setBackgroundResource(R.drawable.shape_btn_order);
					btnFun1.setTextColor(context.getResources().getColor(
							R.color.AppMainColor));
					btnFun1.setEnabled(true);
					btnFun1.setText(getString(R.string.shopping_allorder_item_parent_btn_evaluate_already));// 已评价
				}

				btnFun1.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps btnFun2's space, so btnFun1 stays where it sits
				// when two buttons are shown.
				btnFun2.setVisibility(View.INVISIBLE);
			} else {
				lltemp.setVisibility(View.GONE);
				llFunBtns.setVisibility(View.GONE);
				btnFun1.setVisibility(View.GONE);
				btnFun2.setVisibility(View.GONE);
			}
		} else {
			// No flag was true, so the whole button area is removed from the layout.
			lltemp.setVisibility(View.GONE);
			llFunBtns.setVisibility(View.GONE);
			btnFun1.setVisibility(View.GONE);
			btnFun2.setVisibility(View.GONE);
		}

		// Runs after the views are filled, so the scroll covers the refreshed content.
		if (!TextUtils.isEmpty(down)) {
			if (down.equals("Down")) {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}

	}

	private void setAdapter_productList(List<JsonMap<String, Object>> data) {
		data_proList = data;
		// The four keys map in order to the four view ids: Path to the picture, ProductName,
		// FactPrice and Amount to their text views.
		adapter_proList = new OrderDetilAdapter(this, data_proList,
				R.layout.item_shopping_addrder, new String[] { "Path",
				"ProductName", "FactPrice", "Amount", },
				new int[] { R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname,
						R.id.i_s_a_o_tv_productprice,
						R.id.i_s_a_o_tv_productnum }, 0);
		lvnsProducts.setAdapter(adapter_proList);
	}

	/**
	 * Opens the product screen for the tapped row, passing its ProductId as "msg1".
	 */
	public void proListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_proList.get(position).getString(
				"ProductId"));
		startActivity(intent);

	}

	/**
	 * Fetches the order and hands the first record to flushOrderDetail. onResume, payment results
	 * and every order action call it.
	 */
	private void getData_orderDetail() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		// Params_key, orderNum

		params.put("Params_key", "data");// key
		params.put("orderNum", orderNumber);// value
		// "msg2" defaults to 0 when the caller did not set it.
		params.put("type", getIntent().getIntExtra("msg2", 0));// 0 买家，1 核心商（配送单）

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByOrderNum");// 设置action
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {// 设置回调

					@Override
					public void onLoaded(GetServicesDataQueue entity) {
						// The reply is decrypted only after the transport and ShowGetDataError
						// checks pass.
						if (entity.isOk()) {
							if (ShowGetDataError.isOkAndCodeIsNot1(
									MyOrderDetailActivity.this,
									entity.getInfo())) {

								String temp = ShowGetDataCipher
										.DataDecryptCipher(
												MyOrderDetailActivity.this,
												entity.getInfo());
								List<JsonMap<String, Object>> list = JsonParseHelper
										.getList_JsonMap(temp);
								// An empty list means the order was not found in the reply and is
								// treated as a network error, so the screen keeps its previous
								// content.
								if (list.size() == 0) {
									ShowGetDataError
											.showNetError(MyOrderDetailActivity.this);
								} else {
									JsonMap<String, Object> info = list.get(0);

									flushOrderDetail(info);
								}
							}
						} else {
							ShowGetDataError
									.showNetError(MyOrderDetailActivity.this);
						}
						// Dismissed on every path through this callback.
						loadingToast.dismiss();
					}
				});
		// 使用队列
		getDataUtil.getData(queue);
	}

	/**
	 * Chooses the action by comparing the tapped button's trimmed label with string resources,
	 * matching the labels flushOrderDetail set.
	 */
	public void GoFunctionClick(View v) {
		Button btnFun = (Button) v;
		final String btnText = btnFun.getText().toString().trim();
		// Return and refund labels, and logistics and reject-reason labels in a later branch,
		// match but start nothing here.
		if (getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods)
				.equals(btnText)
				|| getString(
						R.string.shopping_allorder_item_parent_btn_returngoods)
						.equals(btnText)
				|| getString(
						R.string.shopping_allorder_item_parent_btn_applyreturnmoney)
						.equals(btnText)
				|| getString(
						R.string.shopping_allorder_item_parent_btn_returnmoneydetail)
						.equals(btnText)) {

		} else if (getString(R.string.shopping_allorder_item_parent_btn_receivegoods)
				.equals(btnText)) {
			goReceiveGoods();

		} else if (getString(R.string.shopping_allorder_item_parent_btn_seelogistical)
				.equals(btnText)
				|| getString(
						R.string.shopping_allorder_item_parent_btn_rejectreason)
						.equals(btnText)) {

		} else if (getString(R.string.shopping_allorder_item_parent_btn_cancelorder)
				.equals(btnText)) {
			cancelOrder();

		} else if (getString(R.string.shopping_allorder_item_parent_btn_ispayproof)
				.equals(btnText)) {
			// Submission needs a proof path, either from this screen's upload or from the server's
			// record. Without one a toast asks for the proof.
			if (!TextUtils.isEmpty(dealPath) && !dealPath.equals("null")) {
				goUpLoadProve();
			} else {
				toast.showToast("请上传支付凭证");
			}

		} else if (getString(R.string.shopping_allorder_item_parent_btn_paynow)
				.equals(btnText)) {
			// Uses the payment type of the last refresh.
			goPay(PayTypeId);
		} else if (getString(R.string.shopping_allorder_item_parent_btn_evaluate)
				.equals(btnText)) {
			// Evaluate and already-evaluated both open the evaluation screen with the order number
			// as "msg1".
			Intent intent = new Intent(this, OrderEvaluateActivity.class);
			intent.putExtra("msg1", orderNumber);
			startActivity(intent);
		} else if (getString(
				R.string.shopping_allorder_item_parent_btn_evaluate_already)
				.equals(btnText)) {
			// 已评价
			Intent intent = new Intent(this, OrderEvaluateActivity.class);
			intent.putExtra("msg1", orderNumber);
			startActivity(intent);
		} else if (getString(R.string.sendorder_btn_send).equals(btnText)) {
			// 发货
			goSend(OrderID);
		}
	}

	/**
	 * Sends the server Id to CoreUserPS; the reply reaches callBack tagged what_goSendData and
	 * triggers a refresh.
	 */
	private void goSend(String orderId) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Params_key", "data");// key
		params.put("Id", orderId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/CoreUserPS");
		queue.setCallBack(callBack);
		queue.setWhat(what_goSendData);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
	/**
	 * 1 starts the mobile payment, 4 settles through Getpaymoney, and 3, 5 and 9 only show a
	 * toast. Any other id does nothing.
	 */
	private void goPay(int PayTypeId) {
		switch (PayTypeId) {
		case 1:// 支付宝
			// checkMobileSecurePay returns true unconditionally, so type 1 always proceeds to
			// payment.
			boolean isMobile_spExist = checkMobileSecurePay();

			if (isMobile_spExist) {
				usedMobileSecurePay(orderNumber, proList,
						Double.parseDouble(ActualPayPrice));

			}
			break;
		case 3:// 银行卡
			toast.showToast("暂不支持该支付方式");
			break;
		case 4:// 现金支付
			getData_pay(orderNumber);
			break;
		case 5:
			toast.showToast("暂不支持该支付方式");
			break;
		case 9:
			toast.showToast("暂不支持该支付方式");
			break;
		}

	}

	/**
	 * Returns a constant true; it performs no device or app check.
	 */
	private boolean checkMobileSecurePay() {
		boolean isMobile_spExist = true;
		return isMobile_spExist;
	}

	private void usedMobileSecurePay(String orderNum,
			List<JsonMap<String, Object>> prodectData, double money) {
		String proListStr = "";
		// Joins product names with commas and then cuts the final one: "A" and "B" give "A,B," and
		// then "A,B".
		for (JsonMap<String, Object> jsonMap : prodectData) {
			proListStr += jsonMap.getStringNoNull("ProductName") + ",";
		}
		// 去掉最后一个“，”
		proListStr = proListStr.substring(0, proListStr.length() - 1);

		// With Keys.PRIVATE empty, the order goes through getPayData. Otherwise the helper's play
		// is called. Both report to payCallBack.
		if (TextUtils.isEmpty(Keys.PRIVATE)) {
			getPayData(orderNum, proListStr, money, payCallBack);
		} else {
			helper.play(orderNum, proListStr, money, payCallBack);
		}
	}

	/**
	 * 调用后台接口Getpaymoney
	 */
	private void getData_pay(String orderNum) {
		// Only forwards to goPayByCash.
		goPayByCash(orderNum);
	}

	/**
	 * Posts the user name and order number to Getpaymoney. Code "0" shows a success toast and any
	 * other code shows the server's Msg; both reload the order.
	 */
	private void goPayByCash(String ordernum) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");// key
		params.put("userName", getMyApplication().getUserName());
		params.put("ordernum", ordernum);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/Getpaymoney");// 设置action
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// Dismissed before the reply is read, unlike the other callbacks, which dismiss
				// last.
				loadingToast.dismiss();
				if (entity.isOk()) {
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							"Msg");
					String Code = JsonParseHelper.getAttribute(entity.getInfo(),
							"Code");
					// Code and Msg are read straight from the reply, with no ShowGetDataError
					// check or decryption as in the other requests.
					if (Code.equals("0")) {
						toast.showToast("支付成功");
						getData_orderDetail();
					} else {
						toast.showToast(msg);
						getData_orderDetail();
					}

				} else {
					// A failed request shows the network error and does not reload.
					toast.showToast(R.string.neterror);
				}
			}
		});
		queue.setParamsNoJson(params);// 设置参数
		getDataUtil.getData(queue);
	}

	/**
	 * Only asks for confirmation. The request is sent by dialogBtnClickCallBack when confirm is
	 * pressed.
	 */
	private void cancelOrder() {
		// 弹出对话框进行确认
		myDialog = new MyDialog(MyOrderDetailActivity.this,
				R.style.MyDialogStyle, dialogBtnClickCallBack, "取消订单",
				"您是否要取消该订单？", getString(R.string.exit_cancel),
				getString(R.string.exit_sure));
		myDialog.setCanceledOnTouchOutside(true);
		Window window = myDialog.getWindow();
		myDialog.show();
		window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置

	}

	/**
	 * Sends the order number and the user's id to CloseOrderByOrderNum; callBack handles the reply
	 * as what_cancelOrder.
	 */
	private void goCancelOrder() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数放进去
		params.put("Params_key", "data");// key
		params.put("orderNum", orderNumber);
		params.put("userId", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/CloseOrderByOrderNum");
		queue.setCallBack(callBack);
		queue.setWhat(what_cancelOrder);
		queue.setParamsNoJson(params);// 设置参数
		getDataUtil.getData(queue);
	}

	/**
	 * Confirms receipt for the order number. callBack reloads on success without showing the
	 * server message.
	 */
	private void goReceiveGoods() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// 把参数放进去
		params.put("Params_key", "data");// key
		params.put("orderNum", orderNumber);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum");
		queue.setCallBack(callBack);
		queue.setWhat(what_receiveGoods);
		queue.setParamsNoJson(params);// 设置参数
		getDataUtil.getData(queue);
	}

	/**
	 * Sends OrderID, the user's id and dealPath to AddBankPay. dealPath is either this screen's
	 * last upload or the path the server already holds.
	 */
	private void goUpLoadProve() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("Params_key", "data");// key
		params.put("OrderID", OrderID);
		params.put("UserInfoId", getMyApplication().getId());
		params.put("Path", dealPath);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddBankPay");
		queue.setCallBack(callBack);
		queue.setWhat(what_addBankKey);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * Shared reply handler for cancel, receipt, pay proof and ship. Each success reloads the
	 * detail so the buttons follow the new order state.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Uses ShowGetDataError.isOK and reads Msg without decrypting, unlike the detail
				// and upload replies.
				if (ShowGetDataError.isOK(MyOrderDetailActivity.this,
						entity.getInfo())) {
					String msg = JsonParseHelper.getAttribute(entity.getInfo(),
							"Msg");
					// Only receipt confirmation skips the toast; every tag leads to
					// getData_orderDetail.
					if (entity.what == what_cancelOrder) {
						// 刷新列表
						toast.showToast(msg);
						getData_orderDetail();
					} else if (entity.what == what_receiveGoods) {
						getData_orderDetail();
					} else if (entity.what == what_addBankKey) {
						toast.showToast(msg);
						getData_orderDetail();
					} else if (entity.what == what_goSendData) {
						toast.showToast(msg);
						getData_orderDetail();
					}

				}
			} else {
				ShowGetDataError.showNetError(MyOrderDetailActivity.this);
			}
			// Runs after every reply, success or failure, ending the indicator started by the
			// request method.
			loadingToast.dismiss();
		}
	};

}
