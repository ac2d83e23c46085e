/*
 * Shows the signed-in user's profile, read from SharedPreferencesUtils, and lets each field be
 * edited in a child activity started for result. Each row's click starts a screen with a request
 * code, and onActivityResult matches that code to update both the cached field and its label. The
 * avatar flow runs from a bottom dialog, through the camera or the gallery, into the system crop
 * screen. The returned bitmap is saved, shown and uploaded, and the callbacks for tag 1 either
 * store the new "url" or restore the previous avatar. fromFile must be set before the camera
 * result arrives, and picUrl before setImg, the upload and the success callback read it.
 */
package com.renrenia.rain.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ImageUtils;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit.mime.TypedFile;

/**
 * 个人信息
 */

public class UserInfoActivity extends BaseActivity{

    /**
     * Clickable rows; every one routes to onClick, which dispatches on the view id.
     */
    private RelativeLayout rlHaed, rlName, rlNumber,rl_nikename, rlSex, rlSfCode, rlSchool, rlSite, rlChangePassword;
    private SimpleDraweeView ivTouxiang;
    private TextView tvName, tv_nikename,tvNumber, tvSex, tvSfCode, tvSchool, tvSite;
    /**
     * Cached profile values loaded in data(). They are sent as extras to the editor screens and
     * replaced by their results; this class never writes them back to preferences.
     */
    private String name, nickname,gender, address, headPic, identity, mobile, school;

    /**
     * URI of the file the camera is told to write to. The 1001 result reads it from here rather
     * than from the returned intent.
     */
    private Uri fromFile;
    private Bitmap bitmap;
    private String picUrl;

    /**
     * Both dialogs are built once in initViews and reused; their content is inflated anew each
     * time they are shown.
     */
    private Dialog alertDialog, pwdDialog;

    /**
     * Views inside pwdDialog; they are looked up again on every showPwdDialog call.
     */
    private EditText et_dlmm;
    private TextView tv_cancel, tv_sure;
    /**
     * Views inside alertDialog; they are looked up again on every showDialog call.
     */
    private TextView tv_register_pz, tv_register_xc;
    private TextView tv_register_qx;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.ac_userinfo);
                RainApplication.getInstance().addAcitivity(this);
                // initViews must run first because initImage and data write into the views it
                // finds.
                initViews();
                initImage();
                data();
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Releases the bitmap's pixel memory if one is still held when the screen is
                // destroyed.
                if(bitmap != null){
                        bitmap.recycle();
                        bitmap = null;
                }
        }

        private void initViews() {
                initTitle("个人信息");
                rlHaed = (RelativeLayout) findViewById(R.id.rl_haed);
                ivTouxiang = (SimpleDraweeView) findViewById(R.id.iv_touxiang);
                rl_nikename = (RelativeLayout) findViewById(R.id.rl_nikename);
                tv_nikename = (TextView) findViewById(R.id.tv_nikename);
                rlName = (RelativeLayout) findViewById(R.id.rl_name);
                tvName = (TextView) findViewById(R.id.tv_name);
                rlNumber = (RelativeLayout) findViewById(R.id.rl_number);
                tvNumber = (TextView) findViewById(R.id.tv_number);
                rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
                tvSex = (TextView) findViewById(R.id.tv_sex);
                rlSfCode = (RelativeLayout) findViewById(R.id.rl_sf_code);
                tvSfCode = (TextView) findViewById(R.id.tv_sf_code);
                rlSchool = (RelativeLayout) findViewById(R.id.rl_school);
                tvSchool = (TextView) findViewById(R.id.tv_school);
                rlSite = (RelativeLayout) findViewById(R.id.rl_site);
                tvSite = (TextView) findViewById(R.id.tv_site);
                rlChangePassword = (RelativeLayout) findViewById(R.id.rl_change_password);
                // All rows share this activity as their listener, so every click lands in onClick.
                rlHaed.setOnClickListener(this);
                rl_nikename.setOnClickListener(this);
                rlName.setOnClickListener(this);
                rlNumber.setOnClickListener(this);
                rlSex.setOnClickListener(this);
                rlSfCode.setOnClickListener(this);
                rlSchool.setOnClickListener(this);
                rlSite.setOnClickListener(this);
                rlChangePassword.setOnClickListener(this);
                // Only the style is set here; showPwdDialog and showDialog supply the layouts.
                pwdDialog = new Dialog(this, R.style.MyDialogStyle);
                alertDialog = new Dialog(this, R.style.MyDialogStyle);
        }

        /**
         * 加载头像
         */
        private void initImage() {
                headPic = SharedPreferencesUtils.getInstance().getString("url");
                if (!TextUtils.isEmpty(headPic)) {
                        ivTouxiang.setImageURI(Uri.parse(headPic));
                }
        }

        private void data() {
                name = SharedPreferencesUtils.getInstance().getString("name");
                identity = SharedPreferencesUtils.getInstance().getString("identity");
                school = SharedPreferencesUtils.getInstance().getString("school");
                address = SharedPreferencesUtils.getInstance().getString("address");
                gender = SharedPreferencesUtils.getInstance().getString("gender");
                mobile = SharedPreferencesUtils.getInstance().getString("mobile");
                nickname = SharedPreferencesUtils.getInstance().getString("nickname");
                tvName.setText(name);
                tv_nikename.setText(nickname);
                tvSfCode.setText(identity);
                tvSchool.setText(school);
                tvSite.setText(address);
                // "1" shows 男 and any other stored value shows 女; onActivityResult applies the
                // same mapping for request 2005.
                if(gender.equals("1")){
                        tvSex.setText("男");
                }else{
                        tvSex.setText("女");
                }
                tvNumber.setText(mobile);
        }

        @Override
        public void onClick(View v) {
                // One Intent is shared by all branches; only the branches that start an activity
                // fill it.
                Intent intent = new Intent();
                super.onClick(v);
                switch (v.getId()) {
                        // tv_sure lives in pwdDialog. The typed text must exactly equal the stored
                        // "password" before ModifyNumActivity opens with code 2006. On a mismatch
                        // a toast is shown and the dialog stays open.
                        case R.id.tv_sure:
                                if (et_dlmm.getText().toString().equals(SharedPreferencesUtils.getInstance().getString("password"))) {
                                        intent.setClass(this, ModifyNumActivity.class);
                                        startActivityForResult(intent, 2006);
                                        pwdDialog.dismiss();
                                } else {
                                        ToastUtil.showToast(this, "您输入的密码有误", Toast.LENGTH_SHORT);
                                }
                                break;
                        case R.id.rl_haed:
                                showDialog();
                                break;
                        case R.id.rl_number:
                                showPwdDialog();
                                break;
                        // NameActivity serves several fields, told apart by the "tage" extra and
                        // the request code. The pairs are 5/2007 nickname, 1/2001 name, 2/2002
                        // code, 3/2003 school and 4/2004 site. Each branch sends the current value
                        // under a key that onActivityResult reads back.
                        case R.id.rl_nikename:
                                intent.putExtra("tage", "5");
                                intent.putExtra("nickname", nickname);
                                intent.setClass(this, NameActivity.class);
                                startActivityForResult(intent, 2007);
                                break;
                        case R.id.rl_name:
                                intent.putExtra("tage", "1");
                                intent.putExtra("name", name);
                                intent.setClass(this, NameActivity.class);
                                startActivityForResult(intent, 2001);
                                break;
                        case R.id.rl_sex:
                                intent.putExtra("sex", gender);
                                intent.setClass(this, ModifySexActivity.class);
                                startActivityForResult(intent, 2005);
                                break;
                        case R.id.rl_sf_code:
                                intent.putExtra("tage", "2");
                                intent.putExtra("code", identity);
                                intent.setClass(this, NameActivity.class);
                                startActivityForResult(intent, 2002);
                                break;
                        case R.id.rl_school:
                                intent.putExtra("tage", "3");
                                intent.putExtra("school", school);
                                intent.setClass(this, NameActivity.class);
                                startActivityForResult(intent, 2003);
                                break;
                        case R.id.rl_site:
                                intent.putExtra("tage", "4");
                                intent.putExtra("site", address);
                                intent.setClass(this, NameActivity.class);
                                startActivityForResult(intent, 2004);
                                break;
                        case R.id.rl_change_password:
                                // Not started for result, so nothing on this screen changes after
                                // a password change.
                                gotoOtherActivity(ModfiyPassActivity.class);
                                break;
                        case R.id.tv_cancel:
                                pwdDialog.dismiss();
                                break;
                        // The chooser is dismissed before the camera or gallery is launched, so it
                        // is not left over the new screen.
                        case R.id.tv_register_pz:
                                alertDialog.dismiss();
                                getImageFromCamera();
                                break;
                        case R.id.tv_register_xc:
                                alertDialog.dismiss();
                                doPickPhotoFromGallery();
                                break;
                        case R.id.tv_register_qx:
                                alertDialog.dismiss();
                                break;
                        default:
                                break;
                }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Cancelled or failed results are ignored, keeping the previous values and labels.
                if (resultCode == RESULT_OK) {
                        switch (requestCode) {
                                case 1001: // 相机调用
                                        // The camera wrote to fromFile via EXTRA_OUTPUT; that file
                                        // goes on to cropping.
                                        if (fromFile != null) {
                                                startPhotoZoom(fromFile);
                                        }
                                        break;
                                case 1002: // 相册调用
                                        // The gallery returns the chosen image's URI in
                                        // data.getData(), which is passed straight to cropping.
                                        if (data != null) {
                                                startPhotoZoom(data.getData());
                                        }
                                        break;
                                case 1003: // 裁剪后保存
                                        if (data != null) {
                                                // startPhotoZoom asked for return-data, so the
                                                // cropped bitmap arrives as the "data" extra. It is
                                                // saved under a yyyyMMdd_HHmmss name.
                                                Bundle extras = data.getExtras();
                                                if (extras != null) {
                                                        Bitmap bs = (Bitmap) extras.get("data");
                                                        String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                                        picUrl = ImageUtils.saveAndgetMyBitmap(imageName, bs);
                                                        // The preview is set before the upload so the new
                                                        // avatar shows at once; the error and failure
                                                        // callbacks revert it via setPhoto.
                                                        setImg();
                                                        initData_updateHead();
                                                }
                                        }
                                        break;
                                case 2001:
                                        if (data != null) {
                                                name = data.getStringExtra("name");
                                                tvName.setText(name);
                                        }
                                        break;
                                case 2002:
                                        if (data != null) {
                                                identity = data.getStringExtra("code");
                                                tvSfCode.setText(identity);
                                        }
                                        break;

                                case 2003:
                                        if (data != null) {
                                                school = data.getStringExtra("school");
                                                tvSchool.setText(school);
                                        }
                                        break;
                                case 2004:
                                        if (data != null) {
                                                address = data.getStringExtra("site");
                                                tvSite.setText(address);
                                        }
                                        break;
                                case 2005:
                                        if (data != null) {
                                                gender = data.getStringExtra("sex");
                                                if (gender.equals("1")) {
                                                        tvSex.setText("男");
                                                } else {
                                                        tvSex.setText("女");
                                                }
                                        }
                                        break;
                                // The new number comes from ModifyNumActivity, reached only after
                                // the password check in onClick.
                                case 2006:
                                        if (data != null) {
                                                mobile = data.getStringExtra("mobile");
                                                tvNumber.setText(mobile);
                                        }
                                        break;
                                case 2007:
                                        if (data != null) {
                                                nickname = data.getStringExtra("nickname");
                                                tv_nikename.setText(nickname);
                                        }
                                        break;
                        }
                }
        }

        /**
         * 修改手机号
         */
        private void showPwdDialog() {
                // The layout is set on the window after show(), and the content is inflated afresh
                // each time, so earlier typed text is gone on every opening.
                pwdDialog.show();
                pwdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  //设置窗口宽度铺满
                pwdDialog.getWindow().setContentView(R.layout.dialog_modify_id);
                et_dlmm = (EditText) pwdDialog.getWindow().findViewById(R.id.et_dlmm);
                tv_cancel = (TextView) pwdDialog.getWindow().findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(this);
                tv_sure = (TextView) pwdDialog.getWindow().findViewById(R.id.tv_sure);
                tv_sure.setOnClickListener(this);
        }


        /**
         * Full-width sheet pinned to the bottom and dismissible by an outside touch; its three
         * options are handled in onClick.
         */
        private void showDialog() {
                alertDialog.show();
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.getWindow().setContentView(R.layout.diaolog_view);
                tv_register_pz = (TextView) alertDialog.getWindow().findViewById(R.id.tv_register_pz);
                tv_register_xc = (TextView) alertDialog.getWindow().findViewById(R.id.tv_register_xc);
                tv_register_qx = (TextView) alertDialog.getWindow().findViewById(R.id.tv_register_qx);
                tv_register_pz.setOnClickListener(this);
                tv_register_xc.setOnClickListener(this);
                tv_register_qx.setOnClickListener(this);
        }


        /**************************************************************************************************************
         * 获取相机设置图片
         **************************************************************************************************************/
        public void getImageFromCamera() {
                // The photo file goes in the root of external storage, so capture needs it
                // mounted; otherwise a toast asks the user to check the SD card.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File file = new File(sdcardDir, imageName + ".jpg");
                        fromFile = Uri.fromFile(file);
                        // EXTRA_OUTPUT makes the camera save the full image to fromFile, read back
                        // in request 1001.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                                fromFile);
                        startActivityForResult(intent, 1001);
                } else {
                        Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
        }

        /**
         * 选择本地图片修改头像
         */
        public void doPickPhotoFromGallery() {
                // Rescans external storage first so the gallery can list recently added files.
                sdScan();
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, 1002);
        }

        public void sdScan() {
                try {
                        // Broadcasts ACTION_MEDIA_MOUNTED for the whole external directory. If
                        // sending it throws, MediaScannerConnection.scanFile is asked to scan the
                        // same path instead.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
                } catch (Exception e) {
                        MediaScannerConnection.scanFile(this, new String[]{"file://" + Environment.getExternalStorageDirectory()}, null, null);
                }
        }

        public void setImg() {
                if (picUrl != null) {
                        ivTouxiang.setImageURI(Uri.parse("file://" + picUrl));
                }
        }

        /**
         * 照片缩放
         */
        public void startPhotoZoom(Uri uri) {
                // Uses the system crop action with a 1:1 aspect and a 150x150 output.
                // "return-data" true puts the bitmap in the result extras, which request 1003
                // reads.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);// 宽高的比例
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 150);// 输出图片的宽高
                intent.putExtra("outputY", 150);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 1003);
        }

        private String getMimeType(File file) {
                String suffix = getSuffix(file);
                if (suffix == null) {
                        return "file/*";
                }
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                if (type != null && !type.isEmpty()) {
                        return type;
                }
                return "file/*";
        }

        /**
         * Returns null for a null, missing or directory file, an empty name, a trailing dot or no
         * dot at all. Otherwise it returns the text after the last dot, lower-cased with Locale.US
         * so the result does not depend on the device locale; for example, "x.tar.GZ" gives "gz".
         */
        private String getSuffix(File file) {
                if (file == null || !file.exists() || file.isDirectory()) {
                        return null;
                }
                String fileName = file.getName();
                if (fileName.equals("") || fileName.endsWith(".")) {
                        return null;
                }
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                        return fileName.substring(index + 1).toLowerCase(Locale.US);
                } else {
                        return null;
                }
        }

        /**
         * 上传头像
         */
        private void initData_updateHead() {
                String userId = SharedPreferencesUtils.getInstance().getString("userId");
                // Without a stored userId nothing is sent, although the new preview is already
                // shown and "url" stays unchanged.
                if (!TextUtils.isEmpty(userId)) {
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("userId", userId);
                        File file = new File(picUrl);
                        TypedFile typedFile = new TypedFile(getMimeType(file), file);
                        // The parameter map is passed through EncryptionMap with the same endpoint
                        // name used for the call. Tag 1 ties the callbacks below to this upload.
                        maps = EncryptionMap.getInstance().encryptMaps(maps, "common/uploadHead");
                        APIClient.getInstance().getAPIService(null).PostAPI("common/uploadHead", typedFile, maps, new APICallback(this, 1));
                }
        }

        @Override
        public void OnSuccessData(APIResponse model, Integer tag) {
                super.OnSuccessData(model, tag);
                if (tag == 1) {
                        // 上传头像成功
                        ToastUtil.showToast(UserInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT);
                        SharedPreferencesUtils.getInstance().putString("url", "file://" + picUrl);
                }
        }

        @Override
        public void OnErrorData(String msg, Integer tag) {
                super.OnErrorData(msg, tag);
                // The server rejected the upload, so the preview goes back to the stored avatar.
                if (tag == 1) {
                        setPhoto();
                }
        }

        @Override
        public void OnFailureData(String error, Integer tag) {
                super.OnFailureData(error, tag);
                if (tag == 1) {
                        setPhoto();
                        // This generic toast appears only when no error text was supplied.
                        if (TextUtils.isEmpty(error)) {
                                ToastUtil.showToast(UserInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT);
                        }
                }
        }

        /**
         * Falls back to the bundled R.mipmap.touxiang image when no avatar URI is stored.
         */
        private void setPhoto() {
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getString("url"))) {
                        ivTouxiang.setImageURI(Uri.parse(SharedPreferencesUtils.getInstance().getString("url")));
                } else {
                        ivTouxiang.setImageResource(R.mipmap.touxiang);
                }
        }
}
