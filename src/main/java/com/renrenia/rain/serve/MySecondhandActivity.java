/*
 * Hosts two tabs backed by a ViewPager: the user's posted items and their comment messages. On
 * creation it also posts a member/readMsg request for the stored userId. When that request
 * succeeds the activity sets RESULT_OK, so a caller that started it for a result can tell the
 * request went through.
 */
package com.renrenia.rain.serve;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySecondhandActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Tab titles. Their order decides which fragment each page gets, and their number is the page
     * count.
     */
    List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragmentsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_secondhand);
        initView();
        getRedMsgRequest();
    }

    private void initView() {
        initTitle("我的");
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        initTabLayout();
    }

    private void initTabLayout() {
        mTitles.add("我发布的");
        mTitles.add("我的消息");

        mTabLayout.setTabTextColors(getResources().getColor(R.color.black_light), getResources().getColor(R.color.black_dark));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(1)));

        FragmentPagerAdapter fpAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a page whose fragment is not already
                // held by the fragment manager, so page 0 gets MySentFragment and every other page
                // gets MyMsgFragment.
                if (position == 0) {
                    return new MySentFragment();
                } else {
                    return new MyMsgFragment();
                }
            }

            @Override
            public int getCount() {
                return mTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        };
        mViewPager.setAdapter(fpAdapter);

        // Links tab selection with page swipes and fills the tabs from getPageTitle, which reads
        // mTitles.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setTabsFromPagerAdapter(fpAdapter);
    }

    /**
     * 清除消息数量
     */
    private void getRedMsgRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param = EncryptionMap.getInstance().encryptMaps(param, "member/readMsg");
        APICallback callback = new APICallback(this, 1);
        // No response class is passed here, and the success callback below does not read the
        // response.
        APIClient.getInstance().getAPIService(null).PostAPI("member/readMsg", param, callback);
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer tag) {
        // Only success is reported back to the caller; nothing from the response body is used.
        setResult(RESULT_OK);
    }
}
