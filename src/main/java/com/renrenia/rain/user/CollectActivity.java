/*
 * Lists the user's favourite products with pull-to-refresh, and removes one when its row is
 * swiped. Opening the screen starts a refresh, whose delegate call posts the stored userId to
 * product/collect/list with tag 1; a swipe delete posts that product's id to product/uncollect
 * with tag 2. OnSuccessData tells the two replies apart by tag. It replaces the rows on a list
 * reply and removes the deleted favourite on a delete reply, and either reply can switch between
 * the list and the tv_no_list message. Tapping a row opens GoodsDetailActivity for that product.
 */
package com.renrenia.rain.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.CollectBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.shop.GoodsDetailActivity;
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

public class CollectActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private BGARefreshLayout pull_refresh_view;
    private SwipeMenuListView mListView;
    private CollectAdapter adapter;
    /**
     * The adapter reads this same list object, so rows change only by editing it and then
     * notifying the adapter.
     */
    private ArrayList<CollectBean> list=new ArrayList<>();
    private TextView tv_no_list;
    /**
     * Favourite of the delete reply being handled; each delete request sets it to its own row
     * just before its reply reaches OnSuccessData, which removes it from list.
     */
    private CollectBean deletedBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_collect);
        initView();
    }

    private void initView() {
        initTitle("我的收藏");
        pull_refresh_view = (BGARefreshLayout) findViewById(R.id.pull_refresh_view);
        mListView = (SwipeMenuListView) findViewById(R.id.lv_collect);
        tv_no_list=(TextView) findViewById(R.id.tv_no_list);
        adapter = new CollectAdapter(this,list);
        mListView.setAdapter(adapter);
        pull_refresh_view.setDelegate(this);
        RefreshUtil.initRefresh(this,pull_refresh_view);
        // Starting the refresh from code calls onBGARefreshLayoutBeginRefreshing, which sends the
        // first list request.
        pull_refresh_view.beginRefreshing();        //自动加载数据
        initMenuListView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CollectActivity.this, GoodsDetailActivity.class);
                // Passes flag as the int 1 with the product id; position indexes list directly
                // because this list view has no header.
                intent.putExtra("flag",1);
                intent.putExtra("id",list.get(position).productId);
                startActivity(intent);
            }
        });
    }
    //收藏的滑动删除
    private void initMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // 80 dp is converted to pixels so the delete button keeps the same physical width
                // across screen densities.
                deleteItem.setWidth(dp2px(80));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button.
                switch (index) {
                    case 0:
                        // The request keeps its own row, so a second swipe-delete before the
                        // first response does not change what the first response removes.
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
        // Returning false declines load-more, since the whole favourite list comes back in one
        // request.
        return false;
    }
    /**
     * Scales dp by the screen density and truncates, e.g. 80 dp gives 160 px at density 2.0 and
     * 120 px at density 1.5.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());

    }
    //收藏列表请求
    private void ListRequest() {
        HashMap<String,String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param= EncryptionMap.getInstance().encryptMaps(param,"product/collect/list");
        APIClient.getInstance().getAPIService(CollectBean.class).PostAPI("product/collect/list", param, new APICallback(this, 1));
    }
    //删除
    private void deleteRequest(int pos) {
        final CollectBean bean=list.get(pos);
        HashMap<String,String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("productId",bean.productId);
        param= EncryptionMap.getInstance().encryptMaps(param,"product/uncollect");
        // No bean class is given for the delete reply because its data is not read; tag 2 routes
        // its success to the else branch of OnSuccessData.
        APIClient.getInstance().getAPIService(null).PostAPI("product/uncollect", param, new APICallback(this, 2){
            @Override
            public void success(APIResponse response, Response rawResponse) {
                CollectActivity.this.deletedBean=bean;
                super.success(response, rawResponse);
            }
        });
    }
    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Tag 1 is the list reply; any other tag is handled as a delete reply.
        if(tag==1){
            pull_refresh_view.endRefreshing();
            // A reply without a list leaves the current rows and views as they were.
            if(apiResponse.data.list!=null){
                // An empty list clears the rows and shows tv_no_list in place of the refresh
                // layout.
                if(apiResponse.data.list.size()==0){
                    list.clear();
                    tv_no_list.setVisibility(View.VISIBLE);
                    pull_refresh_view.setVisibility(View.GONE);
                }else{
                    tv_no_list.setVisibility(View.GONE);
                    pull_refresh_view.setVisibility(View.VISIBLE);
                    list.clear();
                    list.addAll(apiResponse.data.list);
                    adapter.notifyDataSetChanged();
                }
            }
        }else{
            ToastUtil.showToast(this,"删除成功",Toast.LENGTH_SHORT);
            // remove uses CollectBean's equals and drops the first match; if the bean is no longer
            // in the list, nothing changes.
            list.remove(deletedBean);
            // The empty check runs after the removal, so deleting the last favourite brings up the
            // tv_no_list message.
            if(list.size()==0){
                tv_no_list.setVisibility(View.VISIBLE);
                pull_refresh_view.setVisibility(View.GONE);
            }else{
                tv_no_list.setVisibility(View.GONE);
                pull_refresh_view.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
        // endRefreshing runs for either tag, so a failed list request does not leave the spinner
        // showing.
        pull_refresh_view.endRefreshing();
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
        pull_refresh_view.endRefreshing();
    }
}
