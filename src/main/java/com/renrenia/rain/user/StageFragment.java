/*
 * Lists the user's shop orders page by page with pull-to-refresh and load-more, and carries out
 * confirm-receipt and delete through StageAdapter's callback. Loading is lazy: initView marks the
 * views prepared, and lazyLoad starts the first refresh only once the fragment is visible; after
 * that, onResume refreshes on each return. All requests share one response path: tag 1 is a list
 * page, and tag 2 is an order operation whose success reloads from page 1. page and totalPage
 * decide whether a response replaces or appends, and which indicator to end.
 */
package com.renrenia.rain.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.shop.LazyFagment;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StageFragment extends LazyFagment implements BGARefreshLayout.BGARefreshLayoutDelegate, APICallback.OnResposeListener {
    private ListView lv_buy;

    private ArrayList<NoStageBean> list = new ArrayList<>();
    private StageAdapter adapter;
    private BGARefreshLayout pull_refresh_view;
    /**
     * The 1-based page last requested. A refresh resets it, load-more increments it, and a failed
     * load-more steps it back.
     */
    private int page = 1;
    /**
     * Taken from the last list response; load-more stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * Set by the first refresh; after that, lazyLoad returns early and onResume does the
     * refreshing.
     */
    public boolean isFirst;
    private View rootView;
    /**
     * True once initView has found the views; it keeps lazyLoad from using pull_refresh_view
     * before then.
     */
    public boolean isPrepared;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_stage, null);
    }

    @Override
    protected void lazyLoad() {
        // Refreshes only when the views are ready, the isVisible flag is set and no load has
        // happened yet.
        if (!isPrepared || !isVisible || isFirst) {
            return;
        }
        Log.e("sssssss", "开始刷新");
        pull_refresh_view.beginRefreshing();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // pull_refresh_view stays null until initView runs, hence the check.
        if (pull_refresh_view != null)
            pull_refresh_view.endRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst is false before the first load, so the first appearance is left to lazyLoad.
        if (isFirst) {
            pull_refresh_view.beginRefreshing();
        }
    }
    private void initView() {
        // onActivityCreated runs after onCreateView, so getView() already returns the inflated
        // layout here.
        pull_refresh_view = (BGARefreshLayout) getView().findViewById(R.id.pull_refresh_view);
        lv_buy = (ListView) getView().findViewById(R.id.lv_buy);
        adapter = new StageAdapter(getActivity(), list, new StageAdapter.getHttpListener() {
            @Override
            public void getHttp(String id, String status) {
                operationOrderRequest(id, status);
            }
        });
        lv_buy.setAdapter(adapter);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(getActivity(), pull_refresh_view);
        isPrepared = true;
        // Handles the case where the fragment became visible before its views were ready.
        lazyLoad();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        page = 1;
        // Marks the fragment as loaded whichever path started the refresh, so later lazyLoad calls
        // skip.
        isFirst = true;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Example: with totalPage 3, two load-mores fetch pages 2 and 3, and the third returns
        // false without loading. Returning true keeps the footer showing until endLoadingMore.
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
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("pageNum", String.valueOf(page));
        param.put("pageSize", String.valueOf(10));
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/orderList");
        APIClient.getInstance().getAPIService(NoStageBean.class)
                .PostAPI("shop/orderList", param, new APICallback(this, 1));
    }
    private void operationOrderRequest(String orderId, String status) {

        // This progress dialog is closed in OnSuccessData's branch for non-list tags.
        DialogUtil.showDlg(getActivity());
        HashMap<String, String> param = new HashMap<>();
        param.put("operation", status);//2删除3确认收货
        param.put("orderId", orderId);
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/operationOrder");
        // No response bean class is given; success is handled only by reloading the list.
        APIClient.getInstance().getAPIService(null)
                .PostAPI("shop/operationOrder", param, new APICallback(this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        if (tag == 1) {
            // Page 1 replaces the list and ends the header. Later pages append, then close the
            // dialog opened in load-more and end the footer.
            if (page == 1) {
                list.clear();
                pull_refresh_view.endRefreshing();
            } else {
                DialogUtil.cancelDlg();
                pull_refresh_view.endLoadingMore();
            }
            // totalPage is updated from every page, so the load-more limit follows the server's
            // latest count.
            totalPage = apiResponse.data.page.totalPage;
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
            // The toast appears only when the whole list is still empty after this page is added.
            if (list.size() <= 0) {
                ToastUtil.showToast(getActivity(), "暂无购买记录", Toast.LENGTH_SHORT);
            }
        } else {
            DialogUtil.cancelDlg();
            // After a successful operation the list reloads from page 1 through
            // onBGARefreshLayoutBeginRefreshing, so confirmed or deleted orders show their new
            // state.
            pull_refresh_view.beginRefreshing();
        }

    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        ErrorUtils.showErrorMsg(getActivity(), code);
        // The current page decides which indicator to end. A failed load-more (tag 1) steps page
        // back, so the next load-more asks for the same page again.
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            pull_refresh_view.endLoadingMore();
            if (tag == 1) page--;
        }
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        // The network-error toast appears only when the error text is not empty.
        if (!TextUtils.isEmpty(error))
            ToastUtil.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
        // Uses the same rule as OnErrorData for which indicator to end and when to step page back.
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            pull_refresh_view.endLoadingMore();
            if (tag == 1) page--;
        }
    }
}
