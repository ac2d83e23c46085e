/*
 * Payment screen that takes the amount, order number and item name from the Intent and starts an
 * Alipay or WeChat payment. Either choice first finishes any open OrderDetailActivity through its
 * static instance. Both pass the amount as a two-decimal string.
 */
package com.renrenia.rain.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.pay.AlipayUtils;
import com.renrenia.rain.util.ToastUtil;

import java.text.DecimalFormat;

public class PayActivity extends BaseActivity {
    private RelativeLayout rl_zfb, rl_wx;
    private TextView tv_money;
    private double money = 0;
    private String sn = "", name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay);
        // A missing extra leaves 0, shown as "0.00元".
        money = getIntent().getDoubleExtra("money", 0);
        sn = getIntent().getStringExtra("sn");
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        initTitle("订单支付");
        tv_money = (TextView) findViewById(R.id.tv_money);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);

        rl_zfb.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        DecimalFormat df = new DecimalFormat("######0.00");
        tv_money.setText(df.format(money) + "元");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_zfb://支付宝支付
                // Closes the order detail screen before the SDK starts, so it is not left in the
                // back stack.
                if (OrderDetailActivity.instance != null) {
                    OrderDetailActivity.instance.finish();
                }
                AlipayUtils.paySDK("http://203.0.113.10:8080/yqss/pay/notifyAlipay", this, sn, name, "财蜜", new DecimalFormat("######0.00").format(money), 1);
                break;
            case R.id.rl_wx://微信支付
                if (OrderDetailActivity.instance != null) {
                    OrderDetailActivity.instance.finish();
                }
                // The detail screen is already finished here; without WeChat installed only a
                // toast is shown.
                if (isWXInstalled()) {
                    new com.renrenia.rain.pay.PayActivity().weiXinPay(this, sn, new DecimalFormat("######0.00").format(money), "3");
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.no_wx), Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
