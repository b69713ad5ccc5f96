/*
 * A focusable popup with four choices; each choice sends a timer frame to the controller and then
 * closes the popup. CHOICES and CODES are parallel arrays: the view at index i sends the hex code
 * read from the string resource at the same index.
 */
package com.lordetor.rmcontrol.popupwindow;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.tools.Utils;

/**
 * The massage timer choices; a choice sends {@code 6e 01 00 code} and closes the window.
 */
public class PopWindow extends PopupWindow {
    private static final int[] CHOICES = {R.id.tvOff, R.id.tv10min, R.id.tv20min, R.id.tv30min};
    private static final int[] CODES = {R.string.com_msg_off3, R.string.com_msg_10min, R.string.com_msg_20min,
            R.string.com_msg_30min};

    public PopWindow(Activity activity) {
        super(activity.getLayoutInflater().inflate(R.layout.pop_msg_time, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < CHOICES.length; i++) {
            // The code is parsed once, when the popup is built, not on each click. A string "0a"
            // becomes 10 and goes out as the frame's last byte.
            final int code = Utils.hexToInt(activity.getString(CODES[i]));
            getContentView().findViewById(CHOICES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) 0, (byte) code});
                    dismiss();
                }
            });
        }
    }
}
