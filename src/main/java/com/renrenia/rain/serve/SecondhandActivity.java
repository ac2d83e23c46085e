/*
 * Shows a paged list of second-hand posts under an auto-scrolling picture banner, with
 * pull-to-refresh and load-more handled by BGARefreshLayout. onCreate builds the views, starts a
 * list refresh and requests the banner pictures. Both requests report to this activity through
 * APICallback, and OnSuccessData tells them apart by tag: 1 for the banner, 2 for the list. The
 * refresh callbacks set page before calling getListRequest, and the result handlers read the same
 * page to decide whether to end a refresh or a load-more. onResume and onActivityResult restart
 * the refresh when a flag or a finished post shows the data changed.
 */
package com.renrenia.rain.serve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.bean.SeriesList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.view.AutomaticViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondhandActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private ListView  listView;
    private View header_view;
    private AutomaticViewPager mpager;
    private LinearLayout dotLayout;
    private ImageView  iv_add;
    private BGARefreshLayout pull_refresh_view;
    private SecondhandAdapter adapter;
    /**
     * Banner items collected from the ads response, then handed to mpager.start.
     */
    private List<SeriesList> imageList=new ArrayList<>();
    /**
     * The same List instance the adapter reads, so clearing or appending here changes the rows
     * once notifyDataSetChanged is called.
     */
    private List<Secondbean> list=new ArrayList<>();
    private String imagetest[]={
            "http://pic44.nipic.com/20140721/18466630_163429014348_2.jpg",
            "http://pic10.nipic.com/20101018/1412106_135131406000_2.jpg",
            "http://pic51.nipic.com/file/20141021/19543414_092249185000_2.jpg"};

    /**
     * page is the 1-based page last requested; a failed load-more steps it back. totalPage starts at
     * 1, so load-more stays off until the first list response reports the real count.
     */
    private int page=1;
    private int totalPage=1;
    /**
     * Badge text from the launching intent; null or empty hides the badge in initView.
     */
    private String msgcount="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_secondhand);

        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null as
        // empty, so the badge is hidden.
        msgcount=getIntent().getStringExtra("msgcount");

        initView();

        getPictureRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is application-wide and set elsewhere; clearing it before refreshing makes one
        // reload per time it is set.
        if(RainApplication.getInstance().isSecondRefresh){
            RainApplication.getInstance().isSecondRefresh=false;
            page=1;
            pull_refresh_view.beginRefreshing();
        }
    }

    private void initView(){
        initTitle("我有",true);
        // Inflated without a parent and added as a list header, so the banner scrolls away with
        // the rows.
        header_view=LayoutInflater.from(this).inflate(R.layout.head_second,null);
        mpager=(AutomaticViewPager)header_view.findViewById(R.id.vp_advertisement);
        dotLayout=(LinearLayout)header_view.findViewById(R.id.dot_ll);

        listView=(ListView)findViewById(R.id.listview);
        listView.addHeaderView(header_view);
        iv_add=(ImageView)findViewById(R.id.iv_add);

        pull_refresh_view=(BGARefreshLayout)findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this,pull_refresh_view);
        // Called after setDelegate so the refresh callback reaches this activity and loads page 1
        // at startup.
        pull_refresh_view.beginRefreshing();

        if(TextUtils.isEmpty(msgcount)){
            tv_right_secondhand.setVisibility(View.GONE);
        }else{
            tv_right_secondhand.setVisibility(View.VISIBLE);
            tv_right_secondhand.setText(msgcount);
        }

        if(adapter==null){
            // One picture slot is a third of the screen width less 40dp, e.g. 1080px wide at
            // density 3: (1080 - 120) / 3 = 320px.
            adapter=new SecondhandAdapter(this,(DisplayUtil.getWidth(this)- DisplayUtil.dip2px(this,40))/3,list);
            listView.setAdapter(adapter);
        }

        iv_add.setOnClickListener(this);
    }

    private void initAutomaticView() {
        // Runs only after banner data has arrived; pages turn every 4000 ms, and the two mipmap
        // drawables mark the current and other dots in dotLayout.
        mpager.start(this,  4000,dotLayout, R.layout.fg_home_dot, R.id.ad_item_v, R.mipmap.red_cicle,R.mipmap.trans_cicle, imageList, 2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_add://发布
                Intent intent=new Intent(SecondhandActivity.this, ReleaseActivity.class);
                // The request codes 1001 and 1002 are what onActivityResult tells apart.
                startActivityForResult(intent,1001);
                break;

            case R.id.rl_right://我有
                Intent intent1=new Intent(SecondhandActivity.this, MySecondhandActivity.class);
                startActivityForResult(intent1,1002);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished post (1001) reloads the list. Returning from the own-posts screen (1002)
        // hides the count badge.
        if(resultCode==RESULT_OK){
            if(requestCode==1001){
                pull_refresh_view.beginRefreshing();
            }else {
                tv_right_secondhand.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A pull-down always restarts at page 1, which OnSuccessData treats as "replace the list".
        page=1;
        getListRequest();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // With totalPage 3, load-more moves page 1 to 2 to 3; at 3 it returns false and no request
        // is sent.
        if(page>=totalPage){
            return false;
        }else{
            page++;
            // The progress dialog is shown only for load-more; OnSuccessData cancels it only on
            // the page > 1 branch.
            DialogUtil.showDlg(this);
            getListRequest();
            return true;
        }
    }


    private void getPictureRequest(){
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("type","3");
        // Parameters are passed through EncryptionMap with the endpoint path before posting; the
        // returned map replaces the plain one.
        hashMap= EncryptionMap.getInstance().encryptMaps(hashMap,"ads/list");
        APIClient.getInstance().getAPIService(SeriesList.class).PostAPI("ads/list",hashMap,new APICallback(this,1));
    }

    private void getListRequest(){
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("pageNum",String.valueOf(page));
        // Fixed page size of 10; pageNum is the 1-based page counter.
        hashMap.put("pageSize","10");
        hashMap=EncryptionMap.getInstance().encryptMaps(hashMap,"product/second/list");
        APIClient.getInstance().getAPIService(Secondbean.class).PostAPI("product/second/list",hashMap,new APICallback(this,2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        if(tag==1){
            // Banner items are appended and the pager is started on them.
            imageList.addAll(apiResponse.data.list);
            initAutomaticView();
        }else{
            // page 1 means a refresh, so old rows are dropped; any other page appends after the
            // rows already shown.
            if(page==1){
                list.clear();
                pull_refresh_view.endRefreshing();
            }else{
                DialogUtil.cancelDlg();
                pull_refresh_view.endLoadingMore();
            }
            // Taken from every list response; it bounds the next load-more.
            totalPage=apiResponse.data.page.totalPage;
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnErrorData(String message, Integer tag) {
        super.OnErrorData(message, tag);
        // A failed load-more of the list (tag 2) steps page back, so page 2 failing leaves page at
        // 1 and the next load-more asks for 2 again.
        if(page==1){
            pull_refresh_view.endRefreshing();
        }else{
            if(tag==2) page--;
            pull_refresh_view.endLoadingMore();
        }
    }

    @Override
    public void OnFailureData(String message, Integer tag) {
        // Same recovery as OnErrorData, for a request that got no usable response.
        super.OnFailureData(message, tag);
        if(page==1){
            pull_refresh_view.endRefreshing();
        }else{
            if(tag==2) page--;
            pull_refresh_view.endLoadingMore();
        }
    }
}
