/*
 * Lets the user pick an hour and minute. Pressing Set writes one alarm frame for each distinct
 * command in the shared Utils alarm list, then closes the screen. The frames reach the controller
 * only while a session exists, because sendBytesData drops them otherwise.
 */
package com.lordetor.rmcontrol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.tools.Utils;

import java.util.LinkedHashSet;

/**
 * Sets the controller's alarm: {@code 6e CC hh mm} for each alarm command on the page.
 */
public class AlarmClockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        final TimePicker timePicker = findViewById(R.id.timePicker);
        findViewById(R.id.btnSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copying into a LinkedHashSet removes repeated commands but keeps their
                // first-seen order, so a command listed twice is sent once.
                for (String command : new LinkedHashSet<>(Utils.getUtils(AlarmClockActivity.this).alarmCommandList)) {
                    // The command is parsed as base 16, so "0a" becomes 10. The picker gives an
                    // hour from 0 to 23 and a minute from 0 to 59, so both fit in one byte.
                    Utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) Utils.hexToInt(command),
                            (byte) timePicker.getHour(), (byte) timePicker.getMinute()});
                }
                finish();
            }
        });
    }
}
