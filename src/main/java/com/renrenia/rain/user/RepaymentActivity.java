/*
 * Shows the signed-in user's repayment records in a pull-to-refresh list and opens
 * RepayInfoActivity for a tapped record. Loading goes through getListRequest, which both onResume
 * and the refresh delegate call. The encrypted POST returns to OnSuccessData, OnErrorData or
 * OnFailureData, and each of these ends the refresh indicator. The list field is shared by
 * reference with RepaymentAdapter, so results are written into it in place and then announced with
 * notifyDataSetChanged.
 */
package com.renrenia.rain.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.HkBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RepaymentActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView lv_repayment;
    private RepaymentAdapter adapter;
    /**
     * The adapter reads this same instance, so it is only cleared and refilled, never reassigned;
     * a new list object would leave the adapter showing stale rows.
     */
    private ArrayList<HkBean> list = new ArrayList<>();
    private BGARefreshLayout pull_refresh_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_repayment);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after coming back
        // from RepayInfoActivity.
        getListRequest();
    }

    private void initView() {
        initTitle("还款记录");
        pull_refresh_view= (BGARefreshLayout) findViewById(R.id.pull_refresh_view);
        lv_repayment= (ListView) findViewById(R.id.lv_repayment);
        adapter=new RepaymentAdapter(this,list);
        lv_repayment.setAdapter(adapter);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this,pull_refresh_view);
        // Starts the refresh header when the screen opens; the layout reports this through
        // onBGARefreshLayoutBeginRefreshing, which sends the request.
        pull_refresh_view.beginRefreshing();
        lv_repayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(RepaymentActivity.this,RepayInfoActivity.class);
                // position indexes the list directly, because the list holds exactly the rows the
                // adapter shows.
                intent.putExtra("id",list.get(position).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false turns load-more down; the request sends no page parameters, so one
        // response carries the whole record list.
        return false;
    }
    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        // Both calls must use the identical path string.
        param = EncryptionMap.getInstance().encryptMaps(param, "borrow/list");
        APIClient.getInstance().getAPIService(HkBean.class)
                .PostAPI("borrow/list", param, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Clearing before adding replaces the old rows instead of appending to them; a second
        // refresh that returns three records still shows three.
        list.clear();
        pull_refresh_view.endRefreshing();
        list.addAll(apiResponse.data.list);
        if(list.size()>0) {
            // Only the first record is checked: if its money parses to zero, such as "0" or
            // "0.00", it is dropped from the display. A null or non-numeric money makes
            // Double.parseDouble throw. The toast depends on the size before this removal, so a
            // single zero-money record leaves an empty list and shows no toast.
            if (Double.parseDouble(list.get(0).money) == 0) {
                list.remove(0);
            }
        }else {
            ToastUtil.showToast(RepaymentActivity.this, "暂无还款记录", Toast.LENGTH_SHORT);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        // The base class handles the error report; ending the refresh here stops the header from
        // spinning after a failed load.
        pull_refresh_view.endRefreshing();
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        pull_refresh_view.endRefreshing();
    }
}
