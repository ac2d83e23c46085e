/*
 * Turns the pager's visibility hint into callbacks: lazyLoad runs each time the page becomes
 * visible and onInvisible each time it stops being visible, so subclasses must tolerate repeated
 * loads.
 */
package com.renrenia.rain.shop;

import android.support.v4.app.Fragment;

/**
 * 功能：页面可见时才加载数据的 Fragment
 */
public abstract class LazyFagment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        } else {
            onInvisible();
        }
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
