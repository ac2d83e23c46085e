/*
 * Shows the user's shopping cart. On creation it asks the server for the cart and fills a list
 * that ShopCarAdapter holds by reference. It then shows either an empty-state label or a bottom
 * bar with the total, the select-all box and the commit button. The adapter and this screen call
 * each other: row edits and SetCheck call setPrice to recompute the total and sync the select-all
 * box, and isOK fills selectList before commit passes it on. Swiping a row offers delete, which
 * stores the row in pos so OnSuccessData can drop it when the server replies.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.ShopCarbean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.swipemenulistview.SwipeMenu;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuCreator;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuItem;
import com.renrenia.rain.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */
public class ShopCarActivity extends BaseActivity {
    private SwipeMenuListView listView;
    private ShopCarAdapter adapter;
    /**
     * The adapter holds this same list object, so clearing and refilling it here changes what the
     * list view shows after notifyDataSetChanged.
     */
    private List<ShopCarbean> list = new ArrayList<ShopCarbean>();
    /**
     * Refilled by adapter.isOK just before commit with the same bean objects held in list.
     */
    public List<ShopCarbean> selectList = new ArrayList<ShopCarbean>();    //保存用户勾选的购物车数据
    private CheckBox checkbox;
    private TextView tv_commit, tv_money, tv_no_data;
    private RelativeLayout rl_below;
    private View bottom_view;
    public static Activity instance = null;
    // true while the select-all box is updated from code, so the change is not treated as a user action
    private boolean updatingCheckbox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_shopcar);
        // Publishes this screen through the static field; onDestroy clears it only if it still
        // points here.
        instance = this;
        initView();

        getCartListRequest();
    }

    private void initView() {
        initTitle("购物车");
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        rl_below = (RelativeLayout) findViewById(R.id.rl_below);
        bottom_view = LayoutInflater.from(this).inflate(R.layout.bottom_view, null);

        listView = (SwipeMenuListView) findViewById(R.id.listview);
        // The footer is added before setAdapter, the order that older ListView versions require.
        listView.addFooterView(bottom_view);
        if(adapter == null) {
            // The adapter casts this context back to ShopCarActivity to call setPrice and fill
            // selectList, so it must be this activity.
            adapter = new ShopCarAdapter(this, list);
            listView.setAdapter(adapter);
        }

        initListener();
        initMenuListView();
    }

    private void initData(){
        // Runs after every server reply; an empty cart hides the bottom bar, so the total,
        // select-all box and commit button are out of reach.
        if (list.size() <= 0){
            tv_no_data.setVisibility(View.VISIBLE);
            rl_below.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.GONE);
            rl_below.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化listener
     */
    private void initListener() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without this guard, syncing the box in setPrice would call SetCheck, which would
                // overwrite every row's check state and call setPrice again.
                if (!updatingCheckbox) {
                    adapter.SetCheck(isChecked);
                }
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isOK must run first because it rebuilds selectList from the checked rows. The
                // extras then carry that list, flag 0 and the last total from setPrice.
                if (adapter.isOK()){
                    startActivity(new Intent(ShopCarActivity.this, CommitOrderActivity.class).putExtra("list", (Serializable) selectList).putExtra("flag", 0).putExtra("all", num));
                } else {
                    ToastUtil.showToast(ShopCarActivity.this, "请至少选择一个商品", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    //删除
    private void initMenuListView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(DisplayUtil.dip2px(ShopCarActivity.this,80));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        listView.setMenuCreator(creator);
        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        pos = position;
                        // delete
                        deleteCartRequest(list.get(position).cid);

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * Last total computed by setPrice and read by the commit button; it stays 0 until setPrice
     * first runs.
     */
    double num = 0;

    /**
     * 计算总金额
     */
    public void setPrice(List<ShopCarbean> data) {
        num = 0;
        boolean isAll = false;
        // Sums price times quantity over the checked rows. isAll turns true as soon as any row is
        // unchecked, so the box ends up checked only when every row is. Example: "12.5" x2 checked
        // and "3" x1 unchecked give num 25.0, the text "¥25.0" and an unchecked box. A price that
        // is not a number makes parseDouble throw NumberFormatException.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isCheck) {
                num += Double.parseDouble(data.get(i).product.price) * data.get(i).quantity;
            } else {
                isAll = true;
            }
        }
        tv_money.setText("¥" + num);
        updatingCheckbox = true;
        checkbox.setChecked(!isAll);
        updatingCheckbox = false;
    }

    private void getCartListRequest(){
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));

        // The parameters go through encryptMaps together with the endpoint path before posting.
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/cartList");
        // OnSuccessData checks for tag 1 to treat the reply as the cart list.
        APIClient.getInstance().getAPIService(ShopCarbean.class).PostAPI("shop/cartList", param, new APICallback(this, 1));
    }

    private void deleteCartRequest(String cid){
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("cartItemId", cid);

        param = EncryptionMap.getInstance().encryptMaps(param, "shop/removeCart");
        // Tag 2 takes the non-1 branch in OnSuccessData, which handles a finished delete.
        APIClient.getInstance().getAPIService(null).PostAPI("shop/removeCart", param, new APICallback(this, 2));
    }

    int pos = 0;
    /**数据返回处理**/
    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        DialogUtil.cancelDlg();
        if (tag == 1){
            list.clear();
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
        } else {
            // Removes the row saved when the swipe menu was used, then recomputes the total, since
            // that row may have been checked.
            list.remove(pos);
            setPrice(list);
            adapter.notifyDataSetChanged();
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        // Lets go of the static reference, unless a newer screen has already taken it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
