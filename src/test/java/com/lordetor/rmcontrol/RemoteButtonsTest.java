/*
 * Exercises the YFRM remote's RichButtons and page switching in several interface families, judged
 * only by the frames the app writes. One-shot buttons send on press, and hold-to-run buttons
 * repeat until let go and then send 6e 00 00 00. Head and Foot set the last byte, and Hold and
 * Release swap the memory buttons shown.
 */
package com.lordetor.rmcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class RemoteButtonsTest extends Harness {

    @Test
    public void oneShotButtonSendsOnceOnPress() throws Exception {
        start("YFRM");
        // The frame goes out on the down alone; the up adds nothing.
        touch(button("M1"), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(Arrays.asList("6e 01 11 00"), controller.frames);
        touch(button("M1"), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(1, controller.frames.size());
    }

    @Test
    public void holdToRunRepeatsWhileHeldAndStopsOnRelease() throws Exception {
        start("YFRM");
        touch(button("Up"), MotionEvent.ACTION_DOWN, 1, 1);
        // M1 pressed while Up is held adds no frame, so every frame before the stop is Up's
        // repeat.
        press(button("M1"));
        Thread.sleep(700);
        touch(button("Up"), MotionEvent.ACTION_UP, 1, 1);
        int held = controller.frames.size() - 1;
        // The repeat count in 700 ms depends on timing, so it is measured, with at least three
        // required.
        assertTrue(held >= 3);
        assertEquals(Collections.nCopies(held, "6e 01 01 00"), controller.frames.subList(0, held));
        assertEquals("6e 00 00 00", controller.frames.get(held));
        Thread.sleep(300);
        // No frame arrives in the 300 ms after release, so the repeating has stopped.
        assertEquals(held + 1, controller.frames.size());

        controller.frames.clear();
        touch(button("Down"), MotionEvent.ACTION_DOWN, 1, 1);
        // Moving to x -5 leaves the button. Over 400 ms only one Down frame goes out, followed by
        // a single stop.
        touch(button("Down"), MotionEvent.ACTION_MOVE, -5, 1);
        Thread.sleep(400);
        touch(button("Down"), MotionEvent.ACTION_UP, -5, 1);
        assertEquals(Arrays.asList("6e 01 02 00", "6e 00 00 00"), controller.frames);

        controller.frames.clear();
        touch(button("Up"), MotionEvent.ACTION_DOWN, 1, 1);
        // Cancel ends the hold with the stop frame, as an up does, and M1 sends again afterwards.
        touch(button("Up"), MotionEvent.ACTION_CANCEL, 1, 1);
        press(button("M1"));
        Thread.sleep(300);
        assertEquals(Arrays.asList("6e 01 01 00", "6e 00 00 00", "6e 01 11 00"), controller.frames);
    }

    @Test
    public void headAndFootChooseTheTarget() throws Exception {
        start("YFRM");
        press(button("Foot"));
        assertEquals(R.drawable.rec_foot_press, shadowOf(button("Foot").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rec_head_normal, shadowOf(button("Head").getBackground()).getCreatedFromResId());
        press(button("M1"));
        press(button("Head"));
        assertEquals(R.drawable.rec_head_press, shadowOf(button("Head").getBackground()).getCreatedFromResId());
        press(button("M1"));
        // With Foot chosen M1 ends in 01, and with Head it ends in 00.
        assertEquals(Arrays.asList("6e 01 11 01", "6e 01 11 00"), controller.frames);
    }

    @Test
    public void taggedButtonsShowTheirFamilysPages() throws Exception {
        String[][] families = {{"B8TT", "B9TT", "ZRI0"}, {"I4RM", "I5RM"}, {"ZR00", "ZR01"}};
        for (String[] family : families) {
            start(family[0]);
            for (int i = 1; i <= family.length; i++) {
                // i % length wraps the last step back to family[0]. After pressing the button for
                // next, the page must hold a view tagged with the previous name in lower case.
                String next = family[i % family.length];
                press(button(next));
                assertNotNull(next, page().findViewWithTag(family[i - 1].toLowerCase()));
                // Page switches write no frames, and frames starts empty because each start makes
                // a new controller.
                assertTrue(controller.frames.isEmpty());
            }
        }
    }

    @Test
    public void yfrmReleaseAndHoldShowTheirMemoryButtons() throws Exception {
        start("YFRM");
        String[] release = {"M1", "M2"};
        String[] hold = {"M1 short", "M2 short", "M1 long", "M2 long"};
        assertShown(release, hold);
        press(button("Hold"));
        assertShown(hold, release);
        assertEquals(R.drawable.rec_press_hold_press, shadowOf(button("Hold").getBackground()).getCreatedFromResId());
        pressAll(hold);
        press(button("Release"));
        assertShown(release, hold);
        pressAll(release);
        assertEquals(Arrays.asList("6e 01 21 00", "6e 01 22 00", "6e 01 31 00", "6e 01 32 00", "6e 01 11 00",
                "6e 01 12 00"), controller.frames);
    }

    private void pressAll(String[] texts) {
        for (String text : texts) {
            press(button(text));
        }
    }

    /**
     * Shown buttons must be VISIBLE themselves. Gone ones are checked with isShown, which also
     * catches a VISIBLE button inside a hidden parent.
     */
    private void assertShown(String[] shown, String[] gone) {
        for (String text : shown) {
            assertEquals(text, View.VISIBLE, button(text).getVisibility());
        }
        for (String text : gone) {
            assertFalse(text, button(text).isShown());
        }
    }
}
