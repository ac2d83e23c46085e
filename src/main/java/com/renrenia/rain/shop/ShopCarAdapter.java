/*
 * Renders each cart row with its check box, picture, title, unit price and quantity, and lets the
 * user change the quantity or check state in place. It writes straight into the bean list it
 * shares with ShopCarActivity and then calls that activity's setPrice. The context passed in must
 * therefore be a ShopCarActivity, or the casts throw ClassCastException. SetCheck and isOK serve
 * the screen's select-all box and commit button, and each row click goes through a listener built
 * for that row's views and position.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.ShopCarbean;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends BaseAdapter {
    Context mContext;
    private List<ShopCarbean> list = new ArrayList<ShopCarbean>();

    public ShopCarAdapter(Context mContext, List<ShopCarbean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 清空或全选
     *
     * @param isCheck [ true=全选; false=清空 ]
     */
    public void SetCheck(boolean isCheck) {

        // Sets every row to the same state, redraws, and lets setPrice recompute the total; an
        // empty list leaves the total at 0.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isCheck = isCheck;
        }
        notifyDataSetChanged();
        ((ShopCarActivity) mContext).setPrice(list);
    }


    public boolean isOK() {
        ((ShopCarActivity) mContext).selectList.clear();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isCheck) {
                ((ShopCarActivity) mContext).selectList.add(list.get(i));
            }
        }

        if (((ShopCarActivity) mContext).selectList.size() > 0) {
            return true;
        } else {
            return false;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old contents, so every field below is rebound for the current
        // position.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_shopcar, null);
        }

        final CheckBox checkbox = ViewHolder.get(convertView, R.id.checkbox);
        SimpleDraweeView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        LinearLayout ll_minus = ViewHolder.get(convertView, R.id.ll_minus);
        ImageView iv_minus = ViewHolder.get(convertView, R.id.iv_minus);
        LinearLayout ll_plus = ViewHolder.get(convertView, R.id.ll_plus);
        TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
        TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);

        // Restoring the box from the model stops a recycled row from showing another item's check
        // state.
        checkbox.setChecked(list.get(position).isCheck);

        // A product without images gets an empty Uri, so a recycled row does not keep the previous
        // row's picture.
        if (list.get(position).product.imageList.size() > 0){
            iv_pic.setImageURI(Uri.parse(list.get(position).product.imageList.get(0).image));
        } else {
            iv_pic.setImageURI(Uri.parse(""));
        }
        tv_title.setText(list.get(position).product.title);
        tv_money.setText("¥ " + list.get(position).product.price);
        tv_num.setText(String.valueOf(list.get(position).quantity));

        // The minus icon looks usable only above 1, the lowest quantity the minus button allows.
        if (list.get(position).quantity > 1){
            iv_minus.setImageResource(R.mipmap.iv_minus);
        } else {
            iv_minus.setImageResource(R.mipmap.iv_minus_no);
        }

        // Fresh listeners on every bind keep the captured index matched to the row now shown.
        ll_minus.setOnClickListener(new listener(tv_num, iv_minus, checkbox, position));
        ll_plus.setOnClickListener(new listener(tv_num, iv_minus, checkbox, position));
        checkbox.setOnClickListener(new listener(tv_num, iv_minus, checkbox, position));
        return convertView;
    }

    private class listener implements View.OnClickListener {
        TextView tv_num;
        ImageView iv_minus;
        CheckBox checkbox;
        int index;
        /**
         * Reloaded from the row's displayed text at the start of each minus or plus click.
         */
        int count = 1;

        private listener(TextView tv_num, ImageView iv_minus, CheckBox checkbox,int index) {
            this.tv_num = tv_num;
            this.iv_minus = iv_minus;
            this.checkbox = checkbox;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_minus:
                    count = Integer.parseInt(tv_num.getText().toString());
                    // At 1 the click only shows the disabled icon. Above 1 the quantity drops by
                    // one (for example, 3 becomes 2) and the row becomes checked.
                    if (count > 1) {
                        count--;
                        list.get(index).isCheck = true;
                        list.get(index).quantity = count;
                        checkbox.setChecked(list.get(index).isCheck);
                        tv_num.setText(String.valueOf(count));
                        ((ShopCarActivity)mContext).setPrice(list);
                    } else {
                        iv_minus.setImageResource(R.mipmap.iv_minus_no);
                    }
                    break;
                case R.id.ll_plus:

                    count = Integer.parseInt(tv_num.getText().toString());
                    // Going from 1 to 2 re-enables the minus icon; plus has no upper limit.
                    if (count == 1){
                        iv_minus.setImageResource(R.mipmap.iv_minus);
                    }
                    count ++;
                    list.get(index).quantity = count;
                    list.get(index).isCheck = true;
                    checkbox.setChecked(list.get(index).isCheck);
                    tv_num.setText(String.valueOf(count));
                    ((ShopCarActivity)mContext).setPrice(list);
                    break;
                case R.id.checkbox:
                    // The CheckBox has already toggled itself on click, so flipping the model
                    // keeps the two in step before the total is recomputed.
                    list.get(index).isCheck = !list.get(index).isCheck;
                    ((ShopCarActivity)mContext).setPrice(list);
                    break;
            }
        }


    }
}
