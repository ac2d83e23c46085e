/*
 * Lists the user's saved addresses from "member/allAddress", either to manage them (flag 0) or to
 * pick one (flag 1). onCreate reads the mode and the preselected index, builds the adapter over
 * the shared list, then requests the data. OnSuccessData replaces the list contents and switches
 * the empty-state text. A RESULT_OK reply for request code 1001 reloads the list; that code is
 * used both by the add button here and by the edit tap in MyAddressAdapter.
 */
package com.renrenia.rain.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.AddressBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收货地址 / 选择收货地址
 */
public class MyAddressActivity extends BaseActivity {
    private ListView listview;
    private TextView tv_add_address, tv_no_data;
    private List<AddressBean> list = new ArrayList<>();
    private MyAddressAdapter adapter;
    private int flag;
    /**
     * Stays 0 unless the screen opens in pick mode with an "index" extra.
     */
    private int index = 0; // flag==1时，选中的item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_address);
        // flag 0 is manage mode. Any other value gets the pick title and hides the add button, but
        // index is read only when flag is exactly 1.
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            index = getIntent().getIntExtra("index", 0);
        }
        initView();
        getAddressListRequest();
    }

    private void initView() {
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        if (flag == 0) {
            initTitle("我的收货地址");
        } else {
            initTitle("选择收货地址");
            tv_add_address.setVisibility(View.GONE);
        }
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        listview = (ListView) findViewById(R.id.listview);
        // Builds the adapter only once, over the same list that OnSuccessData refills.
        if (adapter == null) {
            adapter = new MyAddressAdapter(this, list, flag, index);
            listview.setAdapter(adapter);
        }
        tv_add_address.setOnClickListener(this);
    }

    private void initData() {
        // Shows the empty message when a load returns no addresses, and hides it otherwise.
        if (list.size() <= 0) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_add_address:
                Intent intent = new Intent(this, NewAddressActivity.class);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Reloads so that an address added or edited under request code 1001 appears
                    // in the list.
                    getAddressListRequest();
                    break;
            }
        }
    }

    private void getAddressListRequest() {
        // The dialog opened here is closed in OnSuccessData.
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        param = EncryptionMap.getInstance().encryptMaps(param, "member/allAddress");
        APIClient.getInstance().getAPIService(AddressBean.class).PostAPI("member/allAddress", param, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        DialogUtil.cancelDlg();
        // Tag 1 is the only tag this activity's request uses; initData still runs for any tag.
        if (tag == 1) {
            list.clear();
            list.addAll(apiResponse.data.list);
            adapter.notifyDataSetChanged();
        }
        initData();
    }
}
