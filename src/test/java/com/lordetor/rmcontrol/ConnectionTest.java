/*
 * Robolectric tests of the connection flow, run against a stub controller that records each frame
 * it receives as a hex string. They cover a normal start, a start with Bluetooth off that is
 * enabled through the system prompt's result, and a lost connection followed by button touches,
 * once with the controller still bonded and once with no bonded devices left.
 */
package com.lordetor.rmcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.MotionEvent;

import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.stub.Controller;
import com.lordetor.rmcontrol.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class ConnectionTest extends Harness {

    @Test
    public void startConnectsAndShowsTheControllersPage() throws Exception {
        // Expects the page for this controller name, a set connection flag, and a loading dialog
        // already cleared by finishLoading.
        start("YFRM");
        assertNotNull(page().findViewById(R.id.btnRelease));
        assertTrue(Utils.getUtils(activity).isConnected);
        assertNull(Utils.getUtils(activity).loadingDialog);
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAtStartAndOnTouch() throws Exception {
        controller = new Controller("YFRM");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turned off before the activity is built so that onCreate takes the checkBluetoothStatus
        // path.
        shadowOf(adapter).setEnabled(false);
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        shadowOf(adapter).setEnabled(true);
        // Returning RESULT_OK runs onActivityResult, which connects; the test then waits until a
        // page exists.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Controller.idleUntil(() -> page() != null);

        // With Bluetooth off again, a touch is expected to prompt again and to send no frame.
        shadowOf(adapter).setEnabled(false);
        touch(button("M1"), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(controller.frames.isEmpty());
    }

    @Test
    public void lostConnectionReconnectsOnTouch() throws Exception {
        start("YFRM");
        Utils utils = Utils.getUtils(activity);
        controller.disconnect();
        // Waits until the disconnect has cleared isConnected.
        Controller.idleUntil(() -> !utils.isConnected);

        press(button("M1"));
        press(button("M2"));
        Controller.idleUntil(() -> utils.loadingDialog == null);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Two dialogs in total; the second carries the reconnecting message and is already closed
        // once its reference is cleared.
        assertEquals(2, shown.size());
        assertEquals(activity.getString(R.string.m_reconnecting), shadowOf((ProgressDialog) shown.get(1)).getMessage());
        assertFalse(shown.get(1).isShowing());
        assertTrue(utils.isConnected);
        press(button("M2"));
        // Checks only the newest recorded frame, which must come from the press made after
        // reconnecting.
        assertEquals("6e 01 12 00", controller.frames.get(controller.frames.size() - 1));

        controller.disconnect();
        // With no bonded devices left, the next attempt finds no candidate, so loading ends with
        // the flag still false.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        Controller.idleUntil(() -> !utils.isConnected);
        touch(button("M1"), MotionEvent.ACTION_DOWN, 1, 1);
        Controller.idleUntil(() -> utils.loadingDialog == null);
        assertFalse(utils.isConnected);
        touch(button("M1"), MotionEvent.ACTION_DOWN, 1, 1);
        // A further touch while disconnected is expected to open another dialog, four in all.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }
}
