/*
 * Opens one web page in a WebView with JavaScript turned on, under a title taken from the "flag"
 * extra. A progress bar stays visible until the page finishes loading or an error arrives. The
 * WebView's own resume and pause calls follow the activity's lifecycle.
 */
package com.renrenia.rain.serve;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;

/**
 * Shows the page of the "url" extra under the title of the "flag" extra (a radio programme).
 */
public class WebViewActivity extends BaseActivity {

    private WebView webview;

    private ProgressBar pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_webview);
        initTitle(getIntent().getStringExtra("flag"));
        webview = (WebView) findViewById(R.id.webview);
        pro = (ProgressBar) findViewById(R.id.pro);
        webview.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that the first page's finish and error callbacks
        // reach the progress bar.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links stay in this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pro.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On an error the bar is hidden too, so it does not keep spinning over the failed
                // page, and a short toast reports the error.
                pro.setVisibility(View.GONE);
                Toast.makeText(WebViewActivity.this, "加载出错！", Toast.LENGTH_SHORT).show();
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView that onPause paused.
        webview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The programme stops playing while the screen is left.
        webview.onPause();
    }
}
