/*
 * Lists spec groups, one row per SpecBean, showing its name and its option list in a
 * MultipleTextView1. A click on an option is forwarded to the OnCustomListener with the group's
 * row position and the clicked option's position. When the listener is null, option clicks do
 * nothing.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.SpecBean;
import com.renrenia.rain.util.ViewHolder;
import com.renrenia.rain.view.MultipleTextView1;

import java.util.ArrayList;
import java.util.List;

public class SpecAdapter extends BaseAdapter{
    Context mContext;
    List<SpecBean> list = new ArrayList<SpecBean>();
    private OnCustomListener listener;

    public SpecAdapter(Context mContext, List<SpecBean> list, OnCustomListener listener){
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_spec, null);
        }

        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        final MultipleTextView1 multipleTextView = ViewHolder.get(convertView, R.id.multipleTextView);
        tv_title.setText(list.get(pos).name);
        multipleTextView.setTextViews(list.get(pos).list);
        // A new click listener is set on every bind, so the captured pos follows the row shown in
        // a recycled view.
        multipleTextView.setOnMultipleTVItemClickListener(new MultipleTextView1.OnMultipleTVItemClickListener() {

            @Override
            public void onMultipleTVItemClick(View view, int position) {
                if (listener != null){
                    listener.OnSpecItemClick(pos, position);
                }
            }
        });


        return convertView;
    }

    /**
     * Callback for option clicks: specPos is the row in this adapter's list, and itemPos is the
     * option position reported by MultipleTextView1.
     */
    public interface OnCustomListener{
            void OnSpecItemClick(int specPos, int itemPos);
    }
}
