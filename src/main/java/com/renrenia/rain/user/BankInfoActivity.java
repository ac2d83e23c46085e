/*
 * Shows one bound card: the title is the bank name and the body shows the masked number, both
 * received as extras from BankAdapter together with the card id. The title's right icon opens a
 * bottom-anchored dialog. Its confirm button dismisses the dialog, shows a progress dialog and
 * posts the id to "member/bank/delete", while its cancel button only dismisses it. On success the
 * progress dialog is cancelled, a toast is shown and the screen closes, and BankActivity reloads
 * the cards in its onResume.
 */
package com.renrenia.rain.user;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.HashMap;

public class BankInfoActivity extends BaseActivity {

    private ImageView iv_right;
    private Dialog bankDialog;
    private TextView tv_jc, tv_qx, tv_kahao;
    private String id, name, num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bank_info);
        // The extras are read before initView because the title is built from name.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        num = getIntent().getStringExtra("num");
        initView();
    }

    private void initView() {
        initTitle(name, R.mipmap.bank_jc);
        tv_kahao = (TextView) findViewById(R.id.tv_kahao);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        // The dialog is created once and reused; its content and button listeners are attached
        // each time in showDialog.
        bankDialog = new Dialog(BankInfoActivity.this, R.style.MyDialogStyle);
        tv_kahao.setText(num);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // tv_jc and tv_qx only exist after showDialog has set the dialog's content, so these
            // two cases fire only from the dialog's buttons.
            case R.id.tv_jc:
                bankDialog.dismiss();
                DialogUtil.showDlg(BankInfoActivity.this);
                deleteBankRequest();
                break;
            case R.id.tv_qx:
                bankDialog.dismiss();
                break;

            case R.id.iv_right:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // The content view is set again on every show, so tv_jc and tv_qx are looked up again and
        // bound to the new views each time.
        bankDialog.show();
        // Full width with wrapped height plus bottom gravity makes the dialog sit across the
        // bottom edge of the screen.
        bankDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bankDialog.getWindow().setGravity(Gravity.BOTTOM);
        bankDialog.setCanceledOnTouchOutside(true);
        bankDialog.getWindow().setContentView(R.layout.dialog_bank);
        tv_jc = (TextView) bankDialog.getWindow().findViewById(R.id.tv_jc);
        tv_qx = (TextView) bankDialog.getWindow().findViewById(R.id.tv_qx);
        tv_jc.setOnClickListener(this);
        tv_qx.setOnClickListener(this);
    }

    /**
     * 银行卡解除绑定接口
     */
    private void deleteBankRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("id", id);
        param = EncryptionMap.getInstance().encryptMaps(param,"member/bank/delete");
        // No bean class is given because OnSuccessData reads nothing from the delete response.
        APIClient.getInstance().getAPIService(null)
                .PostAPI("member/bank/delete", param, new APICallback(BankInfoActivity.this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        DialogUtil.cancelDlg();
        ToastUtil.showToast(BankInfoActivity.this, "解除成功", Toast.LENGTH_SHORT);
        // Closing returns to BankActivity, whose onResume requests the list again, so the removed
        // card disappears.
        onBackPressed();
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
    }
}
