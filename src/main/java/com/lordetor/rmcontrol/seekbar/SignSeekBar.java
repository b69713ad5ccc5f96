/*
 * The inner ConfigBuilder's setters write straight into the bar's fields, and build only asks for
 * a redraw, so new values show on the next draw even without build. A touch maps the finger's x
 * back to a value and clamps it to [min, max]. Moves are reported through onProgressChanged. On
 * release the value may snap to a mark, and then getProgressOnActionUp runs followed by
 * getProgressOnFinally. getX and the touch mapping are inverses over the width minus PADDING at
 * each end.
 */
package com.lordetor.rmcontrol.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from min to max in sectionCount sections. It draws its track, each mark with
 * its value and unit, and its thumb; with autoAdjustSectionMark the thumb snaps to the nearest mark
 * on release. Listeners get progress as Math.round(progressFloat).
 */
public class SignSeekBar extends View {
    /**
     * Inset in pixels at each end where min and max sit. It also keeps the end labels and the
     * thumb inside the view.
     */
    private static final float PADDING = 24f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One builder per bar, returned by getConfigBuilder. It is an inner class, so its setters
     * change this bar.
     */
    private final ConfigBuilder configBuilder = new ConfigBuilder();
    private float min = 0f;
    private float max = 100f;
    private float progress;
    /**
     * Mark positions and the snap step both divide by this value, so it needs to be at least 1.
     */
    private int sectionCount = 1;
    private int thumbColor = Color.BLUE;
    private int sectionTextColor = Color.GRAY;
    /**
     * In sp; onDraw multiplies it by scaledDensity to get pixels.
     */
    private int sectionTextSize = 14;
    private int sectionTextPosition;
    private boolean autoAdjustSectionMark;
    private String unit = "";
    private OnProgressChangedListener listener;

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(4);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * Sets the bar's fields; build() redraws it with them.
     */
    public class ConfigBuilder {
        public ConfigBuilder min(float value) {
            min = value;
            return this;
        }

        public ConfigBuilder max(float value) {
            max = value;
            return this;
        }

        public ConfigBuilder progress(float value) {
            progress = value;
            return this;
        }

        public ConfigBuilder sectionCount(int value) {
            sectionCount = value;
            return this;
        }

        public ConfigBuilder thumbColor(int value) {
            thumbColor = value;
            return this;
        }

        public ConfigBuilder sectionTextColor(int value) {
            sectionTextColor = value;
            return this;
        }

        public ConfigBuilder sectionTextSize(int sp) {
            sectionTextSize = sp;
            return this;
        }

        /**
         * 2 puts the mark values below the track, anything else above it.
         */
        public ConfigBuilder sectionTextPosition(int value) {
            sectionTextPosition = value;
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            autoAdjustSectionMark = true;
            return this;
        }

        public ConfigBuilder setUnit(String value) {
            unit = value;
            return this;
        }

        public void build() {
            invalidate();
        }
    }

    public ConfigBuilder getConfigBuilder() {
        return configBuilder;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Linear map from value to pixel x: min lands at PADDING and max at width minus PADDING. With
     * width 448 and a range of 0 to 100, the value 50 maps to 24 + 0.5 × 400 = 224. max must
     * differ from min.
     */
    private float getX(float value) {
        return PADDING + (value - min) / (max - min) * (getWidth() - 2 * PADDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(sectionTextColor);
        paint.setTextSize(sectionTextSize * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawLine(PADDING, y, getWidth() - PADDING, y, paint);
        for (int i = 0; i <= sectionCount; i++) {
            // Marks are evenly spaced. With min 0, max 100 and sectionCount 4 they fall at 0, 25,
            // 50, 75 and 100, each labelled with its rounded value followed by unit.
            float value = min + (max - min) * i / sectionCount;
            canvas.drawCircle(getX(value), y, 5, paint);
            // Below the track, the baseline sits one text height plus 16 px down so the label
            // clears the line. Above it, the baseline sits 24 px up.
            canvas.drawText(Math.round(value) + unit, getX(value),
                    sectionTextPosition == 2 ? y + paint.getTextSize() + 16 : y - 24, paint);
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(getX(progress), y, 12, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse of getX. With width 448, a touch at x 124 gives 0 + 100/400 × 100 = 25.
        // Touches past either end are clamped on the next line.
        float value = min + (event.getX() - PADDING) / (getWidth() - 2 * PADDING) * (max - min);
        progress = Math.max(min, Math.min(max, value));
        // Every action except ACTION_UP, DOWN and MOVE included, is reported as a change.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (autoAdjustSectionMark) {
                // Snapping: with min 0, max 100 and sectionCount 4 the step is 25. A release at 37
                // gives 1.48, which rounds to 1 and lands on 25; a release at 38 gives 1.52, which
                // rounds to 2 and lands on 50.
                float section = (max - min) / sectionCount;
                progress = min + Math.round((progress - min) / section) * section;
            }
            if (listener != null) {
                // The int progress is Math.round, so 37.5 becomes 38. Both release callbacks see
                // the snapped value.
                listener.getProgressOnActionUp(this, Math.round(progress), progress);
                listener.getProgressOnFinally(this, Math.round(progress), progress, true);
            }
        } else if (listener != null) {
            listener.onProgressChanged(this, Math.round(progress), progress, true);
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }
}
