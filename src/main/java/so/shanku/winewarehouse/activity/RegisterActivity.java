/*
 * Drives a registration screen that collects a phone number and its SMS code, personal and shop
 * details, a district, an optional ID number and up to five photos, then posts everything to the
 * user web service. Requesting a code goes through goGetCode, goSendCode and callBack; on success
 * callBack starts a Timer whose ticks reach handler, which counts down 120 seconds on tvGetCode.
 * The area popup fixes one province and one city, fetches districts from the server, and leaves
 * its choice in shengPos, shiPos and quPos for goRegister. Each photo is taken or picked, encoded
 * as Base64 and uploaded, and the returned path is stored in the field for the slot held in flag.
 * goSubmit validates the form in a fixed order before goRegister sends it, and both the code and
 * the registration replies arrive in callBack, told apart by their what code.
 */
package so.shanku.winewarehouse.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.AddressSelectAdapter;
import so.shanku.winewarehouse.util.IDCardValidate;
import so.shanku.winewarehouse.util.ImageUtils;
import so.shanku.winewarehouse.util.PermissionUtil;
import so.shanku.winewarehouse.util.StringUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;
import so.shanku.winewarehouse.view.SelectPhotoDialog;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends AymActivity {
	/**
	 * Request codes set on the queue with setWhat; the shared callBack compares entity.what
	 * against them to know whether a reply belongs to the code request or to the registration.
	 */
	public static final int WHAT_SENE_MSG = 1;
	public static final int WHAT_GO_REGISTER = 2;

	@ViewInject(id = R.id.reg_et_phone)
	private EditText etPhone;
	@ViewInject(id = R.id.reg_et_code)
	private EditText etCode;
	@ViewInject(id = R.id.reg_et_realname)
	private EditText etRealAName;
	@ViewInject(id = R.id.reg_et_shopaddress)
	private EditText etShopAddr;
	@ViewInject(id = R.id.reg_et_shopname)
	private EditText etShopName;
	@ViewInject(id = R.id.reg_et_invitecode)
	private EditText etInviteCode;
	@ViewInject(id = R.id.reg_et_idcard)
	private EditText etIdCard;
	@ViewInject(id = R.id.reg_et_companynum)
	private EditText etCompanyNum;
	/**
	 * The click attribute names the method of this activity that handles taps on the view;
	 * SelectWay, SelectSex and goSelectPic each serve several views and tell them apart with
	 * equals.
	 */
	@ViewInject(click = "goRegProtocol", id = R.id.reg_tv_protocel)
	private TextView tvProtocel;
	@ViewInject(click = "goAgree", id = R.id.reg_iv_protocel)
	private ImageView ivAgree;
	@ViewInject(click = "SelectWay", id = R.id.reg_ll_way_member)
	private LinearLayout llWayMember;
	@ViewInject(click = "SelectWay", id = R.id.reg_ll_way_vip)
	private LinearLayout llWayVip;
	@ViewInject(id = R.id.reg_iv_way_member)
	private ImageView ivWayMember;
	@ViewInject(id = R.id.reg_iv_way_vip)
	private ImageView ivWayVip;
	@ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_male)
	private LinearLayout llSexMale;
	@ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_female)
	private LinearLayout llSexFemale;
	@ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_private)
	private LinearLayout llSexPrivate;
	@ViewInject(id = R.id.reg_iv_sex_male)
	private ImageView ivSexMale;
	@ViewInject(id = R.id.reg_iv_sex_female)
	private ImageView ivSexFemale;
	@ViewInject(id = R.id.reg_iv_sex_private)
	private ImageView ivSexPrivate;
	@ViewInject(click = "goSubmit", id = R.id.reg_btn_submit)
	private Button btnSubmit;
	@ViewInject(click = "goGetCode", id = R.id.reg_tv_getcode)
	private TextView tvGetCode;
	@ViewInject(click = "goSelectArea", id = R.id.reg_tv_area)
	private TextView tvArea;

	/**
	 * Popup views and lists, rebuilt from a freshly inflated layout every time ShowPopupWindow
	 * runs.
	 */
	private TextView tv_cancel, tv_sure;
	private PopupWindow window;
	private MyLoadMoreListView lmlv_sheng, lmlv_shi, lmlv_qu;

	private AddressSelectAdapter adapterSheng;
	private AddressSelectAdapter adapterShi;
	private AddressSelectAdapter adapterQu;

	/**
	 * Backing lists for the three area columns; each item gets a "select" entry, which initAdd and
	 * the district click handler set to mark the chosen row.
	 */
	private List<JsonMap<String, Object>> data_sheng;
	private List<JsonMap<String, Object>> data_shi;
	private List<JsonMap<String, Object>> data_qu;

	// 上传的照片
	@ViewInject(click = "goSelectPic", id = R.id.register_aiv_idcard_true)
	private ImageView aivIdCardTrue;
	@ViewInject(click = "goSelectPic", id = R.id.register_aiv_idcard_false)
	private ImageView aivIdCardFalse;
	@ViewInject(click = "goSelectPic", id = R.id.register_aiv_companylicence)
	private ImageView aivCompanyLicence;
	@ViewInject(click = "goSelectPic", id = R.id.register_aiv_facade)
	private ImageView aivFacade;
	@ViewInject(click = "goSelectPic", id = R.id.register_aiv_permission)
	private ImageView aivPermission;

	private SelectPhotoDialog selectPhotoDialog;

	/**
	 * Server paths of the uploaded photos, filled by the upload callback; a photo that was never
	 * uploaded is sent to the server as an empty string.
	 */
	private String IDCardNumPath = "";
	private String IDCardNumFanPath = "";
	private String ShopAssistantPath = "";
	private String ShopPath = "";
	private String LiquorLicensePath = "";

	/**
	 * Seconds left before another code may be requested; reset to 120 on each successful send and
	 * decremented once per timer tick.
	 */
	private int seconds =120;

	private Timer timer;
	/**
	 * Sent by every timer tick; handleMessage does not check the what value, so every message it
	 * receives counts as one tick.
	 */
	private final int WHAT_FLUSH_TIME = 99;
	/**
	 * Request codes for startActivityForResult; only RESULT_ALBUM and RESULT_CAMERA have branches
	 * in onActivityResult.
	 */
	private static final int RESULT_ALBUM = 0;
	private static final int RESULT_CAMERA = 1;
	private static final int CROP_PICTURE = 2;
	private Uri fromFile;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the tick to clear it.
	 */
	private boolean isAgree = true;
	/**
	 * Stays -1 until SelectWay runs; goSubmit refuses to register while it is -1. A tap on
	 * llWayMember gives 0, a tap on llWayVip gives 1.
	 */
	private int UserInfoType = -1;
	/**
	 * Set by SelectSex to 2 for llSexPrivate, 1 for llSexMale or 0 for llSexFemale; it starts at
	 * 2, so choosing a sex is never required.
	 */
	private int Sex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActivityTitle(R.string.reg_title, true);
		// setProColor reads the text of tvProtocel, so it has to run after the layout is set.
		setProColor();

	}

	public void goAgree(View view) {
		// Each tap flips the flag and swaps the tick image to match; goSubmit checks the flag
		// last, after all other fields pass.
		isAgree = !isAgree;
		ivAgree.setImageResource(isAgree? R.drawable.reg_pro_yes:R.drawable.reg_pro_no);
	}

	public void goRegProtocol(View view) {
		Intent intent = new Intent(RegisterActivity.this,
				H5IndexBannerActivity.class);
		intent.putExtra("msg1", getString(R.string.act_reg_protocol));
		intent.putExtra("msg2", "file:///android_asset/register_protocol.html");
		startActivity(intent);
	}

	/**
	 * Paints the first six characters of the agreement text gray and the rest in the main colour.
	 * The text must be at least six characters long, or setSpan throws.
	 */
	private void setProColor() {
		String text = tvProtocel.getText().toString().trim();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.textcolorgray5)), 0, 6,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.AppMainColor)), 6, text.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvProtocel.setText(style);
	}

	/**
	 * Radio-style choice between the two registration types: the tapped row's icon becomes
	 * selected, the other's becomes unselected, and UserInfoType records 0 or 1. A view that
	 * matches neither row changes nothing.
	 */
	public void SelectWay(View view) {
		if (view.equals(llWayMember)) {
			UserInfoType = 0;
			ivWayVip.setImageResource(R.drawable.select_no);
			ivWayMember.setImageResource(R.drawable.select_yes);
		} else if (view.equals(llWayVip)) {

			UserInfoType = 1;
			ivWayVip.setImageResource(R.drawable.select_yes);
			ivWayMember.setImageResource(R.drawable.select_no);
		}
	}

	/**
	 * Same radio pattern over three rows: only the tapped row's icon shows selected, and Sex takes
	 * 2, 1 or 0 to match.
	 */
	public void SelectSex(View view) {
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
	 * Checks the phone number for emptiness, then for format, and only then asks the server for a
	 * code; the checks and messages are the same as the first two in goSubmit.
	 */
	public void goGetCode(View view) {
		String phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			toast.showToast("手机号码不能为空");
		} else if (!StringUtil.isMobileNO(phone)) {
			toast.showToast("手机号码格式不正确");
		} else {
			goSendCode(phone);// 发送验证码
		}
	}

	public void goSelectArea(View view) {
		// Every tap rebuilds the province list and the popup from scratch.
		getData_sheng();
	}

	/**
	 * The province list is fixed to a single entry, with select "false" so it starts unmarked;
	 * initAdd then marks it.
	 */
	private void getData_sheng() {
		List<JsonMap<String, Object>> tempData = new ArrayList<JsonMap<String, Object>>();
		JsonMap<String, Object> itemJMData = new JsonMap<String, Object>();
		itemJMData.put("ProvinceName", "上海");
		itemJMData.put("ProvinceID", "9");
		itemJMData.put("select", "false");
		tempData.add(itemJMData);
		ShowPopupWindow(tempData);
	}

	public static final int WHAT_AREA = 33;
	/**
	 * Receives the district list for the city, once the data decrypts and its code check passes.
	 * Every item gets select "false" so nothing is marked, and the list replaces the third
	 * column's adapter. The loading toast is dismissed whatever the outcome.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack addressCallBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(RegisterActivity.this,
						entity.getInfo())) {
					if (WHAT_AREA == entity.what) {

						String temp = ShowGetDataCipher.DataDecryptCipher(
								RegisterActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> tempData = JsonParseHelper
								.getList_JsonMap(temp);
						for (JsonMap<String, Object> map : tempData) {
							map.put("select", "false");
						}
						setAdapterDataToQu(tempData);

						loadingToast.dismiss();
					}
				}
			} else {
				ShowGetDataError.showNetError(RegisterActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Shows the loading toast and asks the server for the districts of cityId; the reply goes to
	 * addressCallBack under WHAT_AREA.
	 */
	private void getData_qu(String cityId) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("cityId", cityId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetDistrictByCityID");
		queue.setParamsNoJson(params);
		queue.setCallBack(addressCallBack);
		queue.setWhat(RegisterActivity.WHAT_AREA);
		getDataUtil.getData(queue);
	}

	/**
	 * Builds and shows the bottom area popup. data_sheng is assigned first because
	 * setAdapterDataToSheng reads it. The city column is then filled with one fixed entry, and
	 * initAdd preselects both fixed rows and requests the districts. Listeners go on last, after
	 * the lists exist.
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void ShowPopupWindow(List<JsonMap<String, Object>> dataProvince) {
		data_sheng = dataProvince;
		View details = findViewById(R.id.ll_reg);

		View selectView = getLayoutInflater().inflate(
				R.layout.layout_select_area, null);

		tv_cancel = (TextView) selectView
				.findViewById(R.id.selectarea_ppw_tv_cancel);
		tv_sure = (TextView) selectView
				.findViewById(R.id.selectarea_ppw_tv_sure);
		lmlv_sheng = (MyLoadMoreListView) selectView
				.findViewById(R.id.selectarea_ppw_lmlv_sheng);
		setAdapterDataToSheng();

		lmlv_shi = (MyLoadMoreListView) selectView
				.findViewById(R.id.selectarea_ppw_lmlv_shi);

		lmlv_qu = (MyLoadMoreListView) selectView
				.findViewById(R.id.selectarea_ppw_lmlv_qu);

		// The city column is fixed to a single entry; its CityID is what initAdd sends to
		// getData_qu.
		List<JsonMap<String, Object>> tempData1 = new ArrayList<JsonMap<String, Object>>();
		JsonMap<String, Object> itemJMData1 = new JsonMap<String, Object>();
		itemJMData1.put("ProvinceID", "9");
		itemJMData1.put("CityID", "73");
		itemJMData1.put("CityName", "上海市");
		itemJMData1.put("select", "false");
		tempData1.add(itemJMData1);
		setAdapterDataToShi(tempData1);

		// Has to run after both adapters are set, because it marks rows through them and reads the
		// city ID from data_shi.
		initAdd();

		// The popup is focusable and has a background drawable, which lets a touch outside close
		// it; the dismiss listener undoes the dimming that follows showAtLocation.
		window = new PopupWindow(selectView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置popwindow的动画效果
		window.setAnimationStyle(R.style.popwindow_anim_style);
		// 点击外部可以取消，没有背景无此效果
		window.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		window.setFocusable(true);
		// 点击外部可以取消
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				setWindowAlpa(false);
			}
		});
		window.showAtLocation(details, Gravity.BOTTOM, 0, 0);
		setWindowAlpa(true);

		tv_cancel.setOnClickListener(ppwItemClickListener);
		tv_sure.setOnClickListener(ppwItemClickListener);
		lmlv_sheng.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_shi.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_qu.setOnItemClickListener(ppwListViewItemClickListener);

	}

	private void setAdapterDataToSheng() {
		adapterSheng = new AddressSelectAdapter(this, data_sheng,
				R.layout.item_select_address, new String[] { "ProvinceName" },
				new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_sheng.setAdapter(adapterSheng);
	}

	private void setAdapterDataToShi(List<JsonMap<String, Object>> data) {
		data_shi = data;
		adapterShi = new AddressSelectAdapter(this, data_shi,
				R.layout.item_select_address, new String[] { "CityName" },
				new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_shi.setAdapter(adapterShi);
	}

	private void setAdapterDataToQu(List<JsonMap<String, Object>> data) {
		data_qu = data;
		adapterQu = new AddressSelectAdapter(this, data_qu,
				R.layout.item_select_address,
				new String[] { "DistrictName" },
				new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_qu.setAdapter(adapterQu);
	}

	/**
	 * Row indexes chosen in the three columns, -1 meaning nothing chosen. goRegister indexes
	 * data_sheng, data_shi and data_qu with them, and goSubmit only reaches it once tvArea has
	 * text, which the sure button sets only when none of the three is -1.
	 */
	private int shengPos = -1, shiPos = -1,quPos = -1;
	private OnClickListener ppwItemClickListener = new OnClickListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onClick(View v) {

			if (v.equals(tv_cancel)) {

				// Cancelling with no area shown yet clears all three positions; if an area was
				// already confirmed, the positions stay as they are.
				if (TextUtils.isEmpty(tvArea.getText().toString())) {
					shengPos = -1;
					shiPos = -1;
					quPos = -1;
				}
				window.dismiss();
			} else if (v.equals(tv_sure)) {
				// Confirming checks province, then city, then district, and the first one missing
				// stops it with a toast. Since initAdd always sets the first two, in practice only
				// a missing district can block confirmation.
				if (shengPos == -1) {
					toast.showToast("请选择您所在的省份");
				} else if (shiPos == -1) {
					toast.showToast("请选择您所在的城市");
				} else if (quPos == -1) {
					toast.showToast("请选择您所在的区域");
				} else {
					// The area label joins the three names with no separator, for example the
					// province, city and district names run together into one string.
					tvArea.setText(data_sheng.get(shengPos).getStringNoNull(
							"ProvinceName")
							+ data_shi.get(shiPos).getStringNoNull("CityName")
							+ data_qu.get(quPos).getStringNoNull("DistrictName"));
					window.dismiss();
				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initAdd() {
		// Marks the only province and city rows as selected and sets their positions to 0, so the
		// user only has to pick a district; the district request starts here.
		data_sheng.get(0).put("select", true);
		adapterSheng.notifyDataSetChanged();

		data_shi.get(0).put("select", true);
		adapterShi.notifyDataSetChanged();

		shengPos = 0;
		shiPos = 0;

		getData_qu(data_shi.get(0).getStringNoNull("CityID"));
	}

	/**
	 * Only clicks in the district column are handled; taps on the province or city columns do
	 * nothing.
	 */
	private AdapterView.OnItemClickListener ppwListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.equals(lmlv_qu)) {
				quPos = -1;
				quPos = position;
				boolean select = data_qu.get(position).getBoolean("select");
				// Remarks the rows only if the tapped row was not already selected, leaving
				// exactly one row with select true; quPos is updated either way.
				if (!select) {
					for (int i = 0; i < data_qu.size(); i++) {
						if (i == position) {
							data_qu.get(i).put("select", true);
						} else {
							data_qu.get(i).put("select", false);
						}
					}
				}
				adapterQu.notifyDataSetChanged();
			}
		}
	};

	/*
	 * 选择注册的照片的类型 1 身份证正面 2 身份证背面 3 营业执照 4 门面 5 许可证
	 */
	private int flag = -1;

	/**
	 * Records which photo slot is being filled (1 front of ID card, 2 back of ID card, 3 business
	 * licence, 4 shop front, 5 permit). The upload callback reads flag when the reply arrives, not
	 * when the photo is taken. A view matching none of the five leaves flag unchanged.
	 */
	public void goSelectPic(View view) {

		if (view.equals(aivIdCardTrue)) {
			flag = 1;
		} else if (view.equals(aivIdCardFalse)) {
			flag = 2;
		} else if (view.equals(aivCompanyLicence)) {
			flag = 3;
		} else if (view.equals(aivFacade)) {
			flag = 4;
		} else if (view.equals(aivPermission)) {
			flag = 5;
		}

		// A new dialog is created on each tap; gravity is set on its window after show so that it
		// sits at the bottom of the screen.
		selectPhotoDialog = new SelectPhotoDialog(RegisterActivity.this,
				R.style.MyDialogStyle, photoDialogCallBack);
		selectPhotoDialog.setCanceledOnTouchOutside(true);
		Window window = selectPhotoDialog.getWindow();
		selectPhotoDialog.show();
		window.setGravity(Gravity.BOTTOM);

	}

	/**
	 * Index 0 takes a photo, 1 picks one from the album, 2 just closes the dialog. On Android 6.0
	 * and later, a missing camera permission is requested first, and onRequestPermissionsResult
	 * then opens the camera if it is granted.
	 */
	private SelectPhotoDialog.PhotoDialogCallBack photoDialogCallBack = new SelectPhotoDialog.PhotoDialogCallBack() {
		public void bttonclick(int index) {
			switch (index) {
			case 0:
				selectPhotoDialog.dismiss();
				// 检测相机权限
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!PermissionUtil.hasPermissions(RegisterActivity.this,
							perms)) {
						requestPermissions(perms, REQUEST_CAMERA);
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
	 * The request code passed to requestPermissions in photoDialogCallBack; only a grant under this
	 * code reaches doCamera.
	 */
	public static final int REQUEST_CAMERA = 101;
	/**
	 * Permissions checked and requested before opening the camera; only CAMERA is listed.
	 */
	String[] perms = { Manifest.permission.CAMERA };

	/**
	 * Only REQUEST_CAMERA is handled; an empty result array, which can happen if the request is
	 * interrupted, counts as denied and shows the no-permission toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doCamera();
			} else {
				toast.showToast(getString(R.string.msg_nophoto_permission));
			}
			break;
		}
	}

	private void doCamera() {
		// Opens the camera only when external storage is mounted, and otherwise asks the user to
		// insert an SD card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// No EXTRA_OUTPUT is given, so a camera app normally returns only a small bitmap in
			// the "data" extra; onActivityResult handles both a returned Uri and that extra.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, RESULT_CAMERA);
		} else {
			toast.showToast("请确认已经插入SD卡");
		}
	}

	private void doAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_ALBUM);
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例,outputX,outputY是裁剪图片宽高
		intent.putExtra("aspectX", 144);
		intent.putExtra("aspectY", 256);
		intent.putExtra("outputX", 144);
		intent.putExtra("outputY", 256);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Set from the picture's orientation in the camera branch of onActivityResult.
	 */
	private int angle = 0;

	/**
	 * Turns a camera or album result into a bitmap, encodes it and uploads it. A cancelled result
	 * or an unreadable image returns or breaks before any upload, so the slot keeps its earlier
	 * path.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.FROYO)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap photoBmp = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ALBUM:
				if (data == null || data.getData() == null) {
					return;
				}
				Uri originalUri = data.getData();
				// An album Uri that cannot be decoded yields null, and the upload is skipped.
				photoBmp = ImageUtils.getBitmapFromUri(this, originalUri);
				if (photoBmp == null) // 读不出图片时不上传
					break;
				photoBmp = ImageUtils.widthAndHeightMin(photoBmp, ImageUtils
						.getFileFromMediaUri(this, originalUri)
						.getAbsolutePath());
				// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps
				// its output in lines, and that text is what is sent as headerPicContent.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photoBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				String uploadBuffer = new String(
						Base64.encode(baos.toByteArray(), Base64.DEFAULT));
				upLoadUserPic(uploadBuffer);

				break;
			case RESULT_CAMERA:
				// A null result intent leaves photoBmp null and nothing is uploaded.
				if (data != null) {
					Uri uriPickImage = data.getData();
					if (uriPickImage != null) {
						// 读取图片的旋转角度
						angle = ImageUtils.getOrientation(
								getApplicationContext(), uriPickImage);
					}
					if (uriPickImage != null) {
						// Two-pass decode: the first pass with inJustDecodeBounds only reads the
						// dimensions into options without building pixels, and the second decodes
						// at the chosen sample size.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						try {
							InputStream in = getContentResolver()
									.openInputStream(uriPickImage);
							BitmapFactory.decodeStream(in, null, options);
							in.close();
							// Keeps the aspect ratio for the target size: a 3000 by 4000 photo
							// gives a ratio of 1.333, so the requested size is 100 by 133.
							float ratio = (float) options.outHeight / options.outWidth;
							options.inSampleSize = ImageUtils
									.calculateInSampleSize(options, 100,
											(int) (100 * ratio));
							// The first stream has been read through, so a fresh stream is opened
							// for the real decode. An IOException in either pass leaves photoBmp
							// null, which skips the upload.
							options.inJustDecodeBounds = false;
							in = getContentResolver().openInputStream(uriPickImage);
							photoBmp = BitmapFactory.decodeStream(in, null, options);
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// With no Uri, the bitmap comes from the "data" extra the camera put in
						// the result.
						Bundle bundleExtras = data.getExtras();
						if (bundleExtras != null) {
							photoBmp = (Bitmap) bundleExtras.getParcelable(
									"data");
						}
					}
					if (photoBmp == null) // 读不出图片时不上传
						break;
					ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
					photoBmp.compress(Bitmap.CompressFormat.PNG, 100, baos1);
					String uploadBuffer1 = new String(
							Base64.encode(baos1.toByteArray(), Base64.DEFAULT));
					upLoadUserPic(uploadBuffer1);
				}
				break;
			}
		}

	}

	/**
	 * Posts the Base64 image as headerPicContent and shows the loading toast until the reply. The
	 * reply's first list entry supplies headerPicPath, which is stored in the field for the
	 * current flag and shown in that slot's ImageView.
	 */
	private void upLoadUserPic(String fileText) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");

		params.put("headerPicContent", fileText);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UploadPic");
		queue.setParamsNoJsonOld(params);
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		util.map2Json(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {

				// Msg is read from the raw reply before any status check and shown once the data
				// decrypts and its code check passes, even when the list is empty.
				String msg = JsonParseHelper.getAttribute(entity.getInfo(),
						new String[] { "Msg" });
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(
							RegisterActivity.this, entity.getInfo())) {
						String temp = ShowGetDataCipher.DataDecryptCipher(
								RegisterActivity.this, entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);
						toast.showToast(msg);
						// An empty list shows the message but stores no path and changes no image.
						if (data.size() > 0) {

							// Each branch stores the path in its own field and loads it into the
							// matching view; a flag outside 1 to 5 stores nothing.
							if (flag == 1) {
								// 正面身份证
								IDCardNumPath = data.get(0)
										.getStringNoNull("headerPicPath");
								// The uploaded image is loaded back from its server path with the
								// pick-photo drawable as placeholder and on failure, no memory or
								// disk cache, power-of-two downsampling and RGB_565, which takes
								// two bytes per pixel instead of four.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.reg_getpic)
										.showImageOnFail(R.drawable.reg_getpic)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(
										IDCardNumPath, aivIdCardTrue, options);

							} else if (flag == 2) {
								IDCardNumFanPath = data.get(0)
										.getStringNoNull("headerPicPath");
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.reg_getpic)
										.showImageOnFail(R.drawable.reg_getpic)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance()
										.displayImage(IDCardNumFanPath,
												aivIdCardFalse, options);
							} else if (flag == 3) {

								ShopAssistantPath = data.get(0)
										.getStringNoNull("headerPicPath");
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.reg_getpic)
										.showImageOnFail(R.drawable.reg_getpic)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(
										ShopAssistantPath, aivCompanyLicence,
										options);
							} else if (flag == 4) {
								// 门面
								ShopPath = data.get(0)
										.getStringNoNull("headerPicPath");
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.reg_getpic)
										.showImageOnFail(R.drawable.reg_getpic)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(
										ShopPath, aivFacade, options);
							} else if (flag == 5) {

								LiquorLicensePath = data.get(0)
										.getStringNoNull("headerPicPath");
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(
												R.drawable.reg_getpic)
										.showImageOnFail(R.drawable.reg_getpic)
										.cacheInMemory(false)
										.cacheOnDisk(false)
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();
								ImageLoader.getInstance().displayImage(
										LiquorLicensePath, aivPermission,
										options);
							}

						}
					}
				} else {
					ShowGetDataError.showNetError(RegisterActivity.this);
				}
				// Dismissed on every outcome, including a network failure.
				loadingToast.dismiss();
			}
		});

		getDataUtil.getData(queue);
	}

	// 发送验证码
	private void goSendCode(String phone) {
		// Asks the server to send a registration code to the phone; the reply reaches callBack
		// under WHAT_SENE_MSG, which then starts the countdown.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("Phone", phone);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SendRegisterCode");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(WHAT_SENE_MSG);
		getDataUtil.getData(queue);
	}

	// 注册
	public void goSubmit(View view) {
		// Reads and trims every field first; the password is sent as an empty string because this
		// form has no password field.
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String pwd = "";
		String realName = etRealAName.getText().toString().trim();
		String shopAddr = etShopAddr.getText().toString().trim();
		String shopName = etShopName.getText().toString().trim();
		String inviteCode = etInviteCode.getText().toString().trim();

		// The first failing check shows its toast and stops. The order is phone, phone format,
		// code, real name, area, shop address, shop name, invite code, registration type; the ID
		// number and the agreement are checked after all of these.
		if (TextUtils.isEmpty(phone)) {
			toast.showToast("手机号码不能为空");
		} else if (!StringUtil.isMobileNO(phone)) {
			toast.showToast("手机号码格式不正确");
		} else if (TextUtils.isEmpty(code)) {
			toast.showToast("验证码不能为空");
		} else if (TextUtils.isEmpty(realName)) {

			toast.showToast("真实姓名不能为空");

		} else if (TextUtils.isEmpty(tvArea.getText().toString().trim())) {
			toast.showToast("请选择所在区域");
		} else if (TextUtils.isEmpty(shopAddr)) {
			toast.showToast("详细店址不能为空");
		} else if (TextUtils.isEmpty(shopName)) {
			toast.showToast("店铺名称不能为空");
		} else if (TextUtils.isEmpty(inviteCode)) {
			toast.showToast("邀请码不能为空");
		} else if (UserInfoType == -1) {
			toast.showToast("请选择注册方式");
		} else {

			String ShopAssistant = etCompanyNum.getText().toString().trim();

			String IDCardNum = etIdCard.getText().toString().trim();

			// The ID number is optional and only validated when not empty. The code treats "right"
			// from IDCardValidate as valid, shows a generic message on an empty string, and
			// otherwise shows the returned text itself as the message.
			if (!TextUtils.isEmpty(IDCardNum)
					&& !"right".equals(IDCardValidate.IDCardValidate(IDCardNum))) {
				if ("".equals(IDCardValidate.IDCardValidate(IDCardNum))) {
					
						toast.showToast("请输入正确的身份证号码");
					
				} else {
					
						toast.showToast(IDCardValidate.IDCardValidate(IDCardNum));
				}
			} else {
				// The agreement is checked last, so every field error shows before the agreement
				// reminder.
				if (!isAgree) {
					toast.showToast("请同意酒有圈用户协议");
				} else {
					goRegister(phone, code, pwd, realName, shopAddr, shopName,
							inviteCode, ShopAssistant, IDCardNum);
				}
			}
		}

	}

	/**
	 * Sends the full registration with the fixed Source and IsSelfRegist values; its reply reaches
	 * callBack under WHAT_GO_REGISTER.
	 */
	private void goRegister(String phone, String VerificationCode,
			String Password, String RealName, String DetailAddress,
			String ShopName, String AccountInviteCode, String ShopAssistant,
			String IDCardNum) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");

		params.put("Phone", phone);
		params.put("VerificationCode", VerificationCode);
		params.put("Password", Password);
		params.put("RealName", RealName);
		// Safe to index here only because goSubmit requires a non-empty area label, which is set
		// only after all three positions were chosen.
		params.put("ProvinceId",
				data_sheng.get(shengPos).getStringNoNull("ProvinceID"));
		params.put("CityId", data_shi.get(shiPos).getStringNoNull("CityID"));
		params.put("DistrictId",
				data_qu.get(quPos).getStringNoNull("DistrictID"));
		params.put("DetailAddress", DetailAddress);
		params.put("ShopName", ShopName);
		params.put("AccountInviteCode", AccountInviteCode);
		params.put("UserInfoType", UserInfoType);
		params.put("Sex", Sex);
		params.put("ShopAssistant", ShopAssistant);
		params.put("IDCardNum", IDCardNum);
		// Slots never uploaded are sent as empty strings; no photo is required by the checks.
		params.put("IDCardNumPath", IDCardNumPath);
		params.put("IDCardNumFanPath", IDCardNumFanPath); // 身份证背面图片Path
		params.put("ShopAssistantPath", ShopAssistantPath); // 营业执照
		params.put("ShopPath", ShopPath);
		params.put("LiquorLicensePath", LiquorLicensePath);
		params.put("Source", 2);
		params.put("IsSelfRegist", 0);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/CheckRegister");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(WHAT_GO_REGISTER);
		getDataUtil.getData(queue);
	}

	/**
	 * Shared by the code request and the registration. A failed request shows a network error; a
	 * reply that passes the code check either starts the countdown or shows the server message and
	 * closes the screen. The loading toast is dismissed in every case.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			String msg = JsonParseHelper.getAttribute(entity.getInfo(),
					new String[] { "Msg" });
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(RegisterActivity.this,
						entity.getInfo())) {
					if (WHAT_SENE_MSG == entity.what) {

						// A cancelled Timer cannot take new tasks, so handler sets timer to null
						// at zero and a new Timer is made here for the next send.
						if (null == timer) {
							timer = new Timer();
						}
						// The first tick comes one second after scheduling and every second after
						// that; seconds is reset so the label starts at 120.
						timer.schedule(new FulshTime(), 1000, 1000);
						seconds =120;
						tvGetCode.setText("(" + seconds + ")秒后重新发送");
						tvGetCode.setEnabled(false);

						toast.showToast(getString(R.string.user_send_verification_code));
					} else if (WHAT_GO_REGISTER == entity.what) {
						toast.showToast(msg);
						// A successful registration closes this screen after showing the server's
						// message.
						finish();

					}
				}
			} else {
				ShowGetDataError.showNetError(RegisterActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the view changes to
	 * handler on the main thread.
	 */
	private class FulshTime extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(WHAT_FLUSH_TIME);
		}
	}

	/**
	 * Created on the main thread, so its messages run there. Each message takes one second off:
	 * from 120, the first tick shows 119, and after 120 ticks the count reaches 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			seconds--;
			// At zero the send label comes back, the button is enabled again, and the timer is
			// cancelled and dropped so the next send creates a new one.
			if (seconds <= 0) {
				tvGetCode.setText(R.string.user_reg_tv_send);
				tvGetCode.setEnabled(true);
				timer.cancel();
				timer = null;
			} else {
				tvGetCode.setText("(" + seconds + ")秒后重新发送");
			}
		};
	};

	/**
	 * Cancels a running countdown so that no further ticks are posted after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (null != timer) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
