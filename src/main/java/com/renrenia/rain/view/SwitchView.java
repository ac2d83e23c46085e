/*
 * Draws a pill track, green when on and grey otherwise, with a white knob at the matching end.
 * performClick flips the stored state and then calls the listener method for the new side.
 * setState only redraws and never calls the listener.
 */
package com.renrenia.rain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下在开（4）与关（1）之间切换，并通知 OnStateChangedListener。
 */
public class SwitchView extends View {
    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    /**
     * Any value other than STATE_SWITCH_ON draws as off, and a click turns it on.
     */
    private int state = STATE_SWITCH_OFF;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The old state decides which listener method runs once setState has replaced it.
        boolean wasOn = state == STATE_SWITCH_ON;
        setState(wasOn ? STATE_SWITCH_OFF : STATE_SWITCH_ON);
        if (listener != null) {
            if (wasOn) {
                listener.toggleToOff();
            } else {
                listener.toggleToOn();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 52 by 32 dp unless the parent's spec overrides it.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (32 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the height, so the track's ends are semicircles; the knob is 3 px
        // smaller, which leaves a rim.
        float w = getWidth(), h = getHeight(), r = h / 2;
        boolean on = state == STATE_SWITCH_ON;
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? w - r : r, r, r - 3, paint);
    }
}
