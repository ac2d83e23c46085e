/*
 * Keeps the chosen index in currentItem and redraws through rebuild, which removes every child and
 * adds visibleItems rows of fixed height around it. rebuild runs after a new adapter is set, after
 * a new row count, on the adapter's data-change notice through observer, and after each accepted
 * move. Rows never receive touches: the wheel intercepts all of them, turns vertical drag into
 * whole-row steps, and passes the clamped index to setCurrent, which notifies listeners.
 */
package com.renrenia.rain.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.renrenia.rain.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单滚轮：竖直显示 visibleItems 行，当前项在正中（其余行变淡）。手指上下拖动一行高度，
 * 当前项就前后移动一项，每次移动通知 OnWheelChangedListener；按下与抬起通知 OnWheelScrollListener。
 * 换适配器（setViewAdapter）后回到第 0 项，且不通知 changing 监听。
 */
public class AbstractWheel extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * 40 density-independent pixels converted to screen pixels; at density 2 each row is 80 px
     * tall.
     */
    private final int itemHeight;
    /**
     * Y position where the drag not yet consumed begins; it moves by whole rows only, so any
     * remainder carries over to the next move.
     */
    private float lastY;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Registered only with the current adapter, so only that adapter's data changes redraw the
     * wheel.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter is unregistered first so that its later changes no longer rebuild this
        // wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(observer);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(observer);
        }
        currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void setCurrent(int item) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Clamped to 0..count-1. With no rows, min gives -1 and max gives 0, and the count check
        // then returns without a change.
        item = Math.max(0, Math.min(item, count - 1));
        if (count == 0 || item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        rebuild();
        // Listeners are iterated over a copy, so one of them can add listeners while being
        // notified without a ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, item);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // With visibleItems 5 and currentItem 0 the rows are -2..2; rows -2 and -1 are empty
        // items, so item 0 sits in the middle. An even count such as 4 puts the current item in
        // the third of four rows.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View v = i >= 0 && i < count ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            // A null view from the adapter is replaced by a blank view, so every slot keeps its
            // height.
            if (v == null) {
                v = new View(getContext());
            }
            v.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so the wheel handles every gesture itself and its rows never get touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // 手指上移（y 变小）看后面的项
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                // With itemHeight 80 and lastY 500, y 330 gives 170/80, which truncates to 2: the
                // wheel moves two items forward and lastY becomes 340, leaving 10 px. Going down,
                // y 620 gives -120/80 = -1 and lastY becomes 580.
                if (steps != 0) {
                    lastY -= steps * itemHeight;
                    setCurrent(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    l.onScrollingFinished(this);
                }
                return true;
        }
        // Other actions, such as a second pointer, fall back to the default handling.
        return super.onTouchEvent(event);
    }
}
