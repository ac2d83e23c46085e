/*
 * Shows a post's pictures one per row. Each picture is as wide as DisplayUtil.getWidth reports and
 * as tall as its own aspect ratio requires, with an 8dp gap below.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter {
    Context mContext;
    private List<Secondbean.Piclist> list = new ArrayList<>();

    public PicListAdapter(Context context, List<Secondbean.Piclist> list) {
        super();
        mContext = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fg_home_viewpager, null);
        }
        SimpleDraweeView iv_pic= ViewHolder.get(convertView, R.id.iv_pic);
        iv_pic.setImageURI(Uri.parse(list.get(position).image));
        int w= DisplayUtil.getWidth(mContext);
        // width and height arrive as strings and must parse as numbers, or Double.parseDouble
        // throws NumberFormatException.
        double pic_w=Double.parseDouble(list.get(position).width);
        double pic_h=Double.parseDouble(list.get(position).height);
        // The cast requires iv_pic's parent in fg_home_viewpager to be a LinearLayout.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
        lp.width=w;
        // Example: a screen width of 1080 and an 800 by 600 picture give a height of 1080 * 600 /
        // 800 = 810 pixels.
        lp.height= (int) (w*pic_h/pic_w);
        lp.setMargins(0,0,0,DisplayUtil.dip2px(mContext,8.0F));
        iv_pic.setLayoutParams(lp);
        return convertView;
    }
}
