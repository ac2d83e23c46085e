/*
 * Edits one profile field of the current user, chosen by the "tage" extra from "1" to "5": name,
 * ID number, school, address or nickname. initView picks the title and fills the box from the
 * matching extra. The right icon either leaves at once when the text is unchanged, or shows a
 * progress dialog and calls the matching request method. Each request method checks the text,
 * encrypts userId plus the trimmed value for "member/modify" and posts it with a callback tag
 * equal to the tage number. OnSuccessData uses that tag to save the value to shared preferences
 * and return it to the caller through the launching intent.
 */
package com.renrenia.rain.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.renrenia.rain.view.EditTextView;

import java.util.HashMap;

public class NameActivity extends BaseActivity {
	private ImageView iv_clean_name;
	private EditTextView et_name;
	/**
	 * tage holds the raw "tage" extra and is read again by the save handler, so both switches must
	 * keep the same case values; title is only passed to initTitle.
	 */
	private String tage,title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_name);
		initView();
	}

	private void initView() {
		// iv_right is not declared in this class, so it is the field inherited from BaseActivity;
		// here it becomes the save button.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		et_name = (EditTextView) findViewById(R.id.et_name);
		tage = getIntent().getStringExtra("tage");
		// A Java switch on a null String throws NullPointerException, so the "tage" extra must be
		// present; a value outside "1" to "5" leaves title null and the box empty.
		switch (tage) {
		case "1":
			title = "姓名";
			et_name.setText(getIntent().getStringExtra("name"));
			break;
		case "2":
			title = "身份证";
			et_name.setText(getIntent().getStringExtra("code"));
			break;
		case "3":
			title = "学校";
			et_name.setText(getIntent().getStringExtra("school"));
			break;
		case "4":
			title = "地址";
			et_name.setText(getIntent().getStringExtra("site"));
			break;
		case "5":
			title = "昵称";
			et_name.setText(getIntent().getStringExtra("nickname"));
			break;

		default:
			break;
		}
		initTitle(title);
		iv_clean_name = (ImageView) findViewById(R.id.iv_clean_name);
		iv_clean_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (tage) {
				case "1":
					// The screen closes without a request only when the box is non-empty and
					// equals the original extra exactly. The check uses untrimmed text, so "Tom "
					// against "Tom" still sends a request, and an empty box always goes on to the
					// checks in the request method, which reject it.
					if (!TextUtils.isEmpty(et_name.getText().toString())
							&& et_name.getText().toString()
									.equals(getIntent().getStringExtra("name"))) {
						onBackPressed();
					} else {
						// The dialog is opened before each request method, and every rejecting
						// branch in those methods cancels it again, so the two calls must stay
						// paired.
						DialogUtil.showDlg(NameActivity.this);
						nameRequest();
					}
					break;
				case "2":
					if (!TextUtils.isEmpty(et_name.getText().toString())
							&& et_name.getText().toString()
									.equals(getIntent().getStringExtra("code"))) {
						onBackPressed();
					} else {
						DialogUtil.showDlg(NameActivity.this);
						identityRequest();
					}
					break;
				case "3":
					if (!TextUtils.isEmpty(et_name.getText().toString())
							&& et_name.getText().toString()
									.equals(getIntent().getStringExtra("school"))) {
						onBackPressed();
					} else {
						DialogUtil.showDlg(NameActivity.this);
						schoolRequest();
					}
					break;
				case "4":
					if (!TextUtils.isEmpty(et_name.getText().toString())
							&& et_name.getText().toString()
									.equals(getIntent().getStringExtra("site"))) {
						onBackPressed();
					} else {
						DialogUtil.showDlg(NameActivity.this);
						siteRequest();
					}
					break;
				case "5":
					if (!TextUtils.isEmpty(et_name.getText().toString())
							&& et_name.getText().toString()
									.equals(getIntent().getStringExtra("nickname"))) {
						onBackPressed();
					} else {
						DialogUtil.showDlg(NameActivity.this);
						nicknameRequest();
					}
					break;
				default:
					break;
				}

			}
		});

	}

	/*
	 * 修改姓名请求
	 */
	private void nameRequest() {
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast(NameActivity.this, "姓名不能为空", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(
					"userId"));
			param.put("name", et_name.getText().toString().trim());
			// The same path string goes to encryptMaps and PostAPI; tag 1 makes OnSuccessData take
			// the name branch.
			param = EncryptionMap.getInstance().encryptMaps(param,
					"member/modify");
			APIClient
					.getInstance()
					.getAPIService(String.class)
					.PostAPI("member/modify", param,
							new APICallback(NameActivity.this, 1));
		}
	}
	/*
	 * 修改昵称请求
	 */
	private void nicknameRequest() {
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast(NameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(
					"userId"));
			param.put("nickname", et_name.getText().toString().trim());
			param = EncryptionMap.getInstance().encryptMaps(param,
					"member/modify");
			APIClient
					.getInstance()
					.getAPIService(String.class)
					.PostAPI("member/modify", param,
							new APICallback(NameActivity.this, 5));
		}
	}

	/*
	 * 修改身份证
	 */
	private void identityRequest() {
		// Accepts exactly 15 digits, or 17 digits followed by a digit, X or x: an 18-character
		// value ending in X passes, while 16 digits fail. The regex sees trimmed text, so
		// surrounding spaces are allowed.
		if (!TextUtils.isEmpty(et_name.getText().toString())
				&& et_name
						.getText()
						.toString()
						.trim()
						.matches(
								"(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)")) {
			HashMap<String, String> param = new HashMap<>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(
					"userId"));
			param.put("identity", et_name.getText().toString().trim());
			param = EncryptionMap.getInstance().encryptMaps(param,
					"member/modify");
			APIClient
					.getInstance()
					.getAPIService(String.class)
					.PostAPI("member/modify", param,
							new APICallback(NameActivity.this, 2));
		} else {
			// An empty box also ends here, since the emptiness test and the regex share one
			// condition.
			ToastUtil.showToast(NameActivity.this, "您输入的身份证号有误", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		}

	}

	/*
	 * 修改学校
	 */
	private void schoolRequest() {
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast(NameActivity.this, "学校不能为空", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		} else if (et_name.getText().toString().length() > 20) {
			// The length limit counts the untrimmed text: 19 letters plus two trailing spaces make
			// 21 and are rejected, though only 19 would be sent.
			ToastUtil.showToast(NameActivity.this, "您输入的学校名不正确", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(
					"userId"));
			param.put("school", et_name.getText().toString().trim());
			param = EncryptionMap.getInstance().encryptMaps(param,
					"member/modify");
			APIClient
					.getInstance()
					.getAPIService(String.class)
					.PostAPI("member/modify", param,
							new APICallback(NameActivity.this, 3));
		}

	}

	/**
	 * 修改地址
	 */
	private void siteRequest() {
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast(NameActivity.this, "地址不能为空", Toast.LENGTH_SHORT);
			DialogUtil.cancelDlg();
		} else {
			HashMap<String, String> param = new HashMap<>();
			param.put("userId", SharedPreferencesUtils.getInstance().getString(
					"userId"));
			// The server key is "address" while the intent extra for this field is "site".
			param.put("address", et_name.getText().toString().trim());

			param = EncryptionMap.getInstance().encryptMaps(param,
					"member/modify");
			APIClient
					.getInstance()
					.getAPIService(String.class)
					.PostAPI("member/modify", param,
							new APICallback(NameActivity.this, 4));
		}
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		super.OnSuccessData(apiResponse, tag);
		// Closes the dialog opened by the save handler before the tag is dispatched.
		DialogUtil.cancelDlg();
		switch (tag) {
		case 1:
			// Preferences get the trimmed text under the server's key, while the result intent
			// gets the untrimmed text under the extra's key; for tags 2 and 4 these keys differ
			// ("identity" against "code", "address" against "site").
			SharedPreferencesUtils.getInstance().putString("name",
					et_name.getText().toString().trim());
			getIntent().putExtra("name", et_name.getText().toString());
			// Reusing the launching intent as the result hands the caller all its original extras,
			// with the edited one replaced.
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			break;
		case 2:
			SharedPreferencesUtils.getInstance().putString("identity",
					et_name.getText().toString().trim());
			getIntent().putExtra("code", et_name.getText().toString());
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			break;
		case 3:
			SharedPreferencesUtils.getInstance().putString("school",
					et_name.getText().toString().trim());
			getIntent().putExtra("school", et_name.getText().toString());
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			break;
		case 4:
			SharedPreferencesUtils.getInstance().putString("address",
					et_name.getText().toString().trim());
			getIntent().putExtra("site", et_name.getText().toString());
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			break;
		case 5:
			SharedPreferencesUtils.getInstance().putString("nickname",
					et_name.getText().toString().trim());
			getIntent().putExtra("nickname", et_name.getText().toString());
			setResult(RESULT_OK, getIntent());
			onBackPressed();
			break;
		}

	}

	/**
	 * Errors and failures go only to BaseActivity's handlers; nothing in this class adds to them.
	 */
	@Override
	public void OnErrorData(String code, Integer tag) {
		super.OnErrorData(code, tag);
	}

	@Override
	public void OnFailureData(String error, Integer tag) {
		super.OnFailureData(error, tag);
	}

}
