/*
 * Lets the user change the account's mobile number in two steps: request an SMS code for the typed
 * number, then submit the number with that code. Taps on the send-code text and the right title
 * icon go through onClick, where canSend or canMod validates the input before a request is posted
 * with an APICallback tag: 2 for the code, 1 for the change. The tagged replies come back to
 * OnSuccessData, OnErrorData and OnFailureData, which branch on the tag to re-enable whichever
 * control was disabled before posting. A successful code send starts a 60-second TimeCount that
 * blocks resending. A successful change stores the number, returns it in the result intent and
 * closes the screen.
 */
package com.renrenia.rain.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

public class ModifyNumActivity extends BaseActivity {
    private EditText et_phone,etCode;
    private TextView tvSendcode;
    private TimeCount timeCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_modify_num);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen, so it no longer holds or updates its views.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }
    private void initViews(){
        initTitle("更改账号");
        // The right title icon serves as the submit button and is made visible here.
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setVisibility(View.VISIBLE);
        et_phone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvSendcode=(TextView)findViewById(R.id.tv_sendcode);
        tvSendcode.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_sendcode:
                if(canSend())
                {
                    codeRequest();
                }
                break;
            case R.id.iv_right:
                if(canMod())
                {
                    // The progress dialog is shown before posting and is cancelled in
                    // OnSuccessData's tag 1 branch.
                    DialogUtil.showDlg(this);
                    modifyNumRequest();
                }
                break;
        }
    }
    private boolean canSend() {
        boolean valid = false;
        if(TextUtils.isEmpty(et_phone.getText().toString())){
            ToastUtil.showToast(this,"手机号不能为空!",Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_phone);
        }else{
            // Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8, so
            // "13812345678" passes and "12812345678" fails.
            if((et_phone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$"))){
                valid = true;
            }else{
                ToastUtil.showToast(this,"手机号码格式不正确!",Toast.LENGTH_SHORT);
                YoYo.with(Techniques.Shake).duration(1000).playOn(et_phone);
            }
        }
        return valid;

    }
    /**
     * Applies the same phone checks as canSend and then requires a code; the code's presence is
     * checked, not its format.
     */
    private boolean canMod(){
        boolean valid = false;
        if(TextUtils.isEmpty(et_phone.getText().toString())){
            ToastUtil.showToast(this,"手机号不能为空!",Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et_phone);
        }else{
            if((et_phone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$"))){
                if(TextUtils.isEmpty(etCode.getText().toString())){
                    ToastUtil.showToast(this,"验证码不能为空!",Toast.LENGTH_SHORT);
                    YoYo.with(Techniques.Shake).duration(1000).playOn(etCode);
                }else {
                    valid = true;
                }
            }else{
                ToastUtil.showToast(this,"手机号码格式不正确!",Toast.LENGTH_SHORT);
                YoYo.with(Techniques.Shake).duration(1000).playOn(et_phone);
            }
        }
        return valid;

    }
    /**
     * Runs for 60000 ms with a tick every 1000 ms, so the label counts down roughly from 60 to 1
     * seconds; the 0.5 alpha dims the send text until onFinish restores it to 1.0.
     */
    public void sentvetify() {
        timeCount = new ModifyNumActivity.TimeCount(60000, 1000);
        timeCount.start();
        tvSendcode.setAlpha(0.5f);

    }
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tvSendcode.setText("重新发送");
            tvSendcode.setAlpha(1.0f);
            tvSendcode.setTextColor(getResources().getColor(R.color.main_tab_select_text));
            tvSendcode.setClickable(true);
            tvSendcode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clicks stay blocked for the whole countdown, and onFinish makes the text clickable
            // and enabled again.
            tvSendcode.setClickable(false);
            tvSendcode.setTextColor(getResources().getColor(R.color.holo_blue_bright));
            tvSendcode.setText("还剩(" + millisUntilFinished / 1000 + "秒)");
        }
    }
    private void codeRequest(){
        // Disabled before posting so repeated taps cannot send twice; it is re-enabled by
        // OnErrorData or OnFailureData, or after success by the countdown's onFinish.
        tvSendcode.setEnabled(false);
        HashMap<String, String> param = new HashMap<>();
        param.put("mobile",et_phone.getText().toString().trim());
        // The parameters are encrypted with the same path string that the request is posted to.
        param =  EncryptionMap.getInstance().encryptMaps(param,"common/sendCode");
        APIClient.getInstance().getAPIService(null).PostAPI("common/sendCode", param, new APICallback(this,2));

    }
    private void modifyNumRequest(){
        iv_right.setEnabled(false);
        HashMap<String, String> param = new HashMap<>();
        // The user id comes from shared preferences, where it is stored under "userId".
        param.put("userId",SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("mobile",et_phone.getText().toString().trim());
        param.put("code",etCode.getText().toString().trim());
        param =  EncryptionMap.getInstance().encryptMaps(param,"member/modifyMobile");
        APIClient.getInstance().getAPIService(null).PostAPI("member/modifyMobile", param, new APICallback(this,1));

    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        // Any tag other than 1 is treated as a successful code send and starts the countdown.
        if(tag==1){
            DialogUtil.cancelDlg();
            ToastUtil.showToast(this,"更改成功",Toast.LENGTH_SHORT);
            iv_right.setEnabled(true);
            // The new number is saved locally and put into this activity's own intent, which is
            // returned with RESULT_OK so the caller can read the "mobile" extra.
            SharedPreferencesUtils.getInstance().putString("mobile",et_phone.getText().toString().trim());
            getIntent().putExtra("mobile",et_phone.getText().toString().trim());
            setResult(RESULT_OK,getIntent());

            onBackPressed();
        }else {
            ToastUtil.showToast(this,"正在发送短信...",Toast.LENGTH_SHORT);
            sentvetify();
        }

    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);

        // Re-enables only the control that the failed request disabled.
        if(tag==1){
            iv_right.setEnabled(true);
        }else {
            tvSendcode.setEnabled(true);
        }
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        if(tag==1){
            iv_right.setEnabled(true);
        }else {
            // The generic SMS failure toast is shown only when no error text came back.
            if (TextUtils.isEmpty(error)) {
                ToastUtil.showToast(this, "短信发送失败", Toast.LENGTH_SHORT);

            }
            tvSendcode.setEnabled(true);
        }

    }
}
