/*
 * Each change to the range, the padding or the line's position clamps the position into [minCM,
 * maxCM] where needed, redraws, and reports the line's pixel y through onScaleValueChangePx so a
 * caller can place something beside it. Dragging works only while the ruler is scrollable and a
 * listener is set. Each drag event maps y back to a value, moves the line, and reports the rounded
 * value through onScaleValueChangeMm, or through onScaleValueLastChange on release.
 */
package com.lordetor.rmcontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical scale in centimetres, max at the top below topPadding and min at the bottom above
 * bottomPadding, with a line that the user drags while the ruler is scrollable.
 */
public class RulerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minCM = 0f;
    private float maxCM = 100f;
    /**
     * The line's value in centimetres, kept within [minCM, maxCM] by setLinePosition.
     */
    private float position;
    private float topPadding;
    private float bottomPadding;
    private boolean scrollable = true;
    private OnScaleValueChangeListener listener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
        paint.setStrokeWidth(3);
    }

    public interface OnScaleValueChangeListener {
        void onScaleValueChangePx(float offsetPx);

        void onScaleValueChangeMm(float valueMm);

        void onScaleValueLastChange(float valueMm);
    }

    public void setOnScaleValueChangeListener(OnScaleValueChangeListener listener) {
        this.listener = listener;
    }

    public void setNumRange(float minCM, float maxCM) {
        this.minCM = minCM;
        this.maxCM = maxCM;
        // Clamps the current line into the new range, so a line at 120 moves to 110 when the range
        // becomes 60 to 110.
        setLinePosition(position);
    }

    public void setLinePosition(float cm) {
        position = Math.max(minCM, Math.min(maxCM, cm));
        moveLine();
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        moveLine();
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
        moveLine();
    }

    /**
     * The value at the line in centimetres, to one decimal.
     */
    public float getPositionMm() {
        // 73.46 becomes 734.6, rounds to 735 and gives 73.5.
        return Math.round(position * 10) / 10f;
    }

    private float getScaleHeight() {
        return getHeight() - topPadding - bottomPadding;
    }

    private float getY(float cm) {
        // max is at the top. With topPadding 20, a scale height of 400 and a range of 60 to 110,
        // the value 85 sits at 20 + 25/50 × 400 = 220.
        return topPadding + (maxCM - cm) / (maxCM - minCM) * getScaleHeight();
    }

    /**
     * Redraws the line and reports its offset from the top once the ruler has a size.
     */
    private void moveLine() {
        invalidate();
        // Before layout the height is 0, so no pixel offset is reported yet.
        if (listener != null && getHeight() > 0) {
            listener.onScaleValueChangePx(getY(position));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        // A tick for every whole centimetre, starting at the first integer at or above min. Every
        // fifth tick is longer and every tenth is labelled.
        for (int cm = (int) Math.ceil(minCM); cm <= maxCM; cm++) {
            float y = getY(cm);
            canvas.drawLine(0, y, cm % 5 == 0 ? 40 : 20, y, paint);
            if (cm % 10 == 0) {
                canvas.drawText(String.valueOf(cm), 48, y + 10, paint);
            }
        }
        paint.setColor(Color.RED);
        canvas.drawLine(0, getY(position), getWidth(), getY(position), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so its later events do not come here.
        if (!scrollable || listener == null) {
            return false;
        }
        // The inverse of getY; setLinePosition clamps drags past either end.
        setLinePosition(maxCM - (event.getY() - topPadding) / getScaleHeight() * (maxCM - minCM));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onScaleValueLastChange(getPositionMm());
        } else {
            listener.onScaleValueChangeMm(getPositionMm());
        }
        return true;
    }
}
