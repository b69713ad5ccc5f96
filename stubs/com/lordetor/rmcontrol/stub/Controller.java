package com.lordetor.rmcontrol.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the bed and desk controller, a device, built on Robolectric's Bluetooth shadows; the
 * app never uses it, tests and the start do. It pairs a device named after an interface number,
 * answers the app's connection and service discovery on the main looper, records every frame the
 * app writes and answers as the controller does: 6e 94 with its unit, range and height, 6e 88 with
 * the new height, 6e 91 with the new unit.
 */
public class Controller {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** Frames the app wrote, as "6e 94 00 00". */
    public final List<String> frames = new CopyOnWriteArrayList<>();
    /** Both ways, in order: "app 6e 94 00 00", "controller 6e 91 00 00". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public int unit = 0;
    public int minCM = 60;
    public int maxCM = 125;
    public int heightMm = 725;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;

    public Controller(String interfaceNo) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(interfaceNo);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    private void connect(BluetoothGatt gatt) {
        this.gatt = gatt;
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            // The app's own callback receives only what these three methods and report pass on. A
            // write is recorded and answered here but never reaches the app's
            // onCharacteristicWrite, and every other callback falls on an empty body. On Android,
            // by contrast, a finished write and the other events go to the app's callback.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
                received(ch.getValue());
            }
        });
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** The controller drops the connection. */
    public void disconnect() {
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void received(byte[] frame) {
        frames.add(hex(frame));
        log.add("app " + hex(frame));
        int command = frame[1] & 0xff;
        if (command == 0x94) {
            report(0x91, 0, unit);
            report(0x94, minCM, maxCM);
            report(0x88, heightMm / 100, heightMm % 100);
        } else if (command == 0x88) {
            heightMm = (frame[2] & 0xff) * 100 + (frame[3] & 0xff);
            report(0x88, frame[2] & 0xff, frame[3] & 0xff);
        } else if (command == 0x91) {
            unit = frame[3];
            report(0x91, 0, unit);
        }
    }

    /** Notifies the app of the frame {@code 6e command d1 d2}, e.g. report(0x95, 0, 2) for error 02. */
    public void report(int command, int d1, int d2) {
        byte[] frame = {0x6e, (byte) command, (byte) d1, (byte) d2};
        main.post(() -> {
            log.add("controller " + hex(frame));
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic, frame);
        });
    }

    private static String hex(byte[] frame) {
        StringBuilder text = new StringBuilder();
        for (byte b : frame) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02x", b));
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds, while the app's own threads work; 5 s at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
