/*
 * Form that publishes a second-hand listing, or edits one when started with intent extra flag 1:
 * title, price, description and a grid of pictures. New pictures come from the camera or gallery,
 * go through the system crop activity at 150x150, and are saved to a local file. imageList holds
 * what the grid shows, with server pictures (ishttp) first and local ones after. typeFileList
 * holds only the local paths to upload, and size counts the server pictures still shown. On submit
 * in edit mode, the ids of removed server pictures go to a delete endpoint. The fields and local
 * files then go to the publish endpoint as a multipart request.
 */
package com.renrenia.rain.serve;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.bean.ImageBean;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ImageUtils;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.EditTextView;
import com.renrenia.rain.view.NoScrollGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.mime.TypedFile;

/**
 * 二手市场 发布二手货
 */

public class ReleaseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditTextView et_title;

    private EditText et_money;

    private EditTextView et_content;

    private TextView tv_commit;

    private ImageView iv_back;

    private NoScrollGridView gridView;

    /**
     * Server pictures sit at indices 0 to size-1 and local ones follow; onItemClick relies on this
     * order to find the matching upload path.
     */
    private List<ImageBean> imageList = new ArrayList<>();

    private ImageGridAdapter adapter;

    private TextView tv_register_pz, tv_register_xc, tv_register_qx;

    private Dialog alertDialog;

    /**
     * Entry i belongs to the picture at imageList index i + size.
     */
    private List<String> typeFileList = new ArrayList<>();

    /**
     * Request codes for onActivityResult; the crop step uses the literal 1003.
     */
    private final int take_camera = 1;
    private final int take_photo = 2;
    private String imgPath;
    private Uri fromFile;
    private String picUrl;

    /**
     * 0 publishes a new listing; 1 edits the listing passed in the "data" extra.
     */
    private int flag = 0;


    private String productId;

    private Secondbean data = new Secondbean();


    /**
     * Number of server pictures still in imageList; it is decremented when one is removed.
     */
    private int size = 0;

    /**
     * Ids of removed server pictures, each followed by a comma, e.g. "12,15,"; DeleteRequest
     * strips the last comma.
     */
    private String deleteImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_release);
        flag = getIntent().getIntExtra("flag", 0);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_title = (EditTextView) findViewById(R.id.et_title);
        et_money = (EditText) findViewById(R.id.et_money);
        et_content = (EditTextView) findViewById(R.id.et_content);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        gridView = (NoScrollGridView) findViewById(R.id.gv_images);
        initGridView();
        initData();
        // Cell size is a third of the screen width minus 30dp. On a 1080px screen at density 3
        // that gives (1080 - 90) / 3 = 330px.
        adapter = new ImageGridAdapter(this, imageList, (DisplayUtil.getWidth(this) - DisplayUtil.dip2px(this, 30)) / 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initGridView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        // The grid is given the height of one cell and the full parent width.
        params.height = (DisplayUtil.getWidth(this) - DisplayUtil.dip2px(this, 30)) / 3;
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        gridView.setLayoutParams(params);
    }

    private void initData() {
        if (flag == 1) {
            data = (Secondbean) getIntent().getSerializableExtra("data");
            productId = data.id;

            et_title.setText(data.title);
            et_money.setText(data.price);
            et_content.setText(data.content);

            // Each server picture becomes an ImageBean marked ishttp that keeps its id, so a later
            // removal can be reported to the server.
            for (int i = 0; i < data.picList.size(); i++) {
                ImageBean bean = new ImageBean();
                bean.ishttp = true;
                bean.imgid = data.picList.get(i).id;
                bean.imgsrc = data.picList.get(i).image;
                imageList.add(bean);
            }
            size = data.picList.size();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                if (isOK()) {
                    if (flag == 1) {
                        // In edit mode the delete request is sent, and the publish request follows
                        // right away without waiting; the delete uses tag 2.
                        DeleteRequest();
                    }
                    sentRequest();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_register_pz:
                alertDialog.dismiss();
                getImageFromCamera();
                break;
            case R.id.tv_register_xc:
                alertDialog.dismiss();
                getImageFromGallery();
                break;
            case R.id.tv_register_qx:
                alertDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position one past the last picture opens the camera/gallery dialog, and any other
        // position removes that picture. Example: with two server pictures (size 2) and one local
        // picture at position 2, the local path is removed at typeFileList index 2 - 2 = 0.
        if (position == imageList.size()) {
            showDialog();
        } else {
            if (!imageList.get(position).ishttp) {
                typeFileList.remove(position - size);
            } else {
                size--;
                // A removed server picture is not deleted yet; its id is queued for DeleteRequest
                // at submit.
                deleteImage = deleteImage + imageList.get(position).imgid + ",";
            }

            imageList.remove(position);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 拍照dialog*
     */
    private void showDialog() {
        // A new dialog is built on each call; its three buttons route back to onClick, which
        // dismisses it.
        alertDialog = new Dialog(this, R.style.MyDialogStyle);
        alertDialog.show();

        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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

    /**
     * 拍照获取图片*
     */
    private void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // Capture is attempted only with external storage mounted; otherwise the user gets a
        // toast.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File picdir = Environment.getExternalStorageDirectory();
            // The file is named by a timestamp down to the second, so two captures in the same
            // second use the same name.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date = sDateFormat.format(new Date());
            File file = new File(picdir, date + ".jpg");
            // The target uri is kept in a field because onActivityResult needs it to start the
            // crop step for take_camera.
            fromFile = Uri.fromFile(file);
            picUrl = file.getAbsolutePath();
            startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), take_camera);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.sd), Toast.LENGTH_LONG);
        }
    }

    /**
     * 从相册获取图片*
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, take_photo);
    }

    /**
     * 裁切图片*
     */
    private void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop scaled to 150x150. Because return-data is true, the result comes
        // back as a Bitmap under extras "data", read in the 1003 branch.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the listing's pictures stay unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case take_camera:
                try {
                    if (fromFile != null) {
                        startPhotoZoom(fromFile);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(this, getResources().getString(R.string.pic_fail), Toast.LENGTH_SHORT);
                }
                break;
            case take_photo:
                try {
                    // If the picker returns no intent, data is null. The resulting exception ends
                    // in the catch, which tells the user.
                    if (data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(this, getResources().getString(R.string.pic_fail), Toast.LENGTH_SHORT);
                }
                break;
            // 取得裁剪后的图片
            case 1003:
                try {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap bmp = (Bitmap) extras.get("data");
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String date = sDateFormat.format(new Date());
                            picUrl = ImageUtils.saveAndgetMyBitmap(date, bmp);
                            Log.e("picUrl", picUrl);


                            //提交图片路径的内容
                            ImageBean bean = new ImageBean();
                            bean.ishttp = false;
                            bean.imgsrc = "file://" + picUrl;
                            imageList.add(bean);
                            typeFileList.add(picUrl);
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (Exception e) {
                    ToastUtil.showToast(this, getResources().getString(R.string.pic_fail), Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks the fields in order; the first empty one gets a toast and, for the text fields, a
     * shake. Returns true only when title, price and content are filled and at least one picture,
     * server or local, remains.
     */
    private boolean isOK() {
        boolean isOK = false;
        if (TextUtils.isEmpty(et_title.getText().toString())) {
            ToastUtil.showToast(this, getResources().getString(R.string.sent_txt_1), Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_title);
            //抖动动画
        } else if (TextUtils.isEmpty(et_money.getText().toString())) {
            ToastUtil.showToast(this, getResources().getString(R.string.sent_txt_2), Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_money);
            //抖动动画
        } else if (TextUtils.isEmpty(et_content.getText().toString())) {
            ToastUtil.showToast(this, getResources().getString(R.string.sent_txt_3), Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_content);
            //抖动动画
        } else if (imageList.size() <= 0) {
            ToastUtil.showToast(this, getResources().getString(R.string.sent_txt_4), Toast.LENGTH_SHORT);
        } else {
            isOK = true;
        }
        return isOK;
    }

    private void sentRequest() {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        if (flag == 1)
            param.put("productId", productId);
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("title", et_title.getText().toString());
        param.put("price", et_money.getText().toString());
        param.put("content", et_content.getText().toString());
        Map<String, TypedFile> typedFiles = new HashMap<>();
        // Each local file becomes a part named imageList0, imageList1 and so on; kept server
        // pictures are not sent again.
        for (int i = 0; i < typeFileList.size(); i++) {
            File file = new File(typeFileList.get(i));
            TypedFile typedFile = new TypedFile(getMimeType(file), file);
            typedFiles.put("imageList" + i, typedFile);
        }
        Gson gson = new Gson();
        Log.e("files", gson.toJson(typedFiles));
        // Only the string fields pass through encryptMaps; the files go to PostAPI separately.
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/publish");
        APIClient.getInstance().getAPIService(String.class).PostAPI("product/second/publish", typedFiles, param, new APICallback(this, 1));
    }


    private void DeleteRequest() {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(deleteImage)) {
            Log.e("11", deleteImage);
            // Drops the trailing comma: "12,15," becomes "12,15". Nothing is sent when no server
            // picture was removed.
            param.put("imageIds", deleteImage.substring(0, deleteImage.length() - 1));
            Log.e("22", deleteImage.substring(0, deleteImage.length() - 1));
            param = EncryptionMap.getInstance().encryptMaps(param, "product/second/deleteImage");
            APIClient.getInstance().getAPIService(String.class).PostAPI("product/second/deleteImage", param, new APICallback(this, 2));
        }
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Only the publish response (tag 1) is handled; the delete response (tag 2) gets no action
        // here.
        if (tag == 1) {
            DialogUtil.cancelDlg();
            ToastUtil.showToast(this, getResources().getString(R.string.sent_success), Toast.LENGTH_SHORT);
            // A new listing reports RESULT_OK to the caller. An edit instead sets two refresh
            // flags on the application object before the screen closes.
            if (flag == 0)
                setResult(RESULT_OK);
            else {
                RainApplication.getInstance().isSecondRefresh = true;
                RainApplication.getInstance().isMySecondRefresh = true;
            }
            onBackPressed();
        }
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

    private String getSuffix(File file) {
        // Returns null for a missing file, a directory, an empty name, a name ending in a dot, or
        // a name with no dot. Otherwise returns the text after the last dot in lower case, so
        // "a.JPG" gives "jpg".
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
        }
        return null;
    }
}
