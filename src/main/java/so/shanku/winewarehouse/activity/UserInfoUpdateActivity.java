/*
 * Shows and edits the logged-in user's profile: avatar, nickname, real name, sex, birthday,
 * settlement method, and links to address, bank card, invite code and user-type screens. Every
 * onResume fetches the profile from the user web service, decrypts the reply and fills the form
 * through setUserInfo. The fields Sex, SettlementType and IsBankCard carry state from that load,
 * and from the picker handlers, to GoSubmit. The avatar flow runs camera or album, then a square
 * crop, then a Base64 PNG upload. The birthday is chosen in a popup of three wheels whose day
 * range is rebuilt whenever year or month stops scrolling.
 */
package so.shanku.winewarehouse.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.PermissionUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyDialog;
import so.shanku.winewarehouse.view.MyImageView;
import so.shanku.winewarehouse.view.SelectPhotoDialog;
import so.shanku.winewarehouse.view.wheelview.WheelView;
import so.shanku.winewarehouse.view.wheelview.adapter.NumericWheelAdapter;
import so.shanku.winewarehouse.view.wheelview.listener.OnWheelScrollListener;

/**
 * 用户信息修改
 */
public class UserInfoUpdateActivity extends AymActivity {
	/**
	 * Settlement-method row; onCreate hides it for user type "0" and shows it for type "1".
	 */
	@ViewInject(id = R.id.userinfo_ll_countway)
	private LinearLayout llCountWay;
	@ViewInject(id = R.id.myuser_ll_changephoto, click = "changePhoto")
	private LinearLayout llPhoto;
	@ViewInject(id = R.id.myuser_iv_photo)
	private MyImageView ivPhoto;
	// 输入框！！！
	@ViewInject(id = R.id.userinfo_et_nickname)
	private EditText etNickName;
	@ViewInject(id = R.id.userinfo_et_realname)
	private EditText etRealName;
	@ViewInject(id = R.id.userinfo_iv_sex_private)
	private ImageView ivSexPrivate;
	@ViewInject(id = R.id.userinfo_iv_sex_male)
	private ImageView ivSexMale;
	@ViewInject(id = R.id.userinfo_iv_sex_female)
	private ImageView ivSexFemale;
	@ViewInject(id = R.id.userinfo_iv_countway_cashmoney)
	private ImageView ivCountWayCashMoney;
	@ViewInject(id = R.id.userinfo_iv_countway_offlinebank)
	private ImageView ivCountWayOffLineBank;
	// 判断取照片来源的相关变量
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * Request codes 0, 1 and 2 go with 567 and are all dispatched in onActivityResult; they must
	 * stay distinct.
	 */
	private static final int RESULT_ALBUM = 0; // 从相册中取图
	private static final int RESULT_CAMERA = 1; // 从拍照中取图
	private static final int CROP_PICTURE = 2; // 剪切
	/**
	 * URI of the file the camera is told to write to; doCamera sets it and the RESULT_CAMERA
	 * branch prefers it over the returned intent data.
	 */
	private Uri fromFile;
	// 生日
	@ViewInject(id = R.id.userinfo_tv_birth, click = "GoSelectBirth")
	private TextView tvBirth;
	/**
	 * Cancel and confirm views of the birthday popup; they are reassigned on every GoSelectBirth,
	 * so the listener always compares against the latest popup.
	 */
	private TextView tvCancalSelectBirth, tvSureSelectBirth;
	// 提交按钮
	@ViewInject(id = R.id.userinfo_btn_submit, click = "GoSubmit")
	private Button btnSubmit;
	/**
	 * Sex is 0 female, 1 male, 2 private, matching GoSelectSex. SettlementType is 0 cash, 1 bank
	 * card. IsBankCard comes from the server; until it is loaded it is 0, so choosing bank card
	 * opens the add-card dialog.
	 */
	private int Sex = 2, SettlementType = 0, IsBankCard;
	// 银行卡
	private MyDialog myDialog;
	/**
	 * Used to start BandBankActivity; an OK result reloads the profile so IsBankCard reflects a
	 * newly added card.
	 */
	public static final int REQ_GO_ADDCARD = 567;
	/**
	 * Request code for the runtime camera permission, matched in onRequestPermissionsResult.
	 */
	public static final int REQUEST_CAMERA = 101;
	/**
	 * Add-card dialog buttons: index 0 only closes it, index 1 closes it and opens the bank-card
	 * binding screen for a result.
	 */
	private MyDialog.MyDialogBtnClickCallBack dialogBtnClickCallBack = new MyDialog.MyDialogBtnClickCallBack() {

		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				myDialog.dismiss();
				break;
			case 1:
				myDialog.dismiss();
				Intent intent = new Intent(UserInfoUpdateActivity.this, BandBankActivity.class);
				startActivityForResult(intent, REQ_GO_ADDCARD);
				break;
			default:
				break;
			}
		}
	};
	// 生日选择部分
	private WheelView year, month, day;
	/**
	 * Starting position of the birthday picker: year 2016, zero-based month 0 (shown as 01), day
	 * 1. GoSelectBirth reads these values; no code here assigns them.
	 */
	private int mYear = 2016, mMonth = 0, mDay = 1;
	private PopupWindow mPopupWindow;
	/**
	 * Keeps the day wheel's length matching the chosen year and month.
	 */
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {
			// Wheel indexes are offsets, so item 66 is year 2016 and month item 1 is February,
			// which gives initDay(2016, 2) and a 29-day wheel.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月

			initDay(n_year, n_month);

		}
	};
	@ViewInject(id = R.id.userinfo_ll_sex_male, click = "GoSelectSex")
	private LinearLayout llSexMale;
	@ViewInject(id = R.id.userinfo_ll_sex_female, click = "GoSelectSex")
	private LinearLayout llSexFemale;
	@ViewInject(id = R.id.userinfo_ll_sex_private, click = "GoSelectSex")
	private LinearLayout llSexPrivate;
	@ViewInject(id = R.id.userinfo_ll_countway_cashmoney, click = "GoSelectCountWay")
	private LinearLayout llCountWayCashMoney;
	@ViewInject(id = R.id.userinfo_ll_countway_offlinebank, click = "GoSelectCountWay")
	private LinearLayout llCountWayOffLineBank;
	@ViewInject(id = R.id.userinfo_tv_usertype)
	private TextView tvUserType;
	@ViewInject(id = R.id.userinfo_ll_addressinfo, click = "GoAddressInfo")
	private LinearLayout llAddressInfo;
	@ViewInject(id = R.id.userinfo_ll_bankinfo, click = "GoBankInfo")
	private LinearLayout llBankInfo;
	@ViewInject(id = R.id.userinfo_ll_finishinfo, click = "GoFinishInfo")
	private LinearLayout llFinishInfo;
	@ViewInject(id = R.id.userinfo_ll_invitecode, click = "GoInviteCode")
	private LinearLayout llInviteCode;
	@ViewInject(id = R.id.userinfo_ll_usertype, click = "GoUserType")
	private LinearLayout llUserType;
	private String AccountInviteCode;
	private String unitCode;
	private String userInfoType;
	// 网络请求
	private final int what_getUserInfo = 1;
	private final int what_updateUserInfo = 2;
	/**
	 * Shared response handler. It parses only when the request succeeded and the error check
	 * passes. A profile load decrypts the reply and fills the form from its first element; an
	 * update shows the server's Msg and closes the screen. The loading toast is dismissed at the
	 * end, whatever the branch.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserInfoUpdateActivity.this, entity.getInfo())) {
					if (entity.what == what_getUserInfo) {
						String temp = ShowGetDataCipher.DataDecryptCipher(UserInfoUpdateActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);
						// An empty decrypted list is reported the same way as a network failure.
						if (list.size() == 0) {
							ShowGetDataError.showNetError(UserInfoUpdateActivity.this);
						} else {
							JsonMap<String, Object> info = list.get(0);
							setUserInfo(info);
						}

					} else if (entity.what == what_updateUserInfo) {

						toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" }));
						// Closing after a successful update returns to the previous screen.
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(UserInfoUpdateActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Sets the layout, then shows or hides sections by user type. Type "0" hides invite code, bank
	 * card and settlement method; type "1" shows them. Any other value leaves the layout defaults
	 * and the user-type label untouched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_up);
		initActivityTitle(R.string.userinfo_title, true);
		userInfoType = getMyApplication().getUserType();
		if (userInfoType.equals("0")) {
			llInviteCode.setVisibility(View.GONE);
			llBankInfo.setVisibility(View.GONE);
			llCountWay.setVisibility(View.GONE);
			tvUserType.setText(getString(R.string.userinfo_tv_usertype_vip));
		} else if (userInfoType.equals("1")) {
			llBankInfo.setVisibility(View.VISIBLE);
			llInviteCode.setVisibility(View.VISIBLE);
			llCountWay.setVisibility(View.VISIBLE);
			tvUserType.setText(getString(R.string.userinfo_tv_usertype_guest));
		}
	}

	/**
	 * Fetches the profile on every return to this screen, including from camera, crop or
	 * sub-screens, so the form is refilled from the server each time.
	 */
	@Override
	protected void onResume() {
		getUserInfo();
		super.onResume();
	}

	/**
	 * 进入地址管理页面
	 */
	public void GoAddressInfo(View view) {

		// Opens the address list with extra "msg1" set to "0".
		Intent intent = new Intent();
		intent.setClass(this, MyAddressListActivity.class);
		intent.putExtra("msg1", "0");
		startActivity(intent);

	}

	/**
	 * 进入银行卡页面
	 */
	public void GoBankInfo(View view) {
		Intent intent = new Intent(this, UserBankCardListActivity.class);
		startActivity(intent);

	}

	/**
	 * 进入用户类型页面
	 */
	public void GoUserType(View view) {
		// Opens a different user-type screen for type "0" and type "1"; any other type does
		// nothing.
		if (userInfoType.equals("0")) {
			Intent intent = new Intent(this, UserTypeVipActivity.class);
			startActivity(intent);
		} else if (userInfoType.equals("1")) {
			Intent intent = new Intent(this, UserTypeMemberActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 进入邀请码页面
	 */
	public void GoInviteCode(View view) {

		// Passes the invite code and unitCode stored by setUserInfo; these are only assigned for
		// user type "1" and are null before the first load.
		Intent intent = new Intent(this, VipInfoActivity.class);
		intent.putExtra("msg1", AccountInviteCode);
		intent.putExtra("msg2", unitCode);
		startActivity(intent);
	}

	/**
	 * 选择修改头像
	 */
	public void changePhoto(View v) {
		// Builds a new photo-source dialog on each tap; the window gravity is set after show() so
		// the dialog sits at the bottom.
		selectPhotoDialog = new SelectPhotoDialog(this, R.style.MyDialogStyle, photoDialogCallBack);
		selectPhotoDialog.setCanceledOnTouchOutside(true); // 点击外部可取消
		Window window = selectPhotoDialog.getWindow();
		selectPhotoDialog.show();
		window.setGravity(Gravity.BOTTOM);
	}

	/**
	 * Only REQUEST_CAMERA is handled; perms holds the single CAMERA permission, so grantResults[0]
	 * is its result. A grant goes straight on to doCamera; a denial shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode){
		case REQUEST_CAMERA:
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doCamera();
			} else {
				toast.showToast(getString(R.string.msg_nophoto_permission));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Photo dialog buttons: 0 camera, 1 album, 2 cancel. On API 23 and later the camera path first
	 * checks the runtime permission; if it is missing it requests it and continues in
	 * onRequestPermissionsResult.
	 */
	private SelectPhotoDialog.PhotoDialogCallBack photoDialogCallBack = new SelectPhotoDialog.PhotoDialogCallBack() {

		@Override
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				selectPhotoDialog.dismiss();
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					if (PermissionUtil.hasPermissions(UserInfoUpdateActivity.this, perms)) {
						doCamera();
					}else {
						requestPermissions(perms, REQUEST_CAMERA);
					}
				}else {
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
			default:
				break;
			}

		}
	};
	/**
	 * The one permission checked and requested before taking a photo.
	 */
	String[] perms = new String[]{Manifest.permission.CAMERA};
	/** 拍照 */
	@SuppressLint("SimpleDateFormat") private void doCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 打开安全路径中的照片文件
			File appDir = Environment.getExternalStorageDirectory();
			File file = new File(appDir, new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date()) + ".jpg");
			fromFile = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			toast.showToast("请确认已经插入SD卡");

		}

	}

	/**
	 * 从相册中读取图片
	 */
	private void doAlbum() {
		// Asks for any image; the chosen URI comes back via data.getData() under RESULT_ALBUM.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_ALBUM);
	}

	/**
	 * Requests a 1:1 crop scaled to 150x150. return-data makes the bitmap come back in the result
	 * extras under "data" instead of a file, which the CROP_PICTURE branch reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 才能出剪裁的小方框，不然没有剪裁功能
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the form and fromFile as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case RESULT_ALBUM:

				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;

			case RESULT_CAMERA:
				// The stored output file is tried first; the intent data is only a fallback when
				// no file URI was set.
				if (fromFile != null) {
					startPhotoZoom(fromFile);
				} else if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;

			case CROP_PICTURE:
				if (data != null) {
					Bundle extras = data.getExtras();
					// 裁剪结果没有图片时不上传
					if (extras != null && extras.get("data") != null) {
						// The bitmap is read only after the extras check, so a crop that returns
						// no image uploads nothing.
						Bitmap photoCrop = data.getParcelableExtra("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT
						// breaks the encoded text into lines.
						photoCrop.compress(Bitmap.CompressFormat.PNG, 100, baos);
						String uploadBuffer = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
						String fileType = "png";
						upLoadUserPic(uploadBuffer, fileType);
					}
				}
				break;
			case REQ_GO_ADDCARD:
				// After adding a bank card, the profile is reloaded so the settlement option can
				// be selected.
				getUserInfo();
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Posts the Base64 image with the user Id to the header-picture service. It uses its own
	 * callback rather than the shared one and sets no what code. On a confirmed success it shows
	 * the new picture straight away.
	 */
	private void upLoadUserPic(String fileText, String fileType) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Id", getMyApplication().getId());
		params.put("headerPicContent", fileText);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");
		queue.setParamsNoJsonOld(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				// Msg is read before the success check so it can be shown as the toast.
				String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" });
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(UserInfoUpdateActivity.this, entity.getInfo())) {
						toast.showToast(msg);
						// The reply is only decrypted and the new path read when Msg equals this
						// exact success text; any other message is only shown as a toast.
						if ("修改成功！".equals(msg)) {
							String temp = ShowGetDataCipher.DataDecryptCipher(UserInfoUpdateActivity.this, entity.getInfo());
							String headerPicPath = JsonParseHelper.getList_JsonMap(temp).get(0)
									.getStringNoNull("headerPicPath");
							try {
								String path = URLEncoder.encode(headerPicPath, "utf-8").replaceAll("\\+", "%20")
										.replaceAll("%3A", ":").replaceAll("%2F", "/");
								// Shows the default avatar while loading and on failure, caches in
								// memory and on disk, and decodes as RGB_565.
								DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.def_user_pic)
									.showImageOnFail(R.drawable.def_user_pic).cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565).build();
								ImageLoader.getInstance().displayImage(path, ivPhoto, options);

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

					}
				} else {
					ShowGetDataError.showNetError(UserInfoUpdateActivity.this);
				}
				loadingToast.dismiss();
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * 选择性别
	 */
	@SuppressWarnings("deprecation")
	public void GoSelectSex(View view) {
		// Matches the clicked row, stores its code in Sex and marks only that row's image as
		// selected; the code is sent on submit.
		if (view.equals(llSexPrivate)) {
			Sex = 2;
			ivSexPrivate.setImageResource(R.drawable.select_yes);
			ivSexMale.setImageResource(R.drawable.select_no);
			ivSexFemale.setImageResource(R.drawable.select_no);
		} else if (view.equals(llSexMale)) {
			Sex = 1;
			ivSexPrivate.setImageResource(R.drawable.select_no);
			ivSexMale.setImageResource(R.drawable.select_yes);
			ivSexFemale.setImageResource(R.drawable.select_no);
		} else if (view.equals(llSexFemale)) {
			Sex = 0;
			ivSexPrivate.setImageResource(R.drawable.select_no);
			ivSexMale.setImageResource(R.drawable.select_no);
			ivSexFemale.setImageResource(R.drawable.select_yes);
		}
	}

	/**
	 * 选择结算方式
	 */
	public void GoSelectCountWay(View view) {
		// Cash is always selectable. Bank card is selected only when IsBankCard is 1; otherwise
		// the add-card dialog opens and SettlementType stays unchanged.
		if (view.equals(llCountWayCashMoney)) { // 现金
			SettlementType = 0;
			ivCountWayCashMoney.setImageResource(R.drawable.select_yes);
			ivCountWayOffLineBank.setImageResource(R.drawable.select_no);
		} else if (view.equals(llCountWayOffLineBank)) { // 银行卡

			if (IsBankCard == 1) {// 有银行卡
				SettlementType = 1;
				ivCountWayOffLineBank.setImageResource(R.drawable.select_yes);
				ivCountWayCashMoney.setImageResource(R.drawable.select_no);
			} else {
				// 添加银行卡对话框
				showAddCardDialog();
			}
		}
	}

	/**
	 * Neither an outside tap nor back closes this dialog, so the user must choose one of its two
	 * buttons.
	 */
	private void showAddCardDialog() {
		myDialog = new MyDialog(this, R.style.MyDialogStyle, dialogBtnClickCallBack, getString(R.string.exit_msg),
				"您还没有可用的银行卡，去添加银行卡？", getString(R.string.exit_cancel), getString(R.string.exit_sure));
		myDialog.setCanceledOnTouchOutside(false); // 设置在外面点击无效果
		myDialog.setCancelable(false); // 点击返回键无效果
		Window window = myDialog.getWindow();
		myDialog.show();
		window.setGravity(Gravity.CENTER);
	}

	// 按所选年月重建日滚轮
	private void initDay(int year, int month) {
		// Days run from 1 to the month's length and are shown two digits wide, so the day wheel
		// index is always the day minus one.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, // 开始的数值
				getDay(year, month), // 最大值
				"%02d"); // 数值格式
		numericWheelAdapter.setLabel("日"); // 尾部单位
		day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * 获取某年某月的天数
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 弹出时间选择器
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public void GoSelectBirth(View view) {
		// 取当前时间
		int nor_year = Calendar.getInstance().get(Calendar.YEAR);
		// The month field is zero-based, so one is added to match the 1-to-12 wheel.
		int cur_year = mYear;
		int cur_month = mMonth + 1;
		int cur_date = mDay;
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.layout_select_birth,
				null);
		// 取消确定实现
		tvCancalSelectBirth = (TextView) popupWindow_view.findViewById(R.id.selectarea_ppw_tv_cancel);
		tvSureSelectBirth = (TextView) popupWindow_view.findViewById(R.id.selectarea_ppw_tv_sure);
		tvCancalSelectBirth.setOnClickListener(selectBirthBtnClickListener);
		tvSureSelectBirth.setOnClickListener(selectBirthBtnClickListener);
		// 年
		year = (WheelView) popupWindow_view.findViewById(R.id.year);
		// Years run from 1950 to the current year, so a wheel index is the year minus 1950. The
		// scroll listener and the confirm button rely on the same offset.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1950, nor_year);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);// 是否可循环滑动
		year.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);// 阴影
		year.addScrollingListener(scrollListener);

		// 月
		month = (WheelView) popupWindow_view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);
		month.addScrollingListener(scrollListener);
		// 日
		day = (WheelView) popupWindow_view.findViewById(R.id.day);
		// The day adapter has to exist before setCurrentItem below, so the starting day falls
		// within the wheel's range.
		initDay(cur_year, cur_month);
		day.setCyclic(true);
		day.setShadowColor(0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF);// 阴影
		// 每个滚轮的可见项
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		// 默认显示值
		year.setCurrentItem(cur_year - 1950);
		month.setCurrentItem(cur_month - 1);
		day.setCurrentItem(cur_date - 1);
		mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击外部消失
		mPopupWindow.setFocusable(true); // 设置可以获取焦点
		mPopupWindow.setOutsideTouchable(true); // 设置可以触摸弹出框以外的区域
		// Undoes the setWindowAlpa(true) made after showing, however the popup is closed.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpa(false);
			}
		});
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(btnSubmit, Gravity.BOTTOM, 0, 0);
		}
		setWindowAlpa(true);
	}

	/**
	 * Opens the finish-info screen with extra "msg1" set to "1".
	 */
	public void GoFinishInfo(View view) {
		Intent intent = new Intent(this, UserFinishInfoActivity.class);
		intent.putExtra("msg1", "1");
		startActivity(intent);

	}

	/**
	 * Only the nickname is read from a text field; sex, birthday and settlement type come from
	 * fields and views the pickers have already set.
	 */
	public void GoSubmit(View view) {
		String NickName = etNickName.getText().toString().trim();
		getData_userUpdateInfo(NickName);
	}

	// 网络请求
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userId", getMyApplication().getId());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetUserInfoByuserId");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(what_getUserInfo);
		getDataUtil.getData(queue);
	}

	/**
	 * 用户信息修改
	 * 
	 * @param NickName
	 */
	private void getData_userUpdateInfo(String NickName) {
		// Sends the birthday as the text view shows it: yyyy-MM-dd after a pick, otherwise the
		// server's StrBirthday. The response goes to callBack under what_updateUserInfo.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("id", getMyApplication().getId());
		params.put("sex", Sex);
		params.put("nikeName", NickName);
		params.put("birthday", tvBirth.getText().toString().trim());
		params.put("settlementType", SettlementType);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdateUserInfo");
		queue.setWhat(what_updateUserInfo);
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * 设置用户信息
	 * 
	 * @param userInfo
	 */
	private void setUserInfo(JsonMap<String, Object> userInfo) {
		// The invite code and unitCode are kept only for user type "1", the type that shows the
		// invite-code row.
		if (getMyApplication().getUserType().equals("1")) {
			AccountInviteCode = userInfo.getStringNoNull("UserInviteCode");
			//遊客的時候才賦值
			unitCode = userInfo.getStringNoNull("unitCode");
		}
		ivPhoto.setImgUrl(userInfo.getStringNoNull("Photo"));
		etNickName.setText(userInfo.getStringNoNull("NikeName"));
		etRealName.setText(userInfo.getStringNoNull("RealName"));
		// A missing Sex defaults to 2 (private). Values other than 0, 1 or 2 are stored but leave
		// the sex images as they were.
		Sex = userInfo.getInt("Sex", 2);
		if (Sex == 0) {
			ivSexPrivate.setImageResource(R.drawable.select_no);
			ivSexMale.setImageResource(R.drawable.select_no);
			ivSexFemale.setImageResource(R.drawable.select_yes);
		} else if (Sex == 1) {
			ivSexPrivate.setImageResource(R.drawable.select_no);
			ivSexMale.setImageResource(R.drawable.select_yes);
			ivSexFemale.setImageResource(R.drawable.select_no);
		} else if (Sex == 2) {
			ivSexPrivate.setImageResource(R.drawable.select_yes);
			ivSexMale.setImageResource(R.drawable.select_no);
			ivSexFemale.setImageResource(R.drawable.select_no);
		}
		// A missing SettlementType defaults to cash; values other than 0 or 1 leave the images
		// unchanged.
		SettlementType = userInfo.getInt("SettlementType", 0);
		if (SettlementType == 0) {
			ivCountWayCashMoney.setImageResource(R.drawable.select_yes);
			ivCountWayOffLineBank.setImageResource(R.drawable.select_no);
		} else if (SettlementType == 1) {
			ivCountWayOffLineBank.setImageResource(R.drawable.select_yes);
			ivCountWayCashMoney.setImageResource(R.drawable.select_no);
		}
		// Read last; GoSelectCountWay uses it to decide whether bank-card settlement can be
		// chosen.
		IsBankCard = userInfo.getInt("IsBankCard", 0);
		tvBirth.setText(userInfo.getStringNoNull("StrBirthday"));

	}

	/**
	 * 生日选择提交
	 */
	private View.OnClickListener selectBirthBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel just closes the popup. Confirm builds yyyy-MM-dd from the wheel indexes,
			// zero-padding month and day; for example items 66, 1 and 8 give "2016-02-09".
			if (v.equals(tvCancalSelectBirth)) {
				mPopupWindow.dismiss();
			} else if (v.equals(tvSureSelectBirth)) {
				String date = (year.getCurrentItem() + 1950) + "-" + ((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)) + "-" + ((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day
						.getCurrentItem() + 1));
				tvBirth.setText(date);
				mPopupWindow.dismiss();
			}
		}
	};
}
