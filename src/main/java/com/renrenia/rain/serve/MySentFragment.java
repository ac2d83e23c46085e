/*
 * Lists the signed-in user's own second-hand posts. Loading is lazy: lazyLoad starts a refresh
 * only once the views are bound, the fragment is visible, and no list reply has yet succeeded.
 * Refresh resets page to 1, and load-more raises it until totalPage. Both go through
 * getListRequest, and the shared callbacks tell a first page from a later one by page. A delete
 * removes the row only after the server confirms, and then flags the market list to reload.
 * ReleaseActivity can request a reload through a RainApplication flag checked in onResume.
 */
package com.renrenia.rain.serve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.shop.LazyFagment;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我发布的: the user's own posts, 10 per page, with pull-to-refresh and load-more. A row's delete
 * icon comes back here through DeleteRequest. Tags: 1 the list, 2 a delete.
 */
public class MySentFragment extends LazyFagment implements APICallback.OnResposeListener,
        BGARefreshLayout.BGARefreshLayoutDelegate, MySentAdapter.deleteRequestListener {
    /**
     * Becomes true on the first successful list reply and is never reset, so lazyLoad starts at
     * most one automatic refresh.
     */
    private boolean isFirst;
    /**
     * True once initView has bound the views, which lazyLoad and onResume need before refreshing.
     */
    private boolean isPrepared;
    private ListView listView;
    private BGARefreshLayout pull_refresh_view;

    private MySentAdapter adapter;
    /**
     * One-based page of the last list request. A failed load-more moves it back one.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * Remembered because the delete reply carries only its tag, not the row.
     */
    private int deletePosition;
    private List<Secondbean> list = new ArrayList<>();

    public MySentFragment() {
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: views bound, fragment visible, and no list loaded yet.
        if (!isPrepared || !isVisible || isFirst) {
            return;
        }
        // beginRefreshing calls back onBGARefreshLayoutBeginRefreshing, which requests page 1.
        pull_refresh_view.beginRefreshing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_my_msg, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by ReleaseActivity after an edit: reload once and clear it.
        if (isPrepared && RainApplication.getInstance().isMySecondRefresh) {
            RainApplication.getInstance().isMySecondRefresh = false;
            pull_refresh_view.beginRefreshing();
        }
    }

    private void initView() {
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the layout.
        listView = (ListView) getView().findViewById(R.id.listview);
        pull_refresh_view = (BGARefreshLayout) getView().findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(getActivity(), pull_refresh_view);
        // The adapter is made once and kept, so the list contents survive view recreation. On a
        // 1080 px screen at density 3, 40 dp is 120 px, so (1080 - 120) / 3 = 320 px.
        if (adapter == null) {
            // Same strip height as the market list: (screen width - 40dp) / 3.
            adapter = new MySentAdapter(getActivity(), (DisplayUtil.getWidth(getActivity()) - DisplayUtil.dip2px(getActivity(), 40)) / 3, list, this);
        }
        // A view made anew for this fragment gets the adapter too.
        listView.setAdapter(adapter);
        isPrepared = true;
        // Checked at once in case the fragment is already visible when its views are ready.
        lazyLoad();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The list itself is cleared only when the page-1 reply arrives, so old rows stay on
        // screen until then.
        page = 1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load. On page 3 of 3 it stops;
        // on page 2 of 3 it asks for page 3.
        if (page >= totalPage) {
            return false;
        } else {
            page++;
            // Load-more shows the dialog, while a refresh relies on the layout's own header.
            DialogUtil.showDlg(getActivity());
            getListRequest();
            return true;
        }
    }

    /**
     * 我发布的列表
     */
    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("pageNum", String.valueOf(page));
        param.put("pageSize", "10");
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/myList");
        APIClient.getInstance().getAPIService(Secondbean.class).PostAPI("product/second/myList", param, new APICallback(this, 1));
    }

    /**
     * 删除我发布的
     */
    @Override
    public void DeleteRequest(int position) {
        deletePosition = position;
        DialogUtil.showDlg(getActivity());
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        // The position comes from the adapter and must index the current list, or get throws.
        param.put("productId", list.get(position).id);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/delete");
        APIClient.getInstance().getAPIService(null).PostAPI("product/second/delete", param, new APICallback(this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer tag) {
        // Delete replies are handled first and return early, so they never touch the paging state.
        if (tag == 2) {
            DialogUtil.cancelDlg();
            ToastUtil.showToast(getActivity(), "删除成功", Toast.LENGTH_SHORT);
            list.remove(deletePosition);
            adapter.notifyDataSetChanged();
            // The market list shows the post too, so it reloads when it is next shown.
            RainApplication.getInstance().isSecondRefresh = true;
            return;
        }
        isFirst = true;
        // Page 1 replaces the list and ends the refresh; later pages are appended and end the
        // load-more.
        if (page == 1) {
            list.clear();
            pull_refresh_view.endRefreshing();
        } else {
            DialogUtil.cancelDlg();
            pull_refresh_view.endLoadingMore();
        }
        // Updated from every list reply; it bounds the next load-more.
        totalPage = response.data.page.totalPage;
        list.addAll(response.data.list);
        // The empty-data toast appears only when the whole list is empty after merging, not when a
        // later page is empty.
        if (list.size() <= 0) {
            ToastUtil.showToast(getActivity(), "暂无数据", Toast.LENGTH_SHORT);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnErrorData(String error, Integer tag) {
        ErrorUtils.showErrorMsg(getActivity(), error);
        // endList only acts on list requests; a failed delete leaves the rows unchanged.
        endList(tag);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
        }
        endList(tag);
    }

    private void endList(Integer tag) {
        // Tag 2 is ignored here, so only list requests end the refresh or load-more indicators.
        if (tag == 1) {
            if (page == 1) {
                pull_refresh_view.endRefreshing();
            } else {
                // Undoes the increment from load-more so the next attempt asks for the same page.
                // If page 3 fails, page returns to 2 and the next load-more requests 3 again.
                page--;
                pull_refresh_view.endLoadingMore();
            }
        }
    }
}
