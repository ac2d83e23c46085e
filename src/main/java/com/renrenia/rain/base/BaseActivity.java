/*
 * Base class for the app's screens, setting up the shared title bar and default request handling.
 * Each instance registers with RainApplication in onCreate and unregisters in onDestroy, so the
 * application always knows which screens are open. A subclass calls one of the initTitle overloads
 * after setContentView. The back views then reach onBackPressed through onClick, so a subclass
 * that overrides onClick must call super to keep back working. As the default APICallback
 * listener, a success does nothing, a server error goes to ErrorUtils, and a network failure shows
 * a generic toast only when a message is present.
 */
package com.renrenia.rain.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.ToastUtil;

import java.math.BigDecimal;

/**
 * 功能：所有页面的基类，负责标题栏、请求回调的默认处理和页面登记
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, APICallback.OnResposeListener {

    /**
     * These stay null until initTitle runs; only the overload that uses a right-side view makes it
     * visible.
     */
    public ImageView iv_back, iv_right;
    public TextView tv_right, tv_right_secondhand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RainApplication.getInstance().addAcitivity(this);
    }

    @Override
    protected void onDestroy() {
        RainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 功能：标题栏，返回键关闭页面
     */
    public void initTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The layout must already be set and contain these ids. Otherwise findViewById returns
        // null and the listener calls below throw.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right_secondhand = (TextView) findViewById(R.id.tv_right_secondhand);
        iv_back.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    /**
     * 功能：标题栏右侧文字
     */
    public void initTitle(String title, String right) {
        // Runs the base overload first, because the right-side views it uses are only looked up
        // there.
        initTitle(title);
        tv_right.setText(right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
    }

    /**
     * 功能：标题栏右侧图片
     */
    public void initTitle(String title, int drawable) {
        initTitle(title);
        iv_right.setImageResource(drawable);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(this);
    }

    /**
     * 功能：标题栏右侧区域及角标（二手市场）
     */
    public void initTitle(String title, boolean showRight) {
        initTitle(title);
        View rl_right = findViewById(R.id.rl_right);
        rl_right.setVisibility(showRight ? View.VISIBLE : View.GONE);
        rl_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and the back text act as back. Any other id falls through to the
        // subclass's own handling.
        if (v.getId() == R.id.iv_back || v.getId() == R.id.tv_back) {
            onBackPressed();
        }
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer flag) {
    }

    @Override
    public void OnErrorData(String msg, Integer flag) {
        ErrorUtils.showErrorMsg(this, msg);
    }

    @Override
    public void OnFailureData(String msg, Integer flag) {
        // An empty or null message means no toast at all.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(this, "网络错误", Toast.LENGTH_SHORT);
        }
    }

    public void gotoOtherActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public boolean isWXInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when no package has this name, and that
            // is the only false case.
            getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 功能：金额四舍五入保留两位小数
     */
    public String String_4s5r(String money) {
        // Rounds half up to two places, so "12.345" gives "12.35" and "3" gives "3.00". A
        // non-numeric string throws NumberFormatException.
        return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 功能：part占total的百分比（整数）
     */
    public int StrtoDouWithNum(String part, String total) {
        // The cast truncates: part "1", total "3" gives 33.33 and returns 33. A total of "0" gives
        // Infinity, which the cast turns into Integer.MAX_VALUE.
        return (int) (Double.parseDouble(part) * 100 / Double.parseDouble(total));
    }

    public void showKeyboard(EditText editText) {
        // Focus is requested first so the input method has a view to attach to.
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
