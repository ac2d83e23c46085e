/*
 * Result screen after a payment: the "flag" extra selects success (0, the default) or failure,
 * which sets the title, icon, text and whether the order link shows. tv_commit goes back, and the
 * order link replaces any existing BuyActivity with a new one and closes this screen.
 */
package com.renrenia.rain.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.user.BuyActivity;

public class PaySuccessActivity extends BaseActivity {
    private TextView tv_content, tv_state, tv_commit;
    private ImageView iv_pic;
    private LinearLayout ll_state;
    private String money;
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_success);
        // money is read only on success; on failure it stays null and is never shown.
        flag = getIntent().getIntExtra("flag",0);
        if (flag ==0){
            money = getIntent().getStringExtra("money");
        }
        initView();
    }

    private void initView() {
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_state = (TextView) findViewById(R.id.tv_state);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        ll_state = (LinearLayout) findViewById(R.id.ll_state);

        if (flag ==0) {
            initTitle("支付成功");
            ll_state.setVisibility(View.VISIBLE);
            tv_state.setText("支付成功");
            iv_pic.setImageResource(R.mipmap.success);
            // money is shown as received, e.g. "25.00" gives "25.00元，去查看订单".
            tv_content.setText(money + "元，去查看订单");
        }else {
            initTitle("支付失败");
            ll_state .setVisibility(View.GONE);
            tv_state.setText("支付失败");
            iv_pic.setImageResource(R.mipmap.error);
            tv_content.setText(getResources().getString(R.string.error_buy));
        }
        // Hides the inherited back icon, leaving the two buttons as the way out.
        iv_back.setVisibility(View.GONE);
        tv_commit.setOnClickListener(this);
        ll_state.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                onBackPressed();
                break;
            case R.id.ll_state:
                // Finishes the old BuyActivity before starting a fresh one, so only one stays in
                // the stack.
                if (BuyActivity.instance != null) {
                    BuyActivity.instance.finish();
                }
                gotoOtherActivity(BuyActivity.class);
                finish();
                break;
        }
    }
}
