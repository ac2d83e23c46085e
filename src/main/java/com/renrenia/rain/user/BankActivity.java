/*
 * Shows the signed-in user's bound bank cards in a list and opens the bind screen from the title's
 * right icon. The cards are requested from "member/bank/list" on every onResume, so the list is
 * reloaded whenever the user comes back from binding or unbinding a card. OnSuccessData refills
 * the list that the adapter shares and notifies the adapter. It also shows the empty-state text
 * when the server returns zero cards. Error and failure callbacks are left to BaseActivity.
 */
package com.renrenia.rain.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BankListBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

//银行卡列表
public class BankActivity extends BaseActivity {

    private ImageView iv_right;
    private BankAdapter adapter;
    private ListView lv_bank;
    private TextView tv_no_bank;
    /**
     * The adapter holds this same list instance, so it must be cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old items.
     */
    private ArrayList<BankListBean> list = new ArrayList<BankListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bank);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate reloads the cards each time the screen returns
        // to the foreground, for example after BankInfoActivity closes following an unbind.
        bankListRequest();
    }

    private void initView() {
        initTitle("我的银行卡", R.mipmap.bank_r);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        tv_no_bank = (TextView) findViewById(R.id.tv_no_bank);
        adapter = new BankAdapter(this, list);
        lv_bank = (ListView) findViewById(R.id.lv_bank);
        lv_bank.setAdapter(adapter);
        iv_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gotoOtherActivity(BindBankActivity.class);
            }
        });
    }

    private void bankListRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        // The plain parameters are passed with the endpoint path to encryptMaps, and only the
        // returned map is posted.
        param = EncryptionMap.getInstance().encryptMaps(param,"member/bank/list");
        // Tag 1 marks this request in the callbacks, and BankListBean is the bean class handed to
        // the service for this response.
        APIClient.getInstance().getAPIService(BankListBean.class)
                .PostAPI("member/bank/list", param,
                        new APICallback(BankActivity.this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // A null list leaves the current rows and empty-state text untouched; only a non-null
        // list, even an empty one, updates the screen.
        if (apiResponse.data.list != null) {
            if (apiResponse.data.list.size() == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
                tv_no_bank.setVisibility(View.VISIBLE);
            } else {
                tv_no_bank.setVisibility(View.GONE);
                list.clear();
                list.addAll(apiResponse.data.list);
                adapter.notifyDataSetChanged();
            }

        }
    }
    @Override
    public void OnErrorData(String code, Integer tag) {
        super.OnErrorData(code, tag);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
    }
}
