/*
 * Marks the current gender on screen from the "sex" extra and sends a member/modify request when
 * the other gender is tapped. newSex holds the requested value from sexRequest until
 * OnSuccessData, which shows it, saves it under "gender" and returns it to the caller. Tapping the
 * gender already set closes the screen with no request and no result.
 */
package com.renrenia.rain.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;

import java.util.HashMap;

/**
 * 修改性别: extra "sex" is the current gender ("1" 男, "2" 女). Tapping the other one saves it with
 * member/modify, stores pref gender and returns RESULT_OK with extra "sex".
 */
public class ModifySexActivity extends BaseActivity {

    private ImageView iv_man, iv_woman;
    private String sex, newSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_modify_sex);
        sex = getIntent().getStringExtra("sex");
        initTitle("性别");
        iv_man = (ImageView) findViewById(R.id.iv_man);
        iv_woman = (ImageView) findViewById(R.id.iv_woman);
        findViewById(R.id.rl_man).setOnClickListener(this);
        findViewById(R.id.rl_woman).setOnClickListener(this);
        // Any value other than "1", null included, shows the woman mark.
        showSex("1".equals(sex));
    }

    private void showSex(boolean man) {
        iv_man.setVisibility(man ? View.VISIBLE : View.INVISIBLE);
        iv_woman.setVisibility(man ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_man:
                sexRequest("1");
                break;
            case R.id.rl_woman:
                sexRequest("2");
                break;
            default:
                break;
        }
    }

    private void sexRequest(String gender) {
        // Compared with the value from the extra: with sex "2", tapping man sends "1", while
        // tapping woman only goes back.
        if (gender.equals(sex)) {
            onBackPressed();
            return;
        }
        newSex = gender;
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        // userId is read from shared preferences when the request is built.
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("gender", gender);
        param = EncryptionMap.getInstance().encryptMaps(param, "member/modify");
        APIClient.getInstance().getAPIService(String.class)
                .PostAPI("member/modify", param, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        super.OnSuccessData(apiResponse, tag);
        DialogUtil.cancelDlg();
        showSex("1".equals(newSex));
        SharedPreferencesUtils.getInstance().putString("gender", newSex);
        // The starting intent is reused as the result, so it keeps its other extras and carries
        // the new "sex"; with newSex "1", the caller gets sex "1" and pref gender becomes "1".
        getIntent().putExtra("sex", newSex);
        setResult(RESULT_OK, getIntent());
        onBackPressed();
    }

}
