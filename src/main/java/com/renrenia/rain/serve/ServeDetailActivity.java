/*
 * Shows one job posting received in the "data" extra and fills its detail fields. Tapping the call
 * row shows a toast when the posting has no phone number, and otherwise opens the phone dialog
 * with that number. onCreate reads the extra before initView, because initData reads data.
 */
package com.renrenia.rain.serve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.ServeBean;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.ToastUtil;

public class ServeDetailActivity extends BaseActivity {

    private RelativeLayout rl_call;
    private TextView tv_phone,tv_money,tv_money_yuan,tv_detail_title,tv_company,tv_address,tv_job,tv_people_num,tv_content;

    /**
     * Replaced in onCreate by the posting taken from the intent.
     */
    private ServeBean data=new ServeBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_serve_detail);
        // Must run before initView, since initData reads every field from data.
        data=(ServeBean)getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView(){
        initTitle(getResources().getString(R.string.details));
        rl_call=(RelativeLayout)findViewById(R.id.rl_call);
        tv_phone=(TextView)findViewById(R.id.tv_phone);
        tv_money=(TextView)findViewById(R.id.tv_money);
        tv_money_yuan=(TextView)findViewById(R.id.tv_money_yuan);
        tv_detail_title=(TextView)findViewById(R.id.tv_detail_title);
        tv_company=(TextView)findViewById(R.id.tv_company);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_job=(TextView)findViewById(R.id.tv_job);
        tv_people_num=(TextView)findViewById(R.id.tv_people_num);
        tv_content=(TextView)findViewById(R.id.tv_content);

        // Clicks reach this activity's onClick override.
        rl_call.setOnClickListener(this);
        initData();
    }

    private void initData(){
        tv_phone.setText(data.phone);
        tv_detail_title.setText(data.title);
        tv_company.setText(data.company);
        tv_address.setText(data.address);
        tv_job.setText(data.station);
        tv_people_num.setText(data.num);
        tv_content.setText(data.content);

        // Same four salary cases as the list row, but the number goes in tv_money and the unit in
        // tv_money_yuan. For example, a minimum of "3000" with no maximum gives "3000" and
        // "元/月以上". In the negotiable case tv_money_yuan keeps its layout text.
        if(TextUtils.isEmpty(data.salaryMin)){
            if(TextUtils.isEmpty(data.salaryMax)){
                tv_money.setText("薪资面议");
            }else {
                tv_money.setText(data.salaryMax);
                tv_money_yuan.setText("元/月以下");
            }
        }else {
            if(TextUtils.isEmpty(data.salaryMax)){
                tv_money.setText(data.salaryMin);
                tv_money_yuan.setText("元/月以上");
            }else{
                tv_money.setText(data.salaryMin+"-"+data.salaryMax);
                tv_money_yuan.setText("元/月");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_call:
                // Null or empty phone shows a toast instead of the dial dialog.
                if(TextUtils.isEmpty(data.phone)){
                    ToastUtil.showToast(this,"暂无联系方式",Toast.LENGTH_SHORT);
                }else{
                    DialogUtil.showPhoneDlg(this,data.phone);
                }
                break;
        }
    }
}
