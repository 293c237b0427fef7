// Replacement of jaygoo RangeSeekBar (library not served): a bar with a left and a right thumb
// choosing a range of [min, max], at least minInterval wide; reports changes to an
// OnRangeChangedListener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private float minInterval = 0f;
    private OnRangeChangedListener listener;
    private SeekBar dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Only View sees these XML attributes. None of the range bar's own attributes are read, unlike
     * jaygoo RangeSeekBar, which takes its min, max and look from them. Here the range and the
     * thumb values come only from setRange and setProgress.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightSeekBar.value = max;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        update(leftSeekBar.value, rightSeekBar.value);
    }

    public void setProgress(float leftValue, float rightValue) {
        update(leftValue, rightValue);
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, false);
        }
    }

    private void update(float leftValue, float rightValue) {
        float left = Math.max(min, Math.min(leftValue, max - minInterval));
        float right = Math.min(max, Math.max(rightValue, left + minInterval));
        leftSeekBar.value = left;
        rightSeekBar.value = right;
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = thumbRadius();
        return r + (value - min) / (max - min) * (getWidth() - 2 * r);
    }

    private float toValue(float x) {
        float r = thumbRadius();
        return min + (x - r) / (getWidth() - 2 * r) * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() * 0.7f;
        float r = thumbRadius();
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(r / 2);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(Color.parseColor("#3F7CF4"));
        canvas.drawLine(toX(leftSeekBar.value), y, toX(rightSeekBar.value), y, paint);
        for (SeekBar bar : new SeekBar[]{leftSeekBar, rightSeekBar}) {
            float x = toX(bar.value);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, r, paint);
            if (bar.indicatorText != null) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(bar.indicatorText, x - paint.measureText(bar.indicatorText) / 2, y - r * 1.5f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float value = toValue(event.getX());
                dragging = Math.abs(value - leftSeekBar.value) <= Math.abs(value - rightSeekBar.value)
                        ? leftSeekBar : rightSeekBar;
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging == leftSeekBar);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == leftSeekBar) {
                    update(Math.min(toValue(event.getX()), rightSeekBar.value - minInterval), rightSeekBar.value);
                } else if (dragging == rightSeekBar) {
                    update(leftSeekBar.value, Math.max(toValue(event.getX()), leftSeekBar.value + minInterval));
                }
                if (listener != null && dragging != null) {
                    listener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && dragging != null) {
                    listener.onStopTrackingTouch(this, dragging == leftSeekBar);
                }
                dragging = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
