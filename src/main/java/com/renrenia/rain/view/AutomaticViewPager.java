/*
 * Shows an endless image carousel built from a SeriesList list, with optional auto-advance,
 * indicator dots and click-through to detail screens. start must be called first: it stores the
 * activity, interval, list and flag, builds the dots and attaches the adapter. With more than one
 * item the adapter reports Integer.MAX_VALUE pages and maps each position to position %
 * list.size(), so advancing never runs out. A Timer posts a one-page advance to the UI thread
 * every mScrollTime ms and pauses while a finger is down; flag picks the activity opened on tap.
 */
package com.renrenia.rain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.SeriesList;
import com.renrenia.rain.home.HomeDetailActivity;
import com.renrenia.rain.serve.SecondhandDetailActivity;
import com.renrenia.rain.shop.GoodsDetailActivity;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.FixedSpeedScroller;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutomaticViewPager extends ViewPager {
    /**
     * Auto-advance interval in milliseconds, used as both the first delay and the period; 0 turns
     * auto-advance off.
     */
    int mScrollTime = 0;
    private List<SeriesList> list;
    Timer timer;
    Activity mActivity;
    /**
     * Values 0, 1 and 2 choose the activity opened on tap, 4 insets each image, and other values
     * open nothing.
     */
    private int flag = 0;
    /**
     * oldIndex and curIndex are dot indices from 0 to list.size() - 1, not pager positions.
     */
    int oldIndex = 0, curIndex = 0, position = 0;
    PointF downP = new PointF();
    PointF curP = new PointF();

    public AutomaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MyPagerAdapter adapter = new MyPagerAdapter();

    public void start(Activity mainActivity, int scrollTime, final LinearLayout ovalLayout, int ovalLayoutId,
                       final int ovalLayoutItemId, int focusedId, final int normalId, List<SeriesList> list, final int flag) {
        // The fields are set before setOvalLayout and setAdapter because both read mActivity and
        // list; list must be non-null.
        mActivity = mainActivity;
        this.mScrollTime = scrollTime;
        this.list = list;
        this.flag = flag;
        setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, focusedId, normalId);
        setAdapter(adapter);
        // Auto-advance runs only with a non-zero interval and at least two items; with one item
        // getCount is 1, so there is nothing to advance to.
        if (scrollTime != 0 && list.size() > 1) {
            // Passes a 1000 ms duration to FixedSpeedScroller for this pager.
            new FixedSpeedScroller(mActivity).setDuration(this, 1000);
            startTimer();
            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch action other than release stops the timer and release restarts it,
                    // so the carousel does not move under the user's finger; a full interval
                    // passes after release before the next advance.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        startTimer();
                    } else {
                        stopTimer();
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        if (downP.x == curP.x && downP.y == curP.y) {
                        }

                    }
                    // Returning false leaves the event to the ViewPager, so swiping still works.
                    return false;
                }
            });
        }
        if (list.size() > 1) {
            setCurrentItem(0);
        }
    }

    private void setOvalLayout(final LinearLayout ovalLayout, final int ovalLayoutId, final int ovalLayoutItemId,
                               final int focusedId, final int normalId) {
        // Without an indicator layout no dots are drawn and no page listener is set, so curIndex
        // stays 0.
        if (ovalLayout == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ovalLayout.removeAllViews();
        // Dots are built only for two or more items, one per list entry, and the first is marked
        // focused to match the initial item 0.
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                View view = inflater.inflate(ovalLayoutId, null);
                ovalLayout.addView(view);
            }
            ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
            this.setOnPageChangeListener(new OnPageChangeListener() {
                public void onPageSelected(int i) {
                    // Reduces the virtual position to a list index; for example, position 7 with 3
                    // items lights dot 1.
                    curIndex = i % list.size();
                    if (ovalLayout.getChildAt(oldIndex) != null) {
                        ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
                    }
                    if (ovalLayout.getChildAt(curIndex) != null) {
                        ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
                    }
                    // Remembering the lit dot lets the next selection reset just that one dot.
                    oldIndex = curIndex;
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Current list index as tracked by the dot listener; it stays 0 when no dots were built.
     */
    public int getCurIndex() {
        return curIndex;
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startTimer() {
        // A cancelled Timer cannot be scheduled again, so any running one is discarded and a new
        // one is made; this also keeps only one timer running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, while page changes must happen
                // on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Moves one virtual page forward; the modulo mapping in instantiateItem
                        // makes this wrap from the last image back to the first.
                        setCurrentItem(getCurrentItem() + 1);
                    }
                });
            }
        }, mScrollTime, mScrollTime);
    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero or one item gives the real count, so a single image cannot be swiped; more
            // items give Integer.MAX_VALUE for unbounded scrolling.
            return list.size() <= 1 ? list.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh view is inflated for every position and removed again in destroyItem, so no
            // page views are reused.
            View view = View.inflate(mActivity, R.layout.fg_home_viewpager, null);
            SimpleDraweeView imageView = ((SimpleDraweeView) view.findViewById(R.id.iv_pic));
            // Skipped for an empty list; otherwise the virtual position is reduced to a list
            // index, and the click listener receives that same index.
            if (list.size() > 0) {
                imageView.setImageURI(Uri.parse(list.get(position % list.size()).image));
                imageView.setOnClickListener(new listener(mActivity, position % list.size()));
            }
            // flag 4 gives the image 40 dp margins on the left and right.
            if (flag == 4) {
                LinearLayout.LayoutParams lp_trans = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp_trans.leftMargin = DisplayUtil.dip2px(mActivity, 40);
                lp_trans.rightMargin = DisplayUtil.dip2px(mActivity, 40);
                view.setBackgroundResource(getResources().getColor(R.color.transparent));
                imageView.setLayoutParams(lp_trans);
            }
            container.addView(view);
            return view;
        }

        /**
         * Opens a detail screen for one list entry; mContext must be a BaseActivity or the cast
         * throws.
         */
        private class listener implements View.OnClickListener {
            public Context mContext;
            private int current = 0;

            public listener(Context mContext, int current) {
                this.mContext = mContext;
                this.current = current;
            }

            @Override
            public void onClick(View v) {
                switch (flag) {
                    case 0:
                        // flag 0 passes the item's image and content, while flags 1 and 2 pass
                        // flag 1 and the productId.
                        Intent intent_series = new Intent(mContext, HomeDetailActivity.class);
                        intent_series.putExtra("image", list.get(current).image);
                        intent_series.putExtra("content", list.get(current).content);
                        ((BaseActivity) mContext).startActivity(intent_series);
                        break;

                    case 1:
                        Intent intent_shop = new Intent(mContext, GoodsDetailActivity.class);
                        intent_shop.putExtra("flag", 1);
                        intent_shop.putExtra("id", list.get(current).productId);
                        ((BaseActivity) mContext).startActivity(intent_shop);
                        break;

                    case 2:
                        Intent intent_serve = new Intent(mContext, SecondhandDetailActivity.class);
                        intent_serve.putExtra("flag", 1);
                        intent_serve.putExtra("id", list.get(current).productId);
                        ((BaseActivity) mContext).startActivity(intent_serve);
                        break;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves nothing, so pages are rebuilt from list after a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }
    }

}
