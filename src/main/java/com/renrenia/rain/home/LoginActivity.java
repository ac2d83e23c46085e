/*
 * Signs the user in either with a phone number and password or through WeChat or QQ authorization
 * using the Umeng social SDK. Every path ends in LoginRequest, which posts an encrypted parameter
 * map to common/login. The flag field decides whether that map holds the typed credentials (0) or
 * the third-party profile collected in bean (1), so both must be set before the call.
 * OnSuccessData reads flag again to choose what to store in SharedPreferences and where to go
 * next. Registration is started for a result so its new credentials can prefill the form.
 */
package com.renrenia.rain.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.renrenia.rain.bean.UserBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity
{
	private EditText etAccount;
	private EditText etPassword;
	private TextView tvLogin;
	private TextView tvZhuce;
	private TextView tvForget;
	private ImageView iv_login_wx;
	private ImageView iv_login_qq;
	/**
	 * 0 for phone and password login, 1 for third-party login. It is read both when building the
	 * request and when handling its response.
	 */
	private int flag = 0;
	/**
	 * Gathers the third-party openId, nickname, avatar and gender. It is also handed to
	 * RegisterActivity when the account is not yet bound.
	 */
	private UserBean bean = new UserBean();

	/**
	 * Static reference assigned in onCreate so other code can reach this screen; each new instance
	 * overwrites it.
	 */
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		instance = this;
		initViews();
	}

	private void initViews()
	{
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvZhuce = (TextView) findViewById(R.id.tv_zhuce);
		tvForget = (TextView) findViewById(R.id.tv_forget);
		iv_login_wx = (ImageView) findViewById(R.id.iv_login_wx);
		iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);

		tvLogin.setOnClickListener(this);
		tvZhuce.setOnClickListener(this);
		tvForget.setOnClickListener(this);
		iv_login_wx.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// BaseActivity sees the click first, then the ids below are handled here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.tv_zhuce:
				Intent intent2 = new Intent(this, RegisterActivity.class);
				// Request code 1001 links the registration result back to onActivityResult, which
				// fills in the new account.
				startActivityForResult(intent2, 1001);
				break;
			case R.id.tv_forget:
				Intent intent = new Intent(this, FogetPassActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_login:
				if (canLogin())
				{
					DialogUtil.showDlg(this);
					// Reset to 0 because an earlier third-party attempt may have left it at 1.
					flag = 0;
					LoginRequest();
				}
				break;
			case R.id.iv_login_wx:
				wechatLogin();
				break;
			case R.id.iv_login_qq:
				qqLogin();
				break;
			default:
				break;
		}
	}

	/**
	 * 根据requestCode获取对应的SsoHandler
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Umeng registers an SSO handler per request code, and passing it the result lets a WeChat
		// or QQ authorization complete. Other codes simply find no handler and go on to the switch
		// below.
		UMSsoHandler ssoHandler = RainApplication.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1001:
				if (resultCode == RESULT_OK)
				{
					// Registration returns the new mobile and password as extras, so the user can
					// log in without retyping them.
					etAccount.setText(data.getStringExtra("mobile"));
					etPassword.setText(data.getStringExtra("password"));
				}

				break;
		}
	}

	/**
	 * 检验登录
	 */
	private boolean canLogin()
	{
		// Checks in order that the phone is present, that it matches 1[34578] plus eight more
		// digits (11 in total), and that a password is present. The first failure shows a toast
		// and shakes that field.
		boolean can = true;
		if (TextUtils.isEmpty(etAccount.getText().toString()))
		{
			can = false;
			ToastUtil.showToast(this, "手机号不能为空!", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etAccount);
		}
		else if (!etAccount.getText().toString().matches("^(1([34578][0-9]))\\d{8}$"))
		{
			can = false;
			ToastUtil.showToast(this, "手机号码格式不正确!", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etAccount);
		}
		else if (TextUtils.isEmpty(etPassword.getText().toString()))
		{
			can = false;
			ToastUtil.showToast(this, "密码不能为空!", Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(etPassword);
		}
		return can;
	}

	/**
	 * 登录请求
	 */
	private void LoginRequest()
	{
		// Disabled while the request is in flight; the success, error and failure handlers each
		// turn it back on.
		tvLogin.setEnabled(false);
		HashMap<String, String> param = new HashMap<String, String>();
		// Password login sends only mobile and password. Third-party login sends only the bean
		// fields filled by the OAuth callbacks.
		if (flag == 0)
		{
			param.put("mobile", etAccount.getText().toString().trim());
			param.put("password", etPassword.getText().toString().trim());
		}
		else
		{
			param.put("openId", bean.openId);
			param.put("headPic", bean.headPic);
			param.put("gender", bean.gender);
			param.put("nickname", bean.nickname);
		}
		// The endpoint name passed to EncryptionMap matches the path being posted, and the
		// returned map replaces the plain one.
		param = EncryptionMap.getInstance().encryptMaps(param, "common/login");
		// UserBean.class is passed to the API service, and the success handler reads the parsed
		// user from apiResponse.data.userinfo.
		APIClient.getInstance().getAPIService(UserBean.class).PostAPI("common/login", param,
			new APICallback(this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag)
	{
		super.OnSuccessData(apiResponse, tag);
		DialogUtil.cancelDlg();
		tvLogin.setEnabled(true);
		// platform is stored for both login kinds before the branch.
		SharedPreferencesUtils.getInstance().putString("platform", apiResponse.data.userinfo.platform);
		// A password login stores the typed mobile and password with the profile, then opens
		// MainActivity and closes this screen.
		if (flag == 0)
		{
			ToastUtil.showToast(this, "登录成功", Toast.LENGTH_SHORT);
			SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
			SharedPreferencesUtils.getInstance().putString("mobile", etAccount.getText().toString());
			SharedPreferencesUtils.getInstance()
				.putString("password", etPassword.getText().toString().trim());
			SharedPreferencesUtils.getInstance().putString("userId", apiResponse.data.userinfo.userId);
			SharedPreferencesUtils.getInstance().putString("name", apiResponse.data.userinfo.name);
			SharedPreferencesUtils.getInstance().putString("identity", apiResponse.data.userinfo.identity);
			SharedPreferencesUtils.getInstance().putString("school", apiResponse.data.userinfo.school);
			SharedPreferencesUtils.getInstance().putString("address", apiResponse.data.userinfo.address);
			SharedPreferencesUtils.getInstance().putString("gender", apiResponse.data.userinfo.gender);
			SharedPreferencesUtils.getInstance().putString("url", apiResponse.data.userinfo.headPic);
			SharedPreferencesUtils.getInstance().putString("nickname", apiResponse.data.userinfo.nickname);
			gotoOtherActivity(MainActivity.class);
			finish();
		}
		else
		{
			// When bind is "0", is_login is set false and RegisterActivity opens with flag 1 and
			// the collected bean. This screen is not finished, so the user can come back.
			if (apiResponse.data.userinfo.bind.equals("0"))
			{
				SharedPreferencesUtils.getInstance().putBoolean("is_login", false);
				Intent intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
			else
			{
				ToastUtil.showToast(this, "登录成功", Toast.LENGTH_SHORT);
				SharedPreferencesUtils.getInstance().putBoolean("is_login", true);
				SharedPreferencesUtils.getInstance().putString("mobile",
					apiResponse.data.userinfo.mobile);
				// Third-party sessions store an empty password plus the openId instead of typed
				// credentials.
				SharedPreferencesUtils.getInstance().putString("password", "");
				SharedPreferencesUtils.getInstance().putString("openId", bean.openId);
				SharedPreferencesUtils.getInstance().putString("userId", apiResponse.data.userinfo.userId);
				SharedPreferencesUtils.getInstance().putString("name", apiResponse.data.userinfo.name);
				SharedPreferencesUtils.getInstance().putString("identity",
					apiResponse.data.userinfo.identity);
				SharedPreferencesUtils.getInstance().putString("school", apiResponse.data.userinfo.school);
				SharedPreferencesUtils.getInstance().putString("address",
					apiResponse.data.userinfo.address);
				SharedPreferencesUtils.getInstance().putString("gender", apiResponse.data.userinfo.gender);
				SharedPreferencesUtils.getInstance().putString("url",
					apiResponse.data.userinfo.headPic);
				SharedPreferencesUtils.getInstance().putString("nickname",
					apiResponse.data.userinfo.nickname);
				gotoOtherActivity(MainActivity.class);
				finish();
			}
		}
	}

	@Override
	public void OnErrorData(String code, Integer tag)
	{
		super.OnErrorData(code, tag);
		// Re-enables login after a server-reported error so the user can retry.
		tvLogin.setEnabled(true);
	}

	@Override
	public void OnFailureData(String error, Integer tag)
	{
		super.OnFailureData(error, tag);
		tvLogin.setEnabled(true);
		// A fallback toast appears only when no error text came back.
		if (TextUtils.isEmpty(error))
		{
			ToastUtil.showToast(this, "登录失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 微信登录授权并获取个人信息
	 */
	private void wechatLogin()
	{
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// The handler is added to the SDK before doOauthVerify so the WeChat platform is available
		// for authorization.
		wxHandler.addToSocialSDK();
		// 授权登录
		RainApplication.mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN,
			new SocializeListeners.UMAuthListener()
			{
				@Override
				public void onStart(SHARE_MEDIA platform)
				{
					Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform)
				{
					Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle user, SHARE_MEDIA platform)
				{
					// The dialog covers the profile fetch and the login request that follows. It
					// is closed on this callback's error path or by OnSuccessData.
					DialogUtil.showDlg(LoginActivity.this);
					// 获取相关授权信息
					RainApplication.mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,
						new SocializeListeners.UMDataListener()
						{
							@Override
							public void onStart()
							{

							}

							@Override
							public void onComplete(int status, Map<String, Object> info)
							{
								// Success needs status 200, a non-null map and a non-empty openid.
								// Short-circuit evaluation keeps info.get from running on a null
								// map.
								if (status == 200 && info != null && !TextUtils.isEmpty(
									info.get("openid").toString()))
								{
									// Every returned entry is collected as key=value lines and
									// logged after the request is sent.
									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();
									for (String key : keys)
									{
										sb.append(key + "=" + info.get(key).toString() + "\r\n");
									}
									// 将请求的信息保存
									bean.openId = info.get("openid").toString();
									bean.nickname = info.get("nickname").toString();
									bean.headPic = info.get("headimgurl").toString();
									// WeChat's sex value "1" or "2" is copied into gender, and any
									// other value leaves bean.gender unchanged.
									if (info.get("sex").toString().equals("1"))
										bean.gender = "1";
									else if (info.get("sex").toString().equals("2"))
										bean.gender = "2";
									// flag 1 makes LoginRequest send the bean fields instead of
									// the text fields.
									flag = 1;
									LoginRequest();
									Log.e("TestData", sb.toString());
								}
								else
								{
									// Failed profile fetch: the dialog is closed and a toast
									// reports the failure.
									DialogUtil.cancelDlg();
									Log.d("TestData", "发生错误：" + status);
									ToastUtil.showToast(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT);
								}
							}
						});
				}

				@Override
				public void onCancel(SHARE_MEDIA platform)
				{
					ToastUtil.showToast(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT);
				}
			});
	}

	/**
	 * QQ登录授权并获取个人信息
	 */
	private void qqLogin()
	{
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this, "YOUR_QQ_APP_ID",
			"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 授权登录
		RainApplication.mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener()
		{
			@Override
			public void onStart(SHARE_MEDIA platform)
			{
				Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform)
			{
				Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle user, SHARE_MEDIA platform)
			{
				DialogUtil.showDlg(LoginActivity.this);
				// For QQ the openid comes from the authorization Bundle rather than the profile
				// map, so it is checked and saved before the profile is fetched.
				if (user != null && !TextUtils.isEmpty(user.getString("openid")))
				{
					// 获取openID
					bean.openId = user.getString("openid");
					// 获取相关授权信息
					RainApplication.mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ,
						new SocializeListeners.UMDataListener()
						{
							@Override
							public void onStart()
							{

							}

							@Override
							public void onComplete(int status, Map<String, Object> info)
							{
								if (status == 200 && info != null)
								{
									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();
									for (String key : keys)
									{
										sb.append(key + "=" + info.get(key).toString() + "\r\n");
									}
									// 将请求的信息保存
									bean.nickname = info.get("screen_name").toString();
									bean.headPic = info.get("profile_image_url").toString();
									// The male and female labels map to "1" and "2", the same
									// codes the WeChat path uses. Other labels leave gender
									// unchanged.
									if (info.get("gender").toString().equals("男"))
										bean.gender = "1";
									else if (info.get("gender").toString().equals("女"))
										bean.gender = "2";
									flag = 1;
									LoginRequest();
									Log.e("TestData", sb.toString());
								}
								else
								{
									// On a non-200 status or a null map only the dialog is closed,
									// with no toast.
									DialogUtil.cancelDlg();
									Log.d("TestData", "发生错误：" + status);
								}
							}
						});
				}
				else
				{
					// A missing Bundle or empty openid counts as a failed authorization, so the
					// dialog opened above is closed here.
					Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					DialogUtil.cancelDlg();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform)
			{
				ToastUtil.showToast(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT);
			}
		});
	}
}
