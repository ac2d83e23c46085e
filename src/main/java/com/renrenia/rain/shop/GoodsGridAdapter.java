/*
 * Fills the installment grid from the Stage list that GoodsDetailActivity owns, and highlights the
 * cell at index current. The activity changes that index through setCurrent and refreshes the
 * shared list before calling notifyDataSetChanged.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.Stage;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Defaults to index 1, the first server stage, because index 0 is the full-payment entry.
     */
    private int current = 1;
    private String[] fenqi = new String[]{"15期", "12期", "9期", "6期", "3期"};
    private String[] lixi = new String[]{"总利息 ¥1000", "总利息 ¥800", "总利息 ¥600", "总利息 ¥300", "总利息 ¥100"};
    private List<Stage> list = new ArrayList<>();

    public GoodsGridAdapter(Context context, List<Stage> list) {
        mContext = context;
        // Keeps the caller's list rather than copying it, so edits show after a refresh.
        this.list = list;
    }

    public void setCurrent(int current){
        this.current = current;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_goods_detail, null);
        }
        TextView tv_fenqi = ViewHolder.get(view, R.id.tv_fenqi);
        TextView tv_lixi = ViewHolder.get(view, R.id.tv_lixi);
        // The label is the stage value plus "期"; for example, "12" becomes "12期".
        tv_fenqi.setText(list.get(position).stage + "期");
        // The selected cell gets a white background and highlighted text, and the others get the
        // red outlined box. tv_lixi stays hidden in both cases.
        if (current == position) {
            tv_fenqi.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            tv_fenqi.setTextColor(mContext.getResources().getColor(R.color.main_tab_select_text));
            tv_lixi.setVisibility(View.GONE);
        } else {
            tv_fenqi.setBackgroundResource(R.drawable.red_trans_box);
            tv_fenqi.setTextColor(mContext.getResources().getColor(R.color.price_white));
            tv_lixi.setVisibility(View.GONE);
        }
        return view;
    }
}
