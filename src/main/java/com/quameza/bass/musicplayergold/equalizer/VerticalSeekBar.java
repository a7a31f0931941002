/*
 * Shows a SeekBar running bottom to top by swapping width and height when measuring and sizing,
 * and by rotating the canvas a quarter turn before the normal drawing. Touch input maps the
 * vertical position to progress itself instead of using SeekBar's own horizontal handling.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refreshProgress()
    {
        // Runs onSizeChanged again with the current size, which moves the thumb after progress has
        // been set in code.
        onSizeChanged(getWidth(), getHeight(), 0,0);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);   // Rotate 270 degree.shift the x-axis by the height of the view.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped, and the measured result is swapped back, so the bar's
        // length lies along the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Y is inverted so that the top gives max and the bottom gives 0; with max 100,
                // height 400 and y 100, progress is 100 - 25 = 75.
                setProgress(getMax() - (int) ((float) getMax() * event.getY() / (float) getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
