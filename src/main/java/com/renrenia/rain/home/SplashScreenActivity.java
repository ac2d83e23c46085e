/*
 * Launch screen that shows ac_splash and, after 2000 ms, leaves the next step to
 * SplashScreenRunnable, which is given this activity. LoginRequest logs in again with saved
 * values. Its replies decide the next screen: success opens MainActivity, while a server error or
 * network failure opens LoginActivity. Every navigation through gotoOtherActivity also finishes
 * this screen.
 */
package com.renrenia.rain.home;

import android.os.Bundle;
import android.os.Handler;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.UserBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;

import java.util.HashMap;

/**
 * 启动页: 稍候由SplashScreenRunnable决定自动登录或进入登录界面
 */
public class SplashScreenActivity extends BaseActivity
{
	/**
	 * Created on the main thread, so the delayed runnable runs on the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_splash);
		handler.postDelayed(new SplashScreenRunnable(this), 2000);
	}

	/**
	 * 用保存的手机号和密码重新登录; 三方登录不存密码, 用保存的openId登录
	 */
	void LoginRequest()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		String password = SharedPreferencesUtils.getInstance().getString("password");
		// An empty saved password selects the openId login; otherwise the saved mobile and
		// password are sent.
		if (password.isEmpty())
		{
			param.put("openId", SharedPreferencesUtils.getInstance().getString("openId"));
		}
		else
		{
			param.put("mobile", SharedPreferencesUtils.getInstance().getString("mobile"));
			param.put("password", password);
		}
		param = EncryptionMap.getInstance().encryptMaps(param, "common/login");
		// UserBean.class makes the reply data parse as a UserBean; the reply arrives as tag 1.
		APIClient.getInstance().getAPIService(UserBean.class).PostAPI("common/login", param,
			new APICallback(this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag)
	{
		super.OnSuccessData(apiResponse, tag);
		gotoOtherActivity(MainActivity.class);
	}

	@Override
	public void OnErrorData(String code, Integer tag)
	{
		super.OnErrorData(code, tag);
		gotoOtherActivity(LoginActivity.class);
	}

	@Override
	public void OnFailureData(String error, Integer tag)
	{
		super.OnFailureData(error, tag);
		gotoOtherActivity(LoginActivity.class);
	}

	/**
	 * 启动页不留在返回栈里
	 */
	@Override
	public void gotoOtherActivity(Class<?> cls)
	{
		super.gotoOtherActivity(cls);
		// Finishing right after starting the next screen removes the launch screen from the back
		// stack.
		finish();
	}
}
