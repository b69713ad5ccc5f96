/*
 * Base for the app's activities. It supplies a shared request code and a helper that opens the
 * system enable-Bluetooth prompt; the user's answer arrives in the subclass's onActivityResult
 * under REQUEST_ENABLE_BT.
 */
package com.lordetor.rmcontrol.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.tools.Utils;

public class BaseActivity extends FragmentActivity {
    protected static final int REQUEST_ENABLE_BT = 1;

    /**
     * Asks the user to turn Bluetooth on when it is off.
     */
    public void checkBluetoothStatus() {
        if (!Utils.getUtils(this).getBluetoothStatus()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
