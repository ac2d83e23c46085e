/*
 * Binds the product of each CollectBean to a recycled or newly inflated item_collect row, with the
 * position as item id. Only the product is read; when it is null, the row's views are not set.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.CollectBean;
import com.renrenia.rain.bean.ProductBean;
import com.renrenia.rain.util.ViewHolder;

import java.util.List;

/**
 * Favourite rows: the product's first picture, its title and its price. Keeps the caller's list.
 */
public class CollectAdapter extends BaseAdapter {

    private Context mContext;
    private List<CollectBean> list;

    public CollectAdapter(Context mContext, List<CollectBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
        }
        SimpleDraweeView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
        // The picture, title and price are all read from this one product, so the three views
        // describe the same favourite.
        ProductBean product = list.get(position).product;
        if (product != null) {
            // Only the first entry of imageList is shown; a null or empty list still sets a Uri,
            // which replaces the picture a reused row had.
            if (product.imageList != null && product.imageList.size() > 0) {
                iv_pic.setImageURI(Uri.parse(product.imageList.get(0).image));
            } else {
                iv_pic.setImageURI(Uri.parse(""));
            }
            tv_title.setText(product.title);
            // The price is shown after a "¥ " prefix.
            tv_money.setText("¥ " + product.price);
        }
        return convertView;
    }
}
