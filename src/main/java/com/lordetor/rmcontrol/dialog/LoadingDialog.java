/*
 * A progress dialog with a fixed message that neither back nor an outside tap can close, so it
 * stays up until code dismisses it. isShow reports whether it is on screen.
 */
package com.lordetor.rmcontrol.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while the app connects to the controller.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String text) {
        super(context);
        setMessage(text);
        setCancelable(false);
    }

    public boolean isShow() {
        return isShowing();
    }
}
