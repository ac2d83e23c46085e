/*
 * Binds BankListBean entries to item_bank rows, showing the bank name and a masked card number
 * that keeps only the last group of up to four digits. The list is the caller's instance, so
 * changes the owning activity makes appear after notifyDataSetChanged. Tapping a row opens
 * BankInfoActivity with the card id, the masked number as displayed and the bank name.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BankListBean;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankListBean> list = new ArrayList<BankListBean>();

    public BankAdapter(Context mContext, List<BankListBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so callers needing card data must read list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank, parent, false);
        }
        TextView tv_yh_name = ViewHolder.get(convertView, R.id.tv_yh_name);
        final TextView tv_code_num = ViewHolder.get(convertView, R.id.tv_code_num);

        tv_yh_name.setText(list.get(position).bankName);
        String cardNo = list.get(position).cardNo;
        if (!TextUtils.isEmpty(cardNo)) {
            cardNo = cardNo.replace(" ", "");
            int length = cardNo.length();
            // Spaces are stripped first. For example, 19 digits give yu 3 and starNum 4, so the
            // row shows four "**** " groups and then the last 3 digits.
            int yu = length % 4;
            int starNum = length / 4;
            String star = "";
            // When the length divides by 4, the tail is a full group of four digits, so one star
            // group is dropped. For example, 16 digits give three star groups and then the last 4
            // digits.
            if (yu == 0) {
                yu = 4;
                starNum = starNum - 1;
            }
            for (int i = 0; i < starNum; i++) {
                star = star + "**** ";
            }
            tv_code_num.setText(star + cardNo.substring(length-yu, length));
        }
        // The listener is set on every bind, so a recycled row opens the card at its current
        // position rather than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BankInfoActivity.class);
                intent.putExtra("id", list.get(position).id);
                // The masked text from the row is sent, not cardNo, so the detail screen only ever
                // has the masked form.
                intent.putExtra("num",tv_code_num.getText().toString());
                intent.putExtra("name", list.get(position).bankName);
                ((BaseActivity) mContext).startActivity(intent);
            }
        });
        return convertView;
    }
}
