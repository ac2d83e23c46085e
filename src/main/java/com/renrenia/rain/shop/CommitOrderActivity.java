/*
 * Builds an order-confirmation screen that lists the goods being bought, a delivery address, a
 * freight fee and an optional insurance charge, then creates the order and moves on to payment.
 * Goods come from the launching intent, either as a cart list or as a single product turned into a
 * one-item list. The goods total num, the insurance baojia and the freight string fee are combined
 * by setPrice into allMoney. Network replies arrive in OnSuccessData and are routed by tag: 1 is
 * the address list, 2 the created order, 3 the freight. Each reply updates these shared fields and
 * the views that show them.
 */
package com.renrenia.rain.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.AddressBean;
import com.renrenia.rain.bean.FreightBean;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.bean.ShopCarbean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommitOrderActivity extends BaseActivity {
    /**
     * Position of the chosen address. It is passed to the address picker and replaced by the value
     * the picker returns.
     */
    private int index = 0;
    private int flag = 0;//0表示购物车进入订单 1，直接进入
    private ListView listView;
    private View header_view, bottom_view;
    private RelativeLayout rl_goto_address, rl_address;
    private TextView tv_no_address, tv_address, tv_mobile, tv_name, tv_money, tv_commit;
    private TextView tv_kuaidi, tv_baojia;
    private CheckBox checkbox;
    /**
     * Goods total before freight and insurance; set once in initData.
     */
    double num = 0;
    double baojia = 0;//保价
    double allMoney = 0;
    /**
     * Freight as text from the server. It stays "0" until the freight reply arrives, so any total
     * shown before then leaves freight out.
     */
    String fee = "0";
    private CommitOrderAdapter adapter;
    /**
     * Order lines shown by the adapter and encoded into productId. In cart mode the intent's list
     * replaces this one; otherwise it is cleared and refilled with one line.
     */
    private List<ShopCarbean> list = new ArrayList<>();
    /**
     * Selected address. Null means none is chosen, which blocks submitting and makes the address
     * row open the new-address screen instead of the picker.
     */
    private AddressBean adderssBean;
    private ShopBean data = new ShopBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_commit_order);
        // Read before initView because initData branches on it.
        flag = getIntent().getIntExtra("flag", 0);
        initView();
        // Loads the saved addresses so a default can be chosen; the reply arrives in OnSuccessData
        // with tag 1.
        getAddressListRequest();
    }

    private void initView() {
        initTitle("确认订单");
        header_view = View.inflate(this, R.layout.header_order, null);
        bottom_view = LayoutInflater.from(this).inflate(R.layout.bottom_order, null);
        listView = findViewById(R.id.listview);
        listView.addHeaderView(header_view);
        listView.addFooterView(bottom_view);
        rl_goto_address = header_view.findViewById(R.id.rl_goto_address);
        tv_commit = findViewById(R.id.tv_commit);
        tv_no_address = header_view.findViewById(R.id.tv_no_address);
        rl_address = header_view.findViewById(R.id.rl_address);
        tv_address = header_view.findViewById(R.id.tv_address);
        tv_name = header_view.findViewById(R.id.tv_name);
        tv_mobile = header_view.findViewById(R.id.tv_mobile);
        tv_money = findViewById(R.id.tv_money);
        tv_kuaidi = bottom_view.findViewById(R.id.tv_kuaidi);
        checkbox = bottom_view.findViewById(R.id.checkbox);
        tv_baojia = bottom_view.findViewById(R.id.tv_baojia);
        // Must run after the views above are found, because it writes tv_money and tv_baojia.
        initData();
        rl_goto_address.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPrice(isChecked);
            }
        });
    }

    private void initData() {
        if (flag == 0) {
            num = getIntent().getDoubleExtra("all", 0);
            list = (List<ShopCarbean>) getIntent().getSerializableExtra("list");
        } else {
            data = (ShopBean) getIntent().getSerializableExtra("bean");
            // Direct purchase: the product's price string becomes the goods total, and the product
            // is wrapped as a cart line with quantity 1 so that the adapter and the order encoding
            // treat both modes alike.
            num = Double.parseDouble(data.price);
            //转化为ShopCarbean
            ShopCarbean bean = new ShopCarbean();
            bean.product.imageList.addAll(data.imageList);
            bean.product.price = data.price;
            bean.product.id = data.id;
            bean.product.title = data.title;
            bean.quantity=1;
            list.clear();
            list.add(bean);
        }
        // fee is still "0" at this point, so the first total shown equals num.
        allMoney = num + Double.parseDouble(fee);
        tv_money.setText("¥" + allMoney);
        // The charge is 0.5% of num: num = 199.99 gives 99.995, Math.round makes it 100, so baojia
        // = 1.0.
        baojia = Math.round(num * 5 / 10) / 100.0; // rounded to the fen, like every amount paid
        tv_baojia.setText(baojia + "元");
        if (adapter == null) {
            adapter = new CommitOrderAdapter(this, list);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the total from num, fee and, when insured, baojia instead of adjusting the old
     * total, so repeated toggles or freight updates never add up twice. INVISIBLE keeps the
     * label's space in the footer.
     */
    private void setPrice(boolean isChecked) {
        if (isChecked) {
            allMoney = num + baojia + Double.parseDouble(fee);
            tv_money.setText("¥" + allMoney);
            tv_baojia.setVisibility(View.VISIBLE);
        } else {
            allMoney = num + Double.parseDouble(fee);
            tv_money.setText("¥" + allMoney);
            tv_baojia.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_commit:
                if (adderssBean == null) {
                    ToastUtil.showToast(this, "请填写收货地址", Toast.LENGTH_SHORT);
                    break;
                }
                // Encodes the lines as id,quantity pairs joined by "|". For example, product 7 x2
                // and product 9 x1 give "7,2|9,1", with no separator after the last pair.
                String productId = "";
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        productId = productId + list.get(i).product.id + "," + list.get(i).quantity + "|";
                    } else {
                        productId = productId + list.get(i).product.id + "," + list.get(i).quantity;
                    }
                }
                createOrderRequest(productId);
                break;
            // Without an address the user creates one (reply 1002); otherwise the picker opens at
            // the current index (reply 1001).
            case R.id.rl_goto_address:
                if (adderssBean == null) {
                    intent = new Intent(this, NewAddressActivity.class);
                    intent.putExtra("flag", 0);
                    startActivityForResult(intent, 1002);
                } else {
                    intent = new Intent(this, MyAddressActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("index", index);
                    startActivityForResult(intent, 1001);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    ToastUtil.showToast(this, "地址选择成功！ ", Toast.LENGTH_LONG);
                    // The picked address replaces the current one, and freight is fetched again
                    // for its area because fee depends on it. The dialog shown here is closed by
                    // the freight reply.
                    index = data.getIntExtra("index", 0);
                    adderssBean = (AddressBean) data.getSerializableExtra("bean");
                    tv_name.setText("收货人 " + adderssBean.consignee);
                    tv_mobile.setText(adderssBean.phone);
                    tv_address.setText(adderssBean.area_name + adderssBean.address.replace("|", ""));
                    tv_no_address.setVisibility(View.GONE);
                    rl_address.setVisibility(View.VISIBLE);
                    DialogUtil.showDlg(this);
                    getFreightRequest(adderssBean.area);
                    break;
                case 1002:
                    // A new address was added, so the list is reloaded. Since adderssBean is still
                    // null, the first address returned is taken.
                    getAddressListRequest();
                    break;
                default:
                    break;
            }
        }

    }

    private void getAddressListRequest() {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        param = EncryptionMap.getInstance().encryptMaps(param, "member/allAddress");
        APIClient.getInstance().getAPIService(AddressBean.class).PostAPI("member/allAddress", param, new APICallback(this, 1));
    }

    private void createOrderRequest(String productId) {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("addressId", adderssBean.id);
        param.put("productId", productId);
        // Sends the freight currently held in fee, which is "0" if no freight reply has arrived
        // yet.
        param.put("freight", fee);
        //是否购买保价
        if (checkbox.isChecked()) {
            // bj is sent only when insurance is ticked, and it carries the same rounded value
            // shown in the footer.
            param.put("bj", baojia + "");
        }
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/createOrder");
        APIClient.getInstance().getAPIService(String.class).PostAPI("shop/createOrder", param, new APICallback(this, 2));
    }

    /**
     * No dialog is shown here; the callers show it, and the tag 3 reply closes it.
     */
    private void getFreightRequest(String area) {
        HashMap<String, String> param = new HashMap<>();
        param.put("area", area);
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/freight");
        APIClient.getInstance().getAPIService(FreightBean.class).PostAPI("shop/freight", param, new APICallback(this, 3));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        Intent intent;
        if (tag == 1) {
            if (apiResponse.data.list.size() > 0) {
                // An address that is already chosen is kept; only when none is set does the first
                // listed one become the default. The dialog stays open here until the freight
                // reply that follows.
                if (adderssBean == null) {
                    adderssBean = (AddressBean) apiResponse.data.list.get(0);
                }
                tv_no_address.setVisibility(View.GONE);
                rl_address.setVisibility(View.VISIBLE);
                tv_name.setText("收货人 " + adderssBean.consignee);
                tv_mobile.setText(adderssBean.phone);
                tv_address.setText(adderssBean.area_name + adderssBean.address.replace("|", ""));
                getFreightRequest(adderssBean.area);
            } else {
                // Empty list: no freight is requested, so the dialog is closed here and the
                // no-address prompt is shown.
                DialogUtil.cancelDlg();
                adderssBean = null;
                tv_no_address.setVisibility(View.VISIBLE);
                rl_address.setVisibility(View.GONE);
            }
        } else if (tag == 2) {
            DialogUtil.cancelDlg();
            String sn = apiResponse.data.sn;
            intent = new Intent(this, PayActivity.class);
            // allMoney is the total last computed by setPrice, including freight and any
            // insurance.
            intent.putExtra("money", allMoney);
            intent.putExtra("sn",sn);
            // The label is the first item's title, with a suffix added when more than one line is
            // ordered.
            intent.putExtra("name", list.get(0).product.title + (list.size() > 1 ? "等多件" : ""));
            startActivity(intent);
            // In cart mode the cart screen is finished as well, so neither screen stays on the
            // back stack. The null check covers the case where no cart instance is alive.
            if(flag==0 && ShopCarActivity.instance != null){
                ShopCarActivity.instance.finish();
            }
            finish();
        } else {
            DialogUtil.cancelDlg();
            // Freight reply: stores the fee and applies the current insurance choice again so that
            // the total includes the new freight.
            fee = apiResponse.data.object.freight;
            tv_kuaidi.setText("快递" + fee + "元");
            setPrice(checkbox.isChecked());
        }
    }
}
