/*
 * Checks the fan dialogs on the ZRI0 page and the fan hour bar on I5RM against SharedPreferences.
 * The HEAD_FAN and FOOT_FAN files seed the dialog's TIME and VOLUME and receive them on confirm.
 * The bar reads TIME from FAN_HOUR for its first picture and never writes it back.
 */
package com.lordetor.rmcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class FanTest extends Harness {

    @Test
    public void headFanDialogSavesAndSendsOnConfirm() throws Exception {
        // Head frames carry the fan byte third and 00 fourth, while foot frames carry 01 third and
        // the byte fourth. The first pair comes from the saved values and the second from the slid
        // ones.
        fanDialog("Head fan", "HEAD_FAN", "6e 01 d2 00", "6e 01 da 00", "6e 01 d3 00", "6e 01 d9 00");
    }

    @Test
    public void footFanDialogSavesAndSendsOnConfirm() throws Exception {
        fanDialog("Foot fan", "FOOT_FAN", "6e 01 01 d2", "6e 01 01 da", "6e 01 01 d3", "6e 01 01 d9");
    }

    private void fanDialog(String fan, String name, String... frames) throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once, so the dialog opened after start reads TIME
        // 2 and VOLUME 60.
        saved.edit().putString("TIME", "2").putString("VOLUME", "60").apply();
        start("ZRI0");
        View dialog = openFanDialog(fan);
        assertEquals(fan, ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList(frames).subList(0, 2), controller.frames);

        dialog = openFanDialog(fan);
        slide(dialog.findViewById(R.id.sign_seek_bar_time), 0.5f);
        slide(dialog.findViewById(R.id.sign_seek_bar_volume), 0.45f);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel writes nothing and keeps the saved TIME, even though both bars were moved.
        assertEquals(2, controller.frames.size());
        assertEquals("2", saved.getString("TIME", null));

        dialog = openFanDialog(fan);
        slide(dialog.findViewById(R.id.sign_seek_bar_time), 0.5f);
        slide(dialog.findViewById(R.id.sign_seek_bar_volume), 0.45f);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList(frames), controller.frames);
        // Half of the time bar saves 3 and 0.45 of the volume bar saves 40, alongside the second
        // pair of frames.
        assertEquals("3", saved.getString("TIME", null));
        assertEquals("40", saved.getString("VOLUME", null));
    }

    /**
     * press idles the looper, so the FanDialog fragment has been added by the time it is looked
     * up. If none was added, getView is called on null and throws.
     */
    private View openFanDialog(String fan) {
        press(button(fan));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FanDialog")).getView();
    }

    /** Drags the bar's thumb to the given part of its width and lets go there. */
    private static void slide(View bar, float part) {
        // Coordinates are relative to the bar, and each touch idles the main looper, so the bar
        // handles each step before the next one arrives.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bar, MotionEvent.ACTION_MOVE, part * bar.getWidth(), 0);
        touch(bar, MotionEvent.ACTION_UP, part * bar.getWidth(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fanHourBarStartsAtTheSavedValueAndSendsTheMarksTimer() throws Exception {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("FAN_HOUR", Context.MODE_PRIVATE);
        saved.edit().putString("TIME", "5.0").apply();
        start("I5RM");
        View bar = page().findViewWithTag("0235");
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(bar.getWidth() - 24, bar.getHeight() / 2));
        assertEquals(Color.GRAY, bitmap.getPixel(24, bar.getHeight() / 2));

        for (float part : new float[]{0f, 0.35f, 0.65f, 1f}) {
            slide(bar, part);
        }
        // Each release at 0, 0.35, 0.65 and 1 of the width sends one frame, a0 to a3 in turn, and
        // TIME stays 5.0.
        assertEquals(Arrays.asList("6e 01 00 a0", "6e 01 00 a1", "6e 01 00 a2", "6e 01 00 a3"), controller.frames);
        assertEquals("5.0", saved.getString("TIME", null));
    }
}
