/*
 * Binds each repayment record to an item_repayment row with the loan time, the loan amount, the
 * repaid amount and a colored state label with a matching colored line. Rows are recycled through
 * convertView. The list it reads is the caller's own instance, so the caller's changes appear
 * after notifyDataSetChanged.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.HkBean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RepaymentAdapter extends BaseAdapter {

    private Context mContext;
    private List<HkBean> list = new ArrayList<>();

    public RepaymentAdapter(Context mContext, List<HkBean> list) {
        this.mContext = mContext;
        // Replaces the empty default with the caller's reference, so the caller's clear and addAll
        // calls are what this adapter renders.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repayment, parent, false);
        }

        TextView tv_jk_time = ViewHolder.get(convertView, R.id.tv_jk_time);
        TextView tv_hk_state = ViewHolder.get(convertView, R.id.tv_hk_state);
        TextView tv_jk = ViewHolder.get(convertView, R.id.tv_jk);
        TextView tv_yh = ViewHolder.get(convertView, R.id.tv_yh);
        View line = ViewHolder.get(convertView, R.id.line);


        // A null or empty time clears the text, so a recycled row does not keep the previous
        // record's time.
        if (!TextUtils.isEmpty(list.get(position).jkTime)) {
            tv_jk_time.setText("借款时间  " + DataUtil.TimeStamp2time2(list.get(position).jkTime));
        } else {
            tv_jk_time.setText("");
        }

        // money is printed exactly as received, with no number formatting, followed by the yuan
        // sign.
        tv_jk.setText(list.get(position).money + "元");

        if (!TextUtils.isEmpty(list.get(position).repay)) {
            // The adapter's Context must be a BaseActivity; any other Context makes this cast
            // throw ClassCastException.
            tv_yh.setText(((BaseActivity) mContext).String_4s5r(list.get(position).repay) + "元");
        } else {
            tv_yh.setText("");
        }

        // Each case gives the label and the line the same color. A null state throws
        // NullPointerException in the switch. Any state other than "0", "1" or "2" sets nothing,
        // so the row keeps the label and colors it had when it was recycled.
        switch (list.get(position).state) {
            case "0"://已结清
                tv_hk_state.setText("已结清");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.yjq));
                line.setBackgroundColor(mContext.getResources().getColor(R.color.yjq));
                break;
            case "1"://还款中
                tv_hk_state.setText("还款中");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.hkz));
                line.setBackgroundColor(mContext.getResources().getColor(R.color.hkz));
                break;
            case "2"://催款中
                tv_hk_state.setText("催款中");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.ckz));
                line.setBackgroundColor(mContext.getResources().getColor(R.color.ckz));
                break;
        }
        return convertView;
    }

}
