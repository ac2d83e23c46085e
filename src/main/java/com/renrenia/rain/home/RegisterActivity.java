/*
 * Drives a phone-number form in two modes chosen by the "flag" intent extra. Flag 0 creates an
 * account with nickname and password; any other value binds a phone to the third-party account
 * passed in as a UserBean and logs in. Each click is validated locally, then posted as an
 * encrypted parameter map through APIClient. Each request carries a tag (1 register, 2 send code,
 * 3 login), and the shared OnSuccessData, OnErrorData and OnFailureData callbacks switch on that
 * tag. The pressed button stays disabled while its request is in flight.
 */
package com.renrenia.rain.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.UserBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.EditTextView;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity{
		
		private EditText etPhone,etPassword,etPasswordAgin,etCode;
		private EditTextView et_nikename;
		private LinearLayout ll_nikename,ll_password,ll_password_agin;
		private TextView tvSendcode,tvRegister;
		//0:注册   1:绑定
		private int flag=0;
		/**
		 * Third-party account details, loaded only in bind mode; LoginRequest reads its openId,
		 * headPic, gender and nickname.
		 */
		private UserBean bean;
		/**
		 * Countdown started after a code is sent, kept in a field so onDestroy can cancel it.
		 */
		private TimeCount time;

	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ac_register);
			// A missing extra falls back to 0, so the screen opens in register mode.
			flag=getIntent().getIntExtra("flag", 0);
			initViews();
		}
		
		private void initViews() {
			etPhone=(EditText)findViewById(R.id.et_phone);
			et_nikename=(EditTextView)findViewById(R.id.et_nikename);
			etPassword=(EditText)findViewById(R.id.et_password);
			etPasswordAgin=(EditText)findViewById(R.id.et_password_agin);
			etCode=(EditText)findViewById(R.id.et_code);
			tvSendcode=(TextView)findViewById(R.id.tv_sendcode);
			tvRegister=(TextView)findViewById(R.id.tv_register);
			ll_nikename=(LinearLayout)findViewById(R.id.ll_nikename);
			ll_password=(LinearLayout)findViewById(R.id.ll_password);
			ll_password_agin=(LinearLayout)findViewById(R.id.ll_password_agin);
			// Register mode shows the nickname and both password rows. Bind mode hides them
			// because only phone and code are validated and sent, and it relabels the submit
			// button.
			if(flag==0){//注册
				initTitle("注册");
				ll_nikename.setVisibility(View.VISIBLE);
				ll_password.setVisibility(View.VISIBLE);
				ll_password_agin.setVisibility(View.VISIBLE);
			}else{//绑定
				initTitle("绑定手机");
				bean=(UserBean)getIntent().getSerializableExtra("bean");
				ll_nikename.setVisibility(View.GONE);
				ll_password.setVisibility(View.GONE);
				ll_password_agin.setVisibility(View.GONE);
				tvRegister.setText("确认");
			}
			// The activity itself is the listener for both views; onClick dispatches on the view
			// id.
			tvSendcode.setOnClickListener(this);
			tvRegister.setOnClickListener(this);
	    }
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_sendcode:
					if(canSend()){
						codeRequest();
					}
				   break;
			case R.id.tv_register:
				// Both modes share one submit button, and each mode runs its own validator and
				// request. The loading dialog shown here is dismissed in OnSuccessData.
				if(flag==0){
					if(canRegister()){
						DialogUtil.showDlg(this);
						registerRequest();
					}
				}else{
					if(isOk()){
						DialogUtil.showDlg(this);
						LoginRequest();
					}
				}
				break;
				
			case R.id.tv_back:
				onBackPressed();
				break;
			}
		}
		
		/**
		 * Checks only the phone field before a code request. On the first failed rule it shows a
		 * toast, shakes the field and returns false.
		 */
		private boolean canSend(){
			if(TextUtils.isEmpty(etPhone.getText().toString())){
				ToastUtil.showToast(this,"手机号不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}else if(!etPhone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$")){
				ToastUtil.showToast(this,"手机号码格式不正确!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}
			return true;
		}
		
		/**
		 * Rules run in order and stop at the first failure, so only one message appears per tap.
		 * The order is phone, phone format, nickname, password, password length, matching
		 * confirmation, then code.
		 */
		private boolean canRegister(){
			if(TextUtils.isEmpty(etPhone.getText().toString())){
				ToastUtil.showToast(this,"手机号不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}else if(!etPhone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$")){
				ToastUtil.showToast(this,"手机号码格式不正确!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}else if(TextUtils.isEmpty(et_nikename.getText().toString())){
				ToastUtil.showToast(this,"昵称不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(et_nikename);
				return false;
			}else if(TextUtils.isEmpty(etPassword.getText().toString().trim())){
				ToastUtil.showToast(this,"密码不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPassword);
				return false;
			}else if(etPassword.getText().toString().trim().length()<6){
				ToastUtil.showToast(this,"密码至少6位!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPassword);
				return false;
			}else if(!TextUtils.equals(etPassword.getText().toString(),etPasswordAgin.getText().toString())){
				ToastUtil.showToast(this,"两次密码输入不一致!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPassword);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPasswordAgin);
				return false;
			}else if(TextUtils.isEmpty(etCode.getText().toString())){
				ToastUtil.showToast(this,"验证码不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etCode);
				return false;
			}
			return true;
		}
		
		/**
		 * Bind-mode validator: checks only the phone number and the code, because the other fields
		 * are hidden.
		 */
		private boolean isOk(){
			if(TextUtils.isEmpty(etPhone.getText().toString())){
				ToastUtil.showToast(this,"手机号不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}else if(!etPhone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$")){
				ToastUtil.showToast(this,"手机号码格式不正确!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etPhone);
				return false;
			}else if(TextUtils.isEmpty(etCode.getText().toString())){
				ToastUtil.showToast(this,"验证码不能为空!",Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake)
	            .duration(1000)
	            .playOn(etCode);
				return false;
			}
			return true;
		}
		
		/**
		 * Called when the send-code request succeeds. It starts a 60000 ms countdown ticking every
		 * 1000 ms and dims the button to half alpha while waiting.
		 */
		public void sentvetify() {
	    	time = new TimeCount(60000, 1000);
	        time.start();
	        tvSendcode.setAlpha(0.5f);
	    }
	    
	    /**
		 * 发送验证码
		 */
		private void codeRequest(){
			// Disabled before posting so repeated taps cannot send twice. It is enabled again by
			// TimeCount.onFinish, or by the error and failure callbacks for tag 2.
			tvSendcode.setEnabled(false);
			HashMap<String,String> param=new HashMap<String,String>();
			param.put("mobile",etPhone.getText().toString().trim());
			// The same path string goes to encryptMaps and to PostAPI, and the returned map
			// replaces the plain one.
			param=EncryptionMap.getInstance().encryptMaps(param,"common/sendCode");
			APIClient.getInstance().getAPIService(null).
					PostAPI("common/sendCode",param, new APICallback(this, 2));
		}

		/**
		 * 注册请求
		 */
		private void registerRequest(){
			// Re-enabled in each callback for tag 1, whether the request succeeds, errors or
			// fails.
			tvRegister.setEnabled(false);
			HashMap<String,String> param=new HashMap<String,String>();
			param.put("mobile",etPhone.getText().toString().trim());
			param.put("nickname",et_nikename.getText().toString().trim());
			param.put("password",etPassword.getText().toString().trim());
			param.put("code",etCode.getText().toString().trim());
			param=EncryptionMap.getInstance().encryptMaps(param,"common/register");
			APIClient.getInstance().getAPIService(null).
					PostAPI("common/register",param, new APICallback(this, 1));
		}

		/**
		 * 第三方登录请求
		 */
		private void LoginRequest(){
			tvRegister.setEnabled(false);
			HashMap<String,String> param=new HashMap<String,String>();
			param.put("mobile",etPhone.getText().toString().trim());
			param.put("code",etCode.getText().toString().trim());
			// Depends on bean having been read in initViews, which happens only when flag is
			// non-zero.
			param.put("openId",bean.openId);
			param.put("headPic",bean.headPic);
			param.put("gender",bean.gender);
			param.put("nickname",bean.nickname);
			param=EncryptionMap.getInstance().encryptMaps(param,"common/login");
			// Unlike the other requests this passes UserBean.class, and the success handler then
			// reads apiResponse.data.userinfo.
			APIClient.getInstance().getAPIService(UserBean.class).
					PostAPI("common/login",param, new APICallback(this, 3));
		}
		
		@Override
		public void OnSuccessData(APIResponse apiResponse,Integer tag){
			super.OnSuccessData(apiResponse,tag);
			if(tag==1){
				DialogUtil.cancelDlg();
				ToastUtil.showToast(this,"注册成功", Toast.LENGTH_SHORT);
				tvRegister.setEnabled(true);
				Intent intent = new Intent();
				// Hands the trimmed mobile and password back to the calling activity with
				// RESULT_OK before closing.
				intent.putExtra("mobile", etPhone.getText().toString().trim());
				intent.putExtra("password", etPassword.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
			}else if(tag==2){
				ToastUtil.showToast(this,"正在发送短信...", Toast.LENGTH_SHORT);
				sentvetify();
			}else{//三方登陆
				DialogUtil.cancelDlg();
				tvRegister.setEnabled(true);
				ToastUtil.showToast(this,"登录成功", Toast.LENGTH_SHORT);
				
				//记住用户登录信息
				SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
				// The session fields are copied from the server's userinfo, except openId, which
				// comes from the incoming bean.
				SharedPreferencesUtils.getInstance().putString("mobile", apiResponse.data.userinfo.mobile);
				SharedPreferencesUtils.getInstance().putString("password", "");
				SharedPreferencesUtils.getInstance().putString("openId", bean.openId);
				SharedPreferencesUtils.getInstance().putString("userId", apiResponse.data.userinfo.userId);
				SharedPreferencesUtils.getInstance().putString("name", apiResponse.data.userinfo.name);
				SharedPreferencesUtils.getInstance().putString("identity", apiResponse.data.userinfo.identity);
				
				SharedPreferencesUtils.getInstance().putString("school", apiResponse.data.userinfo.school);
				SharedPreferencesUtils.getInstance().putString("address", apiResponse.data.userinfo.address);
				SharedPreferencesUtils.getInstance().putString("gender", apiResponse.data.userinfo.gender);
				SharedPreferencesUtils.getInstance().putString("url", apiResponse.data.userinfo.headPic);
				SharedPreferencesUtils.getInstance().putString("nickname", apiResponse.data.userinfo.nickname);

				// After MainActivity is opened, the stored LoginActivity instance and this screen
				// are both finished.
				gotoOtherActivity(MainActivity.class);
				LoginActivity.instance.finish();
				finish();
			}
		};
		
		@Override
		public void OnErrorData(String code,Integer tag){
			super.OnErrorData(code,tag);
			// Tag 2 belongs to the send-code button; every other tag belongs to the submit button.
			if(tag==2){
				tvSendcode.setEnabled(true);
			}else{
				tvRegister.setEnabled(true);
			}
		}

		@Override
		protected void onDestroy() {
			// Cancelling stops further onTick and onFinish calls from touching views of a
			// destroyed activity.
			if(time!=null){
				time.cancel();
			}
			super.onDestroy();
		}

		@Override
		public void OnFailureData(String error, Integer tag) {
			super.OnFailureData(error,tag);
			if(tag==2){
				// A local message is shown only when the error string is empty; the button is
				// enabled again either way.
				if(TextUtils.isEmpty(error)){
					ToastUtil.showToast(this,"短信发送失败", Toast.LENGTH_SHORT);
				}
				tvSendcode.setEnabled(true);
			}else{
				tvRegister.setEnabled(true);
			}
		}
		
		//定义一个倒计时的内部类
	    public class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Puts the button back in its ready state: new label, full alpha, normal color,
				// clickable and enabled.
				tvSendcode.setText("重新发送");
				tvSendcode.setAlpha(1.0f);
				tvSendcode.setTextColor(getResources().getColor(R.color.main_tab_select_text));
                tvSendcode.setClickable(true);
                tvSendcode.setEnabled(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Clickable is cleared on every tick while the countdown runs.
				tvSendcode.setClickable(false);
				tvSendcode.setTextColor(getResources().getColor(R.color.holo_blue_bright));
				// Integer division truncates, so 45300 ms left shows 45 seconds.
				tvSendcode.setText("还剩(" + millisUntilFinished / 1000 + "秒)");
			}
	    }

	}
