/*
 * Product search screen that posts the typed text to "product/list" and shows the results in a
 * two-column grid with pull-to-refresh and load-more. A refresh resets page to 1 and replaces the
 * list; load-more raises page and appends. On failure or an error code, load-more steps page back,
 * so the same page is requested next time. Tapping a result opens GoodsDetailActivity with that
 * product's id.
 */
package com.renrenia.rain.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.EditTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout pull_refresh_view;
    private RecyclerView gridview;
    private List<ShopBean> list = new ArrayList<>();
    private GridAdapter gridAdapter;
    private ImageView iv_back, iv_serch;
    private EditTextView et_serch;
    /**
     * page is the last requested page; totalPage comes from each response and stays 0 until the
     * first one, which blocks load-more.
     */
    private int page = 1, totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_serch = (EditTextView) findViewById(R.id.et_serch);
        iv_serch = (ImageView) findViewById(R.id.iv_serch);
        gridview = (RecyclerView) findViewById(R.id.gridview);
        // Two columns per row.
        gridview.setLayoutManager(new GridLayoutManager(gridview.getContext(), 2));
        gridAdapter = new GridAdapter(this, list);
        gridview.setAdapter(gridAdapter);
        pull_refresh_view = (BGARefreshLayout) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this, pull_refresh_view);

        // Opens the keyboard at once, since the screen starts empty and waits for a query.
        showKeyboard(et_serch);

        iv_back.setOnClickListener(this);
        iv_serch.setOnClickListener(this);

        gridAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
                intent.putExtra("flag", 0);
                intent.putExtra("id", list.get(postion).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back://取消
                onBackPressed();
                break;
            case R.id.iv_serch:
                // An empty query only shows a hint; otherwise beginRefreshing calls
                // onBGARefreshLayoutBeginRefreshing, which runs the first-page request.
                if (TextUtils.isEmpty(et_serch.getText().toString())) {
                    ToastUtil.showToast(this, getResources().getString(R.string.search_hint), Toast.LENGTH_SHORT);
                } else {
                    pull_refresh_view.beginRefreshing();
                }
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A new search always starts from page 1, which OnSuccessData takes as the signal to
        // replace the list.
        page = 1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is no more; with totalPage 3, pages 1 and 2 load
        // more but page 3 stops.
        if (page >= totalPage) {
            return false;
        }
        page++;
        // The dialog is shown only for load-more; the page-1 path relies on the refresh header.
        DialogUtil.showDlg(this);
        getListRequest();
        return true;
    }

    private void getListRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        // The current text is re-read on every page, so editing the box between loads changes the
        // query mid-list.
        params.put("condition", et_serch.getText().toString());
        params.put("pageNum", String.valueOf(page));
        params.put("pageSize", "10");
        params = EncryptionMap.getInstance().encryptMaps(params, "product/list");
        APIClient.getInstance().getAPIService(ShopBean.class).PostAPI("product/list", params, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer flag) {
        // Page 1 clears old results before adding new ones; later pages keep them and close the
        // load-more footer and dialog.
        if (page == 1) {
            list.clear();
            pull_refresh_view.endRefreshing();
        } else {
            DialogUtil.cancelDlg();
            pull_refresh_view.endLoadingMore();
        }
        // Updated on every response so the load-more check uses the newest count.
        totalPage = response.data.page.totalPage;
        list.addAll(response.data.list);
        // The empty-result toast fires only when the whole list is empty, not when a later page
        // adds nothing.
        if (list.size() <= 0) {
            ToastUtil.showToast(this, "暂无商品", Toast.LENGTH_SHORT);
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnFailureData(String errorData, Integer request_tag) {
        if (!TextUtils.isEmpty(errorData)) {
            ToastUtil.showToast(this, "网络错误", Toast.LENGTH_SHORT);
        }
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            // Undoes the increment from load-more, so the next attempt asks for the same page.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }

    @Override
    public void OnErrorData(String code, Integer request_tag) {
        ErrorUtils.showErrorMsg(this, code);
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            // Same rollback as for network failures, after the error code is shown.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }
}
