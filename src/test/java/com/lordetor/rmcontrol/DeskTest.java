/*
 * Drives the WFRM desk page through Harness in both directions: frames the page writes are read
 * from controller.frames, and reports come in through controller.report. Reports land on the main
 * looper, so the tests wait for them with Controller.idleUntil before reading the views.
 */
package com.lordetor.rmcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lordetor.rmcontrol.stub.Controller;
import com.lordetor.rmcontrol.view.RulerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class DeskTest extends Harness {

    /**
     * Reads the text of a view on the current page. The cast means the id must belong to a
     * TextView, and page() must already be non-null, which start waits for.
     */
    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    @Test
    public void openingAsksTheDeskAndShowsItsReports() throws Exception {
        start("WFRM");
        // The opening query is the only frame written, because the controller's answers are not
        // recorded in frames. Its height 725 mm comes back as 88 with 7 and 25 (7 × 100 + 25 =
        // 725) and is shown as 72.5 cm.
        assertEquals(Collections.singletonList("6e 94 00 00"), controller.frames);
        assertEquals("cm", text(R.id.tvUnit));
        assertEquals("72.5", text(R.id.tvValue));
        RulerView ruler = page().findViewById(R.id.rulerView);
        assertEquals(72.5f, ruler.getPositionMm(), 0f);

        controller.report(0x91, 0, 1);
        controller.report(0x94, 80, 120);
        controller.report(0x88, 7, 62);
        // The three reports switch to inch, set the range to 80..120 and set the height to 762 (7
        // × 100 + 62), which reads 30.0 inch. idleUntil returns silently after 5 s, so a timeout
        // shows up only in the assertions that follow.
        Controller.idleUntil(() -> text(R.id.tvValue).equals("30.0"));
        assertEquals("inch", text(R.id.tvUnit));
        assertTrue(((Switch) page().findViewById(R.id.swUnit)).isChecked());
        // The ruler is expected at 80, the low end of the new range, even though 30.0 inch is 76.2
        // cm.
        assertEquals(80f, ruler.getPositionMm(), 0f);
    }

    @Test
    public void draggingTheRulerMovesTheDesk() throws Exception {
        start("WFRM");
        RulerView ruler = page().findViewById(R.id.rulerView);
        View desk = (View) page().findViewById(R.id.iv1).getParent();
        // The line's place for 72.5 cm on the default 60..125 scale: 80 px top padding, the desk's 84 px
        // (12 + 30 + 30 + 12 dp at mdpi) below it.
        float y = 80 + (125 - 72.5f) / 65 * (ruler.getHeight() - 80 - 84);
        assertEquals(y, desk.getTop(), 1f);
        // A down right after opening writes nothing and leaves the desk where it was. Only after
        // the 700 ms wait does a down move the desk to the touch.
        touch(ruler, MotionEvent.ACTION_DOWN, 10, 300);
        assertEquals(1, controller.frames.size());
        assertEquals(y, desk.getTop(), 1f);

        Thread.sleep(700);
        touch(ruler, MotionEvent.ACTION_DOWN, 10, 300);
        assertEquals(300, desk.getTop(), 1f);
        touch(ruler, MotionEvent.ACTION_MOVE, 10, y);
        assertEquals("72.5", text(R.id.tvValue));
        assertEquals(y, desk.getTop(), 1f);
        touch(ruler, MotionEvent.ACTION_UP, 10, y);
        // Down and move write nothing. The release alone sends 88 with 07 and 19, which is 7 × 100
        // + 25 = 725, the height shown for the line at y.
        assertEquals(Arrays.asList("6e 94 00 00", "6e 88 07 19"), controller.frames);

        controller.report(0x91, 0, 1);
        Controller.idleUntil(() -> text(R.id.tvUnit).equals("inch"));
        Thread.sleep(700);
        touch(ruler, MotionEvent.ACTION_DOWN, 10, y);
        // With the unit now inch and the 60..125 range kept, the same line reads 28.5 inch.
        assertEquals("28.5", text(R.id.tvValue));
        touch(ruler, MotionEvent.ACTION_UP, 10, y);
        // This release sends 07 17, which is 723. That matches 28.5 × 25.4 = 723.9 without its
        // fraction, not the 725 sent earlier from this line.
        assertEquals("6e 88 07 17", controller.frames.get(controller.frames.size() - 1));
    }

    @Test
    public void unitSwitchSendsTheUnit() throws Exception {
        start("WFRM");
        controller.frames.clear();
        Switch unit = page().findViewById(R.id.swUnit);
        unit.performClick();
        assertEquals("inch", text(R.id.tvUnit));
        assertEquals("inch", unit.getText().toString());
        unit.performClick();
        assertEquals("cm", text(R.id.tvUnit));
        // Inch sends 91 with 00 01 and cm sends 00 00. The controller echoes each one, but echoes
        // never enter frames.
        assertEquals(Arrays.asList("6e 91 00 01", "6e 91 00 00"), controller.frames);
    }

    @Test
    public void clearErrorButtonSendsTheClear() throws Exception {
        start("WFRM");
        page().findViewById(R.id.ivM1).performClick();
        // Index 1 is used because index 0 is the opening query.
        assertEquals("6e 95 00 00", controller.frames.get(1));
    }

    @Test
    public void errorReportOpensTheTableDialog() throws Exception {
        start("WFRM");
        controller.frames.clear();
        controller.report(0x95, 0, 0);
        // A condition that is already true idles the main looper once, so the posted report is
        // handled. Error data 0 opens no dialog.
        Controller.idleUntil(() -> true);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tableDialog"));

        View dialog = showError();
        assertEquals(activity.getString(R.string.f_error2), ((TextView) dialog.findViewById(R.id.tvTitle)).getText());
        assertEquals(activity.getString(R.string.m_error2), ((TextView) dialog.findViewById(R.id.tvContent)).getText());
        dialog.findViewById(R.id.tvReset).performClick();
        Controller.idleUntil(() -> true);
        assertEquals(Collections.singletonList("6e 95 00 00"), controller.frames);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tableDialog"));

        showError().findViewById(R.id.tvCancel).performClick();
        Controller.idleUntil(() -> true);
        // Cancel closes the dialog without writing, so the single frame is still the earlier
        // reset.
        assertEquals(1, controller.frames.size());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tableDialog"));
    }

    /**
     * Reports error data 2, waits for the tableDialog fragment and returns its view. If the
     * fragment never appears, getView is called on null and throws.
     */
    private View showError() throws InterruptedException {
        controller.report(0x95, 0, 2);
        Controller.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tableDialog") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tableDialog")).getView();
    }
}
