/*
 * Binds each MsgBean to a recycled or newly inflated item_msg row showing title, content, date and
 * unread mark, with the position as item id. The caller owns the list and must notify the adapter
 * after changing it.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.MsgBean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.List;

/**
 * Message rows: title, content, date, and a red dot while isList is "1" (unread; those ids are the
 * ones MyMsgActivity marks read).
 */
public class MyMsgAdapter extends BaseAdapter {

    private Context mContext;
    private List<MsgBean> list;

    public MyMsgAdapter(Context mContext, List<MsgBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, parent, false);
        }
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView iv_unread = ViewHolder.get(convertView, R.id.iv_unread);
        MsgBean msg = list.get(position);
        tv_title.setText(msg.msgTitle);
        tv_content.setText(msg.msgContent);
        // An empty createDate gives a blank date rather than calling the formatter.
        tv_time.setText(TextUtils.isEmpty(msg.createDate) ? "" : DataUtil.TimeStamp2time(msg.createDate));
        // "1".equals also handles a null isList, which hides the dot; setting GONE for every other
        // value clears a dot left on a reused row.
        iv_unread.setVisibility("1".equals(msg.isList) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
