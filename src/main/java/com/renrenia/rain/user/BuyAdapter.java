/*
 * Renders a list of BuyBean purchases as rows of the item_buy layout, one row per list element.
 * getCount reads the size of the list that the caller shares with the adapter. getView fills each
 * row with the title, price, stage count, formatted creation time and a coloured repayment status.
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
import com.renrenia.rain.bean.BuyBean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BuyAdapter extends BaseAdapter {
    // 定义Context
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so rows show the caller's later
     * changes once notifyDataSetChanged is called.
     */
    private List<BuyBean> list = new ArrayList<BuyBean>();


    public BuyAdapter(Context mContext,List<BuyBean> list) {
        this.mContext = mContext;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the BuyBean, so code that wants the bean must read it
        // from its own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates item_buy only when no recycled row is given; a reused row keeps the previous
        // item's texts until they are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_buy, parent, false);
        }
        TextView tv_hk_state=ViewHolder.get(convertView, R.id.tv_hk_state);
        TextView tv_buy_title=ViewHolder.get(convertView, R.id.tv_buy_title);
        View line01=ViewHolder.get(convertView, R.id.line01);
        TextView tv_jk=ViewHolder.get(convertView, R.id.tv_jk);
        TextView tv_yh=ViewHolder.get(convertView, R.id.tv_yh);
        TextView tv_buy_time=ViewHolder.get(convertView, R.id.tv_buy_time);
        // An empty createDate sets blank text instead of skipping the view, so a recycled row does
        // not keep another item's time.
        if(!TextUtils.isEmpty(list.get(position).createDate)){
            tv_buy_time.setText(DataUtil.TimeStamp2time2(list.get(position).createDate));
        }else{
            tv_buy_time.setText("");
        }
        tv_buy_title.setText(list.get(position).name);
        // Price and stage get the yuan and period units appended, e.g. price "300" and stage "6"
        // show as 300元 and 6期.
        tv_jk.setText(list.get(position).price+"元");
        tv_yh.setText(list.get(position).stage+"期");
        // States "0", "1" and "2" pick the settled, repaying and collecting labels, and each case
        // gives the label and line01 the same colour resource.
        switch (list.get(position).state){
            case "0":
                tv_hk_state.setText("已结清");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.yjq));
                line01.setBackgroundColor(mContext.getResources().getColor(R.color.yjq));
                break;
            case "1":
                tv_hk_state.setText("还款中");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.hkz));
                line01.setBackgroundColor(mContext.getResources().getColor(R.color.hkz));
                break;
            case "2":
                tv_hk_state.setText("催款中");
                tv_hk_state.setTextColor(mContext.getResources().getColor(R.color.ckz));
                line01.setBackgroundColor(mContext.getResources().getColor(R.color.ckz));
                break;
        }
        return convertView;
    }


}
