/*
 * Lets a user view and complete a shop profile: onCreate reads a mode from the "msg1" extra ("0"
 * shows the name and invite-code section and uses the user id passed in "msg2", "1" uses the
 * application's id), then getUserInfo loads the profile into the form through setUserInfo. Tapping
 * one of five image tiles records that tile in flag and opens a photo dialog, and a camera or
 * album result is decoded, PNG-encoded, Base64-encoded and sent by upLoadUserPic. The returned
 * path is stored in the field chosen by flag and shown in that tile. The area popup lists one
 * fixed province and city, fetches the city's districts from the server, and records the chosen
 * positions. GoSubmit validates the form, and goUpdateUserInfo sends the fields, the picker or
 * saved area IDs and the five image paths through the same callback as the profile load, which
 * shows the server message and closes the activity.
 */
package so.shanku.winewarehouse.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.AddressSelectAdapter;
import so.shanku.winewarehouse.util.IDCardValidate;
import so.shanku.winewarehouse.util.ImageUtils;
import so.shanku.winewarehouse.util.PermissionUtil;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;
import so.shanku.winewarehouse.view.SelectPhotoDialog;

/**
 * 完善用户信息界面
 */
public class UserFinishInfoActivity extends AymActivity {
    /**
     * Both way layouts route to SelectWay, which tells them apart by view identity; the click
     * attribute names the handler method, so renaming SelectWay means changing both annotations.
     */
    @ViewInject(click = "SelectWay", id = R.id.finishinfo_ll_way_member)
    private LinearLayout llWayMember;
    @ViewInject(click = "SelectWay", id = R.id.finishinfo_ll_way_vip)
    private LinearLayout llWayVip;
    /**
     * These two icons act as a radio pair: SelectWay and setUserInfo always set one to select_yes
     * and the other to select_no.
     */
    @ViewInject(id = R.id.finishinfo_iv_way_member)
    private ImageView ivWayMember;
    @ViewInject(id = R.id.finishinfo_iv_way_vip)
    private ImageView ivWayVip;

    @ViewInject(id = R.id.finishinfo_et_realname)
    private EditText etRealName;
    @ViewInject(id = R.id.finishinfo_et_invitecode)
    private EditText etInviteCode;
    @ViewInject(id = R.id.finishinfo_et_shopname)
    private EditText etShopName;
    @ViewInject(id = R.id.finishinfo_et_addressdetail)
    private EditText etAddrDetail;
    @ViewInject(id = R.id.finishinfo_et_companynum)
    private EditText etCompanyNum;
    @ViewInject(id = R.id.finishinfo_et_idcard)
    private EditText etIdCard;
    /**
     * Submitting goes through GoSubmit, which validates the form before goUpdateUserInfo sends
     * anything.
     */
    @ViewInject(click = "GoSubmit", id = R.id.finishinfo_btn_submit)
    private Button btnSubmit;
    /**
     * All five image tiles share GoSelectPic, which records the tapped tile in flag so the later
     * upload response knows which path field and view to update.
     */
    @ViewInject(click = "GoSelectPic", id = R.id.finishinfo_aiv_idcard_yes)
    private ImageView aivIdCardYes;//身份证正面
    @ViewInject(click = "GoSelectPic", id = R.id.finishinfo_aiv_idcard_no)
    private ImageView aivIdCardNo;//身份证反面
    @ViewInject(click = "GoSelectPic", id = R.id.finishinfo_aiv_licence)
    private ImageView aivLicence;//营业执照
    @ViewInject(click = "GoSelectPic", id = R.id.finishinfo_aiv_facade)
    private ImageView aivFacade;//门店门面照
    @ViewInject(click = "GoSelectPic", id = R.id.finishinfo_aiv_permission)
    private ImageView aivPermission;//烟酒销售许可证
    /**
     * tvArea is both display and input: GoSubmit refuses to submit while it is empty, and the area
     * popup's cancel button clears the chosen positions only when it is empty.
     */
    @ViewInject(click = "goSelectArea", id = R.id.finishinfo_tv_area)
    private TextView tvArea;

    /**
     * Shown only when the activity is opened with mode "0"; it holds the real-name, invite-code
     * and member-type inputs.
     */
    @ViewInject(id = R.id.ll_isfromlogin)
    private LinearLayout llFromLogin;

    /**
     * Server-side image locations, filled either from the loaded profile or from an upload
     * response and sent back unchanged by goUpdateUserInfo; an empty string means no image is
     * known for that slot.
     */
    private String IDCardNumPath = "";//身份证图片1
    private String IDCardNumFanPath = "";//身份证图片2
    private String ShopAssistantPath = "";//营业执照图片
    private String ShopPath = "";//店铺门面照片
    private String LiquorLicensePath = "";//烟酒销售许可证照片

    /**
     * Stays -1 until the profile load (mode "0") or a SelectWay click sets it; goUpdateUserInfo
     * sends whatever value it holds at submit time.
     */
    private int UserInfoType = -1;//0-会员 1-VIP

    /**
     * Assigned only in mode "0" (from the profile, then from the form on submit); in mode "1"
     * nothing assigns them, so goUpdateUserInfo sends these empty initial values.
     */
    private String realName = "";
    private String inviteCode = "";

    /**
     * Decides which user id is requested and submitted and which fields are loaded and read; a
     * value other than "0" or "1" matches none of those branches.
     */
    private String type;//0-来自登录页
    /**
     * Read from the "msg2" extra only in mode "0"; it replaces the application's id in both the
     * profile request and the submit.
     */
    private String tempUserId;

    /**
     * Maps the tapped tile to a slot: 1 ID front, 2 ID back, 3 licence, 4 shop front, 5 sales
     * permit; while it holds any other value, an upload response stores nothing.
     */
    private int flag = -1;

    /**
     * Both requests use the same callBack, which dispatches on these codes.
     */
    private final int what_getUserInfo = 1;
    private final int what_updateUserInfo = 2;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the camera start.
     */
    public static final int REQUEST_CAMERA = 101;

    /**
     * Only the camera permission is requested, which is why onRequestPermissionsResult checks just
     * the first grant result.
     */
    String[] perms = {Manifest.permission.CAMERA};
    // 相册标记
    private static final int RESULT_ALBUM = 0;
    // 拍照标记
    private static final int RESULT_CAMERA = 1;
    /**
     * 剪切照片标记
     */
    private static final int CROP_PICTURE = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class supplies the toast, loadingToast and getDataUtil helpers that every
        // method below uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_finishinfo);
        super.initActivityTitle(R.string.finishinfo_title, true);
        // The mode string is dereferenced here and in several later methods, so the starting
        // intent must always supply "msg1".
        type = getIntent().getStringExtra("msg1");
        if (type.equals("0")){
            llFromLogin.setVisibility(View.VISIBLE);
            tempUserId = getIntent().getStringExtra("msg2");
        }else if (type.equals("1")){
            llFromLogin.setVisibility(View.GONE);
        }
        // Called last because the request reads both type and tempUserId, which are set just
        // above.
        getUserInfo();
    }

    /**
     *  获取用户数据
     */
    private void getUserInfo() {
        // Dismissed at the end of callBack.onLoaded, on both the success and the error paths.
        loadingToast.show();

        Map<String, Object> params = new HashMap<>();
        // Every request built in this class carries this same Params_key entry.
        params.put("Params_key", "data");
        // Mode "0" asks for the id handed over by the launching screen, mode "1" for the id held
        // by the application.
        if (type.equals("0")){
            params.put("userId", tempUserId);
        }else if (type.equals("1")){
            params.put("userId", getMyApplication().getId());
        }

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetUserInfoByuserId");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        // The what code lets the shared callBack route this response to setUserInfo rather than to
        // the submit handling.
        queue.setWhat(what_getUserInfo);
        getDataUtil.getData(queue);
    }

    /**
     * 数据加载回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // A failed transport shows the network error; a response that passes isOkAndCodeIsNot1
            // is then handled according to its what code, and one that fails it gets no further
            // handling here.
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(UserFinishInfoActivity.this, entity.getInfo())) {
                    if(entity.what == what_getUserInfo){// 获取用户信息
                        // Only the profile response is decrypted before parsing; the submit
                        // response's Msg is read from the raw info.
                        String temp = ShowGetDataCipher.DataDecryptCipher(UserFinishInfoActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> list = JsonParseHelper.getList_JsonMap(temp);
                        // An empty result list is treated like a network failure; otherwise only
                        // the first record is used.
                        if(list.size() == 0){
                            ShowGetDataError.showNetError(UserFinishInfoActivity.this);
                        }else{
                            JsonMap<String,Object> info = list.get(0);
                            setUserInfo(info);
                        }
                    }else  if(entity.what == what_updateUserInfo){ // 提交个人信息
                        // After a successful submit the server's Msg is shown and the activity
                        // closes, returning to whoever started it.
                        toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
                        finish();
                    }
                }
            } else {
                ShowGetDataError.showNetError(UserFinishInfoActivity.this);
            }
            // Reached on every path, so the loading indicator never stays up after a response
            // arrives.
            loadingToast.dismiss();
        }
    };

    /**
     * 填充用户数据
     */
    private void setUserInfo(JsonMap<String, Object> userInfo) {
        Log.e("==========",userInfo.toString());
        // Only mode "0" fills the name, member type and invite code; the invite code key depends
        // on the type, for example type 1 reads AccountInviteCode, and any type other than 0 or 1
        // leaves the icons and invite code untouched.
        if (type.equals("0")){
            realName = userInfo.getStringNoNull("RealName");
            etRealName.setText(userInfo.getStringNoNull("RealName"));
            UserInfoType = userInfo.getInt("UserInfoType");
            if (UserInfoType==0){
                ivWayVip.setImageResource(R.drawable.select_no);
                ivWayMember.setImageResource(R.drawable.select_yes);
                inviteCode = userInfo.getStringNoNull("UserInfoInviteCode");
                etInviteCode.setText(userInfo.getStringNoNull("UserInfoInviteCode"));
            }else if (UserInfoType==1){
                ivWayVip.setImageResource(R.drawable.select_yes);
                ivWayMember.setImageResource(R.drawable.select_no);
                inviteCode = userInfo.getStringNoNull("AccountInviteCode");
                etInviteCode.setText(userInfo.getStringNoNull("AccountInviteCode"));
            }
        }else if (type.equals("1")){

        }
        etShopName.setText(userInfo.getStringNoNull("ShopName"));
        // Display text only, built as city and district joined by a dash, for example CityName "A"
        // and DistrictName "B" give "A-B"; the IDs are kept separately below.
        String area = userInfo.getStringNoNull("CityName") + "-" + userInfo.getStringNoNull("DistrictName");
        tvArea.setText(area);

        // These saved IDs are submitted only when the area popup has not produced a full province,
        // city and district selection.
        ProvinceId = userInfo.getStringNoNull("ProvinceId");
        CityId = userInfo.getStringNoNull("CityId");
        DistrictId = userInfo.getStringNoNull("DistrictId");

        etAddrDetail.setText(userInfo.getStringNoNull("DetailAddress"));
        etCompanyNum.setText(userInfo.getStringNoNull("ShopAssistant"));
        etIdCard.setText(userInfo.getStringNoNull("IDCardNo"));

        // Shows the placeholder while loading and on failure, disables memory and disk caching,
        // and decodes downsampled by powers of two in RGB_565 to keep bitmaps small.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.index_top_zhanweizhi)
                .showImageOnFail(R.drawable.index_top_zhanweizhi)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Each image key is accepted only when it is non-empty and not the literal text "null";
        // otherwise the tile gets the placeholder and the path field keeps its previous value,
        // which is "" on first load.
        if (!TextUtils.isEmpty(userInfo.getString("IDCardNumPath"))&&!userInfo.getString("IDCardNumPath").equals("null")){
            IDCardNumPath = userInfo.getString("IDCardNumPath");
            ImageLoader.getInstance().displayImage(userInfo.getString("IDCardNumPath"), aivIdCardYes, options);
        }else {
            aivIdCardYes.setImageResource(R.drawable.index_top_zhanweizhi);
        }
        if (!TextUtils.isEmpty(userInfo.getString("IDCardNumFanPath"))&&!userInfo.getString("IDCardNumFanPath").equals("null")){
            IDCardNumFanPath = userInfo.getString("IDCardNumFanPath");
            ImageLoader.getInstance().displayImage(userInfo.getString("IDCardNumFanPath"), aivIdCardNo, options);
        }else {
            aivIdCardNo.setImageResource(R.drawable.index_top_zhanweizhi);
        }
        if (!TextUtils.isEmpty(userInfo.getString("ShopAssistantPath"))&&!userInfo.getString("ShopAssistantPath").equals("null")){
            ShopAssistantPath = userInfo.getString("ShopAssistantPath");
            ImageLoader.getInstance().displayImage(userInfo.getString("ShopAssistantPath"), aivLicence, options);
        }else {
            aivLicence.setImageResource(R.drawable.index_top_zhanweizhi);
        }
        if (!TextUtils.isEmpty(userInfo.getString("ShopPath"))&&!userInfo.getString("ShopPath").equals("null")){
            ShopPath = userInfo.getString("ShopPath");
            ImageLoader.getInstance().displayImage(userInfo.getString("ShopPath"), aivFacade, options);
        }else {
            aivFacade.setImageResource(R.drawable.index_top_zhanweizhi);
        }
        if (!TextUtils.isEmpty(userInfo.getString("LiquorLicensePath"))&&!userInfo.getString("LiquorLicensePath").equals("null")){
            LiquorLicensePath = userInfo.getString("LiquorLicensePath");
            ImageLoader.getInstance().displayImage(userInfo.getString("LiquorLicensePath"), aivPermission, options);
        }else {
            aivPermission.setImageResource(R.drawable.index_top_zhanweizhi);
        }
    }

    /**
     * 选择会员类型
     */
    public void SelectWay(View view) {
        // Compared by view identity; any other view changes nothing.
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
     * 选择图片
     */
    public void GoSelectPic(View view) {
        // A view that matches none of the five tiles leaves flag unchanged but still opens the
        // dialog.
        if (view.equals(aivIdCardYes)) {
            flag = 1;
        } else if (view.equals(aivIdCardNo)) {
            flag = 2;
        }else if (view.equals(aivLicence)) {
            flag = 3;
        }else if (view.equals(aivFacade)) {
            flag = 4;
        }else if (view.equals(aivPermission)) {
            flag = 5;
        }
        // A new dialog is built on every tap and replaces the field, so the callback below always
        // dismisses the most recent one.
        selectPhotoDialog = new SelectPhotoDialog(this, R.style.MyDialogStyle, photoDialogCallBack);
        selectPhotoDialog.setCanceledOnTouchOutside(true);
        Window window = selectPhotoDialog.getWindow();
        selectPhotoDialog.show();
        window.setGravity(Gravity.BOTTOM);
    }
    private SelectPhotoDialog selectPhotoDialog;
    private SelectPhotoDialog.PhotoDialogCallBack photoDialogCallBack = new SelectPhotoDialog.PhotoDialogCallBack() {

        @Override
        public void bttonclick(int index) {
            switch (index) {
                case 0:// 拍照 点击处理
                    selectPhotoDialog.dismiss();
                    // From API 23 the camera permission is checked at runtime; when it is missing,
                    // the request is made and doCamera is resumed from onRequestPermissionsResult,
                    // while older versions grant it at install time so the camera starts directly.
                    if (Build.VERSION.SDK_INT >= 23){
                        if (!PermissionUtil.hasPermissions(UserFinishInfoActivity.this,perms)){
                            requestPermissions(perms,REQUEST_CAMERA);
                        }else {
                            doCamera();
                        }
                    }else {
                        doCamera();
                    }

                    break;
                case 1:// 本地图片处理
                    // The gallery is launched before the dialog is dismissed; both results come
                    // back through onActivityResult.
                    doAlbum();
                    selectPhotoDialog.dismiss();
                    break;
                case 2:// 取消
                    selectPhotoDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CAMERA:
                // The result arrays can be empty when the request is interrupted, so the length is
                // checked before the first grant result is read.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    doCamera();
                }else {
                    toast.showToast(getString(R.string.msg_nophoto_permission));
                }
                break;
            default:
                break;
        }
    }

    private Uri fromFile;
    private void doCamera() {
        // 判断是否有SD卡，没有则提示无SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // No output location is passed, so the camera app may return either a content Uri or
            // only a small thumbnail bitmap in the "data" extra; onActivityResult handles both.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(intent, RESULT_CAMERA);
        } else {
            toast.showToast("请确认已经插入SD卡");
        }
    }

    /**
     * 启动相册
     */
    private void doAlbum() {
        Intent intent = new Intent();
        // 设置类型为“image”的图像
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_ALBUM);
    }


    /**
     * Requests a crop with a 144 by 256 aspect ratio and a 144 by 256 pixel output from the given
     * image Uri.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 144);
        intent.putExtra("aspectY", 256);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 144);
        intent.putExtra("outputY", 256);

        // With return-data true the crop activity puts the cropped bitmap into the result extras
        // instead of writing a file.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CROP_PICTURE);
    }
    /**
     * 处理拍照或相册返回的图片并上传
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled camera or gallery leaves all state as it
        // was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CAMERA: {
                    if (data != null) {
                        // When the camera result carries a Uri, its orientation is read into angle
                        // and the image is decoded from it; otherwise the thumbnail from the
                        // extras is used.
                        Uri uriPickImage = data.getData();

                        if (uriPickImage != null) {
                            angle = ImageUtils.getOrientation(getApplicationContext(), uriPickImage);
                        }


                        Bitmap btImage = null;
                        if (uriPickImage != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass reads only the image dimensions, so the real decode
                            // can choose a sample size before allocating pixels.
                            options.inJustDecodeBounds = true;
                            try {
                                InputStream in = getContentResolver().openInputStream(uriPickImage);
                                BitmapFactory.decodeStream(in, null, options);
                                in.close();
                                // The target keeps the aspect ratio at 100 pixels wide: for
                                // example a 3000 wide, 4000 tall image gives ratio 1.333 and a
                                // requested size of 100 by 133.
                                float ratio = (float) options.outHeight / options.outWidth;
                                options.inSampleSize = ImageUtils.calculateInSampleSize(options, 100, (int) (100 * ratio));
                                options.inJustDecodeBounds = false;

                                in = getContentResolver().openInputStream(uriPickImage);
                                btImage = BitmapFactory.decodeStream(in, null, options);
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a Uri the camera's thumbnail bitmap is taken from the "data"
                            // extra, if there is one.
                            Bundle bundleExtras = data.getExtras();
                            if (bundleExtras != null) {
                                btImage = bundleExtras.getParcelable("data");
                            }
                        }
                        // The break leaves the switch, so an unreadable image produces no upload
                        // and no message.
                        if (btImage == null) // 读不出图片时不上传
                            break;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect; the bytes
                        // are then Base64-encoded with DEFAULT flags, which insert line breaks
                        // into the text.
                        btImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        String uploadBuffer = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

                        upLoadUserPic(uploadBuffer);
                    }
                }

                break;

                case RESULT_ALBUM:
                    if (data != null && data.getData() != null) {
                        Uri originalUri = data.getData();// 获得图片的uri
                        // The gallery image is loaded through ImageUtils, sized with
                        // widthAndHeightMin against the file path resolved from its Uri, then
                        // encoded the same way as the camera image.
                        Bitmap photoBmp = ImageUtils.getBitmapFromUri(this, originalUri);
                        if (photoBmp == null) // 读不出图片时不上传
                            break;
                        photoBmp = ImageUtils.widthAndHeightMin(photoBmp, ImageUtils.getFileFromMediaUri(this,
                                originalUri).getAbsolutePath());
                        // 创建一个字节数组输出流
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        photoBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        String uploadBuffer = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

                        upLoadUserPic(uploadBuffer);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the orientation read from a camera result Uri; it stays 0 when the result carries no
     * Uri.
     */
    private int angle = 0;

    /**
     * Sends the Base64 image to UploadPic and, on success, stores the returned headerPicPath in
     * the slot chosen by flag; flag is read when the response arrives, so the slot is whichever
     * tile was tapped last.
     */
    private void upLoadUserPic(final String fileText) {
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");

        // The encoded image travels under this key for every slot; the slot is decided only on the
        // client by flag.
        params.put("headerPicContent", fileText);

        GetDataQueue queue = new GetDataQueue();

        queue.setActionName("/UserWebService.asmx/UploadPic");
        queue.setParamsNoJsonOld(params);
        JsonMapOrListJsonMap2JsonUtil util = new JsonMapOrListJsonMap2JsonUtil();
        util.map2Json(params);

        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            @SuppressWarnings("unchecked")
            public void onLoaded(GetServicesDataQueue entity) {

                // Msg is read from the raw response before any status check, so it is available to
                // the toast below.
                String msg = JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});

                if (entity.isOk()) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(UserFinishInfoActivity.this, entity.getInfo())) {
                        String temp = ShowGetDataCipher.DataDecryptCipher(UserFinishInfoActivity.this, entity.getInfo());
                        List<JsonMap<String,Object>> data = JsonParseHelper.getList_JsonMap(temp);
                        // The server message is shown even when the decrypted list is empty, in
                        // which case no path is stored.
                        toast.showToast(msg);
                        if (data.size() > 0) {
                            // Each branch stores the first record's headerPicPath in its slot's
                            // field and shows it in the matching tile, with the same options as
                            // setUserInfo minus the loading placeholder.
                            if (flag==1){
                                IDCardNumPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.drawable.index_top_zhanweizhi)
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(IDCardNumPath, aivIdCardYes, options);
                            }else if (flag==2){
                                IDCardNumFanPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.drawable.index_top_zhanweizhi)
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(IDCardNumFanPath, aivIdCardNo, options);
                            }else if (flag==3){
                                ShopAssistantPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.drawable.index_top_zhanweizhi)
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(ShopAssistantPath, aivLicence, options);
                            }else if (flag==4){
                                ShopPath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.drawable.index_top_zhanweizhi)
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(ShopPath, aivFacade, options);
                            }else if (flag==5){
                                LiquorLicensePath = data.get(0).getStringNoNull("headerPicPath");
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnFail(R.drawable.index_top_zhanweizhi)
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                ImageLoader.getInstance().displayImage(LiquorLicensePath, aivPermission, options);
                            }
                        }

                    }

                } else {
                    ShowGetDataError.showNetError(UserFinishInfoActivity.this);
                }
                loadingToast.dismiss();
            }
        });
        // The request runs through getDataUtil and reports back to the callback above.
        getDataUtil.getData(queue);
    }

    /**
     *  选择地址
     */
    private AddressSelectAdapter adapterSheng;// 省
    private AddressSelectAdapter adapterShi;// 市
    private AddressSelectAdapter adapterQu;// 区
    /**
     * The data lists feed those columns, and the position fields below index into them, with -1
     * meaning nothing is chosen.
     */
    private List<JsonMap<String, Object>> data_sheng,data_shi,data_qu;
    private MyLoadMoreListView lmlv_sheng,lmlv_shi,lmlv_qu;
    private TextView tv_cancel, tv_sure;
    /**
     * Tags the district request so addressCallBack handles only that response.
     */
    public static final int WHAT_AREA = 33;
    /**
     * Area IDs taken from the loaded profile, kept as the submit fallback when the popup selection
     * is incomplete.
     */
    private String ProvinceId;
    private String CityId;
    private String DistrictId;

    /**
     * Each tap rebuilds the popup and its lists from scratch.
     */
    public void goSelectArea(View v){
        getData_sheng();
    }

    /**
     *  获取省的列表
     */
    private void getData_sheng() {
        // The province list is a single fixed entry built locally rather than fetched; its select
        // flag starts as the string "false".
        List<JsonMap<String,Object>> tempData = new ArrayList<>();
        JsonMap<String,Object> itemJMData = new JsonMap<>();
        itemJMData.put("ProvinceName","上海");
        itemJMData.put("ProvinceID","9");
        itemJMData.put("select","false");
        tempData.add(itemJMData);
        ShowPopupWindow(tempData);
    }

    /**
     *  获取市区的列表
     */
    private void getData_qu(String cityId) {

        // Called from initAdd with the preselected city's CityID; the districts arrive in
        // addressCallBack.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        params.put("cityId", cityId);

        GetDataQueue entity = new GetDataQueue();
        entity.setActionName("/UserWebService.asmx/GetDistrictByCityID");
        entity.setParamsNoJson(params);
        entity.setCallBack(addressCallBack);
        entity.setWhat(WHAT_AREA);
        getDataUtil.getData(entity);
    }

    /**
     * 加载区域数据回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack addressCallBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(UserFinishInfoActivity.this, entity.getInfo())) {
                    // Every district's select flag is reset before the list is shown, so no
                    // district appears chosen on arrival.
                    if (WHAT_AREA == entity.what) {// 获取区域数据
                        String temp = ShowGetDataCipher.DataDecryptCipher(UserFinishInfoActivity.this, entity.getInfo());
                        List<JsonMap<String, Object>> tempData = JsonParseHelper.getList_JsonMap(temp);
                        for (JsonMap<String, Object> map : tempData) {
                            map.put("select","false");
                        }
                        setAdapterDataToQu(tempData);
                        loadingToast.dismiss();
                    }
                }
            } else {
                ShowGetDataError.showNetError(UserFinishInfoActivity.this);
            }
            loadingToast.dismiss();
        }
    };

    private PopupWindow window;
    /**
     * Chosen positions in the province, city and district lists; they survive popup dismissal and
     * decide in goUpdateUserInfo whether picker IDs or the saved profile IDs are sent.
     */
    private int shengPos = -1;
    private int shiPos = -1;
    private int quPos = -1;
    /**
     * 展示地址选择PopupWindow
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void ShowPopupWindow(List<JsonMap<String, Object>> dataProvince) {
        // data_sheng must be set and lmlv_sheng looked up before setAdapterDataToSheng, which
        // reads both.
        data_sheng = dataProvince;

        View details = findViewById(R.id.ll_finishinfo);
        View selectView = getLayoutInflater().inflate(R.layout.layout_select_area, null);

        tv_cancel = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_cancel);
        tv_sure = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_sure);

        lmlv_sheng = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_sheng);
        setAdapterDataToSheng();
        lmlv_shi = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_shi);
        lmlv_qu = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_qu);

        // The city list is also a single fixed entry, whose ProvinceID matches the province entry
        // above.
        List<JsonMap<String,Object>> tempData1 = new ArrayList<>();
        JsonMap<String,Object> itemJMData1 = new JsonMap<>();
        itemJMData1.put("ProvinceID","9");
        itemJMData1.put("CityID","73");
        itemJMData1.put("CityName","上海市");
        itemJMData1.put("select","false");
        tempData1.add(itemJMData1);
        setAdapterDataToShi(tempData1);

        // initAdd needs both adapters and lists in place: it preselects the first province and
        // city, sets their positions to 0 and starts the district request that fills the third
        // column.
        initAdd();

        // The popup is focusable, and a background drawable is set together with
        // outside-touchable, which older Android versions require for outside taps and back to
        // dismiss it.
        window = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setAnimationStyle(R.style.popwindow_anim_style);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Pairs the setWindowAlpa(true) call made after showing with setWindowAlpa(false) on every
        // dismissal, however the popup closes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });
        window.showAtLocation(details, Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);

        // All three lists share one item listener, which reacts only to clicks in the district
        // list.
        tv_cancel.setOnClickListener(ppwItemClickListener);
        tv_sure.setOnClickListener(ppwItemClickListener);
        lmlv_sheng.setOnItemClickListener(ppwListViewItemClickListener);
        lmlv_shi.setOnItemClickListener(ppwListViewItemClickListener);
        lmlv_qu.setOnItemClickListener(ppwListViewItemClickListener);
    }

    private void setAdapterDataToSheng(){
        // Binds each province's ProvinceName to the row's text view; the city and district
        // adapters below do the same with CityName and DistrictName.
        adapterSheng = new AddressSelectAdapter(UserFinishInfoActivity.this, data_sheng,
                R.layout.item_select_address, new String[] { "ProvinceName" },
                new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_sheng.setAdapter(adapterSheng);
    }

    private void setAdapterDataToShi(List<JsonMap<String,Object>> data){
        data_shi = data;
        adapterShi = new AddressSelectAdapter(UserFinishInfoActivity.this, data_shi,
                R.layout.item_select_address, new String[] { "CityName" },
                new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_shi.setAdapter(adapterShi);
    }

    private void setAdapterDataToQu(List<JsonMap<String,Object>> data){
        data_qu = data;
        adapterQu = new AddressSelectAdapter(UserFinishInfoActivity.this, data_qu,
                R.layout.item_select_address, new String[] { "DistrictName" },
                new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
        lmlv_qu.setAdapter(adapterQu);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initAdd(){
        // Requires both fixed lists to hold at least one entry, because the first item of each is
        // selected unconditionally.
        data_sheng.get(0).put("select",true);
        adapterSheng.notifyDataSetChanged();

        data_shi.get(0).put("select",true);
        adapterShi.notifyDataSetChanged();

        shengPos = 0;
        shiPos = 0;
        getData_qu(data_shi.get(0).getStringNoNull("CityID"));
    }

    private View.OnClickListener ppwItemClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            // Cancel clears all three positions only while the area text is still empty, so a
            // cancel after an earlier confirmation keeps that selection.
            if (v.equals(tv_cancel)) {
                if(TextUtils.isEmpty(tvArea.getText().toString())){
                    shengPos = -1;
                    shiPos = -1;
                    quPos = -1;
                }
                window.dismiss();
            } else if (v.equals(tv_sure)) {
                // initAdd sets shengPos and shiPos to 0 each time the popup opens, so those two
                // checks pass after opening and the district check decides.
                if (shengPos == -1){
                    toast.showToast("请选择您所在的省份");
                }else if (shiPos == -1) {
                    toast.showToast("请选择您所在的城市");
                }else if (quPos == -1) {
                    toast.showToast("请选择您所在的区域");
                }else {
                    // The names are concatenated without a separator, for example "P", "C" and "D"
                    // give "PCD", unlike the dash-joined text set from the profile.
                    tvArea.setText(data_sheng.get(shengPos).getStringNoNull("ProvinceName") +
                    data_shi.get(shiPos).getStringNoNull("CityName") + data_qu.get(quPos).getStringNoNull("DistrictName"));
                    window.dismiss();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener ppwListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a district records its position and marks it as the only selected entry;
            // clicking an already selected district leaves the flags as they are.
            if (parent.equals(lmlv_qu)){
                quPos = -1;
                quPos = position;
                boolean select = data_qu.get(position).getBoolean("select");
                if (!select){
                    // Sets exactly one entry to true and all others to false, keeping a
                    // single-choice selection.
                    for (int i=0;i<data_qu.size();i++){
                        if (i==position){
                            data_qu.get(i).put("select",true);
                        }else{
                            data_qu.get(i).put("select",false);
                        }
                    }
                }
                adapterQu.notifyDataSetChanged();
            }
        }
    };

    /**
     *  提交数据
     */
    public void GoSubmit(View view) {
        // In mode "0" the name and invite code are read from the form; in mode "1" the fields keep
        // their empty initial values.
        if (type.equals("0")){
            realName = etRealName.getText().toString().trim();
            inviteCode = etInviteCode.getText().toString().trim();
        }else if (type.equals("1")){

        }
        String shopName = etShopName.getText().toString().trim();

        // Checks run in order, shop name, area text, detail address, then the ID card number, and
        // stop at the first failure with a toast; the company number is never checked.
        if (TextUtils.isEmpty(shopName)) {
            toast.showToast("店铺名称不能为空");
        }else if (TextUtils.isEmpty(tvArea.getText().toString().trim())) {
            toast.showToast("请选择所在区域");
        }else {
            String addrDetail = etAddrDetail.getText().toString().trim();
            if (TextUtils.isEmpty(addrDetail)) {
                toast.showToast("详细地址不能为空");
            }else {
                String ShopAssistant = etCompanyNum.getText().toString().trim();

                String IDCardNum = etIdCard.getText().toString().trim();
                // An empty ID card number is accepted; a non-empty one must validate as "right",
                // otherwise an empty validator result shows a generic message and any other result
                // is shown as the message itself.
                if ((!TextUtils.isEmpty(IDCardNum) && !"right".equals(IDCardValidate.IDCardValidate(IDCardNum)))){
                    if (("").equals(IDCardValidate.IDCardValidate(IDCardNum))){
                        toast.showToast("请输入正确的身份证号码");
                    }else {
                        toast.showToast(IDCardValidate.IDCardValidate(IDCardNum));
                    }
                }else {
                    goUpdateUserInfo(realName,inviteCode,shopName,addrDetail,ShopAssistant,
                            IDCardNum);
                }
            }
        }
    }

    /**
     * 提交个人信息数据
     */
    private void goUpdateUserInfo(String RealName, String inviteCode, String ShopName,
                                  String DetailAddress, String ShopAssistant, String IDCardNum){
        // The shared callBack shows loadingToast's counterpart dismissal and, for
        // what_updateUserInfo, the server message before closing the activity.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "data");
        if (type.equals("0")){
            params.put("Id", tempUserId);
        }else if (type.equals("1")){
            params.put("Id", getMyApplication().getId());
        }
        params.put("RealName", RealName);
        // The invite code is sent under AccountInviteCode whatever the member type, although
        // setUserInfo reads it from a key that depends on the type.
        params.put("AccountInviteCode", inviteCode);

        params.put("UserInfoType", UserInfoType);
        params.put("ShopName", ShopName);

        // Picker IDs are used only when all three positions are set, for example after confirming
        // a district; otherwise the IDs saved from the profile are sent, which may be null if the
        // profile load did not complete.
        if (shengPos!=-1&&shiPos!=-1&&quPos!=-1){
            params.put("ProvinceId", data_sheng.get(shengPos).getStringNoNull("ProvinceID"));
            params.put("CityId", data_shi.get(shiPos).getStringNoNull("CityID"));
            params.put("DistrictId", data_qu.get(quPos).getStringNoNull("DistrictID"));
        }else {
            params.put("ProvinceId", ProvinceId);
            params.put("CityId", CityId);
            params.put("DistrictId", DistrictId);
        }

        params.put("DetailAddress", DetailAddress);
        // EMAIL is always sent as an empty string.
        params.put("EMAIL", "");
        params.put("ShopAssistant", ShopAssistant);
        params.put("IDCardNum", IDCardNum);
        // The five paths are sent exactly as held, "" for any slot with no known image.
        params.put("IDCardNumPath", IDCardNumPath);
        params.put("IDCardNumFanPath", IDCardNumFanPath);
        params.put("ShopAssistantPath", ShopAssistantPath);
        params.put("ShopPath", ShopPath);
        params.put("LiquorLicensePath", LiquorLicensePath);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/CompliteUserInfo");
        queue.setParamsNoJson(params);
        // The what code makes the shared callBack treat this as a submit and finish the activity
        // on success.
        queue.setCallBack(callBack);
        queue.setWhat(what_updateUserInfo);
        getDataUtil.getData(queue);

    }
}
