package com.lordetor.rmcontrol.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.view.RichButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: does the host's part (Android, here Robolectric) and launches RemoteActivity
 * against the controller stand-in, paired as the interface given by -Dinterface (YFRM when absent).
 * It prints the page's buttons and the frames exchanged and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Controller controller = new Controller(System.getProperty("interface", "YFRM"));
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        Controller.idleUntil(() -> activity.findViewById(R.id.container) instanceof ViewGroup
                && ((ViewGroup) activity.findViewById(R.id.container)).getChildCount() > 0);
        printButtons(activity.findViewById(R.id.container));
        for (String frame : controller.log) {
            System.out.println("frame: " + frame);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printButtons(View view) {
        if (view instanceof RichButton) {
            RichButton button = (RichButton) view;
            System.out.println("button: " + button.getText() + " tag=" + button.getTag()
                    + " pressStatus=" + button.getPressStatus() + (button.isShown() ? "" : " (hidden)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
