/*
 * Binds each HelpList entry's question and answer to a recycled or newly inflated item_help row;
 * getItem and getItemId return the entry and its position. The caller owns the list and must
 * notify the adapter after changing it.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.HelpList;
import com.renrenia.rain.util.ViewHolder;

import java.util.List;

/**
 * FAQ rows: the question and its answer.
 */
public class HelpAdapter extends BaseAdapter {

    private Context mContext;
    private List<HelpList> list;

    public HelpAdapter(Context mContext, List<HelpList> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_help, parent, false);
        }
        TextView tv_question = ViewHolder.get(convertView, R.id.tv_question);
        TextView tv_answer = ViewHolder.get(convertView, R.id.tv_answer);
        // Both texts are set on every call, so a reused row shows only the current entry.
        tv_question.setText(list.get(position).question);
        tv_answer.setText(list.get(position).answer);
        return convertView;
    }
}
