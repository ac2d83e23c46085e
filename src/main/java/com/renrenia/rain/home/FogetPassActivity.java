/*
 * Lets a user request an SMS verification code for a phone number and then carry that number and
 * the typed code to SetPasswordActivity. Tapping the send button validates the phone and posts an
 * encrypted request to common/sendCode. The button is re-enabled if that call fails. A successful
 * reply starts a one-minute TimeCount countdown and enables the Next button. Next validates both
 * fields before moving on. The time field is shared between sentvetify, which creates the timer,
 * and onDestroy, which cancels it.
 */
package com.renrenia.rain.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ToastUtil;

import java.util.HashMap;

public class FogetPassActivity extends BaseActivity
{
	private EditText etPhone;
	private EditText etCode;
	private TextView tvSendcode;
	private TextView tvNext;
	/**
	 * Null until the first successful send, and kept so onDestroy can cancel the running
	 * countdown.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_foget_password);
		initViews();
	}

	private void initViews()
	{
		initTitle("忘记密码");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvSendcode = (TextView) findViewById(R.id.tv_sendcode);
		tvNext = (TextView) findViewById(R.id.tv_next);

		tvSendcode.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// Next stays disabled until a code request succeeds, so the user cannot reach
		// SetPasswordActivity without first asking for a code.
		tvNext.setEnabled(false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_sendcode:
				if (canSend())
				{
					codeRequest();
				}
				break;
			case R.id.tv_next:
				if (canNext())
				{
					// The trimmed phone and code travel as extras, and finishing here keeps this
					// screen out of the back stack.
					Intent intent = new Intent(this, SetPasswordActivity.class);
					intent.putExtra("mobile", etPhone.getText().toString().trim());
					intent.putExtra("code", etCode.getText().toString().trim());
					startActivity(intent);
					finish();
				}
				break;
			case R.id.tv_back:
				onBackPressed();
			default:
				break;
		}
	}

	/**
	 * Accepts only 11 digits that start with 1 followed by 3, 4, 5, 7 or 8: 13812345678 passes and
	 * 12812345678 fails. On failure it shows a toast and shakes the phone field for one second.
	 */
	private boolean canSend()
	{
		boolean can = true;
		if (TextUtils.isEmpty(etPhone.getText().toString()))
		{
			can = false;
			ToastUtil.showToast(this, "手机号不能为空!", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etPhone);
		}
		else if (!etPhone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$"))
		{
			can = false;
			ToastUtil.showToast(this, "手机号码格式不正确！", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etPhone);
		}
		return can;
	}

	/**
	 * Runs the same phone checks as canSend, then requires a non-empty code. Checking stops at the
	 * first failure, so only one field shakes.
	 */
	private boolean canNext()
	{
		boolean can = true;
		if (TextUtils.isEmpty(etPhone.getText().toString()))
		{
			can = false;
			ToastUtil.showToast(this, "手机号不能为空!", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etPhone);
		}
		else if (!etPhone.getText().toString().matches("^(1([34578][0-9]))\\d{8}$"))
		{
			can = false;
			ToastUtil.showToast(this, "手机号码格式不正确！", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etPhone);
		}
		else if (TextUtils.isEmpty(etCode.getText().toString()))
		{
			can = false;
			ToastUtil.showToast(this, "验证码不能为空！", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etCode);
		}
		return can;
	}

	/**
	 * 开始计时器
	 */
	public void sentvetify()
	{
		// 60000 ms counted in 1000 ms steps gives a one-minute lockout, and each call replaces the
		// previous timer object.
		time = new TimeCount(60000, 1000);// 参数依次为总时长,和计时的时间间隔
		time.start();
		tvSendcode.setAlpha((float) 0.5);
	}

	/**
	 * 发送验证码请求
	 */
	private void codeRequest()
	{
		// Disabled before posting so repeated taps cannot send twice. The error and failure
		// handlers re-enable it, while on success it stays off until the countdown finishes.
		tvSendcode.setEnabled(false);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", etPhone.getText().toString().trim());
		// The map returned by EncryptionMap, not the plain one, is what gets posted.
		param = EncryptionMap.getInstance().encryptMaps(param, "common/sendCode");
		APIClient.getInstance().getAPIService(null).PostAPI("common/sendCode", param,
			new APICallback(this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag)
	{
		super.OnSuccessData(apiResponse, tag);
		ToastUtil.showToast(this, "正在发送短信...", Toast.LENGTH_SHORT);
		// The countdown starts only after the server accepted the request, and only then does Next
		// get its new background and become usable.
		sentvetify();
		tvNext.setBackgroundResource(R.drawable.forget_bg);
		tvNext.setEnabled(true);
	}

	@Override
	public void OnErrorData(String code, Integer tag)
	{
		super.OnErrorData(code, tag);
		tvSendcode.setEnabled(true);
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops further ticks from touching this activity's views once it is gone.
		if (time != null)
		{
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void OnFailureData(String error, Integer tag)
	{
		super.OnFailureData(error, tag);
		// A fallback toast appears only when no error text came back; the send button is
		// re-enabled either way.
		if (TextUtils.isEmpty(error))
		{
			ToastUtil.showToast(this, "短信发送失败", Toast.LENGTH_SHORT);
		}
		tvSendcode.setEnabled(true);
	}

	/**
	 * 定时器
	 */
	public class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 前者总时长，后者时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			tvSendcode.setClickable(false);
			tvSendcode.setTextColor(getResources().getColor(R.color.holo_blue_bright));
			// Shows whole seconds, truncated, so 45300 ms remaining displays as 45.
			tvSendcode.setText("还剩(" + millisUntilFinished / 1000 + "秒)");
		}

		@Override
		public void onFinish()
		{
			// Restores full opacity, colour and clickability and re-enables the button, undoing
			// both the dimming from sentvetify and the disabling from codeRequest.
			tvSendcode.setText("重新发送");
			tvSendcode.setAlpha((float) 1);
			tvSendcode.setTextColor(getResources().getColor(R.color.main_tab_select_text));
			tvSendcode.setClickable(true);
			tvSendcode.setEnabled(true);// 设置可点击
		}
	}
}
