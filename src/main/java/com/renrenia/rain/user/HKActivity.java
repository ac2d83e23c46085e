/*
 * Shows the repayment screen for one loan from intent extras and starts a payment through one of
 * two channels, rl_zfb or rl_wx. onCreate reads the extras, initView binds the views and creates
 * the amount dialog, and initData fills in the totals. The flag extra picks the mode: "1" asks the
 * user for an amount in a dialog, and any other value pays the fixed installment at once. The
 * rl_zfb route first posts a request to the server and, on success, passes the response's sn to
 * AlipayUtils.paySDK, while rl_wx calls PayActivity.weiXinPay directly. isZfb carries the chosen
 * channel from the first click to the dialog's confirm button.
 */
package com.renrenia.rain.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.pay.AlipayUtils;
import com.renrenia.rain.pay.PayActivity;
import com.renrenia.rain.util.EditTextUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 还款界面
 */
public class HKActivity extends BaseActivity {

	private TextView tv_sy, tv_ze, tv_yh, tv_sy_je, tv_sy_qs, tv_cancel, tv_sure, tv_dialog_title, tv_bqje;
	private RelativeLayout rl_wx, rl_zfb, rl_bqje;
	/**
	 * Intent extras, all kept as strings and parsed into numbers only when displayed; flag "1"
	 * selects the free-amount mode, and id is sent as borrowId or pdId depending on the mode.
	 */
	private String id, flag, money, residueMoney, residueDays, installment, name, interest;
	private Dialog hkdDialog;
	private EditText et_dlmm;
	/**
	 * Set when the amount dialog opens and read when tv_sure is pressed, so the confirm button
	 * knows which channel was clicked.
	 */
	private boolean isZfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_hk);
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		money = getIntent().getStringExtra("money");
		residueMoney = getIntent().getStringExtra("residueMoney");
		residueDays = getIntent().getStringExtra("residueDays");
		installment = getIntent().getStringExtra("installment");
		name = getIntent().getStringExtra("name");
		interest = getIntent().getStringExtra("interest");
		initView();
		initData();
	}

	private void initView() {
		initTitle("还款");
		tv_sy = (TextView) findViewById(R.id.tv_sy);
		tv_ze = (TextView) findViewById(R.id.tv_ze);
		tv_yh = (TextView) findViewById(R.id.tv_yh);
		tv_sy_je = (TextView) findViewById(R.id.tv_sy_je);
		tv_sy_qs = (TextView) findViewById(R.id.tv_sy_qs);
		tv_bqje = (TextView) findViewById(R.id.tv_bqje);
		rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
		rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
		rl_bqje = (RelativeLayout) findViewById(R.id.rl_bqje);
		// Created once here; its content view and the et_dlmm, tv_sure and tv_cancel references
		// are set up again on each showAmountDialog call.
		hkdDialog = new Dialog(this, R.style.MyDialogStyle);
		rl_zfb.setOnClickListener(this);
		rl_wx.setOnClickListener(this);
	}

	private void initData() {
		tv_ze.setText(money + "元");
		BigDecimal b1;
		double money1 = Double.parseDouble(money);
		double residueMoney1 = Double.parseDouble(residueMoney);
		// new BigDecimal(double) keeps the double's exact binary value, so the half-up rounding
		// below works on the true difference, e.g. money "1000" and residueMoney "250.456" give
		// 749.544, shown as 749.54元.
		b1 = new BigDecimal(money1-residueMoney1);
		double f1 = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_yh.setText(Double.toString(f1)+"元");
		
		if (flag.equals("1")) {	
			// Free-amount mode shows residueMoney plus interest as an unrounded double sum, e.g.
			// "500" and "12.5" show 512.5元.
			tv_sy_je.setText(Double.toString(Double.parseDouble(residueMoney)+Double.parseDouble(interest))+"元");
			tv_sy.setText(R.string.syhkts);
			// A negative day count is shown as overdue days using the absolute value, e.g. -3
			// gives a three-day overdue label; zero or more is shown as remaining days.
			if (Integer.parseInt(residueDays)<0) {
				tv_sy_qs.setText("逾期"+Math.abs(Integer.parseInt(residueDays))+"天");
			}else {
				tv_sy_qs.setText(residueDays+"天");
			}
			
		} else {
			// Installment mode shows the remaining count in periods and reveals the rl_bqje row
			// with the per-period amount.
			tv_sy_je.setText(residueMoney);
			tv_sy.setText(R.string.syhkqs);
			tv_sy_qs.setText(residueDays+"期");
			rl_bqje.setVisibility(View.VISIBLE);
			tv_bqje.setText(installment+"元");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_zfb:
			if (flag.equals("1")) {
				isZfb = true;
				showAmountDialog();
			}else {
				// In installment mode no dialog is shown; the fixed installment is sent as the
				// amount.
				pdRequest();
			}
			
			break;
		case R.id.rl_wx:
			// The installed check runs before the mode check, so in both modes the user only sees
			// the no_wx toast when it fails.
			if (isWXInstalled()) {
				if (flag.equals("1")) {
					isZfb = false;
					showAmountDialog();
				}else {
					PayActivity pay = new PayActivity();
					// Passes "0" on this fixed-installment path and "1" on the typed-amount path
					// below.
					pay.weiXinPay(this, id, installment,"0");
				}
				
			} else {
				ToastUtil.showToast(this, getResources().getString(R.string.no_wx), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.tv_sure:
			if (isZfb) {
				if (canpay()) {
					borrowRequest();
				}
			}else {
				if (canpay()) {
					PayActivity pay = new PayActivity();
					pay.weiXinPay(this, id, et_dlmm.getText().toString().trim(),"1");
				}
			}
			// The dialog is dismissed whether or not canpay passed, so after invalid input the
			// user must click a channel again to reopen it.
			hkdDialog.dismiss();
			break;
		case R.id.tv_cancel:
			hkdDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Accepts the typed amount only if it is non-empty and does not parse to zero, e.g. "0.00" is
	 * rejected with a toast and "12.5" is accepted.
	 */
	private boolean canpay() {
		boolean flag = false;
		if (TextUtils.isEmpty(et_dlmm.getText().toString())) {
			ToastUtil.showToast(this, "您尚未填写还款金额", Toast.LENGTH_SHORT);
		} else {
			if (Double.parseDouble(et_dlmm.getText().toString()) == 0) {
				ToastUtil.showToast(this, "请填写正确的还款金额", Toast.LENGTH_SHORT);
			} else {
				flag = true;
			}

		}

		return flag;
	}

	/**
	 * 
	 * 还款金额输入框
	 */
	private void showAmountDialog() {
		hkdDialog.show();
		// The layout and content are applied after show(), replacing the dialog's views each time,
		// so the fields bound below always point at the freshly set layout.
		hkdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hkdDialog.getWindow().setContentView(R.layout.dialog_hk);
		hkdDialog.setCanceledOnTouchOutside(true);
		et_dlmm = (EditText) hkdDialog.getWindow().findViewById(R.id.et_dlmm);
		EditTextUtil.setPricePoint(et_dlmm);
		tv_dialog_title = (TextView) hkdDialog.getWindow().findViewById(R.id.tv_dialog_title);
		tv_cancel = (TextView) hkdDialog.getWindow().findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_sure = (TextView) hkdDialog.getWindow().findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
	}

	/**
	 * Posts the typed amount for this borrowId; the map is replaced by encryptMaps' output, built
	 * with the same path that is posted, and tag 1 routes the reply in OnSuccessData.
	 */
	private void borrowRequest() {
		HashMap<String, String> listmap = new HashMap<String, String>();
		listmap.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
		listmap.put("borrowId", id);
		listmap.put("amount", et_dlmm.getText().toString().trim());
		listmap = EncryptionMap.getInstance().encryptMaps(listmap, "pay/alipay/borrow");
		APIClient.getInstance().getAPIService(String.class).PostAPI("pay/alipay/borrow", listmap,
				new APICallback(this, 1));
	}

	/**
	 * Posts the fixed installment for this pdId with tag 2.
	 */
	private void pdRequest() {
		HashMap<String, String> listmap = new HashMap<String, String>();
		listmap.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
		listmap.put("pdId", id);
		listmap.put("amount", installment);
		listmap = EncryptionMap.getInstance().encryptMaps(listmap, "pay/alipay/productBorrow");
		APIClient.getInstance().getAPIService(String.class).PostAPI("pay/alipay/productBorrow", listmap,
				new APICallback(this, 2));
	}
	/**
	 * The tag picks the notify endpoint, the subject and the amount: tag 1 re-reads et_dlmm, which
	 * still holds the typed text after the dialog was dismissed, and tag 2 uses the installment
	 * and name extras.
	 */
	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		if (tag == 1) {
			AlipayUtils.paySDK("http://203.0.113.10:8080/yqss/pay/notify/alipayborrow", this, apiResponse.data.sn, "财蜜借款", "财蜜",
					et_dlmm.getText().toString().trim(),0);
		} else if(tag == 2){
			AlipayUtils.paySDK("http://203.0.113.10:8080/yqss/pay/notify/alipaypb", this, apiResponse.data.sn, name, "财蜜",
					installment,0);
		}
	}

	/**
	 * Errors and failures are left entirely to BaseActivity; no state here is reset.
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
