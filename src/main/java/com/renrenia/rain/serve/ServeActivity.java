/*
 * Lists job postings page by page with pull-to-refresh and load-more, and opens
 * ServeDetailActivity for a tapped row. A refresh resets page to 1 and load-more increments it;
 * both call getListRequest, whose result comes back in OnSuccessData, OnErrorData or
 * OnFailureData. Those handlers check page to tell a refresh from a load-more, replacing or
 * appending rows in the list that ServeAdapter shares. There is only one request type, so the
 * handlers ignore tag.
 */
package com.renrenia.rain.serve;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.ServeBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.RefreshUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServeActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private ListView listView;
    private ServeAdapter adapter;
    private BGARefreshLayout pull_refresh_view;
    /**
     * Shared with ServeAdapter; editing it and notifying the adapter updates the rows.
     */
    private List<ServeBean> list=new ArrayList<>();
    /**
     * page is the 1-based page last requested; a failed load-more steps it back. totalPage stays 1
     * until a response reports the real count, which keeps load-more off.
     */
    private int page=1;
    private int totalPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_serve);

        initView();
    }

    private void initView(){
        initTitle(getResources().getString(R.string.renli));

        pull_refresh_view=(BGARefreshLayout)findViewById(R.id.pull_refresh_view);
        listView=(ListView)findViewById(R.id.listview);

        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this,pull_refresh_view);
        // Comes after setDelegate, so the first refresh reaches this activity and loads page 1.
        pull_refresh_view.beginRefreshing();

        if(adapter==null){
            adapter=new ServeAdapter(this,list);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(ServeActivity.this,ServeDetailActivity.class);
                // No header view is added, so the click position i is also the index into list.
                intent.putExtra("data",list.get(i));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        page=1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Load-more stops once the last reported page has been loaded.
        if(page>=totalPage){
            return false;
        }else{
            page++;
            // Progress dialog for load-more only; the success path cancels it.
            DialogUtil.showDlg(this);
            getListRequest();
            return true;
        }
    }

    private void getListRequest(){
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("pageNum",String.valueOf(page));
        hashMap.put("pageSize","10");
        hashMap= EncryptionMap.getInstance().encryptMaps(hashMap,"hr/list");
        // Parameters go through EncryptionMap with the endpoint path before posting.
        APIClient.getInstance().getAPIService(ServeBean.class).PostAPI("hr/list",hashMap,new APICallback(this,1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Page 1 replaces the rows; later pages append.
        if(page==1){
            list.clear();
            pull_refresh_view.endRefreshing();
        }else{
            DialogUtil.cancelDlg();
            pull_refresh_view.endLoadingMore();
        }
        // Each response updates the page count that load-more checks.
        totalPage=apiResponse.data.page.totalPage;
        list.addAll(apiResponse.data.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnErrorData(String message, Integer tag) {
        super.OnErrorData(message, tag);
        if(page==1){
            pull_refresh_view.endRefreshing();
        }else{
            // Steps back past the failed page, so page 3 failing leaves 2 and the next load-more
            // asks for 3 again.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }

    @Override
    public void OnFailureData(String message, Integer tag) {
        super.OnFailureData(message, tag);
        if(page==1){
            pull_refresh_view.endRefreshing();
        }else{
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }
}
