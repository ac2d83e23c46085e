/*
 * Collects a borrower's name, ID number, mobile, school and address, prefilled from the saved
 * profile. The fields are checked in screen order and the valid result is saved as JSON under
 * "borrower". The intent extra flag picks what happens next: 0 opens StartBorrowerActivity, and
 * any other value posts pb/add with the extras stage and id. Each reply to that post reaches an
 * override that first runs the BaseActivity default. A server reply of either kind replaces this
 * screen with SuccessActivity.
 */
package com.renrenia.rain.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BorrowerBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.HashMap;

/**
 * 借款人信息. flag 0: 借款, 下一步到StartBorrowerActivity; flag 1: 分期购买商品(stage, id), 提交后到结果页
 */
public class BorrowerActivity extends BaseActivity
{
	private EditText et_name, et_identity, et_mobile, et_school, et_address;
	private TextView tv_next;
	/**
	 * Defaults to 0, the loan path, when the starting intent carries no flag.
	 */
	private int flag = 0;
	private String stage, id;
	/**
	 * StartBorrowerActivity提交后关闭本界面
	 */
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_borrower);
		// Set on every creation and never cleared here, so it refers to the most recently created
		// instance.
		instance = this;
		flag = getIntent().getIntExtra("flag", 0);
		stage = getIntent().getStringExtra("stage");
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView()
	{
		// The title here and the button text below are both chosen by the same flag.
		initTitle(flag == 0 ? "借款人信息" : "分期购买");
		et_name = (EditText) findViewById(R.id.et_name);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_school = (EditText) findViewById(R.id.et_school);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_next = (TextView) findViewById(R.id.tv_next);
		// 先填入个人资料
		et_name.setText(SharedPreferencesUtils.getInstance().getString("name"));
		et_identity.setText(SharedPreferencesUtils.getInstance().getString("identity"));
		et_mobile.setText(SharedPreferencesUtils.getInstance().getString("mobile"));
		et_school.setText(SharedPreferencesUtils.getInstance().getString("school"));
		et_address.setText(SharedPreferencesUtils.getInstance().getString("address"));
		tv_next.setText(flag == 0 ? "下一步" : "提交申请");
		tv_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Keeps the title-bar back handling from BaseActivity.
		super.onClick(v);
		// Because of the &&, validation and its toast run only for the next button.
		if (v.getId() == R.id.tv_next && isOK())
		{
			BorrowerBean bean = new BorrowerBean();
			bean.name = et_name.getText().toString().trim();
			bean.identity = et_identity.getText().toString().trim();
			bean.mobile = et_mobile.getText().toString().trim();
			bean.school = et_school.getText().toString().trim();
			bean.adddress = et_address.getText().toString().trim();
			// Saved before branching, so the entered details are kept even if the later request
			// fails.
			SharedPreferencesUtils.getInstance().putString("borrower", new Gson().toJson(bean));
			if (flag == 0)
			{
				startActivity(new Intent(this, StartBorrowerActivity.class));
			}
			else
			{
				DialogUtil.showDlg(this);
				buyRequest(bean);
			}
		}
	}

	/**
	 * 与个人资料相同的检查, 在第一个错误处停下
	 */
	private boolean isOK()
	{
		// et doubles as the failure marker: it stays null only when every check passes.
		String msg = null;
		EditText et = null;
		if (TextUtils.isEmpty(et_name.getText().toString().trim()))
		{
			msg = "姓名不能为空";
			et = et_name;
		}
		else if (!et_identity.getText().toString().trim().matches("(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)"))
		{
			// Accepts 15 digits, or 17 digits followed by a digit, X or x. Seventeen digits plus
			// "X" passes; sixteen digits fails.
			msg = "您输入的身份证号有误";
			et = et_identity;
		}
		else if (TextUtils.isEmpty(et_mobile.getText().toString()))
		{
			// This check is not trimmed, so input of only spaces gets past it and is rejected by
			// the format check next.
			msg = "手机号不能为空!";
			et = et_mobile;
		}
		else if (!et_mobile.getText().toString().trim().matches("^(1([34578][0-9]))\\d{8}$"))
		{
			// Requires 11 digits starting 13, 14, 15, 17 or 18. "13812345678" passes;
			// "12812345678" fails.
			msg = "手机号码格式不正确!";
			et = et_mobile;
		}
		else if (TextUtils.isEmpty(et_school.getText().toString().trim()))
		{
			msg = "学校不能为空";
			et = et_school;
		}
		else if (et_school.getText().toString().length() > 20)
		{
			// Length is measured on the untrimmed text, so surrounding spaces count toward the
			// 20-character limit.
			msg = "您输入的学校名不正确";
			et = et_school;
		}
		else if (TextUtils.isEmpty(et_address.getText().toString().trim()))
		{
			msg = "地址不能为空";
			et = et_address;
		}
		// Only the first failing field is reported and shaken.
		if (et != null)
		{
			ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
			YoYo.with(Techniques.Shake).duration(1000).playOn(et);
		}
		return et == null;
	}

	/**
	 * 分期购买请求
	 */
	private void buyRequest(BorrowerBean bean)
	{
		// Disabled so a second tap cannot post again. It is re-enabled only on network failure,
		// because the other outcomes leave this screen.
		tv_next.setEnabled(false);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
		param.put("productId", id);
		param.put("stage", stage);
		param.put("name", bean.name);
		param.put("identity", bean.identity);
		param.put("mobile", bean.mobile);
		param.put("school", bean.school);
		param.put("address", bean.adddress);
		// The map is encrypted with the same path string it is posted to.
		param = EncryptionMap.getInstance().encryptMaps(param, "pb/add");
		// Tag 1; the null class means the reply is parsed as a plain APIResponse.
		APIClient.getInstance().getAPIService(null).PostAPI("pb/add", param, new APICallback(this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag)
	{
		super.OnSuccessData(apiResponse, tag);
		// The loading dialog opened in onClick is closed here before leaving.
		DialogUtil.cancelDlg();
		showResult(0);
	}

	@Override
	public void OnErrorData(String code, Integer tag)
	{
		super.OnErrorData(code, tag);
		// A server-side error shows the failure result page instead of staying on the form.
		showResult(1);
	}

	@Override
	public void OnFailureData(String error, Integer tag)
	{
		super.OnFailureData(error, tag);
		// A network failure keeps the form open and allows a retry.
		tv_next.setEnabled(true);
	}

	/**
	 * 结果页: tag 0成功, 1失败; flag 1为购买的文字
	 */
	private void showResult(int tag)
	{
		Intent intent = new Intent(this, SuccessActivity.class);
		intent.putExtra("tag", tag);
		// Always 1, so the result page uses its purchase wording whichever path reached here.
		intent.putExtra("flag", 1);
		startActivity(intent);
		// Finishing means back from the result page does not return to the filled-in form.
		finish();
	}
}
