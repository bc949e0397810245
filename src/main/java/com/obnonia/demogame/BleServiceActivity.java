/*
 * Base for screens that use the BLE link. onCreate binds BLEControlService, and when the binding
 * completes the screen registers itself as the service's receiver and BLEServiceReady runs. From
 * then on the protected helpers forward to the service, and the service's events come back on the
 * main thread through the overridable hooks. A screen can also open a WebSocket to the monitor
 * server, whose messages reach onWSMessage on the UI thread.
 */
package com.obnonia.demogame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.obnonia.ble.service.BLEControlService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.UUID;

/**
 * A screen that talks to the nebulizer through BLEControlService. The connection made on the
 * welcome screen carries on into the game and settings screens, which bind to the same service.
 */
public class BleServiceActivity extends BaseActivity {
    private static final String TAG = "BleServiceActivity";

    /**
     * Null until onServiceConnected. Every helper below dereferences it, so they may only be
     * called from BLEServiceReady onward.
     */
    protected BLEControlService mService;
    protected String mDeviceAddress;
    private WebSocketClient mWebSocket;

    private final BLEControlService.Callbacks mCallbacks = new BLEControlService.Callbacks() {
        @Override
        public void onReady4Discover() {
            ready4Discover();
        }

        @Override
        public void onDataReceived(String uuid, byte[] value) {
            dataReceived(uuid, value);
        }

        @Override
        public void onDeviceDisconnected() {
            DeviceDisconnected();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((BLEControlService.LocalBinder) binder).getService();
            // Makes this screen the service's only receiver, taking over from any screen bound
            // before it.
            mService.setCallbacks(mCallbacks);
            BLEServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service's process goes away, not on unbind.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, BLEControlService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mService != null) {
            // Removed before unbinding. removeCallbacks clears the receiver only if no later
            // screen has taken over, and events already posted look up the receiver when they run.
            mService.removeCallbacks(mCallbacks);
        }
        unbindService(mConnection);
        if (mWebSocket != null) {
            mWebSocket.close();
        }
        super.onDestroy();
    }

    protected void ConnectDevice(BluetoothDevice device) {
        // Kept so the subclass knows which device it is talking to after connect.
        mDeviceAddress = device.getAddress();
        mService.connect(device);
    }

    protected BluetoothGattService discoverBLEService(UUID uuid) {
        return mService.getService(uuid);
    }

    protected void readBLECharacteristic(BluetoothGattCharacteristic characteristic) {
        mService.read(characteristic);
    }

    protected void writeBLECharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        mService.write(characteristic, value);
    }

    /** Turns on the measurement indications. */
    protected void enableIndication() {
        mService.enableIndication(BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID);
    }

    /** Turns on the indication the device sends when it stops. */
    protected void enableHTDiscIndication() {
        mService.enableIndication(BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID);
    }

    protected void disconnet() {
        mService.disconnect();
    }

    /** Opens the monitor server's WebSocket for this serial; its messages come to onWSMessage. */
    protected void ws_connect(String serial) {
        // monitorUrl swaps the scheme and host for the saved server setting when one exists,
        // keeping the path with the serial.
        mWebSocket = new WebSocketClient(URI.create(monitorUrl("ws://203.0.113.10/monitor/ws/" + serial))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "websocket open");
            }

            @Override
            public void onMessage(final String message) {
                // The client calls back on its own thread, so each message is handed to the UI
                // thread before onWSMessage sees it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onWSMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "websocket closed: " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "websocket error", ex);
            }
        };
        // Returns at once. The connection is made on the client's own thread and reported to
        // onOpen or onError.
        mWebSocket.connect();
    }

    protected void onWSMessage(String message) {
    }

    /** The service is bound. */
    protected void BLEServiceReady() {
    }

    /** The device's services are discovered. */
    protected void ready4Discover() {
    }

    /** A read value, a notification or indication, or a descriptor write, under its UUID. */
    protected void dataReceived(String uuid, byte[] value) {
    }

    /**
     * Reached when the GATT link reports the disconnected state.
     */
    protected void DeviceDisconnected() {
    }
}
