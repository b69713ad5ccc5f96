/*
 * Base for the Robolectric tests. start builds a Controller for an interface number before the
 * activity, so its paired device exists at setup, and then waits until the container fragment has
 * a view. Tests find views through page() and RichButtons by their text. Each touch idles the main
 * looper, so the app's posted work runs before the next assertion.
 */
package com.lordetor.rmcontrol;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.stub.Controller;
import com.lordetor.rmcontrol.view.RichButton;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, against the controller stand-in, and touches it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * Both fields are replaced on every start, so a test that starts several times only ever holds
     * the latest pair.
     */
    protected Controller controller;
    protected RemoteActivity activity;

    protected void start(String interfaceNo) throws InterruptedException {
        controller = new Controller(interfaceNo);
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        Controller.idleUntil(() -> page() != null);
    }

    protected View page() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.getView();
    }

    protected RichButton button(String text) {
        return find(page(), text);
    }

    /**
     * Searches depth-first and returns the first RichButton, in child order, whose text equals the
     * given one, hidden buttons included. It returns null when nothing matches.
     */
    private static RichButton find(View view, String text) {
        if (view instanceof RichButton && ((RichButton) view).getText().toString().equals(text)) {
            return (RichButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RichButton button = find(((ViewGroup) view).getChildAt(i), text);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    protected static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    protected static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }
}
