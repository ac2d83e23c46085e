/*
 * Shows a radio screen: a list whose header holds the featured programme's title, text, cover
 * image and start button, and whose rows are further programmes. onCreate keeps the screen on,
 * builds the views, then sends two encrypted POST requests. The shared OnSuccessData callback
 * tells them apart by tag: tag 1 fills the header and sets url, tag 2 fills the list. Tapping
 * start loads url into the header WebView, and tapping a row opens WebViewActivity with that row's
 * url. onPause and onResume remember whether the VideoView was playing.
 */
package com.renrenia.rain.serve;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.blueware.agent.android.util.OneapmWebViewClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.RadioBean;
import com.renrenia.rain.bean.RadioList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电台
 */

public class RadioActivity extends BaseActivity {

    /**
     * Shared with the adapter and refilled in place, so the adapter keeps seeing the same list
     * object.
     */
    private List<RadioList> list = new ArrayList<>();
    private RadioAdapter adapter;

    private ListView listView;

    private SimpleDraweeView iv_pic;

    private View header_view;
    private ImageView  iv_start_radio;
    private VideoView videoView;
    private TextView tv_title;

    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ac_radio);
        initView();
        getRequest();
        getListRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPlaying is set only in onPause, so on the first resume it is still false and nothing
        // starts.
        if (isPlaying){
            videoView.start();
        }
        webview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()){
            isPlaying = true ;
            videoView.pause();
        }else{
            isPlaying = false ;
        }
        // The programme plays in the WebView; it is paused with the screen.
        webview.onPause();
    }

    private void initView() {
        initTitle(getResources().getString(R.string.radio), R.mipmap.white_trans_phone);
        // Inflated without a parent and added as the list header, so it scrolls together with the
        // rows.
        header_view = LayoutInflater.from(this).inflate(R.layout.ac_radio_header, null);
        listView = (ListView)findViewById(R.id.listview);
        listView.addHeaderView(header_view);
        iv_start_radio = (ImageView)header_view.findViewById(R.id.iv_start_radio);
        videoView = (VideoView)header_view.findViewById(R.id.video);
        webview = (WebView)header_view.findViewById(R.id.webview);
        pro = (ProgressBar)header_view.findViewById(R.id.pro);
        tv_title = (TextView)header_view.findViewById(R.id.tv_title);
        tv_content = (TextView)header_view.findViewById(R.id.tv_content);
        iv_pic = (SimpleDraweeView)header_view.findViewById(R.id.iv_pic);
        if (adapter == null){
            adapter = new RadioAdapter(this,list);
            listView.setAdapter(adapter);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                Intent intent = new Intent(RadioActivity.this,WebViewActivity.class);
                intent.putExtra("flag",getResources().getString(R.string.radio_play));
                // The header takes position 0, so rows are shifted by one: position 1 opens
                // list.get(0).
                intent.putExtra("url",list.get(position-1).url);
                startActivity(intent);
            }
        });

        // The activity itself is the listener; onClick dispatches on the view id.
        iv_start_radio.setOnClickListener(this);

    }

    private void initVideo() {
        // The client set below keeps link navigation inside this WebView: shouldOverrideUrlLoading
        // loads the new url into the same view and returns true.
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new OneapmWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner that onClick made visible; onReceivedError does the same
                // before showing its toast.
                pro.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                pro.setVisibility(View.GONE);
                Toast.makeText(RadioActivity.this, "加载出错！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_start_radio:
                // Until the tag-1 response brings the url, the tap does nothing and the start
                // button stays. Then the start button and cover image are hidden. The spinner
                // shows until the page finishes or fails.
                if (url == null) break;
                iv_start_radio.setVisibility(View.GONE);
                iv_pic.setVisibility(View.GONE);
                pro.setVisibility(View.VISIBLE);
                initVideo();
                break;
            // iv_right is the title-bar button that initTitle sets up with the phone icon; it
            // opens the phone dialog.
            case R.id.iv_right :
                DialogUtil.showPhoneDlg(this,"010-55501234");
                break;
            default:
                break;
        }
    }

    private void getRequest() {
        // This loading dialog is closed only in the tag 2 branch of OnSuccessData, which runs when
        // the list response arrives.
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        // The map starts empty; encryptMaps gets the endpoint path along with it and its result
        // replaces param.
        param = EncryptionMap.getInstance().encryptMaps(param,"video/default");
        APIClient.getInstance().getAPIService(RadioBean.class).PostAPI("video/default",param,new APICallback(this,1));
    }

    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param = EncryptionMap.getInstance().encryptMaps(param,"video/list");
        APIClient.getInstance().getAPIService(RadioList.class).PostAPI("video/list",param,new APICallback(this,2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        if(tag == 1){
            // A tag 1 response without a video leaves url null, so the start button stays inert.
            if (apiResponse.data.video != null){
                tv_title.setText(apiResponse.data.video.title);
                tv_content.setText(apiResponse.data.video.content);
                iv_pic.setImageURI(Uri.parse(apiResponse.data.video.image));
                url = apiResponse.data.video.url;
            }
        }else{
            DialogUtil.cancelDlg();
            // Cleared and refilled rather than replaced, because the adapter holds this same list.
            list.clear();
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Stays null until a tag 1 response brings a video; onClick checks it before loading.
     */
    private String url;

    private WebView webview;

    private boolean isPlaying;

    private ProgressBar pro;
}
