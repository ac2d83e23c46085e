/*
 * Shows the user's messages in a pull-to-refresh list whose rows can be swiped to reveal a delete
 * item. Opening the screen starts a refresh, whose delegate callback posts msg/list with tag 1,
 * and the reply replaces the shared list that the adapter reads and switches between the list and
 * an empty placeholder. The delete item posts msg/delete with tag 2 for its row's message, which
 * is removed from the list on success. When the screen is opened with a non-zero "flag" extra,
 * each non-empty list load is followed by msg/readMsg with tag 3, sending the ids of messages
 * whose isList is "1". Error and failure replies stop the refresh indicator.
 */
package com.renrenia.rain.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.MsgBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.swipemenulistview.SwipeMenu;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuCreator;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuItem;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.client.Response;

public class MyMsgActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private MyMsgAdapter adapter;
    private BGARefreshLayout pull_refresh_view;
    private SwipeMenuListView mListView;
    private TextView tv_no_list;
    /**
     * The adapter holds this same list object, so it is only changed in place (clear, addAll,
     * remove) and followed by notifyDataSetChanged.
     */
    private ArrayList<MsgBean> list = new ArrayList<>();
    /**
     * Read from the launching intent with a default of 0; any non-zero value makes each loaded
     * list trigger readRequest.
     */
    private int flag;
    /**
     * The message of the delete reply being handled. Each delete request sets it to its own
     * message just before its reply reaches OnSuccessData.
     */
    private MsgBean deletedMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_message);
        flag = getIntent().getIntExtra("flag",0);
        initView();
    }

    private void initView() {
        initTitle("我的消息");

        pull_refresh_view = (BGARefreshLayout) findViewById(R.id.pull_refresh_view);
        mListView = (SwipeMenuListView) findViewById(R.id.lv_msg);
        tv_no_list = (TextView) findViewById(R.id.tv_no_list);

        adapter = new MyMsgAdapter(this, list);
        mListView.setAdapter(adapter);

        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this, pull_refresh_view);
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which runs ListRequest, so
        // this is what performs the first load.
        pull_refresh_view.beginRefreshing();

        initMenuListView();
    }

    private void initMenuListView() {
        // Each menu gets a single item, so index 0 in onMenuItemClick is always the delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,
                        0x25)));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // listen for menu item clicks
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The request keeps the row's message, so its tag 2 success handler removes
                        // that message from the list.
                        deleteRequest(position);
                        break;
                }
                return false;
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        ListRequest();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

        // Returning false tells the layout there is nothing more to load, so the list is fetched
        // as one page.
        return false;
    }

    /**
     * Converts using the screen density and truncates, e.g. 80 dp at density 2.0 gives 160 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void ListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param = EncryptionMap.getInstance().encryptMaps(param, "msg/list");
        APIClient.getInstance().getAPIService(MsgBean.class).PostAPI("msg/list", param, new APICallback(this, 1));
    }

    private void deleteRequest(int pos) {
        // The row's message is read and captured now, so the request and its callback stay tied to
        // this message even if the list changes before the reply arrives.
        final MsgBean msg = list.get(pos);
        HashMap<String, String> param = new HashMap<>();
        param.put("id", msg.id);
        param = EncryptionMap.getInstance().encryptMaps(param, "msg/delete");
        APIClient.getInstance().getAPIService(null).PostAPI("msg/delete", param, new APICallback(this, 2) {
            @Override
            public void success(APIResponse response, Response rawResponse) {
                // The field must be set before super.success runs, because OnSuccessData removes
                // whatever deletedMsg holds at that moment.
                MyMsgActivity.this.deletedMsg = msg;
                super.success(response, rawResponse);
            }
        });
    }

    private void readRequest() {
        // Builds a comma-separated id list, e.g. messages 5 and 9 with isList "1" give "5,9". A
        // comma is added only once ids is non-empty, so there is no leading comma, and with no
        // match the parameter is sent empty.
        String ids = "";
        for(int i = 0;i<list.size();i++) {
            if(list.get(i).isList.equals("1")){
                if(!ids.isEmpty()) {
                    ids = ids + ",";
                }
                ids = ids + list.get(i).id;
            }
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("ids", ids);
        Log.e("ids",ids);
        param = EncryptionMap.getInstance().encryptMaps(param, "msg/readMsg");
        APIClient.getInstance().getAPIService(null).PostAPI("msg/readMsg", param, new APICallback(this, 3));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        if (tag == 1) {
            pull_refresh_view.endRefreshing();
            // A null list leaves the rows and visibility unchanged, and only the refresh indicator
            // is stopped.
            if (apiResponse.data.list != null) {
                if (apiResponse.data.list.size() == 0) {
                    list.clear();
                    tv_no_list.setVisibility(View.VISIBLE);
                    pull_refresh_view.setVisibility(View.GONE);
                } else {
                    tv_no_list.setVisibility(View.GONE);
                    pull_refresh_view.setVisibility(View.VISIBLE);
                    list.clear();
                    list.addAll(apiResponse.data.list);
                    adapter.notifyDataSetChanged();
                    // The read request follows each successful non-empty load while flag is
                    // non-zero.
                    if(flag!=0)
                        readRequest();

                }
            }
        } else if (tag == 2) {
            ToastUtil.showToast(this, "删除消息成功", Toast.LENGTH_SHORT);
            // Removes the message of this reply. The placeholder is shown once the last message
            // is gone.
            list.remove(deletedMsg);
            if (list.size() == 0) {
                tv_no_list.setVisibility(View.VISIBLE);
                pull_refresh_view.setVisibility(View.GONE);
            } else {
                tv_no_list.setVisibility(View.GONE);
                pull_refresh_view.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }else if (tag == 3) {

        }
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        pull_refresh_view.endRefreshing();
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        pull_refresh_view.endRefreshing();
    }
}
