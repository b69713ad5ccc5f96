/*
 * Covers buttons that reach outside the page. Voice on B8TT asks for RECORD_AUDIO and, once it is
 * granted, vibrates and listens. Alarm on B9TT opens AlarmClockActivity, whose set button sends
 * the time. Massage time on I4RM shows a popup of timer choices.
 */
package com.lordetor.rmcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.lordetor.rmcontrol.activity.AlarmClockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class VoiceAlarmTimerTest extends Harness {

    @Test
    public void voiceButtonListensAndPressesTheButtonHeard() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        start("B8TT");
        press(button("Voice"));
        // The first press, made without the permission, requests it.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        press(button("Voice"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Once the permission is granted, a press vibrates with the pattern 0, 100 and starts
        // recognition with ACTION_RECOGNIZE_SPEECH.
        assertArrayEquals(new long[]{0, 100}, shadowOf(vibrator).getPattern());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
        hear(recognizer, "nothing here");
        // An unrecognized phrase writes nothing, while "light" writes 6e 02 01 00.
        assertTrue(controller.frames.isEmpty());
        hear(recognizer, "light");
        assertEquals(Collections.singletonList("6e 02 01 00"), controller.frames);
    }

    /**
     * Delivers a single recognition result, holding only the phrase, to the recognizer's
     * onResults.
     */
    private static void hear(SpeechRecognizer recognizer, String phrase) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void alarmButtonSetsTheAlarm() throws Exception {
        start("B9TT");
        press(button("Alarm"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClockActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds AlarmClockActivity from
        // it by hand.
        AlarmClockActivity alarm = Robolectric.buildActivity(AlarmClockActivity.class, intent).setup().get();
        TimePicker time = alarm.findViewById(R.id.timePicker);
        time.setHour(7);
        time.setMinute(30);
        alarm.findViewById(R.id.btnSet).performClick();
        // 7:30 goes out as a1 with 07 and 1e (0x1e = 30), and the activity finishes after setting.
        assertEquals(Collections.singletonList("6e a1 07 1e"), controller.frames);
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void massageTimeButtonOffersTheTimerChoices() throws Exception {
        start("I4RM");
        press(button("Massage time"));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.tv20min).performClick();
        // The 20 min choice sends 6e 01 00 a2, the same frame as the third mark of FanTest's hour
        // bar, and it closes the popup.
        assertEquals(Arrays.asList("6e 01 00 a2"), controller.frames);
        assertFalse(window.isShowing());
    }
}
