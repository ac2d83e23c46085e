/*
 * Rebuilds its children as text chips from a list and flows them left to right, starting a new
 * line when a chip would pass the right edge. onMeasure and onLayout run the same flow loop, so
 * the measured height matches where chips are placed, and a change to one must be made in both.
 * Colors are set only inside setTextViews, so a new selection shows only after the caller sets
 * isSelect and calls it again.
 */
package com.renrenia.rain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrenia.rain.bean.SpecDetailBean;

import java.util.List;

/**
 * 规格选项：每个 SpecDetailBean 一个文字块，按行排开、放不下就换行；选中的（isSelect）为红底白字。
 * 点一个文字块回调 onMultipleTVItemClick(view, 下标)。
 */
public class MultipleTextView1 extends ViewGroup {
    private OnMultipleTVItemClickListener listener;

    public interface OnMultipleTVItemClickListener {
        void onMultipleTVItemClick(View view, int position);
    }

    public MultipleTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        this.listener = listener;
    }

    public void setTextViews(List<SpecDetailBean> list) {
        removeAllViews();
        // 8 dp rounded down to pixels; the vertical padding is half of it.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            // A final copy of the index for the listener, which reports the list position.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(list.get(i).name);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setBackgroundColor(list.get(i).isSelect ? 0xFFE53935 : 0xFFEEEEEE);
            tv.setTextColor(list.get(i).isSelect ? 0xFFFFFFFF : 0xFF333333);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMultipleTVItemClick(v, position);
                    }
                }
            });
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A chip that does not fit moves to a new line unless it is first on its line, so an
            // overly wide chip still gets a line of its own. Example: with width 300, gap 16 and
            // chips 120 wide, x is 272 after two chips; 272 + 120 > 300, so the third drops by the
            // line height plus 16.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the top of the last line plus its tallest chip, or 0 with no chips.
        setMeasuredDimension(width, y + lineHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
