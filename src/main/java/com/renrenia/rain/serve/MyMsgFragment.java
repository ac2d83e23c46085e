/*
 * Shows the current user's comments in a pull-to-refresh list, ten per page, fetched from
 * product/second/comment/list. A refresh resets page to 1 and replaces the rows; loading more
 * advances page until it reaches totalPage and appends. Each callback closes the refresh or
 * load-more indicator that matches page, and the two error callbacks roll page back after a failed
 * load-more. The list object is shared with PingLunAdapter, so filling it and calling
 * notifyDataSetChanged updates the rows.
 */
package com.renrenia.rain.serve;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.PinghLunBean;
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
import java.util.List;

public class MyMsgFragment extends LazyFagment implements
        APICallback.OnResposeListener, BGARefreshLayout.BGARefreshLayoutDelegate  {
    private View rootView;
    /**
     * Set after the first successful response; from then on lazyLoad no longer starts a refresh.
     */
    private boolean isFirst;
    /**
     * Set once initView has found the views, so lazyLoad never touches pull_refresh_view before it
     * exists.
     */
    private boolean isPrepared;
    private ListView listView;
    private BGARefreshLayout pull_refresh_view;

    private PingLunAdapter adapter;
    private int page = 1;
    /**
     * Page count from the last successful response. It starts at 1, so load-more does nothing
     * before any data arrives.
     */
    private int totalPage = 1;
    private List<PinghLunBean> list = new ArrayList<>();

    public MyMsgFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        // A refresh starts only when the views are ready, the inherited isVisible flag is set, and
        // no success has been received yet.
        if (!isPrepared || !isVisible||isFirst) {
            return;
        }else {
            Log.e("sssssss","开始刷新");
            pull_refresh_view.beginRefreshing();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        if (rootView == null) {
            view = inflater.inflate(R.layout.fg_my_msg, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            view = rootView;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        listView = (ListView) getView().findViewById(R.id.listview);
        pull_refresh_view = (BGARefreshLayout) getView().findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(getActivity(),pull_refresh_view);
        isPrepared = true;
        // Called here as well so that a fragment already visible when its views become ready still
        // gets its first refresh.
        lazyLoad();
        if (adapter == null) {
            // Flag "1" makes PingLunAdapter show each comment's pic instead of the sender's avatar
            // and reply line.
            adapter = new PingLunAdapter(getActivity(), list,"1");
        }
        // A view made anew for this fragment gets the adapter too.
        listView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: with totalPage 3, calls at page 1 and page 2 advance to 2 and 3. At page 3 this
        // returns false and no request is sent.
        if (page >= totalPage) {
            return false;
        } else {
            page++;
            DialogUtil.showDlg(getActivity());
            getListRequest();
            return true;
        }
    }

    /**
     * 我的评论列表
     */
    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("fromUserId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("pageNum", String.valueOf(page));
        param.put("pageSize","10");
        // Parameters pass through encryptMaps, keyed by the same path the request is posted to.
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/comment/list");
        APICallback callback = new APICallback(this, 1);
        APIClient.getInstance().getAPIService(PinghLunBean.class).PostAPI("product/second/comment/list", param, callback);
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer tag) {
        isFirst = true;
        // page 1 means this response answered a refresh, so earlier rows are dropped. Otherwise it
        // answered a load-more, and the dialog shown for it is closed.
        if (page == 1) {
            list.clear();
            pull_refresh_view.endRefreshing();
        } else {
            DialogUtil.cancelDlg();
            pull_refresh_view.endLoadingMore();
        }
        totalPage = response.data.page.totalPage;
        list.addAll(response.data.list);
        if (list.size() <= 0) {
            ToastUtil.showToast(getActivity(), "暂无数据", Toast.LENGTH_SHORT);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnErrorData(String error, Integer tag) {
        ErrorUtils.showErrorMsg(getActivity(),error);
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            // Undo the increment from onBGARefreshLayoutBeginLoadingMore so the next load-more
            // asks for the same page again.
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        // The toast appears only when the failure carries a message; the indicators are closed
        // either way.
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
        }
        if (page == 1) {
            pull_refresh_view.endRefreshing();
        } else {
            page--;
            pull_refresh_view.endLoadingMore();
        }
    }

}
