/*
 * Feeds order lines to a ListView in one of two modes chosen by flag. In cart mode, each row shows
 * a cart entry's title, raw price string and first image. In order mode, each row shows an order
 * item whose price is formatted to two decimals. Each row reuses convertView when one is given,
 * and it looks up its four views through ViewHolder before filling them from the list that matches
 * the mode.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.bean.ShopCarbean;
import com.renrenia.rain.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommitOrderAdapter extends BaseAdapter {
    Context mContext;
    private List<ShopCarbean> list = new ArrayList<>();
    private List<NoStageBean.orderItems> orderList = new ArrayList<>();
    /**
     * Both getCount and getView branch on this value, so it must match whichever list was filled.
     */
    int flag = 0;//0表示购物车商品，否则表示订单商品

    public CommitOrderAdapter(Context mContext, List<ShopCarbean> list) {
        this.mContext = mContext;
        this.list = list;
        // Cart mode is always flag 0. Callers of the three-argument constructor must pass a
        // non-zero flag, or orderList is ignored and the count is 0.
        flag = 0;
    }

    public CommitOrderAdapter(Context mContext, List<NoStageBean.orderItems> list, int flag) {
        this.mContext = mContext;
        this.orderList = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        if (flag == 0) {
            return list.size();
        }
        return orderList.size();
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
        // A row is inflated only when no recycled one is given; every field of a recycled row is
        // overwritten below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_commit_order, null);
        }
        TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
        TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        SimpleDraweeView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);

        if (flag == 0) {
            // Shows the first image, or sets an empty Uri so that a recycled row does not keep the
            // previous row's picture.
            if (list.get(position).product.imageList.size() > 0) {
                iv_pic.setImageURI(Uri.parse(list.get(position).product.imageList.get(0).image));
            } else {
                iv_pic.setImageURI(Uri.parse(""));
            }
            tv_title.setText(list.get(position).product.title);
            tv_money.setText("¥ " + list.get(position).product.price);
            tv_num.setText("x" + String.valueOf(list.get(position).quantity));
        } else {

            if (!TextUtils.isEmpty(orderList.get(position).image)) {
                iv_pic.setImageURI(Uri.parse(orderList.get(position).image));
            } else {
                iv_pic.setImageURI(Uri.parse(""));
            }
            tv_title.setText(orderList.get(position).name);
            tv_num.setText("x" + orderList.get(position).product_quantity);

            // An empty price counts as 0. The pattern keeps at least one integer digit and exactly
            // two decimals, so "12.5" shows as "¥ 12.50" and an empty price shows as "¥ 0.00".
            double d = TextUtils.isEmpty(orderList.get(position).price) ? 0 : Double.parseDouble(orderList.get(position).price);
            DecimalFormat df = new DecimalFormat("######0.00");
            tv_money.setText("¥ " + df.format(d));
        }
        return convertView;
    }


}
