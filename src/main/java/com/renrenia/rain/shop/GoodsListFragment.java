/*
 * Shows one tab of products in a two-column grid, paged through the "product/list" endpoint with
 * pull-to-refresh and load-more. initView connects the adapter to the shared list, marks the view
 * as prepared and calls lazyLoad. lazyLoad starts the first refresh only when the fragment is
 * prepared, visible and not yet loaded. The refresh delegate then resets page to 1 and sends the
 * request. A page 1 response replaces the list and a later page appends to it, while a failure on
 * a later page steps page back so the next load-more asks for the same page again.
 */
package com.renrenia.rain.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表
 */
public class GoodsListFragment extends LazyFagment implements BGARefreshLayout.BGARefreshLayoutDelegate, APICallback.OnResposeListener {
    /**
     * 用于区分当前是第几页
     */
    private int mNum;
    private RecyclerView gridview;
    private View rootView;
    private GridAdapter gridAdapter;
    private List<ShopBean> list = new ArrayList<>();
    /**
     * page is the last page requested and totalPage is the count from the last response. Both
     * start at 1, so load-more is refused until a first response raises totalPage.
     */
    private int page = 1, totalPage = 1;
    /**
     * Set by the first refresh, so lazyLoad does not restart loading each time the tab becomes
     * visible again.
     */
    private boolean isFirst;
    private BGARefreshLayout pull_refresh_view;
    /**
     * Set only at the end of view setup, which lets lazyLoad use pull_refresh_view without a null
     * check.
     */
    private boolean isPrepared;

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: views ready, the inherited visibility flag set, and no
        // refresh started yet.
        if (isPrepared && isVisible && !isFirst) {
            Log.e("sssssss", "开始刷新");
            pull_refresh_view.beginRefreshing();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // onInvisible can run before initView has found the layout, so the field may still be null
        // here.
        if (pull_refresh_view != null) {
            pull_refresh_view.endRefreshing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when no arguments are given. getListRequest sends mNum + 1 as the tag, so
        // argument num 0 asks for tag "1".
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        gridview = (RecyclerView) getView().findViewById(R.id.gridview);
        gridAdapter = new GridAdapter(getActivity(), list);
        // Two columns; GridAdapter sizes each image from half the screen width to match.
        gridview.setLayoutManager(new GridLayoutManager(gridview.getContext(), 2));
        gridview.setItemAnimator(new DefaultItemAnimator());
        gridview.setAdapter(gridAdapter);
        pull_refresh_view = (BGARefreshLayout) getView().findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(getActivity(), pull_refresh_view);
        isPrepared = true;
        // Repeats the visibility check now that the views exist, so a fragment that is already
        // visible starts loading as soon as it is ready.
        lazyLoad();
        gridAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("flag", 0);
                // i is the adapter position, and it indexes list directly because the adapter
                // holds this same list object.
                intent.putExtra("id", list.get(i).id);
                ((BaseActivity) getActivity()).startActivity(intent);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        isFirst = true;
        // Going back to page 1 makes OnSuccessData clear the list instead of appending to it.
        page = 1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Example: with totalPage 3, page 3 returns false and nothing loads, while page 2 moves to
        // 3, shows the dialog and returns true. OnSuccessData cancels the dialog for any page
        // other than 1.
        if (page >= totalPage) {
            return false;
        } else {
            page++;
            DialogUtil.showDlg(getActivity());
            getListRequest();
            return true;
        }
    }

    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("tag", String.valueOf(mNum + 1));
        param.put("pageNum", String.valueOf(page));
        param.put("pageSize", "10");
        Log.e("tag", String.valueOf(mNum));
        param = EncryptionMap.getInstance().encryptMaps(param, "product/list");
        // The reply is parsed as ShopBean and delivered to this fragment's three handlers with tag
        // 1, which they do not inspect.
        APIClient.getInstance().getAPIService(ShopBean.class).PostAPI("product/list", param, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // page tells which indicator to stop: page 1 came from a refresh, and any other page came
        // from load-more.
        if (page == 1) {
            list.clear();
            pull_refresh_view.endRefreshing();
        } else {
            DialogUtil.cancelDlg();
            pull_refresh_view.endLoadingMore();
        }
        // Updated on every response, so later load-more calls are bounded by the server's latest
        // page count.
        totalPage = apiResponse.data.page.totalPage;
        list.addAll(apiResponse.data.list);
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);

        }
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            // Undoes the increment from onBGARefreshLayoutBeginLoadingMore, so the next load-more
            // requests the same page again.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        ErrorUtils.showErrorMsg(getActivity(), code);
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            // Same rollback as OnFailureData, for replies carrying a server error code.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }
}
