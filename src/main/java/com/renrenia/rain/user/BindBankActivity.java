/*
 * Collects a bank, a card number and a phone number and binds the card. On create it requests the
 * supported banks from "common/banklist" with tag 1. Tapping the selector row shows those banks in
 * a drop-down popup, and picking one fills the bank name text and bankId. MyWatcher reformats the
 * card field into space-separated groups of four as the user types. The title's right icon runs
 * canBind, and only when every check passes does it show a progress dialog and post to
 * "member/bank/bind" with tag 2. OnSuccessData tells the two responses apart by tag and closes the
 * screen after a successful bind.
 */
package com.renrenia.rain.user;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BankNameBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 绑定银行卡
 */
public class BindBankActivity extends BaseActivity {

    private ImageView iv_right, iv_down_up;
    private LinearLayout rl_xuanze;
    private PopupWindow popBank;
    private ArrayList<BankNameBean> list = new ArrayList<>();
    private int clickPsition = -1;
    /**
     * Set only by a popup selection and sent as "bankType"; canBind's check on the bank name text
     * keeps a bind from going out before a bank is picked.
     */
    private String bankId;
    private TextView tv_yh;
    private EditText et_kahao, et_phone;
    private Animation anim, end_anim;
    private String arrowFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bind_bank);
        initView();
        bankRequest();
    }

    private void initView() {
        initTitle("绑定银行卡", R.mipmap.title_right);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        iv_down_up = (ImageView) findViewById(R.id.iv_down_up);
        rl_xuanze = (LinearLayout) findViewById(R.id.rl_xuanze);
        rl_xuanze.setOnClickListener(this);
        tv_yh = (TextView) findViewById(R.id.tv_yh);
        et_kahao = (EditText) findViewById(R.id.et_kahao);
        et_phone = (EditText) findViewById(R.id.et_phone);
        // Fill-after keeps the arrow in its end state: anim plays when the popup opens, and
        // end_anim plays when it is dismissed.
        anim = AnimationUtils.loadAnimation(this, R.anim.first);
        anim.setFillAfter(true);
        end_anim = AnimationUtils.loadAnimation(this, R.anim.secrond);
        end_anim.setFillAfter(true);

        MyWatcher myWatcher = new MyWatcher();

        et_kahao.addTextChangedListener(myWatcher);
    }

    /**
     * Rebuilds the whole card-number text after an edit: it strips every space, inserts one after
     * each four characters, and moves the cursor right by the number of spaces added.
     */
    class MyWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;

        int location = 0;// 记录光标的位置
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        int konggeNumberB = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the old length and counts the spaces in the old text; afterTextChanged
            // compares this count with the new one to shift the cursor.
            beforeTextLength = s.length();
            // The buffer is emptied so that it holds only the new text appended in onTextChanged.
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // 格式化时自身触发的回调不再处理
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                // A reformat is requested only when the length changed and the text is longer than
                // 3 characters. During the reformatting setText, isChanged is still true, so the
                // nested call takes the else branch, resets it, and the nested afterTextChanged
                // does nothing.
                isChanged = true;
            } else {
                isChanged = false;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                // Cursor position after the user's edit, before the text is rebuilt.
                location = et_kahao.getSelectionEnd();
                int index = 0;
                // Deletes every space; index only advances past non-space characters because
                // deleting shifts the next character into the same slot.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                // A space goes in wherever index % 5 == 4, and the loop bound grows with each
                // insert. For example, "123456789" becomes "1234 5678 9", and "12345678" becomes
                // "1234 5678" with no trailing space.
                while (index < buffer.length()) {
                    if (index % 5 == 4) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // For example, typing a fifth digit after "1234" (no spaces) gives "1234 5" (one
                // space), so the cursor moves from 5 to 6 and stays after the new digit.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // The cursor is clamped to the rebuilt text, because the shift above can push it
                // past the end.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // This setText runs the watcher again; the isChanged handling in onTextChanged
                // stops it from reformatting a second time.
                et_kahao.setText(str);
                Editable etable = et_kahao.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_xuanze:
                iv_down_up.startAnimation(anim);
                // The popup appears just below the row, offset right by half the row's width. If
                // the bank list has not arrived yet, it shows no rows.
                showPop(v, v.getWidth() / 2, 0, list);
                break;

            case R.id.iv_right:
                if (canBind()) {
                    DialogUtil.showDlg(BindBankActivity.this);
                    bindRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the bank, card number and phone in that order and stops at the first failure with a
     * toast, shaking the field when it is a text field; returns true only if every check passes.
     */
    private boolean canBind() {
        boolean result = false;
        if (TextUtils.isEmpty(tv_yh.getText().toString().trim())) {
            ToastUtil.showToast(this, "您尚未选择银行!", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_kahao.getText().toString().trim())) {
            ToastUtil.showToast(this, "银行卡号不能为空!", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(et_kahao);
        } else if (et_kahao.getText().toString().length() < 16
                || et_kahao.getText().toString().length() > 23) {
            // The length includes the spaces MyWatcher inserted, so 16 to 23 characters means 13
            // to 19 digits. For example, 19 digits format to "1234 5678 9012 3456 789", which is
            // exactly 23 characters.
            ToastUtil.showToast(this, "请输入正确的银行卡号!", Toast.LENGTH_SHORT);
            YoYo.with(Techniques.Shake)
                    .duration(1000)
                    .playOn(et_kahao);
        } else {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                ToastUtil.showToast(this, "手机号不能为空!", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(et_phone);
            } else if (!et_phone
                    .getText()
                    .toString()
                    .matches(
                            "^(1([34578][0-9]))\\d{8}$")) {
                // The pattern accepts exactly 11 digits that start with 1 followed by 3, 4, 5, 7
                // or 8.
                ToastUtil.showToast(this, "手机号码格式不正确！", Toast.LENGTH_SHORT);
                YoYo.with(Techniques.Shake)
                        .duration(1000)
                        .playOn(et_phone);
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showPop(View v, int x, int y, final ArrayList<BankNameBean> list) {

        View popv1 = LayoutInflater.from(this).inflate(R.layout.pop_sort,
                null);

        // The dismiss listener sets popBank to null, so each opening after a dismissal wraps a
        // fresh PopupWindow around the newly inflated layout.
        if (popBank == null) {
            popBank = new PopupWindow(popv1, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
        }
        popBank.setFocusable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popBank.setBackgroundDrawable(new BitmapDrawable());
        popBank.setOutsideTouchable(true);
        popBank.update();
        popBank.showAsDropDown(v, x, y);
        // On dismiss the reference is cleared for the next opening, and the closing arrow
        // animation plays.
        popBank.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popBank = null;
                iv_down_up.startAnimation(end_anim);
            }
        });

        ListView lv_sort = (ListView) popv1.findViewById(R.id.lv_sort);
        // The activity's bank list is passed, and only the tag-1 response fills it.
        lv_sort.setAdapter(new SortAdapter(this, list));
        lv_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shown name is what canBind checks, and the id is what bindRequest sends as
                // "bankType".
                tv_yh.setText(list.get(position).bankName);
                bankId = list.get(position).id;
                if (clickPsition != position) {
                    clickPsition = position;
                }
                popBank.dismiss();
            }
        });

    }

    /**
     * 支持银行列表接口
     */
    private void bankRequest() {
        HashMap<String, String> param = new HashMap<>();
        param = EncryptionMap.getInstance().encryptMaps(param,"common/banklist");
        APIClient.getInstance().getAPIService(BankNameBean.class)
                .PostAPI("common/banklist", param, new APICallback(
                        BindBankActivity.this, 1));
    }

    /**
     * 银行卡绑定
     */
    private void bindRequest() {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("bankType", bankId);
        // trim only removes spaces at the ends, so the inner spaces from MyWatcher's grouping are
        // sent with the digits.
        param.put("cardNo", et_kahao.getText().toString().trim());
        param.put("mobile", et_phone.getText().toString().trim());
        param = EncryptionMap.getInstance().encryptMaps(param,"member/bank/bind");
        // No bean class is given because the bind response is not read; success only shows a toast
        // and closes the screen.
        APIClient.getInstance().getAPIService(null).PostAPI("member/bank/bind", param,
                new APICallback(BindBankActivity.this, 2));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // Tag 1 is the bank list; any other tag is the bind. A null list keeps whatever banks were
        // loaded before.
        if (tag == 1) {
            if (apiResponse.data.list != null) {
                list.clear();
                list.addAll(apiResponse.data.list);
            }
        } else {
            // Cancels the progress dialog that onClick opened before bindRequest.
            DialogUtil.cancelDlg();
            ToastUtil.showToast(BindBankActivity.this, "银行卡绑定成功", Toast.LENGTH_SHORT);
            onBackPressed();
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
