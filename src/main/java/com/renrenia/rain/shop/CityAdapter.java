/*
 * Feeds a wheel with one centred TextView per CityBean name. setList swaps the current list and
 * notifies every registered DataSetObserver; a wheel that registered through
 * registerDataSetObserver, such as AbstractWheel, rebuilds its rows when notified. Empty padding
 * rows use the same text style with no text.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenia.rain.bean.CityBean;
import com.renrenia.rain.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区滚轮适配器：每一项显示 CityBean.name（省、市、区或街道）。
 */
public class CityAdapter implements WheelViewAdapter {
    private Context mContext;
    private List<CityBean> list = new ArrayList<CityBean>();
    private DataSetObservable observable = new DataSetObservable();

    public CityAdapter(Context context, List<CityBean> list) {
        mContext = context;
        setList(list);
    }

    /**
     * 换一组数据（如另一个省的城市），并通知滚轮重绘。
     */
    public void setList(List<CityBean> list) {
        // A null list becomes an empty one, so getItemsCount returns 0 instead of throwing. The
        // caller's own list is kept, not copied.
        this.list = list == null ? new ArrayList<CityBean>() : list;
        observable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv = textView(convertView);
        // index must lie within 0..getItemsCount()-1; AbstractWheel asks for empty items outside
        // that range.
        tv.setText(list.get(index).name);
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView tv = textView(convertView);
        tv.setText("");
        return tv;
    }

    private TextView textView(View convertView) {
        // A TextView passed in is reused as it is; anything else, null included, yields a new one,
        // so every row shares one size, gravity and single-line style.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xFF333333);
        tv.setSingleLine(true);
        return tv;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
