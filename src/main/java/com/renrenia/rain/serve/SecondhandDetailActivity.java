/*
 * Shows one second-hand post and its comment pages. onCreate fixes productId first, from the
 * passed post or from the "id" extra, because the detail request and every comment request send
 * it. Responses come back through OnSuccessData, OnErrorData and OnFailureData, and the tag tells
 * them apart: tag 1 fills the header through initData, and tag 2 adds a comment page. page and
 * totalPage are shared between the refresh delegate callbacks and the response handlers, which
 * stop the refresh or load-more spinner that started the request.
 */
package com.renrenia.rain.serve;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.PinghLunBean;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二手市场 宝贝详情
 * The post comes as the "data" extra (list rows), or, with "flag" 1, is loaded by its "id"
 * (banner). The header shows the seller, the text and the pictures; the list shows the post's
 * comments, 10 per page, with pull-to-refresh and load-more. Tags: 1 the post, 2 the comments.
 */
public class SecondhandDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout pull_refresh_view;
    private ListView listView;
    private View header_view;
    private SimpleDraweeView iv_head;
    private TextView tv_name, tv_time, tv_title, tv_price, tv_content;
    private NoScrollListView lv_pics;

    private Secondbean data;
    private String productId;
    private List<Secondbean.Piclist> picList = new ArrayList<>();
    private PicListAdapter picAdapter;
    private List<PinghLunBean> list = new ArrayList<>();
    private PingLunAdapter adapter;

    /**
     * page is the comment page last asked for, starting at 1; totalPage comes from the latest
     * comment response and caps load-more.
     */
    private int page = 1;
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_secondhand_detail);
        initView();
        // With flag 1 only the id is known, so the header stays empty until the detail response
        // arrives; otherwise the passed post is shown at once.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            productId = getIntent().getStringExtra("id");
            getDetailRequest();
        } else {
            data = (Secondbean) getIntent().getSerializableExtra("data");
            productId = data.id;
            initData();
        }
        // Loads the first page of comments through the delegate.
        pull_refresh_view.beginRefreshing();
    }

    private void initView() {
        initTitle(getResources().getString(R.string.details));
        header_view = LayoutInflater.from(this).inflate(R.layout.head_secondhand_detail, null);
        iv_head = (SimpleDraweeView) header_view.findViewById(R.id.iv_head);
        tv_name = (TextView) header_view.findViewById(R.id.tv_name);
        tv_time = (TextView) header_view.findViewById(R.id.tv_time);
        tv_title = (TextView) header_view.findViewById(R.id.tv_title);
        tv_price = (TextView) header_view.findViewById(R.id.tv_price);
        tv_content = (TextView) header_view.findViewById(R.id.tv_content);
        lv_pics = (NoScrollListView) header_view.findViewById(R.id.lv_pics);
        picAdapter = new PicListAdapter(this, picList);
        lv_pics.setAdapter(picAdapter);

        listView = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView.addHeaderView(header_view);
        adapter = new PingLunAdapter(this, list, "0");
        listView.setAdapter(adapter);

        pull_refresh_view = (BGARefreshLayout) findViewById(R.id.pull_refresh_view);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this, pull_refresh_view);
    }

    /**
     * user, createDate and picList may be missing, and each one that is missing is skipped,
     * leaving its views as they were.
     */
    private void initData() {
        if (data.user != null) {
            if (!TextUtils.isEmpty(data.user.headPic)) {
                iv_head.setImageURI(Uri.parse(data.user.headPic));
            }
            tv_name.setText(data.user.nickname);
        }
        tv_title.setText(data.title);
        tv_price.setText("¥ " + data.price);
        tv_content.setText(data.content);
        if (!TextUtils.isEmpty(data.createDate)) {
            tv_time.setText(DataUtil.TimeStamp2time(data.createDate));
        }
        // The picture list is cleared and refilled in place, then the picture adapter is told the
        // data changed.
        picList.clear();
        if (data.picList != null) {
            picList.addAll(data.picList);
        }
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // A refresh restarts from page 1, and the response for page 1 then clears the old comments
        // before adding the new ones.
        page = 1;
        getListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false tells the layout there is nothing more to load. With totalPage 3, a
        // refresh loads page 1, load-more asks for 2 and then 3, and the next pull returns false
        // without sending a request.
        if (page >= totalPage) {
            return false;
        } else {
            page++;
            getListRequest();
            return true;
        }
    }

    /**
     * 宝贝详情
     */
    private void getDetailRequest() {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("id", productId);
        // The parameters pass through encryptMaps with the same path as the request, and the map
        // it returns is the one that is sent.
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/detail");
        APIClient.getInstance().getAPIService(Secondbean.class).PostAPI("product/second/detail", param, new APICallback(this, 1));
    }

    /**
     * 宝贝的评论列表
     */
    private void getListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("productId", productId);
        param.put("pageNum", String.valueOf(page));
        param.put("pageSize", "10");
        param = EncryptionMap.getInstance().encryptMaps(param, "product/second/comment/list");
        APIClient.getInstance().getAPIService(PinghLunBean.class).PostAPI("product/second/comment/list", param, new APICallback(this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // The Integer tag is unboxed for this comparison.
        if (tag == 1) {
            DialogUtil.cancelDlg();
            data = apiResponse.data.secondhandproduct;
            initData();
        } else {
            // page tells which spinner to stop: page 1 came from a refresh, and later pages came
            // from load-more.
            if (page == 1) {
                list.clear();
                pull_refresh_view.endRefreshing();
            } else {
                pull_refresh_view.endLoadingMore();
            }
            // totalPage is updated on every comment response, so a post that gains comments can
            // page further after a refresh.
            totalPage = apiResponse.data.page.totalPage;
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnErrorData(String message, Integer tag) {
        super.OnErrorData(message, tag);
        endComments(tag);
    }

    @Override
    public void OnFailureData(String message, Integer tag) {
        super.OnFailureData(message, tag);
        endComments(tag);
    }

    /**
     * Only comment requests (tag 2) start a spinner, so a failed detail request stops nothing
     * here. A failed load-more steps page back: if page 3 fails, page returns to 2 and the next
     * load-more asks for page 3 again.
     */
    private void endComments(Integer tag) {
        if (tag == 2) {
            if (page == 1) {
                pull_refresh_view.endRefreshing();
            } else {
                page--;
                pull_refresh_view.endLoadingMore();
            }
        }
    }
}
