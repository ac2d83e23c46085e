/*
 * Shows one product's detail page and lets the user pay in full or in installments, favourite it,
 * or add it to the cart. onCreate reads the product id and posts an encrypted product/detail
 * request. Every request reports back through OnSuccessData, which tells the results apart by the
 * integer tag given to its APICallback: 1 for collect, 2 for detail, 3 for uncollect and 4 for
 * add-to-cart. The detail result (tag 2) replaces data, rebuilds the stage list that
 * GoodsGridAdapter shares, and fills the banner, the HTML description and the favourite icon.
 * Until that result arrives, clicks read the empty ShopBean created with the field. The grid
 * selection sets isStage and stage, which decide where the buy button goes.
 */
package com.renrenia.rain.shop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.util.OneapmWebViewClient;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.SeriesList;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.bean.SpecBean;
import com.renrenia.rain.bean.SpecDetailBean;
import com.renrenia.rain.bean.Stage;
import com.renrenia.rain.home.BorrowerActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.renrenia.rain.view.AutomaticViewPager;
import com.renrenia.rain.view.NoScrollGridView;
import com.renrenia.rain.view.YsnowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity {
    private ImageView iv_back, iv_collect;
    private TextView tv_goods_title, tv_price, tv_buy, tv_addcart, tv_yuegong;
    private NoScrollGridView gridView;
    private GoodsGridAdapter adapter;
    private View line;
    private ProgressBar progressbar;
    private YsnowWebView webView;
    private AutomaticViewPager mpager;
    private List<SeriesList> imageList = new ArrayList<>();
    private LinearLayout dotLayout;
    private int flag = 0;
    private ShopBean data = new ShopBean();
    /**
     * Stage options behind the grid, passed by reference to GoodsGridAdapter. Index 0 is the
     * full-payment entry built in OnSuccessData, and server stages follow it.
     */
    private List<Stage> list = new ArrayList<>();
    private String productId = "";
    /**
     * Stage value of the selected installment, sent to BorrowerActivity. It stays "0" until the
     * detail result contains at least one stage.
     */
    private String stage = "0";
    private List<SpecBean> specList = new ArrayList<>();
    private PopupWindow popupWindow;
    private int count = 1;
    /**
     * isCollect picks collect or uncollect on the next tap. isStage starts true so that it matches
     * the adapter's default selection at index 1.
     */
    private boolean isCollect, isStage = true;
    private SpecAdapter specAdapter;
    private List<String> idList = new ArrayList<>();
    /**
     * Prepended to the HTML description so the page scales to the device width and images shrink
     * to fit the screen.
     */
    private String header = "<head><meta content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0\" name=\"viewport\" /> <style>img{max-width:100%; height : auto !important}</style></head>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_goods_detail);
        flag = getIntent().getIntExtra("flag", 0);
        productId = getIntent().getStringExtra("id");
        // Views and the adapter must exist before the request goes out, because the detail
        // callback writes into them.
        initView();
        getDetailRequest();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_addcart = (TextView) findViewById(R.id.tv_addcart);
        tv_yuegong = (TextView) findViewById(R.id.tv_yuegong);
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        webView = (YsnowWebView) findViewById(R.id.ac_webview);
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        mpager = (AutomaticViewPager) findViewById(R.id.vp_advertisement);
        dotLayout = (LinearLayout) findViewById(R.id.dot_ll);
        line = findViewById(R.id.line);
        // Starts in installment mode: add-to-cart and its divider stay hidden until the user picks
        // position 0.
        tv_addcart.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new GoodsGridAdapter(this, list);
            gridView.setAdapter(adapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrent(position);
                // Position 0 is the full-payment entry, so the monthly text hides and add-to-cart
                // shows. Any other position stores its stage and shows its monthly price; for
                // example, price "300" gives "月供 ¥ 300".
                if (position == 0) {
                    isStage = false;
                    tv_yuegong.setVisibility(View.GONE);
                    tv_addcart.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                } else {
                    isStage = true;
                    tv_yuegong.setVisibility(View.VISIBLE);
                    tv_addcart.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    stage = list.get(position).stage;
                    setTextSize("月供 ¥ " + list.get(position).price);
                }
            }
        });
        iv_back.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        tv_addcart.setOnClickListener(this);
    }

    private void initData() {
        tv_goods_title.setText(data.title);
        tv_price.setText("¥ " + data.price);
        initAutomaticView();
        initWebView(data.content);
        // Only the string "0" counts as not favourited, and any other value shows the red icon.
        if (data.isCollect.equals("0")) {
            isCollect = false;
            iv_collect.setImageResource(R.mipmap.collect);
        } else {
            isCollect = true;
            iv_collect.setImageResource(R.mipmap.red_collect);
        }
    }

    private void initAutomaticView() {
        // The pager rotates these images every 4000 ms and draws its indicator dots into
        // dotLayout.
        imageList.addAll(data.imageList);
        mpager.start(this, 4000, dotLayout, R.layout.fg_home_dot,
                R.id.ad_item_v, R.mipmap.white_cicle, R.mipmap.trans_cicle, imageList, 4);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_collect:
                // isCollect flips only when the server confirms, in the tag 1 or tag 3 branch of
                // OnSuccessData.
                if (!isCollect)
                    collectRequest();
                else
                    cancelRequest();
                break;
            case R.id.tv_buy:
                // Installment mode passes the stage and the product id to BorrowerActivity. Full
                // payment hands the whole bean to CommitOrderActivity. Either way this screen
                // finishes, so going back skips it.
                if (isStage) {
                    Intent intent = new Intent(this, BorrowerActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("stage", stage);
                    intent.putExtra("id", data.id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CommitOrderActivity.class);
                    intent.putExtra("bean", data);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.tv_addcart:
                // The dialog is closed in the tag 4 branch of OnSuccessData.
                DialogUtil.showDlg(this);
                addCartRequest();
                break;
        }
    }

    private void addCartRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("memberId", SharedPreferencesUtils.getInstance().getString("userId"));
        // Id and quantity are joined by a comma, and the quantity is always 1 here; for example,
        // id 123 gives "123,1".
        param.put("productId", data.id + "," + 1);
        // The endpoint name goes to encryptMaps along with the parameters, and the returned map
        // replaces the plain one.
        param = EncryptionMap.getInstance().encryptMaps(param, "shop/addCart");
        APIClient.getInstance().getAPIService(null)
                .PostAPI("shop/addCart", param, new APICallback(this, 4));
    }

    private void collectRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("productId", data.id);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/collect");
        APIClient.getInstance().getAPIService(null)
                .PostAPI("product/collect", param, new APICallback(this, 1));
    }

    private void cancelRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("productId", data.id);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/uncollect");
        APIClient.getInstance().getAPIService(null)
                .PostAPI("product/uncollect", param, new APICallback(this, 3));
    }

    private void getDetailRequest() {
        DialogUtil.showDlg(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("id", productId);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/detail");
        // Only this request passes a response class. Its callback is the only branch that reads
        // apiResponse.data.
        APIClient.getInstance().getAPIService(ShopBean.class)
                .PostAPI("product/detail", param, new APICallback(this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        if (tag == 2) {
            DialogUtil.cancelDlg();
            data = apiResponse.data.product;
            // The list is rebuilt rather than appended to. A full-payment entry with price "0"
            // goes in first, so server stage k lands at grid position k + 1.
            list.clear();
            Stage bean = new Stage();
            bean.price = "0";
            bean.stage = "未分";
            list.add(bean);
            list.addAll(apiResponse.data.product.stageList);
            adapter.notifyDataSetChanged();
            // Defaults to the first installment to match the adapter's initial selection. With no
            // server stages, stage and the monthly text keep their previous values.
            if (list.size() > 1) {
                stage = list.get(1).stage;
                setTextSize("月供 ¥ " + list.get(1).price);
            }
            initData();
        } else if (tag == 1) {
            isCollect = true;
            iv_collect.setImageResource(R.mipmap.red_collect);
        } else if (tag == 3) {
            isCollect = false;
            iv_collect.setImageResource(R.mipmap.collect);
        } else {
            DialogUtil.cancelDlg();
            ToastUtil.showToast(this, "加入购物车成功", Toast.LENGTH_SHORT);
            gotoOtherActivity(ShopCarActivity.class);
            finish();
        }
    }

    private void initWebView(String url) {
        // Null or empty content skips all web view setup and leaves the progress bar as the layout
        // declares it.
        if (!TextUtils.isEmpty(url)) {
            progressbar.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings()
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setVerticalScrollBarEnabled(false); //垂直不显示
            webView.setVerticalScrollbarOverlay(false);
            webView.setHorizontalScrollBarEnabled(false); //水平不显示
            webView.setHorizontalScrollbarOverlay(false);
            webView.loadDataWithBaseURL(null, header + url, "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressbar.setProgress(newProgress);
                    // The bar hides only at exactly 100, so a page that stalls leaves it visible.
                    if (newProgress == 100) {
                        progressbar.setVisibility(View.GONE);
                    }
                }
            });
            webView.setWebViewClient(new HelloWebViewClient());
        }
    }


    // Web视图
    private class HelloWebViewClient extends OneapmWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens inside this same WebView. Returning true tells WebView that the app
            // has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private void setTextSize(String str) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // Sets the first two characters ("月供") to 15sp, converted to pixels, while the rest keeps
        // the TextView's own size. str must have at least two characters, or setSpan throws.
        style.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 15)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_yuegong.setText(style);
    }

    /**
     * Works like a radio group inside one spec group: only item secondPosition of group
     * firstPosition stays selected, and other groups are untouched. An out-of-range firstPosition
     * changes nothing.
     */
    public void selectOne(int firstPosition, int secondPosition) {
        for (int i = 0; i < specList.size(); i++) {
            if (i == firstPosition) {
                for (int j = 0; j < specList.get(i).list.size(); j++) {
                    if (j == secondPosition) {
                        specList.get(i).list.get(j).isSelect = true;
                    } else {
                        specList.get(i).list.get(j).isSelect = false;
                    }
                }
            }
        }
        specAdapter.notifyDataSetChanged();
    }

    private boolean isOK() {
        // Rebuilt on every check from the isSelect flags, holding the names of the selected items.
        idList.clear();
        for (int i = 0; i < specList.size(); i++) {
            for (int j = 0; j < specList.get(i).list.size(); j++) {
                if (specList.get(i).list.get(j).isSelect) {
                    idList.add(specList.get(i).list.get(j).name);
                }
            }
        }
        // selectOne allows at most one pick per group, so reaching the group count means every
        // group has a pick. For example, with 3 groups and 2 picks it toasts and returns false.
        if (idList.size() < specList.size()) {
            ToastUtil.showToast(this, "请选择商品条件", Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }
    }

    String[] test = new String[]{"机身颜色", "网络类型", "机身内存"};
    String[] test1 = new String[]{"土豪金", "脑残粉", "深空灰", "太空银"};
    String[] test2 = new String[]{"移动4G", "中国联通", "电信8G", "移动联通双4G", "全网通"};
    String[] test3 = new String[]{"4g", "8g", "16g", "32g", "128g", "无限大"};

    private void initCartWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.window_add_cart, null);
        // The PopupWindow is created once and keeps the first inflated view, but the bottom view
        // and the listeners are set up again on each call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        View bottom = LayoutInflater.from(this).inflate(R.layout.bottom_shop_popdetail, null);
        ImageView iv_canael = (ImageView) view.findViewById(R.id.iv_canael);
        LinearLayout ll_minus = (LinearLayout) bottom.findViewById(R.id.ll_minus);
        ImageView iv_minus = (ImageView) bottom.findViewById(R.id.iv_minus);
        LinearLayout ll_plus = (LinearLayout) bottom.findViewById(R.id.ll_plus);
        TextView tv_num = (TextView) bottom.findViewById(R.id.tv_num);
        TextView tv_addcart = (TextView) view.findViewById(R.id.tv_addcart);
        TextView tv_buy = (TextView) view.findViewById(R.id.tv_buy);
        ListView listView = (ListView) view.findViewById(R.id.lv_spec);
        // The quantity stepper sits below the spec groups as a list footer.
        listView.addFooterView(bottom);
        // The active minus image shows only when the count is above 1.
        if (count > 1) {
            iv_minus.setImageResource(R.mipmap.iv_minus);
        }
        // Builds three spec groups with ids "0" to "2": group 0 from test1 (4 items), group 1 from
        // test2 (5) and group 2 from test3 (6).
        for (int i = 0; i < test.length; i++) {
            SpecBean bean = new SpecBean();
            bean.id = i + "";
            bean.name = test[i];
            if (i == 0) {
                for (int j = 0; j < test1.length; j++) {
                    SpecDetailBean bean1 = new SpecDetailBean();
                    bean1.name = test1[j];
                    bean.list.add(bean1);
                }
            } else if (i == 1) {
                for (int j = 0; j < test2.length; j++) {
                    SpecDetailBean bean1 = new SpecDetailBean();
                    bean1.name = test2[j];
                    bean.list.add(bean1);
                }
            } else {
                for (int j = 0; j < test3.length; j++) {
                    SpecDetailBean bean1 = new SpecDetailBean();
                    bean1.name = test3[j];
                    bean.list.add(bean1);
                }
            }
            specList.add(bean);
        }
        // The adapter and its click callback are bound only on the first call, and they route item
        // taps to selectOne.
        if (specAdapter == null) {
            specAdapter = new SpecAdapter(this, specList, new SpecAdapter.OnCustomListener() {
                @Override
                public void OnSpecItemClick(int firstPosition, int secondPosition) {
                    selectOne(firstPosition, secondPosition);
                }
            });
            listView.setAdapter(specAdapter);
        }
        iv_canael.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOK()) {
                    Intent intent = new Intent(GoodsDetailActivity.this, BorrowerActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("stage", stage);
                    intent.putExtra("id", data.id);
                    startActivity(intent);
                    popupWindow.dismiss();
                }
            }
        });
        tv_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOK()) {
                    gotoOtherActivity(ShopCarActivity.class);
                    popupWindow.dismiss();
                }
            }
        });
        // The stepper views travel as tags, so the listener reads and updates them without fields.
        ll_minus.setTag(R.id.tv_num_ids, tv_num);
        ll_minus.setTag(R.id.iv_minus_ids, iv_minus);
        ll_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_num = (TextView) v.getTag(R.id.tv_num_ids);
                ImageView iv_minus = (ImageView) v.getTag(R.id.iv_minus_ids);
                // Re-reads the count from the displayed text and floors it at 1; for example, "2"
                // becomes 1. At 1, if isCollect is set, it is cleared and the minus image switches
                // to iv_minus_no.
                count = Integer.parseInt(tv_num.getText().toString());
                if (count > 1)
                    count--;
                else
                    count = 1;
                if (count == 1 && isCollect) {
                    isCollect = false;
                    iv_minus.setImageResource(R.mipmap.iv_minus_no);
                }
                tv_num.setText(String.valueOf(count));
            }
        });
        ll_plus.setTag(R.id.tv_num_ids, tv_num);
        ll_plus.setTag(R.id.iv_minus_ids, iv_minus);
        ll_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv_num = (TextView) v.getTag(R.id.tv_num_ids);
                ImageView iv_minus = (ImageView) v.getTag(R.id.iv_minus_ids);
                count = Integer.parseInt(tv_num.getText().toString());
                // Leaving 1 switches the minus image back to active and sets isCollect before
                // incrementing; for example, "1" becomes 2.
                if (count == 1 && !isCollect) {
                    isCollect = true;
                    iv_minus.setImageResource(R.mipmap.iv_minus);
                }
                count++;
                tv_num.setText(String.valueOf(count));
            }
        });
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        // A background drawable is set so that outside touches can dismiss the window together
        // with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
