/*
 * Binds each BuyList entry to a row of the item_hk_info layout, the same layout RepayInfoAdapter
 * fills, with the position as item id. A recycled row is reused when the list offers one.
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
import com.renrenia.rain.bean.BuyList;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.List;

/**
 * Paid instalments of one purchase: amount and date of each payment.
 */
public class BuyInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<BuyList> list;

    public BuyInfoAdapter(Context mContext, List<BuyList> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout
            // parameters.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hk_info, parent, false);
        }
        TextView tv_amount = ViewHolder.get(convertView, R.id.tv_amount);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        // Both texts are set on every call, so a reused row never shows the previous entry; an
        // empty createDate gives a blank date instead of calling the formatter.
        tv_amount.setText("￥" + list.get(position).amount);
        tv_time.setText(TextUtils.isEmpty(list.get(position).createDate) ? ""
                : DataUtil.TimeStamp2time2(list.get(position).createDate));
        return convertView;
    }
}
