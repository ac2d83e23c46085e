/*
 * A WebView subclass that adds nothing; its only constructor takes layout attributes.
 */
package com.renrenia.rain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情的网页视图；只用到 WebView 自身的接口。
 */
public class YsnowWebView extends WebView {

    public YsnowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
