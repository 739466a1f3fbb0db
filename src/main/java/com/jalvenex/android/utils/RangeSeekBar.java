/*
 * A touch picks a thumb, and trackTouch turns each touch x into a fraction, stores it, redraws and
 * notifies the listener. onDraw maps those fractions back to screen positions. Code setters go
 * through normalize, and reported values go through toValue, so both the screen and the value
 * scale use the same 0..1 state.
 */
package com.jalvenex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.jalvenex.android.R;

/**
 * A track between a fixed minimum and maximum with two thumbs that pick a sub-range. Values are
 * kept as fractions of the track (0..1) and reported as Integer, the one type the app uses.
 * Dragging a thumb reports the range on every move; setting it from code does not.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final double absoluteMin, absoluteMax;
    /**
     * normalizedMin never exceeds normalizedMax, and every setter and drag keeps this true.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    /**
     * These sizes are in pixels: 12dp and 4dp scaled by the display density.
     */
    private final float thumbRadius, lineHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The thumb being dragged: 1 for min, 2 for max, 0 for none. */
    private int pressedThumb = 0;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // For example, with bounds 18..60, setting the minimum to 39 stores (39-18)/42 = 0.5. A
        // value above the current maximum stops at the maximum.
        normalizedMin = Math.min(normalize(value.doubleValue()), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value.doubleValue()), normalizedMin);
        invalidate();
    }

    private double normalize(double value) {
        // Equal bounds would divide by zero, so every value maps to 0.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // The result is always an Integer, whatever T is. A fraction of 0.5 on 18..60 gives 18 +
        // 21 = 39, and non-integer results are rounded.
        return (T) Integer.valueOf((int) Math.round(absoluteMin + normalized * (absoluteMax - absoluteMin)));
    }

    private float toScreenX(double normalized) {
        // Thumb centres are inset by the radius so that whole circles fit. A width of 400 with a
        // radius of 24 puts 0.5 at 24 + 0.5*352 = 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so a touch maps to the start of the track.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200 pixels.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // The height is the thumb's diameter plus padding, shrunk if the parent allows less.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = toScreenX(normalizedMin), maxX = toScreenX(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorgrey));
        // The grey full track is drawn first, then the purple selected span between the thumbs on
        // top of it.
        canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.Purple2));
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);

        for (float x : new float[]{minX, maxX}) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.white));
            // The thumbs are drawn last so they cover the ends of the track. The radius is reduced
            // by half the line height so the outline stays inside thumbRadius.
            canvas.drawCircle(x, cy, thumbRadius - lineHeight / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineHeight / 2);
            paint.setColor(getResources().getColor(R.color.Purple2));
            canvas.drawCircle(x, cy, thumbRadius - lineHeight / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together the one that can still move
                // towards the touch is.
                float dMin = Math.abs(event.getX() - toScreenX(normalizedMin));
                float dMax = Math.abs(event.getX() - toScreenX(normalizedMax));
                // When both thumbs share one x, a touch to their left takes the min thumb, which
                // can move left. A touch on or to the right of them takes the max thumb.
                if (dMin < dMax || (dMin == dMax && event.getX() < toScreenX(normalizedMin))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                setPressed(true);
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag once it starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                // Consuming DOWN is what makes the following MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouch(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        double value = toNormalized(event.getX());
        if (pressedThumb == 1) {
            // A thumb dragged past the other one stops where the other thumb is.
            normalizedMin = Math.min(value, normalizedMax);
        } else {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            // The listener is called on the first touch and on every move, always with min <= max.
            listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
        }
    }
}
