/*
 * Builds one list row per RadioList entry of the caller's list. getCount follows that list's size,
 * so the caller must notify the adapter after adding or removing entries. getView reuses a
 * recycled row when it gets one and fills its three views by id through ViewHolder.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.RadioList;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the other radio programmes: cover, title and text. RadioActivity handles the taps.
 */
public class RadioAdapter extends BaseAdapter {

    Context mContext;
    private List<RadioList> list = new ArrayList<>();

    public RadioAdapter(Context mContext, List<RadioList> list) {
        this.mContext = mContext;
        this.list = list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflation happens only for a new row; a recycled row keeps its layout and is refilled
        // below.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_radio, null);
        }
        SimpleDraweeView iv_pic = ViewHolder.get(view, R.id.iv_pic);
        TextView tv_title = ViewHolder.get(view, R.id.tv_title);
        TextView tv_content = ViewHolder.get(view, R.id.tv_content);

        RadioList data = list.get(position);
        tv_title.setText(data.title);
        tv_content.setText(data.content);
        // An image is set on both branches, so a recycled row never keeps the cover of the entry
        // it showed before.
        if (!TextUtils.isEmpty(data.image)) {
            iv_pic.setImageURI(Uri.parse(data.image));
        } else {
            iv_pic.setImageURI(Uri.parse(""));
        }
        return view;
    }
}
