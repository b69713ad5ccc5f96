/*
 * The main screen. With Bluetooth on it connects at once; otherwise it asks the user to turn
 * Bluetooth on and connects only when that request comes back with RESULT_OK. Connecting shows a
 * loading dialog and runs Utils.reconnection on a background thread, and that step later places
 * the controller's page in R.id.container. Speech is a second way to press buttons: switchSearch
 * starts or stops the recognizer, and onResults finds the RichButton whose text matches a heard
 * phrase and sends it a down-then-up touch pair.
 */
package com.lordetor.rmcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.tools.Utils;
import com.lordetor.rmcontrol.view.RichButton;

import java.util.ArrayList;

/**
 * The launcher: connects to the paired controller and shows its page.
 */
public class RemoteActivity extends BaseActivity implements RecognitionListener {
    private Utils utils;
    /**
     * Created on the first "menu" request and reused after that; it stays null until then.
     */
    private SpeechRecognizer speechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        utils = Utils.getUtils(this);
        if (utils.getBluetoothStatus()) {
            connect();
        } else {
            checkBluetoothStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled here. If the user refuses, no connection is
        // attempted.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            connect();
        }
    }

    private void connect() {
        // The dialog is created here on the UI thread. Utils closes it through finishLoading when
        // the attempt ends, whichever way it ends.
        utils.showLoading(this, getString(R.string.m_connecting));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // reconnection walks the bonded devices and opens a GATT connection, so it runs
                // off the UI thread. Its results come back through runOnUiThread.
                utils.reconnection(RemoteActivity.this);
            }
        }).start();
    }

    /**
     * "menu" starts listening for a button's text; "wakeup" stops listening.
     */
    public void switchSearch(String search, int mode) {
        // Any other value, and "wakeup" before a recognizer exists, does nothing.
        if (search.equals("menu")) {
            if (speechRecognizer == null) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(this);
            }
            speechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        } else if (search.equals("wakeup") && speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    /**
     * Depth-first search of the view tree, trying children in index order. Returns the first
     * RichButton whose text equals text, ignoring case, or null if none matches.
     */
    private RichButton findButton(View view, String text) {
        if (view instanceof RichButton && ((RichButton) view).getText().toString().equalsIgnoreCase(text)) {
            return (RichButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RichButton button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Presses the page's button whose text was heard, through the page's own touch handling.
     */
    @Override
    public void onResults(Bundle results) {
        // The page is whichever fragment currently fills R.id.container. Before a connection there
        // may be none, and then nothing happens.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
        ArrayList<String> phrases = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (page == null || page.getView() == null || phrases == null) {
            return;
        }
        // Phrases are tried in the recognizer's order. The first one that matches any button wins,
        // and later phrases are ignored.
        for (String phrase : phrases) {
            RichButton button = findButton(page.getView(), phrase.trim());
            if (button != null) {
                long now = SystemClock.uptimeMillis();
                // A down and an up with the same timestamp at (0,0) act as a quick tap.
                // dispatchTouchEvent runs any touch listener set on the button, so the page reacts
                // as it would to a finger.
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // Each event is recycled right after it is dispatched, so none is kept past
                    // its loop pass.
                    MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
                    button.dispatchTouchEvent(event);
                    event.recycle();
                }
                return;
            }
        }
    }

    /**
     * The other RecognitionListener callbacks, onError among them, are empty, so a failed
     * recognition just presses nothing.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
