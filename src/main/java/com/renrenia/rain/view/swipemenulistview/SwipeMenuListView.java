/*
 * Lets list rows slide left to show a row of menu buttons. setAdapter wraps the caller's adapter
 * in MenuAdapter, which puts each row's view into a RowLayout together with buttons built from the
 * SwipeMenuCreator. The buttons sit past the row's right edge and come into view as the row
 * scrolls. Touch handling remembers the row under each down, takes over the gesture once the drag
 * is clearly horizontal, moves the row with the finger, and on release snaps it open or shut.
 * mOpenRow marks the row left open, so the next down elsewhere closes it.
 */
package com.renrenia.rain.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 功能：行可向左滑出菜单（如“删除”）的 ListView
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * mTouchRow is null when the down missed every RowLayout, and isSwipe then never starts a
     * swipe.
     */
    private RowLayout mTouchRow, mOpenRow;
    private boolean mSwiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // Off the rows, pointToPosition gives -1, and getChildAt returns null for an index
            // outside its children, so mTouchRow ends up null.
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof RowLayout ? (RowLayout) child : null;
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
            }
        }
        // Once isSwipe reports true the list intercepts, so the rest of the drag goes to
        // onTouchEvent instead of the row's children.
        return super.onInterceptTouchEvent(ev) || isSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwiping || isSwipe(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                // The row opens only past half the menu width. With a 240 px menu, a down at x 400
                // and an up at 260 give 140 > 120, so the row stays open at 240; an up at 300
                // gives 100, and it closes.
                boolean open = mDownX - ev.getX() > mTouchRow.menuWidth() / 2f;
                mTouchRow.scrollTo(open ? mTouchRow.menuWidth() : 0, 0);
                mOpenRow = open ? mTouchRow : null;
            } else {
                // Follows the finger, clamped between 0 (closed, so dragging right does nothing)
                // and the full menu width.
                int dx = (int) Math.max(0, Math.min(mDownX - ev.getX(), mTouchRow.menuWidth()));
                mTouchRow.scrollTo(dx, 0);
            }
            // Returning true without calling super keeps the list from scrolling during the swipe.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        // A swipe starts on a move over a row whose horizontal travel beats both the slop and the
        // vertical travel. With a slop of 16, moving 30 right and 10 down starts one; moving 30
        // right and 40 down does not.
        if (mTouchRow != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
            }
        }
        return mSwiping;
    }

    /**
     * 一行：左边是原来的内容，右边是菜单，向左滚动时露出菜单
     */
    private class RowLayout extends ViewGroup {

        /**
         * The children after content are the buttons in item order, so child i belongs to item i -
         * 1.
         */
        final SwipeMenu menu = new SwipeMenu();
        final View content;
        int position;

        RowLayout(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            // Without a creator the menu stays empty and menuWidth is 0, so a swipe cannot move
            // the row.
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setText(item.title);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                view.setTextColor(item.titleColor);
                view.setBackgroundDrawable(item.background);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A listener returning true leaves the menu open; false, or no listener,
                        // scrolls the row shut.
                        if (mOnMenuItemClickListener == null
                                || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            scrollTo(0, 0);
                            mOpenRow = null;
                        }
                    }
                });
                addView(view);
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.items) {
                width += item.width;
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the full row width and its natural height, and that height becomes
            // the height of the row and of each button.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.items.get(i - 1).width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Example: a 720 px row with two 120 px buttons places them at 720 to 840 and 840 to
            // 960, off the row until scrollTo(240, 0) brings them into view.
            int x = r - l;
            content.layout(0, 0, x, b - t);
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
                x += child.getMeasuredWidth();
            }
        }
    }

    /**
     * 把每一行包进 RowLayout，其余交给原来的 adapter
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = (RowLayout) convertView;
            // Recycling goes to the wrapped adapter. A new RowLayout, with a fresh menu from the
            // creator, is made only when the adapter returns a view other than the old content.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || content != row.content) {
                row = new RowLayout(content);
            }
            // A reused row may still be open from another position, so it is closed and given its
            // new position before it is shown.
            row.scrollTo(0, 0);
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
