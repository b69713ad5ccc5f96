/*
 * One shared object, tied to the application context, holds the Bluetooth GATT session and the
 * state the screens read: the connection flag, the loading dialog, the alarm commands and the
 * lifting listener. reconnection opens a GATT connection to the first bonded device whose name
 * matches a layout. gattCallback then discovers services, turns on notifications and publishes the
 * session in the static bleGatt; through finishLoading it closes the dialog and shows the page.
 * Incoming notifications are moved to the UI thread and decoded by onFrame. Outgoing frames are
 * four bytes, written by sendBytesData.
 */
package com.lordetor.rmcontrol.tools;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.dialog.LoadingDialog;
import com.lordetor.rmcontrol.dialog.TableDialog;
import com.lordetor.rmcontrol.fragment.RemoteFragment;
import com.lordetor.rmcontrol.view.RichButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the connection to the controller, sends it frames, turns its notifications into calls and
 * keeps small values in SharedPreferences.
 */
public class Utils {
    /**
     * The service, characteristic and notification descriptor used both for writing frames and for
     * receiving notifications.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The shared instance. The static preference helpers read its context, so getUtils must have
     * run before any of them is called.
     */
    private static Utils utils;
    /**
     * Null until service setup succeeds, and set back to null whenever a new instance is built.
     * While it is null, sendBytesData does nothing.
     */
    public static BluetoothGatt bleGatt;

    /**
     * Written on GATT callback threads and read on the UI thread. It becomes true after a
     * successful service setup and false after a failed or dropped connection.
     */
    public boolean isConnected;
    /**
     * Name of the bonded device picked for connection; finishLoading also uses it to choose the
     * page layout.
     */
    public String mOriginalInterfaceNo;
    public LoadingDialog loadingDialog;
    /**
     * Read by AlarmClockActivity, which sends one alarm frame for each distinct entry.
     */
    public List<String> alarmCommandList = new ArrayList<>();
    /**
     * Only getUtils constructs this class, and it passes the application context, so this field
     * never holds an activity.
     */
    private final Context context;
    /**
     * The activity from the latest reconnection call. Callbacks post their work to it, and onFrame
     * opens dialogs on it.
     */
    private FragmentActivity activity;
    private LiftingLisenter liftingLisenter;
    /**
     * 1 while a hold-to-run button repeats, 0 once the finger slid off it, -1 when idle.
     */
    private volatile int comMode = -1;

    private Utils(Context context) {
        this.context = context;
        bleGatt = null;
    }

    public static Utils getUtils(Context context) {
        // One instance per application; a new application starts with a new one.
        if (utils == null || utils.context != context.getApplicationContext()) {
            utils = new Utils(context.getApplicationContext());
        }
        return utils;
    }

    /**
     * Reads from the named private preferences file and returns def when the key is absent.
     */
    public static String readValueFromLocate(String name, String key, String def) {
        return utils.context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void saveValueFromLocate(String name, String key, String value) {
        saveStringToLoate(name, Collections.singletonMap(key, value));
    }

    /**
     * Same as readValueFromLocate, with the default given before the key.
     */
    public static String readStringFromLocate(String name, String def, String key) {
        return readValueFromLocate(name, key, def);
    }

    /**
     * All entries go into one editor. apply updates the values in memory at once and writes them
     * to disk in the background.
     */
    public static void saveStringToLoate(String name, Map<String, String> map) {
        SharedPreferences.Editor editor = utils.context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Parses base 16 with no prefix: "1a" gives 26 and "0112" gives 274. Text that is not hex
     * throws NumberFormatException.
     */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Writes one frame to the controller; without a connection nothing is sent.
     */
    public static void sendBytesData(Byte[] data) {
        if (bleGatt == null) {
            return;
        }
        // Unboxes each Byte into the array the characteristic takes.
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = data[i];
        }
        BluetoothGattCharacteristic characteristic = bleGatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
        characteristic.setValue(bytes);
        bleGatt.writeCharacteristic(characteristic);
    }

    public boolean getBluetoothStatus() {
        // False on devices with no Bluetooth adapter as well as when Bluetooth is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * An interrupt ends the sleep early and is only logged; the caller carries on.
     */
    public void threadSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int getComMode() {
        return comMode;
    }

    public void setComMode(int comMode) {
        this.comMode = comMode;
    }

    public LiftingLisenter getLiftingLisenter() {
        return liftingLisenter;
    }

    public void setLiftingLisenter(LiftingLisenter liftingLisenter) {
        this.liftingLisenter = liftingLisenter;
    }

    public void showLoading(Activity activity, String text) {
        // finishLoading later closes this dialog and clears the reference.
        loadingDialog = new LoadingDialog(activity, text);
        loadingDialog.show();
    }

    /**
     * Maps a device name to a layout resource by its lowercase form, so "YFRM" looks up layout
     * yfrm. Returns 0 when no such layout exists.
     */
    private int getLayoutId(String interfaceNo) {
        return context.getResources().getIdentifier(interfaceNo.toLowerCase(), "layout", context.getPackageName());
    }

    /**
     * Connects to the paired controller whose name is an interface number; runs off the UI thread.
     */
    public void reconnection(FragmentActivity activity) {
        this.activity = activity;
        // Bonded devices are tried in the set's iteration order. The loop stops at the first one
        // for which connectGatt returns a handle, and the outcome then arrives through
        // gattCallback.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            // Only devices named after an existing layout qualify, so other paired devices are
            // skipped.
            if (device.getName() != null && getLayoutId(device.getName()) != 0) {
                mOriginalInterfaceNo = device.getName();
                if (device.connectGatt(activity, false, gattCallback) != null) {
                    return;
                }
            }
        }
        // If no device qualified or none gave a handle, finishLoading runs with isConnected
        // unchanged and only closes the dialog.
        activity.runOnUiThread(finishLoading);
    }

    public void setFragment(FragmentActivity activity, String interfaceNo) {
        // commitAllowingStateLoss lets this run from a callback even after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new RemoteFragment(activity, getLayoutId(interfaceNo)))
                .commitAllowingStateLoss();
    }

    /**
     * Sends {@code 6e CC DD t} for the button's hex command on press; a hold-to-run button repeats
     * it every 200 ms while comMode stays 1 and sends the stop frame on release or cancel.
     */
    public void combineData(Activity activity, MotionEvent event, RichButton button, int pressStatus,
                            String tagFlag, boolean tagBool) {
        // Buttons tagged with the none marker send nothing.
        if (tagFlag.equals(context.getString(R.string.tag_none))) {
            return;
        }
        // pressStatus is compared with the number stored in a string resource. A RichButton
        // without the attribute reports -1.
        boolean isContinue = pressStatus == Integer.parseInt(context.getString(R.string.press_continue));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int command = hexToInt(tagFlag);
            // The hex command is split into two bytes: "0112" gives 274, which becomes 0x01 and
            // 0x12. The last byte is 0 when tagBool is true and 1 otherwise.
            final Byte[] data = {(byte) 0x6e, (byte) (command >> 8), (byte) command, (byte) (tagBool ? 0 : 1)};
            sendBytesData(data);
            if (isContinue) {
                comMode = 1;
                // The thread checks comMode again after each 200 ms sleep, so a release during the
                // sleep sends no extra frame.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (comMode == 1) {
                            threadSleep(200);
                            if (comMode == 1) {
                                sendBytesData(data);
                            }
                        }
                    }
                }).start();
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && isContinue) {
            // Sent only for hold-to-run buttons. Setting comMode to -1 makes the repeat thread
            // exit at its next check.
            sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0, (byte) 0, (byte) 0});
            comMode = -1;
        }
    }

    /**
     * Runs on the UI thread once a connection attempt ends, whichever way it ended.
     */
    private final Runnable finishLoading = new Runnable() {
        @Override
        public void run() {
            // Runs once per attempt end; the null check skips the dismiss when no dialog is held.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // The page is added only after a successful connection and only while the container is
            // empty, so a later reconnect keeps the page already shown.
            if (isConnected && activity.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                setFragment(activity, mOriginalInterfaceNo);
            }
        }
    };

    private void onFrame(byte[] data) {
        // Bytes 1 to 3 are read as unsigned values, so a frame needs at least four bytes. Byte 0
        // is not examined.
        int command = data[1] & 0xff;
        int d1 = data[2] & 0xff;
        int d2 = data[3] & 0xff;
        // This report opens a dialog even when no lifting listener is set; the reports below need
        // a listener.
        if (command == 0x95 && d2 != 0) {
            TableDialog.show(activity, String.format("%02x", d2));
        } else if (liftingLisenter == null) {
            return;
        } else if (command == 0x91) {
            liftingLisenter.setUnit(String.format("%02x", d2));
        } else if (command == 0x94) {
            // The range is passed as whole numbers straight from d1 and d2.
            liftingLisenter.setRange(d1, d2);
        } else if (command == 0x88) {
            // The height is d1 × 100 + d2. For d1 7 and d2 35 that is 735, giving 73.5 cm and
            // round(289.37) / 10 = 28.9 inches.
            int mm = d1 * 100 + d2;
            liftingLisenter.setHeight(mm / 10f, Math.round(mm / 2.54f) / 10f);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful connect that also starts service discovery waits for
            // onServicesDiscovered. Every other state change, a disconnect included, closes the
            // handle and ends the attempt.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED
                    && gatt.discoverServices()) {
                return;
            }
            isConnected = false;
            gatt.close();
            activity.runOnUiThread(finishLoading);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (characteristic != null && gatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                // Published only once the characteristic exists and notifications have been
                // requested, so frames are written only through a session that was fully set up.
                bleGatt = gatt;
                isConnected = true;
            } else {
                // Setup failed: the handle is closed, and finishLoading still runs to close the
                // dialog.
                gatt.close();
            }
            activity.runOnUiThread(finishLoading);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied here on the callback thread and decoded on the UI thread, where
            // listeners and dialogs may touch views.
            final byte[] data = characteristic.getValue();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFrame(data);
                }
            });
        }
    };
}
