/*
 * Shows purchase records as two tabs over a ViewPager, with a fragment on each page. initTabLayout
 * builds the title list and the fragment list and hands both to ShopPagerAdapter. It then links
 * the TabLayout to the pager, so selecting a tab and swiping between pages stay in sync. A static
 * field exposes the live activity to other code.
 */
package com.renrenia.rain.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.shop.ShopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

//购买记录
public class BuyActivity extends BaseActivity {
    private TabLayout mTabLayout; //一个tab
    private ViewPager mViewPager; //tab对应页面
    List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragmentsList = new ArrayList<>();
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_buy);
        // Holds the last created instance until that instance is destroyed.
        instance = this;
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance, created before this one is destroyed, from
        // being cleared.
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        initTitle("购买记录");
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        initTabLayout();
    }

    private void initTabLayout() {
        mTitles.add("分期");
        mTitles.add("未分期");
        // The first color is for unselected tabs and the second for the selected tab.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.white_dark),
                getResources().getColor(R.color.white));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(1)));
        NoStageFragment noStageFragment = new NoStageFragment();
        StageFragment stageFragment = new StageFragment();
        fragmentsList.add(noStageFragment);
        fragmentsList.add(stageFragment);
        ShopPagerAdapter mAdapter = new ShopPagerAdapter(
                getSupportFragmentManager(), fragmentsList, mTitles);
        mViewPager.setAdapter(mAdapter);
        // setupWithViewPager removes the two tabs added above and rebuilds the tabs from the
        // adapter, so tab labels come from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
    }
}
