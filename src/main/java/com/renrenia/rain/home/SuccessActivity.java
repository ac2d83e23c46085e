/*
 * Result screen after a submission. Extra "tag" 0 shows the success title, image and text, and any
 * other value shows the error set. Extra "flag" 0 chooses the plain message, and any other value
 * chooses the "_buy" message. The header back icon is hidden, so tv_commit is the on-screen way
 * out, and it acts like the system back key.
 */
package com.renrenia.rain.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;

public class SuccessActivity extends BaseActivity {
    private ImageView iv_pic;
    private TextView tv_commit;
    private TextView tv_content,tv_state;
    /**
     * Both default to 0 when the extra is missing. StartBorrowerActivity sets only "tag", so it
     * always gets the plain message for either tag.
     */
    private int tag = 0,flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_success);
        flag = getIntent().getIntExtra("flag",0);
        tag = getIntent().getIntExtra("tag", 0);
        initView();
    }

    private void initView() {
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_state = (TextView) findViewById(R.id.tv_state);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        if (tag == 0) {
            initTitle(getResources().getString(R.string.tijiao_success));
            tv_state.setText(getResources().getString(R.string.tijiao_success));
            iv_pic.setImageResource(R.mipmap.success);
            if(flag==0)
                tv_content.setText(getResources().getString(R.string.success));
            else
                tv_content.setText(getResources().getString(R.string.success_buy));
        } else {
            initTitle(getResources().getString(R.string.tijiao_error));
            tv_state.setText(getResources().getString(R.string.tijiao_error));
            iv_pic.setImageResource(R.mipmap.error);
            if(flag==0)
                tv_content.setText(getResources().getString(R.string.error));
            else
                tv_content.setText(getResources().getString(R.string.error_buy));
        }
        // iv_back is the title bar back view set up by BaseActivity.
        iv_back.setVisibility(View.GONE);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit:
                onBackPressed();
                break;
        }
    }
}
