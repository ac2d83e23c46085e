/*
 * Shows the repayment details of one loan, identified by the "id" extra, in a list with a summary
 * header. The "borrow/detail" request runs on every onResume. OnSuccessData fills the header
 * amounts, day counts, hint text and two progress bars, then replaces the instalment rows. The
 * money, remaining money, remaining days and interest from the latest response are kept in fields,
 * and the "去还款" button forwards them to HKActivity together with the loan id.
 */
package com.renrenia.rain.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.HkInfoBean;
import com.renrenia.rain.bean.HkList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 还款详情
 */
public class RepayInfoActivity extends BaseActivity {
	private View headerview;
	private TextView tv_right, tv_sy, tv_yh, tv_day_sy, tv_tishi, tv_day_zts;
	private ListView lv_hk_info;
	private ArrayList<HkList> list = new ArrayList<HkList>();
	private RepayInfoAdapter adapter;
	private ProgressBar progress, progress2;
	private LinearLayout ll_ts;
	/**
	 * hkId is set in onCreate; the other four are null until the first response arrives, so the
	 * repay button sends null extras if tapped before that.
	 */
	private String hkId, residueDays, money, residueMoney, interest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_repayment_info);
		hkId = getIntent().getStringExtra("id");
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the details whenever the screen returns
		// to the front, for example after HKActivity.
		hkinfoRequest();

	}

	private void initView() {
		initTitle("还款详情");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("去还款");
		headerview = LayoutInflater.from(this).inflate(
				R.layout.head_repay_info, null, false);
		tv_sy = (TextView) headerview.findViewById(R.id.tv_sy);
		tv_yh = (TextView) headerview.findViewById(R.id.tv_yh);
		tv_day_sy = (TextView) headerview.findViewById(R.id.tv_day_sy);
		tv_day_zts = (TextView) headerview.findViewById(R.id.tv_day_zts);
		tv_tishi = (TextView) headerview.findViewById(R.id.tv_tishi);
		ll_ts = (LinearLayout) headerview.findViewById(R.id.ll_ts);
		progress = (ProgressBar) headerview.findViewById(R.id.progress);
		progress2 = (ProgressBar) headerview.findViewById(R.id.progress2);
		lv_hk_info = (ListView) findViewById(R.id.lv_hk_info);
		// The header is added before setAdapter, as older ListView versions require, and it takes
		// position 0 in the list.
		lv_hk_info.addHeaderView(headerview);
		// initView runs once per onCreate, so adapter is always null here and the branch always
		// runs.
		if (adapter == null) {
			adapter = new RepayInfoAdapter(RepayInfoActivity.this, list);
			lv_hk_info.setAdapter(adapter);
		}

		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepayInfoActivity.this,
						HKActivity.class);
				intent.putExtra("id", hkId);
				intent.putExtra("flag", "1");
				intent.putExtra("money", money);
				intent.putExtra("residueMoney", residueMoney);
				intent.putExtra("residueDays", residueDays);
				intent.putExtra("interest", interest);
				startActivity(intent);
			}
		});
	}

	/*
	 * 还款信息
	 */
	private void hkinfoRequest() {
		DialogUtil.showDlg(RepayInfoActivity.this);
		HashMap<String, String> param = new HashMap<>();
		param.put("id", hkId);
		param = EncryptionMap.getInstance().encryptMaps(param, "borrow/detail");
		APIClient
				.getInstance()
				.getAPIService(HkInfoBean.class)
				.PostAPI("borrow/detail", param,
						new APICallback(RepayInfoActivity.this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		DialogUtil.cancelDlg();
		money = apiResponse.data.borrowinfo.money;
		residueMoney = apiResponse.data.borrowinfo.residueMoney;
		residueDays = apiResponse.data.borrowinfo.residueDays;
		interest = apiResponse.data.borrowinfo.all;
		tv_sy.setText("￥ " + residueMoney);
		tv_yh.setText("￥" + money);
		// residueDays must parse as an int. A negative value means overdue, so "-3" is shown as
		// 逾期3天.
		if (Integer.parseInt(residueDays) < 0) {
			tv_day_sy.setText("逾期"
					+ Math.abs(Integer.parseInt(residueDays)) + "天");
		} else {
			tv_day_sy.setText(residueDays + "天");
		}
		tv_day_zts.setText(apiResponse.data.borrowinfo.totalDays + "天");
		// The hint is chosen in order. Zero remaining money hides the hint and the repay button;
		// otherwise 1 to 5 days left shows repay_tishi1; otherwise a non-zero total interest shows
		// the overdue text. With residueDays "0" and all "0", no branch runs and ll_ts keeps its
		// earlier visibility.
		if (Double.parseDouble(residueMoney) == 0) {
			ll_ts.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		} else if (Integer.valueOf(residueDays) <= 5
				&& Integer.valueOf(residueDays) > 0) {
			ll_ts.setVisibility(View.VISIBLE);
			tv_tishi.setText(R.string.repay_tishi1);
		} else if (Double.parseDouble(apiResponse.data.borrowinfo.all) != 0) {
			ll_ts.setVisibility(View.VISIBLE);
			tv_tishi.setText("您已逾期，剩余还款将加"
					+ apiResponse.data.borrowinfo.rate
					+ "%利息,逾期每天10元,总共应还利息"
					+ apiResponse.data.borrowinfo.all + "元");
		}

		if (!TextUtils.isEmpty(residueMoney) && !TextUtils.isEmpty(money)) {
			// StrtoDouWithNum is called twice with the same arguments; a result of 100 switches
			// the bar to the my_bar2 drawable.
			progress.setProgress(StrtoDouWithNum(residueMoney, money));
			if (StrtoDouWithNum(residueMoney, money) == 100) {
				progress.setProgressDrawable(getResources().getDrawable(
						R.drawable.my_bar2));
			}
		}
		if (!TextUtils.isEmpty(residueDays)
				&& !TextUtils.isEmpty(apiResponse.data.borrowinfo.totalDays)) {
			progress2.setProgress(StrtoDouWithNum(residueDays,
					apiResponse.data.borrowinfo.totalDays));
			if (StrtoDouWithNum(residueDays,
					apiResponse.data.borrowinfo.totalDays) == 100) {
				progress2.setProgressDrawable(getResources().getDrawable(
						R.drawable.my_bar2));
			} else if (Integer.valueOf(residueDays) < 0) {
				// An overdue loan (negative residueDays) gets the same drawable even when the
				// result is not 100.
				progress2.setProgressDrawable(getResources().getDrawable(
						R.drawable.my_bar2));
			}
		}
		// The list handed to RepayInfoAdapter is refilled in place with the newest rows and the
		// adapter is then notified.
		list.clear();
		list.addAll(apiResponse.data.borrowinfo.list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Errors and failures are left entirely to BaseActivity's handlers.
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
