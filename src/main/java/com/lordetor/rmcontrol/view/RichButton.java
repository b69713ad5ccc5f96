/*
 * A Button that reads two custom XML attributes once, when it is inflated, and keeps them
 * unchanged. RemoteActivity finds buttons of this type by their text when handling speech.
 */
package com.lordetor.rmcontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.lordetor.rmcontrol.R;

/**
 * A remote button: its tag is the hex command it sends, pressStatus says how it is pressed (-1 when
 * absent) and alarmClock holds its alarm command (null when absent).
 */
public class RichButton extends Button {
    private final int pressStatus;
    private final String alarmClock;

    public RichButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RichButton);
        pressStatus = array.getInt(R.styleable.RichButton_pressStatus, -1);
        alarmClock = array.getString(R.styleable.RichButton_alarmClock);
        // The TypedArray is recycled once both values have been read.
        array.recycle();
    }

    public int getPressStatus() {
        return pressStatus;
    }

    public String getAlarmClock() {
        return alarmClock;
    }
}
