/*
 * Lets the user pick a loan amount and a repayment plan from drop-down lists and a loan type from
 * five radio buttons, then submits them to "borrow/borrowinfo". The request also carries borrower
 * details read from shared preferences as JSON. The term list is rebuilt from the chosen amount
 * each time it opens. Choosing a new amount clears the chosen term. The submit path runs isOK,
 * then SentDataRequest, then OnSuccessData or OnErrorData. Either callback opens SuccessActivity
 * and finishes both this screen and BorrowerActivity.instance.
 */
package com.renrenia.rain.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BankNameBean;
import com.renrenia.rain.bean.BorrowerBean;
import com.renrenia.rain.constant.Constant;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.user.SortAdapter;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StartBorrowerActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private RadioButton radio1, radio2, radio3, radio4, radio5;
    /**
     * Loan type sent as "type": 1 to 5 for radio1 to radio5, and 1 when the user changes nothing.
     */
    private int current = 1;
    private TextView et1, et2;
    private PopupWindow popupWindow;
    private String money_select;
    private RelativeLayout rl3;
    /**
     * list1 holds the fixed amount rows. list2 is cleared and refilled on each et2 click, so its
     * rows always match the current amount.
     */
    private ArrayList<BankNameBean> list1 = new ArrayList<>();
    private ArrayList<BankNameBean> list2 = new ArrayList<>();
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity instance = null;
    private BorrowerBean data;
    private String borrowId = "";
    /**
     * Term code from Constant.MONTHDAY for the chosen row; it stays null until a term row is
     * tapped.
     */
    private String time_seclect;
    private int money, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_start_borrower);
        instance = this;
        money = getIntent().getIntExtra("money", 0);
        day = getIntent().getIntExtra("day", 0);
        Gson gson = new Gson();
        // Borrower details stored earlier as JSON under "borrower"; SentDataRequest copies their
        // fields into the request.
        String txt = SharedPreferencesUtils.getInstance().getString("borrower");
        data = gson.fromJson(txt, BorrowerBean.class);
        initView();
    }

    private void initView() {
        initTitle(getResources().getString(R.string.borrower_start_1), getResources().getString(R.string.borrower_start_2));
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        radio5 = (RadioButton) findViewById(R.id.radio5);
        et1 = (TextView) findViewById(R.id.et1);
        et2 = (TextView) findViewById(R.id.et2);
        // Each amount string becomes a row's bankName. Picking a row puts that text into et1,
        // which onClick later parses with Integer.parseInt, so these entries must be plain integer
        // strings.
        for (int i = 0; i < Constant.MONEY.length; i++) {
            BankNameBean bean = new BankNameBean();
            bean.bankName = Constant.MONEY[i];
            list1.add(bean);
        }
        et1.setOnClickListener(this);
        et2.setOnClickListener(this);
        // Sizes rl3 to the pixel width and height of the borrower_boder_l image, so the container
        // matches that frame.
        Bitmap map1 = BitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.borrower_boder_l);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) rl3.getLayoutParams();
        parms.width = map1.getWidth();
        parms.height = map1.getHeight();
        rl3.setLayoutParams(parms);
        // Maps the checked button id to current; an id outside radio1 to radio5 leaves current
        // unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        current = 1;
                        break;
                    case R.id.radio2:
                        current = 2;
                        break;
                    case R.id.radio3:
                        current = 3;
                        break;
                    case R.id.radio4:
                        current = 4;
                        break;
                    case R.id.radio5:
                        current = 5;
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et1:
                showPop(et1, 0, 0, list1, 0);
                break;
            case R.id.et2:
                if (!TextUtils.isEmpty(et1.getText().toString())) {
                    // et1 only gets text from list1 rows, so it holds a whole amount here.
                    int all = Integer.parseInt(et1.getText().toString());
                    list2.clear();
                    // Builds six rows using MONTHDAY indexes 0 to 5, so that array needs at least
                    // six entries. Rows 1 to 5 stand for 3, 6, 9, 12 and 15 periods (i * 3).
                    for (int i = 0; i < 6; i++) {
                        BankNameBean bean = new BankNameBean();
                        bean.time = Constant.MONTHDAY[i];
                        // Row 0 gets a fixed label with no instalment sum.
                        if (i == 0)
                            bean.bankName = "30天免息";
                        else {
                            // Per-period amount is amount / periods plus 2% of the whole amount.
                            // For amount 3000 and i = 2: 3000 / 6 = 500, plus 60, gives 560, shown
                            // as "¥560.00*6期".
                            double num = (double) all / (i * 3) + all * 0.02;
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            bean.bankName = "¥" + decimalFormat.format(num) + "*" + i * 3 + "期";
                        }
                        list2.add(bean);
                    }
                    showPop(et2, 0, 0, list2, 1);
                } else {
                    ToastUtil.showToast(StartBorrowerActivity.this, "请先选择借款金额", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_right:
                if (isOK())
                    SentDataRequest();
                break;
        }
    }

    /**
     * flag 0 shows the amount list and any other value the term list. A new window is built
     * whenever popupWindow is null, and the dismiss listener sets it back to null after each
     * close.
     */
    private void showPop(View v, int x, int y, final ArrayList<BankNameBean> list, final int flag) {
        View popv1 = LayoutInflater.from(this).inflate(R.layout.pop_sort, null);
        if (popupWindow == null)
            popupWindow = new PopupWindow(popv1, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        // A background drawable plus outside-touchable lets a tap outside the list close the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(v, x, y);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        ListView lv_sort = (ListView) popv1.findViewById(R.id.lv_sort);
        lv_sort.setAdapter(new SortAdapter(this, list));
        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A new amount blanks et2, because the term rows and their sums depend on the
                // amount.
                if (flag == 0) {
                    money_select = list.get(position).bankName;
                    et1.setText(money_select);
                    et2.setText("");
                } else {
                    // A term row keeps its MONTHDAY code for the request while et2 shows the
                    // repayment text.
                    time_seclect = list.get(position).time;
                    et2.setText(list.get(position).bankName);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the loading dialog before posting. The request goes to "borrow/borrowinfo" with tag 1;
     * APICallback hides the dialog itself on error or failure and leaves it to OnSuccessData on
     * success.
     */
    private void SentDataRequest() {
        DialogUtil.showDlg(StartBorrowerActivity.this);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("name", data.name);
        param.put("identity", data.identity);
        param.put("mobile", data.mobile);
        param.put("school", data.school);
        param.put("address", data.adddress);
        param.put("money", et1.getText().toString());
        param.put("timeLimite", time_seclect);
        param.put("type", String.valueOf(current));
        // The map is passed through EncryptionMap with the same action name before posting, and
        // the returned map replaces param.
        param = EncryptionMap.getInstance().encryptMaps(param, "borrow/borrowinfo");
        APIClient.getInstance().getAPIService(String.class).PostAPI("borrow/borrowinfo", param, new APICallback(StartBorrowerActivity.this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer flag) {
        DialogUtil.cancelDlg();
        Intent inten = new Intent(StartBorrowerActivity.this, SuccessActivity.class);
        inten.putExtra("tag", Integer.parseInt(response.status));
        startActivity(inten);
        BorrowerActivity.instance.finish();
        finish();
    }

    @Override
    public void OnErrorData(String msg, Integer flag) {
        ErrorUtils.showErrorMsg(StartBorrowerActivity.this, msg);
        Intent inten = new Intent(StartBorrowerActivity.this, SuccessActivity.class);
        inten.putExtra("tag", 1);
        startActivity(inten);
        BorrowerActivity.instance.finish();
        finish();
    }

    /**
     * Checks et1 first, then et2. The first empty field gets a toast and a one-second shake, and
     * only two filled fields return true.
     */
    private boolean isOK() {
        boolean bool = false;
        if (TextUtils.isEmpty(et1.getText().toString())) {
            ToastUtil.showToast(StartBorrowerActivity.this, getResources().getString(R.string.borrower_start_3), Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et1);
        } else if (TextUtils.isEmpty(et2.getText().toString())) {
            ToastUtil.showToast(StartBorrowerActivity.this, getResources().getString(R.string.borrower_start_5), Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake).duration(1000).playOn(et2);
        } else {
            bool = true;
        }
        return bool;
    }
}
