package com.renrenia.rain.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Returns number of items
     * @return the number of items 项的数
     */
    int getItemsCount();

    /**
     * Returns a view for item by its index
     *
     * @param index        the item index  项索引
     * @param convertView  the old view to reuse if possible   视图重用
     * @param parent       the parent that this view will eventually be attached to 父级，此视图将最终被附加到
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Returns a view for empty item
     * @param convertView  the old view to reuse if possible  视图重用
     * @param parent       the parent that this view will eventually be attached to  父级，此视图将最终被附加到
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 数据集观察者
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * 注销观察者
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
