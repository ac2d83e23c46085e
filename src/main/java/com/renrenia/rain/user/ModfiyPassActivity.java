/*
 * Lets the user change or set the login password, with the mode chosen by the stored "platform"
 * value. With "1", the old-password row is hidden and an SMS code row with a send button is shown;
 * otherwise the old password is checked against the stored one. Tapping iv_right validates with
 * canSet or canModify, then posts member/forget with tag 1; the send button posts common/sendCode
 * with tag 2. Each button is disabled while its request runs and re-enabled on error or failure. A
 * tag 1 success logs out and opens the login screen, and a tag 2 success starts a 60-second
 * countdown on the send button.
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
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.home.LoginActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.HashMap;

/**
 * 
 * 设置密码
 */
public class ModfiyPassActivity extends BaseActivity {

	private EditText etOldPassword, etNewPassword, etSurePassword,et_code;
	private TextView tv_sendcode;
	/**
	 * Read once in onCreate; "1" selects the code-based set mode throughout the screen.
	 */
	private String flag;
	/**
	 * Created only after a code is sent, so it stays null until then.
	 */
	private TimeCount nf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modfiypassword);
		flag = SharedPreferencesUtils.getInstance().getString("platform");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面销毁时停止倒计时
		if (nf != null) {
			nf.cancel();
		}
	}

	private void initViews() {
		initTitle("修改密码");
		// iv_right is not declared here and comes from BaseActivity; it is shown as the submit
		// button.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etSurePassword = (EditText) findViewById(R.id.et_sure_password);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		if (flag.equals("1")) {
			findViewById(R.id.ll_old).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.ll_code).setVisibility(View.VISIBLE);
			findViewById(R.id.line_code).setVisibility(View.VISIBLE);
			tv_sendcode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					codeRequest();
				}
			});

		}
		// Both modes post to the same endpoint; only the validator differs, and the loading dialog
		// opens only after validation passes.
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag.equals("1")) {
					if (canSet()) {
						DialogUtil.showDlg(ModfiyPassActivity.this);
						modifyRequest();
					}
				} else {
					if (canModify()) {
						DialogUtil.showDlg(ModfiyPassActivity.this);
						modifyRequest();
					}
				}
			}
		});
	}

	/**
	 * Checks in order and stops at the first failure, which gets a toast and a shake: the old
	 * password must equal the stored "password" value after trimming, and the new one must be
	 * non-empty, at least 6 characters (e.g. "abc12" fails) and equal to the confirmation.
	 */
	private boolean canModify() {
		boolean flag = false;
		String old_pwd = etOldPassword.getText().toString().trim();
		String new_pwd = etNewPassword.getText().toString().trim();
		String sure_pwd = etSurePassword.getText().toString().trim();

		if (TextUtils.isEmpty(old_pwd) || !old_pwd.equals(SharedPreferencesUtils.getInstance().getString("password"))) {
			ToastUtil.showToast(this, "您输入的原始密码有误", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etOldPassword);
		} else {

			if (TextUtils.isEmpty(new_pwd)) {
				ToastUtil.showToast(this, "请输入新密码", Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
			} else {
				if (new_pwd.length() < 6) {
					ToastUtil.showToast(this, "新密码不符合规范,请输入6-10位新密码", Toast.LENGTH_SHORT);
					YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
				} else {
					if (TextUtils.isEmpty(sure_pwd)) {
						ToastUtil.showToast(this, "请再次输入新密码", Toast.LENGTH_SHORT);
						YoYo.with(Techniques.Shake).duration(1000).playOn(etSurePassword);
					} else {
						if (!new_pwd.equals(sure_pwd)) {
							ToastUtil.showToast(this, "两次密码不一致,请核对后再输入", Toast.LENGTH_SHORT);
							YoYo.with(Techniques.Shake).duration(1000).playOn(etSurePassword);
							YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
						} else {
							flag = true;
						}
					}

				}
			}
		}

		return flag;
	}
	/**
	 * Same new-password checks as canModify without the old password, followed by a non-empty
	 * check on the SMS code.
	 */
	private boolean canSet() {
		boolean flag = false;
		String new_pwd = etNewPassword.getText().toString().trim();
		String sure_pwd = etSurePassword.getText().toString().trim();

		if (TextUtils.isEmpty(new_pwd)) {
			ToastUtil.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
		} else {
			if (new_pwd.length() < 6) {
				ToastUtil.showToast(this, "密码不符合规范,请输入6-10位新密码", Toast.LENGTH_SHORT);
				YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
			} else {
				if (TextUtils.isEmpty(sure_pwd)) {
					ToastUtil.showToast(this, "请再次输入新密码", Toast.LENGTH_SHORT);
					YoYo.with(Techniques.Shake).duration(1000).playOn(etSurePassword);
				} else {
					if (!new_pwd.equals(sure_pwd)) {
						ToastUtil.showToast(this, "两次密码不一致,请核对后再输入", Toast.LENGTH_SHORT);
						YoYo.with(Techniques.Shake).duration(1000).playOn(etSurePassword);
						YoYo.with(Techniques.Shake).duration(1000).playOn(etNewPassword);
					} else {
						if (TextUtils.isEmpty(et_code.getText().toString())) {
							ToastUtil.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
							YoYo.with(Techniques.Shake).duration(1000).playOn(et_code);
						}else {
							flag = true;
						}
						
					}
				}

			}
		}

		return flag;
	}
	private void modifyRequest() {
		// Stays disabled until OnErrorData or OnFailureData re-enables it; on success the activity
		// finishes instead.
		iv_right.setEnabled(false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", SharedPreferencesUtils.getInstance().getString("mobile"));
		// Set mode sends the untrimmed code, and change mode sends the trimmed old password.
		if (flag.equals("1")) {
			map.put("code", et_code.getText().toString());
		}else {
			map.put("oldpassword", etOldPassword.getText().toString().trim());
		}
		map.put("password", etNewPassword.getText().toString().trim());
		map = EncryptionMap.getInstance().encryptMaps(map, "member/forget");

		APIClient.getInstance().getAPIService(null).PostAPI("member/forget", map, new APICallback(this, 1));
	}
	private void codeRequest() {
		// Re-enabled by an error or failure for tag 2, or by TimeCount.onFinish after a successful
		// send.
		tv_sendcode.setEnabled(false);
		HashMap<String, String> listmap = new HashMap<String, String>();
		listmap.put("mobile", SharedPreferencesUtils.getInstance().getString("mobile"));
		listmap = EncryptionMap.getInstance().encryptMaps(listmap, "common/sendCode");

		APIClient.getInstance().getAPIService(null).PostAPI("common/sendCode", listmap,
				new APICallback(this, 2));
	}
	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		super.OnSuccessData(apiResponse, tag);
		if (tag == 1) {
			DialogUtil.cancelDlg();
			if (flag.equals("1")) {
				ToastUtil.showToast(this, "设置成功,请重新登录", Toast.LENGTH_SHORT);
			}else {
				ToastUtil.showToast(this, "修改成功,请重新登录", Toast.LENGTH_SHORT);
			}
			
			// Clears is_login and finishes the tracked activities before opening LoginActivity, so
			// the user signs in again with the new password.
			SharedPreferencesUtils.getInstance().putBoolean("is_login", false);
			RainApplication.getInstance().finishActivity();
			gotoOtherActivity(LoginActivity.class);
			finish();

		} else {
			ToastUtil.showToast(this, "正在发送短信...",Toast.LENGTH_SHORT);
			// A non-1 tag can only come from codeRequest, so this branch starts the countdown.
			sentvetify();
		}

	}

	@Override
	public void OnErrorData(String code, Integer tag) {
		super.OnErrorData(code, tag);
		// Re-enables only the button whose request used this tag.
		if (tag == 1) {
			iv_right.setEnabled(true);
		}else {
			tv_sendcode.setEnabled(true);
		}
	}

	@Override
	public void OnFailureData(String error, Integer tag) {
		super.OnFailureData(error, tag);
		if (tag == 1) {
			iv_right.setEnabled(true);
		}else {
			tv_sendcode.setEnabled(true);
		}
	}
	/**
	 * 验证码倒计时
	 */
	public void sentvetify() {
		// 60000 ms in total with a tick every 1000 ms; the button is dimmed to half alpha until
		// onFinish.
		nf = new TimeCount(60000, 1000);
		nf.start();
		tv_sendcode.setAlpha((float) 0.5);
	}

	/**
	 * An inner class, so its callbacks can update tv_sendcode and read the activity's resources.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 第一个参数表示总时间，第二个表示计时间隔单位都是毫秒
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_sendcode.setClickable(false);
			tv_sendcode.setTextColor(getResources().getColor(R.color.holo_blue_bright));
			// Integer division truncates the seconds, e.g. 45300 ms left shows 45.
			tv_sendcode.setText("还剩(" + millisUntilFinished / 1000 + "秒)");
		}

		@Override
		public void onFinish() {
			tv_sendcode.setText("重新发送");
			tv_sendcode.setAlpha((float) 1);
			tv_sendcode.setTextColor(getResources().getColor(R.color.main_tab_select_text));
			// Both clickable and enabled are restored, because codeRequest disabled the button and
			// onTick made it unclickable.
			tv_sendcode.setClickable(true);
			tv_sendcode.setEnabled(true);
		}
	}
}
