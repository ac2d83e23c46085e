/*
 * Draws the address rows for MyAddressActivity and handles taps according to flag. With flag 0, a
 * row shows tv_default when is_default is "1", and a tap opens NewAddressActivity to edit that
 * address. With any other flag, only the row at index shows iv_default, and a tap returns the
 * chosen address and its position to the caller, then closes the screen.
 */
package com.renrenia.rain.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.AddressBean;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
    Context mContext;
    private List<AddressBean> list = new ArrayList<>();
    /**
     * index is fixed at construction, so the marked row follows a position in the list rather than
     * a particular address.
     */
    int flag, index = 0;

    public MyAddressAdapter(Context mContext, List<AddressBean> list, int flag, int index) {
        this.mContext = mContext;
        this.list = list;
        this.flag = flag;
        this.index = index;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Recycled row views are reused; ViewHolder.get looks up the child views inside the row by
        // id.
        if (null == view)
            view = View.inflate(mContext, R.layout.item_myaddress, null);
        TextView tv_mobile = ViewHolder.get(view, R.id.tv_mobile);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_address = ViewHolder.get(view, R.id.tv_address);
        TextView tv_default = ViewHolder.get(view, R.id.tv_default);
        ImageView iv_default = ViewHolder.get(view, R.id.iv_default);
        tv_mobile.setText(list.get(i).phone);
        tv_name.setText(list.get(i).consignee);
        // The area name is followed by the address with every "|" removed; for example, "A|B"
        // becomes "AB".
        tv_address.setText(list.get(i).area_name + list.get(i).address.replace("|", ""));
        if (flag == 0) {
            if (list.get(i).is_default.equals("1"))
                tv_default.setVisibility(View.VISIBLE);
            else
                tv_default.setVisibility(View.INVISIBLE);
        } else {
            if (i == index)
                iv_default.setVisibility(View.VISIBLE);
            else
                iv_default.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == 0) {
                    // The cast needs mContext to be a BaseActivity. Request code 1001 makes
                    // MyAddressActivity reload after a RESULT_OK edit.
                    Intent intent = new Intent(mContext, NewAddressActivity.class);
                    intent.putExtra("bean", list.get(i));
                    intent.putExtra("flag", 1);
                    ((BaseActivity) mContext).startActivityForResult(intent, 1001);
                } else {
                    // The result must be set before onBackPressed closes the screen, so the
                    // caller's onActivityResult receives the bean and index.
                    Intent intent = new Intent();
                    intent.putExtra("bean", list.get(i));
                    intent.putExtra("index", i);
                    ((BaseActivity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((BaseActivity) mContext).onBackPressed();
                }
            }
        });
        return view;
    }
}
