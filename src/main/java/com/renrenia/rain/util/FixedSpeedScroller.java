/*
 * Makes a ViewPager's page changes take a fixed time. setDuration stores the time and swaps this
 * scroller into the pager's private mScroller field by reflection; after that, startScroll ignores
 * whatever duration the pager asks for.
 */
package com.renrenia.rain.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 功能：让 ViewPager 以固定时长翻页
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 1000;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setDuration(ViewPager viewPager, int duration) {
        mDuration = duration;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
