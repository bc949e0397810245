/*
 * Keeps one GATT connection for the screens bound to it and forwards GATT events to a single
 * Callbacks receiver. connect opens the link, and once it is connected, service discovery starts.
 * Discovery's completion is reported as onReady4Discover, after which read, write and
 * enableIndication may be used. Read results, notifications, indications and descriptor write
 * completions all reach onDataReceived under their UUID, and a disconnect reaches
 * onDeviceDisconnected. Every event is posted to the main looper and looks up the receiver only
 * when it runs, so a screen removed in the meantime is not called.
 */
package com.obnonia.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Holds the GATT connection to the nebulizer for the screens that bind to it, and hands what the
 * device sends to the screen that bound last, on the main thread.
 */
public class BLEControlService extends Service {
    private static final String TAG = "BLEControlService";

    public static final UUID HT_SERVICE_UUID = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    public static final UUID HT_CONTROL_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID HT_PARAMS_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID HT_DISCONNECT_CHARACTERISTIC_UUID = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_VISION_CHARACTERISTIC = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERIAL_CHARACTERISTIC = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor; writing it is what asks the
     * device to start sending indications.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the bound screen is told. */
    public interface Callbacks {
        void onReady4Discover();

        void onDataReceived(String uuid, byte[] value);

        void onDeviceDisconnected();
    }

    public class LocalBinder extends Binder {
        public BLEControlService getService() {
            return BLEControlService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * GATT callbacks arrive off the main thread, and posting through this handler lets the screens
     * touch their views directly.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    /**
     * Holds one receiver at a time. setCallbacks replaces it, so the most recently bound screen
     * gets every event.
     */
    private Callbacks mCallbacks;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "connection state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery must finish before getService can return anything, and its result
                // comes back in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallbacks != null) {
                            mCallbacks.onDeviceDisconnected();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallbacks != null) {
                        mCallbacks.onReady4Discover();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            deliver(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            deliver(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The completion of the descriptor write made by enableIndication arrives here too.
            // Screens see it as data under the configuration descriptor's UUID, carrying the value
            // written.
            deliver(descriptor.getUuid(), descriptor.getValue());
        }
    };

    private void deliver(final UUID uuid, byte[] value) {
        // The copy is taken now, on the callback thread, so later updates to the characteristic's
        // value cannot change what the screen receives when the post runs.
        final byte[] data = value.clone();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbacks != null) {
                    mCallbacks.onDataReceived(uuid.toString(), data);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Forgets the screen, unless another screen has bound since. */
    public void removeCallbacks(Callbacks callbacks) {
        // Compared by identity, so a screen destroyed after another has called setCallbacks leaves
        // the newer receiver in place.
        if (mCallbacks == callbacks) {
            mCallbacks = null;
        }
    }

    public void connect(BluetoothDevice device) {
        // Any earlier connection is closed first, so at most one BluetoothGatt is held.
        // autoConnect is false, so this makes a direct connection attempt.
        disconnect();
        mGatt = device.connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
            // close releases the client. mGatt is then set to null, so a second disconnect, such
            // as the one in onDestroy, does nothing.
            mGatt.close();
            mGatt = null;
        }
    }

    public BluetoothGattService getService(UUID uuid) {
        // Returns null before connect, after disconnect, and until discovery has found the
        // service.
        return mGatt == null ? null : mGatt.getService(uuid);
    }

    public void read(BluetoothGattCharacteristic characteristic) {
        // mGatt must be set, so read, write and enableIndication are only valid while connected.
        // The value read arrives later through onCharacteristicRead.
        mGatt.readCharacteristic(characteristic);
    }

    public void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        mGatt.writeCharacteristic(characteristic);
    }

    /** Turns on the indications of a characteristic of the nebulizer's service. */
    public void enableIndication(UUID characteristicUuid) {
        // Needs discovery to have finished, and the device must expose the service, the
        // characteristic and its configuration descriptor. If any of them is missing, this line or
        // one below throws NullPointerException.
        BluetoothGattCharacteristic characteristic = mGatt.getService(HT_SERVICE_UUID).getCharacteristic(characteristicUuid);
        // This only makes the local stack deliver indications; the descriptor write below is what
        // asks the device to send them.
        mGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mGatt.writeDescriptor(descriptor);
    }
}
