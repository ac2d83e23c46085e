/*
 * Draws a loading animation of two circles on opposite sides of a circular path around the view
 * centre, turning 3 degrees per frame. onDraw calls invalidate at its end, so the view redraws
 * continuously while shown. canvasDraw grows the active circle by rate each frame until it passes
 * initialRadius * multiple, then hands growth to the next circle while the other shrinks back to
 * initialRadius.
 */
package com.renrenia.rain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    /**
     * One colour per circle: index 0 for the first, index 1 for the one opposite.
     */
    private int[] colors = {0xff5dcdd1, 0xff878787};
    private int x;
    private int y;

    private float multiple = 2.5f; //基础半径倍率
    private int size = 2; //半径数组尺寸
    private int initialRadius = 10; //初始化小球半径/基准半径/最小半径
    private float[] radius; // 半径
    private int currentItem = 0; // 当前执行的小球
    private float rate = 0.4f; //扩张、收缩速率(值越大,速度越快)
    Paint paint;
    double angle = 0;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(colors[0]); //自己调节
        paint.setStrokeJoin(Paint.Join.ROUND);  //setStrokeJoin(Paint.Join.ROUND)——设置外边缘之间的连接处为圆角
        paint.setStrokeCap(Paint.Cap.ROUND); //设置画笔的形状
        paint.setStrokeWidth(1);
        radius = new float[size];
        for (int i = 0; i < radius.length; i++) {
            radius[i] = initialRadius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The centre is taken from the view size while either coordinate is 0 and is kept
        // afterwards.
        if (x == 0 || y == 0) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }
        paint.setColor(colors[0]);
        // The path radius is initialRadius * multiple, 25 px with the defaults; the second circle
        // uses angle + 180 so it stays opposite the first.
        float cx = (float) (initialRadius * multiple * Math.cos(angle * Math.PI / 180)) + x;
        float cy = (float) (initialRadius * multiple * Math.sin(angle * Math.PI / 180)) + y;
        canvasDraw(canvas, 0, cx, cy);

        paint.setColor(colors[1]);

        cx = (float) (initialRadius * multiple * Math.cos((angle + 180) * Math.PI / 180)) + x;
        cy = (float) (initialRadius * multiple * Math.sin((angle + 180) * Math.PI / 180)) + y;
        canvasDraw(canvas, 1, cx, cy);

        angle += 3;
        if (angle > 360) {
            angle = 0;
        }
        invalidate();
    }

    private void canvasDraw(Canvas canvas, int i, float cx, float cy) {
        // With the defaults the active circle grows from 10 by 0.4 per frame and passes 25 after
        // about 38 frames; it then steps back by rate, and currentItem moves to the next circle,
        // wrapping to 0 after size - 1.
        radius[i] = i == currentItem ? radius[i] + rate : radius[i] - rate;
        if (radius[i] <= initialRadius) {
            radius[i] = initialRadius;
        } else if (radius[i] > initialRadius * multiple) {
            radius[i] = radius[i] - rate;
            currentItem = currentItem >= size - 1 ? 0 : currentItem + 1;
        }
        canvas.drawCircle(cx, cy, radius[i], paint);
    }

    /**
     * 设置形变倍率
     *
     * @param multiple
     */
    public void setMultiple(float multiple) {
        this.multiple = multiple;
    }

    /**
     * 设置半径数组尺寸
     *
     * @param size
     */
    public void setSize(int size) {
        // radius is allocated in init with the size set at construction, so this changes only how
        // currentItem cycles, not the number of circles.
        this.size = size;
    }

    /**
     * 设置变化速率
     *
     * @param rate
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * 设置最小圆的半径
     *
     * @param initialRadius
     */
    public void setInitialRadius(int initialRadius) {
        // Also changes the path radius, since that is derived from initialRadius as well.
        this.initialRadius = initialRadius;
    }
}
