/*
 * Shows a help screen: a header with two contact actions above a ListView of help entries loaded
 * from the server. onCreate clears notification 1, binds the views, shows a loading dialog and
 * posts common/help. OnSuccessData hides the dialog, stores the qq and phone values and refills
 * the shared list that the adapter wraps. Tapping tv_01 opens a chat URI built from qq if the
 * com.tencent.mobileqq package is present, and tapping tv_02 passes phone to
 * DialogUtil.showPhoneDlg.
 */
package com.renrenia.rain.user;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.HelpBean;
import com.renrenia.rain.bean.HelpList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

	private TextView tv_01,tv_02;
	private ListView lv_help;
	// 帮助列表
	private List<HelpList> list = new ArrayList<HelpList>();
	/**
	 * Wraps the same list object, so updates clear and refill list in place, then notify, rather
	 * than replacing it.
	 */
	private HelpAdapter adapter;
	private View headerview;
	private String qq,phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);
		// Opening this screen removes the notification posted with id 1.
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manger.cancel(1);
		initView();
		DialogUtil.showDlg(this);
		ListRequest();
	}

	private void initView() {
		initTitle("帮助");
		headerview = LayoutInflater.from(this).inflate(R.layout.head_help, null, false);
		tv_01 = (TextView) headerview.findViewById(R.id.tv_01);
		tv_02 = (TextView) headerview.findViewById(R.id.tv_02);
		lv_help = (ListView) findViewById(R.id.lv_help);
		// The header is added before setAdapter; older Android releases accept addHeaderView only
		// before an adapter is set.
		lv_help.addHeaderView(headerview);
		// initView runs only from onCreate, so the adapter is always created here, once.
		if (adapter == null) {
			adapter = new HelpAdapter(this, list);
			lv_help.setAdapter(adapter);
		}
		tv_01.setOnClickListener(this);
		tv_02.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_01:
			if (isQQInstalled()) {
				// Only reached when the package check passes; qq is placed into the uin parameter
				// of the URI.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, getResources().getString(R.string.no_qq), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.tv_02:
			DialogUtil.showPhoneDlg(this,phone);
		
			break;
		default:
			break;
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, leaving the
	 * result false; GET_UNINSTALLED_PACKAGES also matches apps removed but with their data kept.
	 */
	private boolean isQQInstalled() {
		PackageManager packageManager = getPackageManager();

		boolean QQInstalled = false;

		try {
			packageManager.getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
			QQInstalled = true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		return QQInstalled;
	}

	private void ListRequest() {
		HashMap<String, String> listmap = new HashMap<String, String>();
		listmap.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
		listmap = EncryptionMap.getInstance().encryptMaps(listmap, "common/help");
		APIClient.getInstance().getAPIService(HelpBean.class).PostAPI("common/help", listmap,
				new APICallback(this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		DialogUtil.cancelDlg();
		// qq is overwritten only by a non-empty value, while phone is always overwritten, even
		// with an empty one.
		if (!TextUtils.isEmpty(apiResponse.data.help.qq)) {
			qq = apiResponse.data.help.qq;
		} 
		phone = apiResponse.data.help.phone;
		// A null list leaves the previous entries on screen; a non-null one, even empty, replaces
		// them.
		if (apiResponse.data.help.list != null) {
			list.clear();
			list.addAll(apiResponse.data.help.list);
			adapter.notifyDataSetChanged();
		}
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
