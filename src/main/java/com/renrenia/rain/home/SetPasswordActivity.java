/*
 * Final step of a password reset. It takes the mobile number and verification code from intent
 * extras and checks the new password twice on the form. It then posts everything to member/forget
 * as an encrypted map with tag 1. On success it opens LoginActivity and closes itself; on error or
 * failure it only re-enables the confirm button.
 */
package com.renrenia.rain.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.renrenia.rain.util.ToastUtil;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity{
		
		private EditText etPassword,etPasswordAgin;
		private TextView tvSure;
		/**
		 * Both values are replaced in onCreate by the "mobile" and "code" extras and are sent
		 * unchanged.
		 */
		private String moblie="",code="";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ac_set_password);
			moblie=getIntent().getStringExtra("mobile");
			code=getIntent().getStringExtra("code");
			initViews();
		}
		
		private void initViews() {
			initTitle("重置密码");
			etPassword=(EditText)findViewById(R.id.et_password);
			etPasswordAgin=(EditText)findViewById(R.id.et_password_agin);
			tvSure=(TextView)findViewById(R.id.tv_sure);
			tvSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(canSure()){
						DialogUtil.showDlg(SetPasswordActivity.this);
						forgetRequest();
					}
					
				}
			});
	    }
		
		/**
		 * The password is checked for being empty, at least 6 characters after trimming, and equal
		 * to the confirmation as raw text. The first failure shows a toast and shakes the field.
		 */
		private boolean canSure(){
			if(TextUtils.isEmpty(etPassword.getText().toString().trim())){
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
			}
			return true;
		}

	    /**
		 * 忘记密码请求
		 */
		private void forgetRequest(){
			// Disabled to block duplicate submits until one of the callbacks below runs.
			tvSure.setEnabled(false);
			HashMap<String,String> param=new HashMap<String,String>();
			param.put("mobile",moblie);
			param.put("password",etPassword.getText().toString().trim());
			param.put("code",code);
			param= EncryptionMap.getInstance().encryptMaps(param,"member/forget");
			APIClient.getInstance().getAPIService(null).
					PostAPI("member/forget",param, new APICallback(this, 1));
		}
		
		@Override
		public void OnSuccessData(APIResponse apiResponse,Integer tag){
			super.OnSuccessData(apiResponse,tag);
				// The tag is not checked because this screen sends only one kind of request.
				DialogUtil.cancelDlg();
				ToastUtil.showToast(this,"设置成功,请重新登录", Toast.LENGTH_SHORT);
				gotoOtherActivity(LoginActivity.class);
				finish();
		};
		@Override
		public void OnErrorData(String code,Integer tag){
			super.OnErrorData(code,tag);
				tvSure.setEnabled(true);
		}
		@Override
		public void OnFailureData(String error, Integer tag) {
			super.OnFailureData(error,tag);
				tvSure.setEnabled(true);
		}

	}
