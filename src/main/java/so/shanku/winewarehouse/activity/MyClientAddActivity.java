/*
 * Collects a new shop client's details and submits them to the server as a registration. Views are
 * bound to fields and click handlers by annotation. The area picker fills fixed province and city
 * entries and fetches districts from the server; it writes the chosen names into the area field
 * and keeps the picked rows in shengPos, shiPos and quPos for the final request. Each of five
 * certificate images is taken from the camera or album, encoded as Base64 PNG and uploaded at
 * once, and the returned server path is stored in the field that flag selects. goSubmit checks the
 * form, goRegister sends it, and the activity closes when the server accepts.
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
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil.IGetServicesDataCallBack;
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
import so.shanku.winewarehouse.view.SelectPhotoDialog.PhotoDialogCallBack;

public class MyClientAddActivity extends AymActivity {
    /**
     * Message code that tags the registration request so callBack reacts only to that answer; it
     * shares the value 2 with CROP_PICTURE, but one is a request "what" code and the other an
     * activity request code, so the two never meet.
     */
    public static final int WHAT_GO_REGISTER = 2;
    /**
     * Activity request codes passed to startActivityForResult and matched in onActivityResult: 0
     * for the album pick, 1 for the camera and 2 for the crop.
     */
    private final static int CROP_PICTURE = 2;
    private static final int RESULT_ALBUM = 0;
    private static final int RESULT_CAMERA = 1;
    /**
     * Server-side paths of uploaded images, one per certificate slot; each starts empty, is set
     * only when its upload succeeds, and goRegister sends all five as they are, empty or not.
     */
    private String IDCardNumPath = "";
    private String IDCardNumFanPath = "";
    private String ShopAssistantPath = "";
    private String ShopPath = "";
    private String LiquorLicensePath = "";
    /**
     * Agreement state, on by default; goAgree toggles it and goSubmit refuses to register while it
     * is false.
     */
    private boolean isAgree = true;
    /**
     * Sex code sent with the registration: 2 for the private option, which is also the default
     * when nothing is tapped, 1 for male and 0 for female, as set by SelectSex.
     */
    private int Sex = 2;
    /**
     * Taken from the "msg1" extra of the starting intent; getStringExtra gives null when that
     * extra is absent, and the value is passed on unchanged to goRegister.
     */
    private String AccountInviteCode;
    /**
     * Each annotated field is bound to the view with the given id, and a click attribute names the
     * public method taking a View that handles clicks on that view.
     */
    @ViewInject(id = R.id.reg_et_phone)
    private EditText etPhone;
    @ViewInject(id = R.id.reg_et_realname)
    private EditText etRealAName;
    @ViewInject(click = "goSelectArea", id = R.id.reg_tv_area)
    private TextView tvArea;
    @ViewInject(id = R.id.reg_et_shopaddress)
    private EditText etShopAddr;
    @ViewInject(id = R.id.reg_et_shopname)
    private EditText etShopName;
    @ViewInject(click = "goAgree", id = R.id.reg_iv_protocel)
    private ImageView ivAgree;
    @ViewInject(click = "goRegProtocol", id = R.id.reg_tv_protocel)
    private TextView tvProtocel;
    @ViewInject(click = "goSubmit", id = R.id.reg_btn_submit)
    private Button btnSubmit;
    @ViewInject(id = R.id.reg_et_idcard)
    private EditText etIdCard;
    @ViewInject(id = R.id.reg_et_companynum)
    private EditText etCompanyNum;
    /**
     * The three sex layouts share SelectSex, which tells them apart by comparing the clicked view
     * with each field.
     */
    @ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_private)
    private LinearLayout llSexPrivate;
    @ViewInject(id = R.id.reg_iv_sex_private)
    private ImageView ivSexPrivate;
    @ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_male)
    private LinearLayout llSexMale;
    @ViewInject(id = R.id.reg_iv_sex_male)
    private ImageView ivSexMale;
    @ViewInject(click = "SelectSex", id = R.id.reg_ll_sex_female)
    private LinearLayout llSexFemale;
    @ViewInject(id = R.id.reg_iv_sex_female)
    private ImageView ivSexFemale;
    // 选择地址
    private PopupWindow window;
    private TextView tv_sure;
    private TextView tv_cancel;
    // 地址
    private List<JsonMap<String, Object>> data_sheng;
    private List<JsonMap<String, Object>> data_shi;
    private List<JsonMap<String, Object>> data_qu;
    private AddressSelectAdapter adapterSheng;
    private AddressSelectAdapter adapterShi;
    private AddressSelectAdapter adapterQu;
    private MyLoadMoreListView lmlv_sheng;
    private MyLoadMoreListView lmlv_shi;
    private MyLoadMoreListView lmlv_qu;
    public static final int WHAT_AREA = 33;
    private Uri fromFile;
    // 证件照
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
    /**
     * Photo source dialog offering camera, album or cancel; a new one is created on each
     * goSelectPic call and dismissed from its own callback.
     */
    private SelectPhotoDialog selectPhotoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setProColor runs after setContentView because it reads the text already held by the
        // protocol view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclientadd);
        initActivityTitle(R.string.client_addone, true);
        AccountInviteCode = getIntent().getStringExtra("msg1");
        setProColor();
    }

    /**
     * Flips the flag and swaps the check image in the same step, so the icon always matches
     * isAgree.
     */
    public void goAgree(View view) {
        isAgree = !isAgree;
        ivAgree.setImageResource(isAgree ? R.drawable.reg_pro_yes : R.drawable.reg_pro_no);
    }

    /**
     * Opens the bundled protocol page from the app's assets in the web activity, passing the title
     * in "msg1" and the page address in "msg2".
     */
    public void goRegProtocol(View view) {
        Intent intent = new Intent(this, H5IndexBannerActivity.class);
        intent.putExtra("msg1", getString(R.string.act_reg_protocol));
        intent.putExtra("msg2", "file:///android_asset/register_protocol.html");
        startActivity(intent);
    }

    /**
     * Colours the first six characters gray and the rest in the main colour; the trimmed text must
     * be at least six characters long or setSpan throws an IndexOutOfBoundsException.
     */
    private void setProColor() {
        String text = tvProtocel.getText().toString().trim();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // For a twelve-character text, characters 0 to 5 turn gray and 6 to 11 take the main
        // colour; the trimmed text replaces the original, so outer spaces are dropped.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textcolorgray5)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.AppMainColor)), 6, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvProtocel.setText(style);
    }

    /**
     * Sets Sex from whichever of the three layouts was clicked and marks only that one as
     * selected; a view matching none leaves the code and images unchanged.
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

    // -----------------选择地区------------------
    public void goSelectArea(View view) {
        // Each call rebuilds the whole popup and asks the server for districts again.
        getData_sheng();
    }

    /**
     * Builds a one-entry province list with a fixed name, ProvinceID "9" and its "select" flag
     * off, and hands it to the popup.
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

    /**
     * Handles the district answer: after the network and code checks, and only for WHAT_AREA, it
     * decrypts the payload, parses it into a list, clears every row's "select" flag and shows it
     * in the district column. The loading toast is dismissed on every path, including a network
     * failure.
     */
    private IGetServicesDataCallBack addressCallBack = new IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(MyClientAddActivity.this, entity.getInfo())) {
                    if (WHAT_AREA == entity.what) {
                        String temp = ShowGetDataCipher.DataDecryptCipher(MyClientAddActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> tempData = JsonParseHelper.getList_JsonMap(temp);
                        for (JsonMap<String, Object> map : tempData) {
                            map.put("select", "false");
                        }
                        setAdapterDataToQu(tempData);
                        loadingToast.dismiss();
                    }
                }
            } else {
                ShowGetDataError.showNetError(MyClientAddActivity.this);
            }
            loadingToast.dismiss();
        }
    };

    /**
     * Builds and shows the area popup. Each list view must be looked up before its adapter is set,
     * and initAdd needs both the province and the city adapter in place, so these steps must stay
     * in this order. The city column gets a fixed single entry with CityID "73" under ProvinceID
     * "9".
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void ShowPopupWindow(List<JsonMap<String, Object>> dataProvince) {
        data_sheng = dataProvince;
        View details = findViewById(R.id.ll_reg);
        View selectView = getLayoutInflater().inflate(R.layout.layout_select_area, null);
        tv_cancel = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_cancel);
        tv_sure = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_sure);
        lmlv_sheng = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_sheng);
        setAdapterDataToSheng();
        lmlv_shi = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_shi);
        lmlv_qu = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_qu);
        List<JsonMap<String, Object>> tempData1 = new ArrayList<JsonMap<String, Object>>();
        JsonMap<String, Object> itemJMData1 = new JsonMap<String, Object>();
        itemJMData1.put("ProvinceID", "9");
        itemJMData1.put("CityID", "73");
        itemJMData1.put("CityName", "上海市");
        itemJMData1.put("select", "false");
        tempData1.add(itemJMData1);
        setAdapterDataToShi(tempData1);
        initAdd();
        // The true argument makes the popup focusable; with a background drawable set and outside
        // touches allowed, a tap outside closes it and the dismiss listener runs.
        window = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the setWindowAlpa(true) call made when the popup was shown, however the
                // popup closes.
                setWindowAlpa(false);
            }
        });
        window.showAtLocation(details, Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);

        // Listeners are attached after showing; all three lists share one item listener, which
        // acts only on the district list.
        tv_cancel.setOnClickListener(ppwItemClickListener);
        tv_sure.setOnClickListener(ppwItemClickListener);
        lmlv_sheng.setOnItemClickListener(ppwListViewItemClickListener);
        lmlv_shi.setOnItemClickListener(ppwListViewItemClickListener);
        lmlv_qu.setOnItemClickListener(ppwListViewItemClickListener);
    }

    /**
     * Needs data_sheng and lmlv_sheng to be set first; each row shows the entry's "ProvinceName".
     */
    private void setAdapterDataToSheng() {
        adapterSheng = new AddressSelectAdapter(this, data_sheng, R.layout.item_select_address, new String[] { "ProvinceName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_sheng.setAdapter(adapterSheng);
    }

    private void setAdapterDataToShi(List<JsonMap<String, Object>> data) {
        data_shi = data;
        adapterShi = new AddressSelectAdapter(this, data_shi, R.layout.item_select_address, new String[] { "CityName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_shi.setAdapter(adapterShi);
    }

    private void setAdapterDataToQu(List<JsonMap<String, Object>> data) {
        data_qu = data;
        adapterQu = new AddressSelectAdapter(this, data_qu, R.layout.item_select_address, new String[] { "DistrictName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_qu.setAdapter(adapterQu);
    }

    /**
     * Chosen row in each column, with -1 meaning none; Sure needs all three set, and goRegister
     * indexes the lists with them.
     */
    private int shengPos = -1;
    private int shiPos = -1;
    private int quPos = -1;
    /**
     * Cancel clears the positions only when no area has been confirmed yet, so a confirmed choice
     * survives a later cancel. Sure checks province, then city, then district, and names the first
     * one that is missing.
     */
    private OnClickListener ppwItemClickListener = new OnClickListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            if (v.equals(tv_cancel)) {
                // 取消
                if (TextUtils.isEmpty(tvArea.getText().toString())) {
                    shengPos = -1;
                    shiPos = -1;
                    quPos = -1;
                }
                window.dismiss();
            } else if (v.equals(tv_sure)) {
                // 确定
                if (shengPos == -1) {
                    toast.showToast("请选择您所在的省份");
                } else if (shiPos == -1) {
                    toast.showToast("请选择您所在的城市");
                } else if (quPos == -1) {
                    toast.showToast("请选择您所在的区域");
                } else {
                    // Joins the three names with no separator. A non-empty tvArea is what goSubmit
                    // later relies on to know that all three positions were set.
                    tvArea.setText(data_sheng.get(shengPos).getStringNoNull("ProvinceName") + data_shi.get(shiPos).getStringNoNull("CityName") + data_qu.get(quPos).getStringNoNull("DistrictName"));
                    window.dismiss();
                }
            }
        }
    };
    /**
     * Only the district list reacts: quPos takes the tapped row, and unless that row is already
     * selected, its "select" flag is set and every other row's is cleared, so at most one row is
     * marked. Taps on the province or city list change nothing, since initAdd preselects their
     * only entry.
     */
    private AdapterView.OnItemClickListener ppwListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.equals(lmlv_qu)) {
                quPos = -1;
                quPos = position;
                boolean select = data_qu.get(position).getBoolean("select");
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

    /**
     * Requests the districts of one city; the answer arrives in addressCallBack tagged WHAT_AREA,
     * and the loading toast shown here is dismissed there.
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
        queue.setWhat(WHAT_AREA);
        getDataUtil.getData(queue);
    }

    /**
     * Preselects the first province and city rows, sets both positions to 0 and asks for that
     * city's districts; both lists must hold at least one entry. quPos keeps whatever value it
     * had.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initAdd() {
        data_sheng.get(0).put("select", true);
        adapterSheng.notifyDataSetChanged();
        data_shi.get(0).put("select", true);
        adapterShi.notifyDataSetChanged();
        shengPos = 0;
        shiPos = 0;
        getData_qu(data_shi.get(0).getStringNoNull("CityID"));
    }

    /**
     * Certificate slot that the next upload fills: 1 for ID front, 2 for ID back, 3 for company
     * licence, 4 for facade and 5 for permission; while it is -1, an upload result matches no
     * slot.
     */
    private int flag = -1;
    /**
     * Permission checked before the camera opens; REQUEST_CAMERA tags that request so
     * onRequestPermissionsResult can match it.
     */
    String[] perms = { Manifest.permission.CAMERA };
    public static final int REQUEST_CAMERA = 101;

    /**
     * Records which image was tapped in flag, then shows a fresh photo dialog; the bottom gravity
     * is set on its window after show.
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
        selectPhotoDialog = new SelectPhotoDialog(MyClientAddActivity.this, R.style.MyDialogStyle, photoDialogCallBack);
        selectPhotoDialog.setCanceledOnTouchOutside(true);
        Window window = selectPhotoDialog.getWindow();
        selectPhotoDialog.show();
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Index 0 opens the camera, and on Android 6.0 and above it first asks for the camera
     * permission if that is missing; 1 opens the album; 2 only closes the dialog. When a
     * permission request was needed, the camera path continues in onRequestPermissionsResult.
     */
    private PhotoDialogCallBack photoDialogCallBack = new PhotoDialogCallBack() {

        @Override
        public void bttonclick(int index) {
            switch (index) {
            case 0:
                selectPhotoDialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtil.hasPermissions(MyClientAddActivity.this, perms)) {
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
            default:
                break;
            }
        }
    };

    /**
     * Handles only the camera request: a grant opens the camera, while a denial or an empty result
     * array shows the no-permission message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CAMERA: {
            // 如果请求被取消，那么结果数组就是空的
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获取到权限，作相应处理
                doCamera();
            } else {
                toast.showToast(getString(R.string.msg_nophoto_permission));
            }
            break;
        }
        default:
            break;
        }
    }

    // 拍照
    private void doCamera() {
        // Stops with a message unless external storage is mounted. No output file is given to the
        // camera, so the picture comes back in the result intent, as a Uri or a bitmap extra, and
        // is handled under RESULT_CAMERA.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            toast.showToast("请确认已经插入SD卡");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动系统相机
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    // 从相册选择
    private void doAlbum() {
        // Lets any image picker answer; the chosen item's Uri comes back under RESULT_ALBUM.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, RESULT_ALBUM);
    }

    // 裁剪
    public void startPhotoZoom(Uri uri) {
        // Asks for a crop at a 144:256 ratio, that is 9:16, with a 144 by 256 output returned
        // inside the result intent under request code CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 256);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CROP_PICTURE);
    }

    private int angle = 0;

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled pick or photo, returns here
        // without uploading.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)// 如果放弃了操作 直接返回
            return;

        switch (requestCode) {
        case RESULT_ALBUM: { // 从相册选择
            if (data != null && data.getData() != null) {
                Uri originalUri = data.getData(); // 获得图片的uri

                // An unreadable image stops the upload; otherwise the bitmap is passed to
                // ImageUtils.widthAndHeightMin together with the file path behind the Uri.
                Bitmap photo = ImageUtils.getBitmapFromUri(this, originalUri);
                if (photo == null) // 读不出图片时不上传
                    break;
                photo = ImageUtils.widthAndHeightMin(photo, ImageUtils.getFileFromMediaUri(this, originalUri).getAbsolutePath());

                // 格式转换成PNG
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT inserts
                // line breaks into the text, and the whole string is sent as the image content.
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String uploadBuffer = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));

                upLoadUserPic(uploadBuffer);
            }
        }
            break;
        case RESULT_CAMERA: {
            if (data != null) {
                // When the camera returns a Uri, its orientation is read and the image is decoded
                // in two passes; otherwise the bitmap in the "data" extra is used.
                Uri uriPickImage = data.getData();
                if (uriPickImage != null) {
                    angle = ImageUtils.getOrientation(getApplicationContext(), uriPickImage);
                }

                Bitmap btImage = null;
                if (uriPickImage != null) {
                    // The first decode only fills outWidth and outHeight, so the full image is not
                    // loaded; the stream is opened again for the second, real decode because the
                    // first one consumed it.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try {
                        InputStream in = getContentResolver().openInputStream(uriPickImage);
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        // The target width is 100 and the height keeps the ratio: a 3000 by 4000
                        // image gives a scale of 1.333 and a target of 100 by 133, from which
                        // ImageUtils picks the sample size.
                        float w = 100;
                        float scale = (float) options.outHeight / options.outWidth;
                        float h = w * scale;
                        options.inSampleSize = ImageUtils.calculateInSampleSize(options, (int) w, (int) h);
                        options.inJustDecodeBounds = false;
                        in = getContentResolver().openInputStream(uriPickImage);
                        btImage = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Bundle bundleExtras = data.getExtras();
                    if (bundleExtras != null) {
                        btImage = (Bitmap) bundleExtras.getParcelable("data");
                    }
                }
                if (btImage == null) // 读不出图片时不上传
                    break;

                // 格式转换成PNG
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                btImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                String uploadBuffer = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));

                upLoadUserPic(uploadBuffer);
            }
        }
            break;

        default:
            break;
        }
    }

    /**
     * Sends one Base64 image. On success it stores the first returned "headerPicPath" in the slot
     * that flag names and shows it in that slot's image view. The "Msg" text is read from the raw
     * answer before any check, but it is shown only on success.
     */
    private void upLoadUserPic(String fileText) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("headerPicContent", fileText);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/UploadPic");
        queue.setParamsNoJsonOld(params);
        new JsonMapOrListJsonMap2JsonUtil().map2Json(params);
        queue.setCallBack(new IGetServicesDataCallBack() {

            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" });
                if (entity.isOk()) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(MyClientAddActivity.this, entity.getInfo())) {
                        String temp = ShowGetDataCipher.DataDecryptCipher(MyClientAddActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
                        toast.showToast(msg);
                        // An empty list leaves every path unchanged. The display options show the
                        // placeholder while loading and on failure, skip memory and disk caching,
                        // decode at a power-of-two sample size and use RGB_565 at two bytes per
                        // pixel.
                        if (data.size() > 0) {
                            if (flag == 1) {
                                IDCardNumPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()//
                                        .showImageOnLoading(R.drawable.reg_getpic) // resource or drawable
                                        .showImageOnFail(R.drawable.reg_getpic) // resource or drawable
                                        .cacheInMemory(false)//
                                        .cacheOnDisk(false)//
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                                        .bitmapConfig(Bitmap.Config.RGB_565)//
                                        .build();
                                ImageLoader.getInstance().displayImage(IDCardNumPath, aivIdCardTrue, options);
                            } else if (flag == 2) {
                                IDCardNumFanPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()//
                                        .showImageOnLoading(R.drawable.reg_getpic) // resource or drawable
                                        .showImageOnFail(R.drawable.reg_getpic) // resource or drawable
                                        .cacheInMemory(false)//
                                        .cacheOnDisk(false)//
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                                        .bitmapConfig(Bitmap.Config.RGB_565)//
                                        .build();
                                ImageLoader.getInstance().displayImage(IDCardNumFanPath, aivIdCardFalse, options);
                            } else if (flag == 3) {
                                ShopAssistantPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()//
                                        .showImageOnLoading(R.drawable.reg_getpic) // resource or drawable
                                        .showImageOnFail(R.drawable.reg_getpic) // resource or drawable
                                        .cacheInMemory(false)//
                                        .cacheOnDisk(false)//
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                                        .bitmapConfig(Bitmap.Config.RGB_565)//
                                        .build();
                                ImageLoader.getInstance().displayImage(ShopAssistantPath, aivCompanyLicence, options);
                            } else if (flag == 4) {
                                ShopPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()//
                                        .showImageOnLoading(R.drawable.reg_getpic) // resource or drawable
                                        .showImageOnFail(R.drawable.reg_getpic) // resource or drawable
                                        .cacheInMemory(false)//
                                        .cacheOnDisk(false)//
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                                        .bitmapConfig(Bitmap.Config.RGB_565)//
                                        .build();
                                ImageLoader.getInstance().displayImage(ShopPath, aivFacade, options);
                            } else if (flag == 5) {
                                LiquorLicensePath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()//
                                        .showImageOnLoading(R.drawable.reg_getpic) // resource or drawable
                                        .showImageOnFail(R.drawable.reg_getpic) // resource or drawable
                                        .cacheInMemory(false)//
                                        .cacheOnDisk(false)//
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                                        .bitmapConfig(Bitmap.Config.RGB_565)//
                                        .build();
                                ImageLoader.getInstance().displayImage(LiquorLicensePath, aivPermission, options);
                            }
                        }
                    }
                } else {
                    ShowGetDataError.showNetError(MyClientAddActivity.this);
                }
                loadingToast.dismiss();
            }
        });
        getDataUtil.getData(queue);
    }

    /**
     * Checks the fields in a fixed order and shows only the first problem: empty phone, phone
     * format, real name, area, shop address, then shop name. The password and verification code
     * are sent empty.
     */
    public void goSubmit(View view) {
        String phone = etPhone.getText().toString().trim();
        String pwd = "";
        String realName = etRealAName.getText().toString().trim();
        String shopAddr = etShopAddr.getText().toString().trim();
        String shopName = etShopName.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast.showToast("手机号码不能为空");
        } else if (!StringUtil.isMobileNO(phone)) {
            toast.showToast("手机号码格式不正确");
        } else if (TextUtils.isEmpty(realName)) {
            toast.showToast("真实姓名不能为空");
        } else if (TextUtils.isEmpty(tvArea.getText().toString().trim())) {
            toast.showToast("请选择所在区域");
        } else if (TextUtils.isEmpty(shopAddr)) {
            toast.showToast("详细店址不能为空");
        } else if (TextUtils.isEmpty(shopName)) {
            toast.showToast("店铺名称不能为空");
        } else {
            String ShopAssistant = etCompanyNum.getText().toString().trim();
            String IDCardNum = etIdCard.getText().toString().trim();
            // The ID number is optional: an empty one passes, and a filled one passes only when
            // the validator returns "right". Otherwise the validator's own message is shown, or a
            // generic one when it returns an empty string. Agreement is checked only after the ID
            // passes.
            if ((TextUtils.isEmpty(IDCardNum) || "right".equals(IDCardValidate.IDCardValidate(IDCardNum)))) {
                if (!isAgree) {
                    toast.showToast("请同意酒有圈用户协议");
                    return;
                }
                goRegister(phone, "", pwd, realName, shopAddr, shopName, AccountInviteCode, ShopAssistant, IDCardNum);

            } else {
                if ("".equals(IDCardValidate.IDCardValidate(IDCardNum))) {
                    toast.showToast("请输入正确的身份证号码");
                } else {
                    toast.showToast(IDCardValidate.IDCardValidate(IDCardNum));
                }
            }
        }
    }

    /**
     * Builds the registration request from the form fields, the ids at the three chosen address
     * positions and the five stored image paths. Those paths are empty strings for any slot that
     * was never uploaded. goSubmit calls it only once Sure has filled tvArea, which happens only
     * with all three positions set. The answer goes to callBack tagged WHAT_GO_REGISTER.
     */
    private void goRegister(String phone, String VerificationCode, String Password, String RealName, String DetailAddress, String ShopName, String AccountInviteCode, String ShopAssistant, String IDCardNum) {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("Phone", phone);
        params.put("VerificationCode", VerificationCode);
        params.put("Password", Password);
        params.put("RealName", RealName);
        params.put("ProvinceId", data_sheng.get(shengPos).getStringNoNull("ProvinceID"));
        params.put("CityId", data_shi.get(shiPos).getStringNoNull("CityID"));
        params.put("DistrictId", data_qu.get(quPos).getStringNoNull("DistrictID"));
        params.put("DetailAddress", DetailAddress);
        params.put("ShopName", ShopName);
        params.put("AccountInviteCode", AccountInviteCode);// 邀请码或专员码
        params.put("UserInfoType", 0);
        params.put("Sex", Sex);
        params.put("ShopAssistant", ShopAssistant);
        params.put("IDCardNum", IDCardNum);
        // 以下为上传图片
        params.put("IDCardNumPath", IDCardNumPath);
        params.put("IDCardNumFanPath", IDCardNumFanPath);
        params.put("ShopAssistantPath", ShopAssistantPath);
        params.put("ShopPath", ShopPath);
        params.put("LiquorLicensePath", LiquorLicensePath);
        params.put("Source", 2); // 注册来源
        params.put("IsSelfRegist", 1);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/CheckRegister");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(WHAT_GO_REGISTER);
        getDataUtil.getData(queue);
    }

    /**
     * When the registration answer passes both checks, shows the server's "Msg" text and closes
     * the activity; a network failure shows the error and leaves the form open. The loading toast
     * is dismissed either way.
     */
    private IGetServicesDataCallBack callBack = new IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[] { "Msg" });
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(MyClientAddActivity.this, entity.getInfo())) {

                    if (WHAT_GO_REGISTER == entity.what) {
                        toast.showToast(msg);
                        finish();
                    }
                }
            } else {
                ShowGetDataError.showNetError(MyClientAddActivity.this);
            }
            loadingToast.dismiss();
        }
    };
}
