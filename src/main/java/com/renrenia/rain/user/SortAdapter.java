/*
 * Adapts a list of BankNameBean to one text row per entry. A row is inflated from item_sort only
 * when the list view has no old row to reuse, and its text view is found through ViewHolder's
 * per-row cache. Count and items are read from the stored list on every call.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.BankNameBean;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;

/**
 * Rows of the pop_sort popup: each shows bankName. Used for the banks of BindBankActivity and for
 * the amounts and plans of home.StartBorrowerActivity.
 */
public class SortAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<BankNameBean> list;

    public SortAdapter(Context mContext, ArrayList<BankNameBean> list) {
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
        // The id is only the position, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it to the list here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
        }
        // ViewHolder keeps the TextView in the row's tag, so a reused row skips findViewById.
        TextView tv_sort = ViewHolder.get(convertView, R.id.tv_sort);
        tv_sort.setText(list.get(position).bankName);
        return convertView;
    }
}
