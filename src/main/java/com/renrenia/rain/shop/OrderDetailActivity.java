/*
 * Shows one shop order fetched by id from "shop/orderDetail" and lets the user act on it according
 * to its state. onCreate builds the list with a header (address and state) and a footer (amounts,
 * number, times), then requests the detail; OnSuccessData fills the shared adapter list and calls
 * initData, which maps the server status to the local status field and relabels the tv2 button.
 * onClick then reads that status to open PayActivity with the amount, order number and a short
 * item name, or to post "shop/operationOrder". The static instance lets PayActivity close this
 * screen.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    private LinearLayout ll_bottom;
    private TextView tv_state, tv_all_money, tv_yunfei, tv1, tv2, tv_mobile, tv_name, tv_address, tv_bianhao, tv_create_time, tv_pay_time;
    private RelativeLayout rl_address;
    private ImageView iv;
    private View header_view, bottom_view;
    private ListView listView;
    private CommitOrderAdapter adapter;
    /**
     * Backing list handed to the adapter; rows appear only after OnSuccessData appends to it and
     * calls notifyDataSetChanged. It is never cleared, so a second detail response would add the
     * items again.
     */
    private List<NoStageBean.orderItems> orderList = new ArrayList<>();
    private String orderId;
    private NoStageBean data = new NoStageBean();
    /**
     * Local code, not the server's order_status: initData maps server "0", "1" and "3" to 0, 3 and
     * 2. onClick branches on it and operationOrderRequest sends it as the "operation" parameter.
     */
    private int status = 0;//0 待付款，2已完成，3待收货
    /**
     * Set in onCreate so PayActivity can finish this screen when payment starts.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_order_detail);
        // Read before the request below, which sends this id.
        orderId = getIntent().getStringExtra("orderId");
        instance = this;
        initView();
        // initView must run first, because the detail callback writes into the adapter and the
        // header and footer views it creates.
        orderDetailRequest();
    }

    private void initView() {
        initTitle("订单详情");
        // Header and footer are added before setAdapter below, which older ListView versions
        // require.
        header_view = View.inflate(this, R.layout.header_order, null);
        bottom_view = LayoutInflater.from(this).inflate(R.layout.bottom_order_detail, null);
        listView = (ListView) findViewById(R.id.listview);
        listView.addHeaderView(header_view);
        listView.addFooterView(bottom_view);

        rl_address = (RelativeLayout) header_view.findViewById(R.id.rl_address);
        tv_state = (TextView) header_view.findViewById(R.id.tv_state);
        iv = (ImageView) header_view.findViewById(R.id.iv);

        // tv1 and tv2 come from the activity layout, not the header or footer.
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);

        tv_yunfei = (TextView) bottom_view.findViewById(R.id.tv_yunfei);
        tv_all_money = (TextView) bottom_view.findViewById(R.id.tv_all_money);
        tv_bianhao = (TextView) bottom_view.findViewById(R.id.tv_bianhao);
        tv_create_time = (TextView) bottom_view.findViewById(R.id.tv_create_time);
        tv_pay_time = (TextView) bottom_view.findViewById(R.id.tv_pay_time);

        tv_mobile = (TextView) header_view.findViewById(R.id.tv_mobile);
        tv_name = (TextView) header_view.findViewById(R.id.tv_name);
        tv_address = (TextView) header_view.findViewById(R.id.tv_address);
        ll_bottom = (LinearLayout) bottom_view.findViewById(R.id.ll_bottom);

        rl_address.setVisibility(View.VISIBLE);
        tv_state.setVisibility(View.VISIBLE);
        iv.setVisibility(View.INVISIBLE);

        if (adapter == null) {
            // Created once over orderList with mode 1, so later changes need only
            // notifyDataSetChanged.
            adapter = new CommitOrderAdapter(this, orderList, 1);
            listView.setAdapter(adapter);
        }
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
    }

    private void initData(NoStageBean data) {
        // Always two decimals with at least one integer digit, so 0.5 shows as "0.50" and 12 as
        // "12.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        double yunfei = 0;
        // Reset before parsing, so an empty money string leaves 0 and later opens payment for
        // "0.00".
        money = 0;
        if (!TextUtils.isEmpty(data.freight)) {
            yunfei = Double.parseDouble(data.freight);
        }
        if (!TextUtils.isEmpty(data.money)) {
            money = Double.parseDouble(data.money);
        }
        tv_yunfei.setText("¥" + df.format(yunfei));
        tv_all_money.setText("¥" + df.format(money));
        tv_bianhao.setText("订单编号：" + data.sn);
        tv_create_time.setText("创建时间：" + data.create_date);
        // Only orders past the unpaid state get a payment-time line; an empty payment_date prints
        // just the label.
        if (!data.order_status.equals("0")) {
            tv_pay_time.setText("付款时间：" + (TextUtils.isEmpty(data.payment_date) ? "" : data.payment_date));
        }

        tv_mobile.setText(data.address.phone);
        tv_name.setText("收货人 " + data.address.consignee);
        // Any "|" in the street part is dropped before it is joined to the area name.
        tv_address.setText(data.address.area_name + data.address.address.replace("|", ""));

        ll_bottom.setVisibility(View.VISIBLE);
        // Each case sets status, the state label and tv2's text and style together. Any other
        // value keeps status at 0 and leaves the buttons unchanged.
        switch (data.order_status) {
            case "0":
                status = 0;
                tv1.setVisibility(View.GONE);
                tv_state.setText("待付款");
                tv_state.setTextColor(getResources().getColor(R.color.main_tab_select_text));
                tv2.setText("去支付");
                tv2.setTextColor(getResources().getColor(R.color.main_tab_select_text));
                tv2.setBackgroundResource(R.drawable.register_bg);
                break;
            case "1":
                status = 3;
                tv1.setVisibility(View.VISIBLE);
                tv_state.setText("待收货");
                tv_state.setTextColor(getResources().getColor(R.color.hkz));
                tv2.setText("确认收货");
                tv2.setTextColor(getResources().getColor(R.color.main_tab_select_text));
                tv2.setBackgroundResource(R.drawable.register_bg);
                break;
            case "3":
                status = 2;
                tv1.setVisibility(View.GONE);
                tv_state.setText("已完成");
                tv_state.setTextColor(getResources().getColor(R.color.orange));
                tv2.setText("删除订单");
                tv2.setTextColor(getResources().getColor(R.color.user_text));
                tv2.setBackgroundResource(R.drawable.ed_bg);
                break;
        }
    }

    /**
     * Parsed order total from initData, passed to PayActivity as a double extra.
     */
    double money = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv1://联系卖家
                DialogUtil.showPhoneDlg(this, data.mobile);
                break;
            case R.id.tv2:
                if (status == 0) {
                    // Builds the payment title: one item gives its name, several give the first
                    // name plus the "and more" suffix (items A, B give "A等多件"), and no items leave
                    // it empty.
                    String name = "";
                    for (int i = 0; i < data.orderItems.size(); i++) {
                        name = name + data.orderItems.get(i).name;
                    }
                    if (data.orderItems.size() == 1) {
                        name = data.orderItems.get(0).name;
                    } else if (data.orderItems.size() > 1) {
                        name = data.orderItems.get(0).name + "等多件";
                    }
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("sn", data.sn);
                    intent.putExtra("name", name);
                    startActivity(intent);
                } else if (status == 2) {
                    // Deleting a completed order first asks for confirmation; the request runs
                    // only from the dialog callback.
                    DialogUtil.showEditDlg(this, 2, new DialogUtil.deleteListener() {
                        @Override
                        public void Delete() {
                            operationOrderRequest();
                        }
                    });
                } else {
                    // Reached for status 3: the awaiting-receipt order is confirmed received by
                    // sending operation "3".
                    operationOrderRequest();
                }
                break;
        }
    }

    private void orderDetailRequest() {
        // The progress dialog is closed in OnSuccessData.
        DialogUtil.showDlg(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        // The plain parameters are replaced by the map returned for this path, and that map is
        // what gets posted.
        params = EncryptionMap.getInstance().encryptMaps(params, "shop/orderDetail");
        APIClient.getInstance().getAPIService(NoStageBean.class).PostAPI("shop/orderDetail", params, new APICallback(this, 1));
    }

    private void operationOrderRequest() {
        DialogUtil.showDlg(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("operation", String.valueOf(status));
        params.put("orderId", orderId);
        params = EncryptionMap.getInstance().encryptMaps(params, "shop/operationOrder");
        // No response bean is given here, since success only closes the screen.
        APIClient.getInstance().getAPIService(null).PostAPI("shop/operationOrder", params, new APICallback(this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer flag) {
        DialogUtil.cancelDlg();
        // Flag 1 is the detail request; flag 2 (an order operation) closes the screen instead of
        // refreshing it.
        if (flag == 1) {
            data = response.data.order;
            orderList.addAll(data.orderItems);
            adapter.notifyDataSetChanged();
            initData(data);
        } else {
            this.onBackPressed();
        }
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
