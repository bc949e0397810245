package com.obnonia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.obnonia.ble.service.BLEControlService;

import java.util.UUID;

/**
 * Stand-in for the nebulizer, a Bluetooth LE device that is not rebuilt here. It plays the device
 * through Robolectric's Bluetooth shadows: it advertises the nebulizer's service, accepts a
 * connection, answers reads with the values it is given, records what the app writes, and sends
 * measurement notifications and the disconnect indication when told.
 */
public class Nebulizer {
    public final BluetoothDevice device;
    public BluetoothGatt gatt;
    private final BluetoothGattService mHtService = new BluetoothGattService(BLEControlService.HT_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService mBatteryService = new BluetoothGattService(BLEControlService.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService mInfoService = new BluetoothGattService(BLEControlService.DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic mMeasurement = add(mHtService, BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID, null);
    private final BluetoothGattCharacteristic mDisconnect = add(mHtService, BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID, null);
    public final BluetoothGattCharacteristic params;

    /**
     * @param params the duty and frequency bytes it reports
     */
    public Nebulizer(String address, String name, String firmware, String serial, int battery, byte[] params) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        add(mHtService, BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID, new byte[] {0});
        this.params = add(mHtService, BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID, params);
        add(mBatteryService, BLEControlService.BATTERY_LEVEL_CHARACTERISTIC, new byte[] {(byte) battery});
        add(mInfoService, BLEControlService.DEVICE_INFO_VISION_CHARACTERISTIC, firmware.getBytes());
        add(mInfoService, BLEControlService.DEVICE_INFO_SERIAL_CHARACTERISTIC, serial.getBytes());
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(mHtService);
            shadowOf(newGatt).addDiscoverableService(mBatteryService);
            shadowOf(newGatt).addDiscoverableService(mInfoService);
            shadowOf(newGatt).allowCharacteristicNotification(mMeasurement);
            shadowOf(newGatt).allowCharacteristicNotification(mDisconnect);
            // The device accepts the connection a moment after the app asks for it.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(device)
                    .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BLEControlService.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Advertising data: flags, the complete list of 16-bit services, and the name. */
    public byte[] advertising() {
        byte[] name = device.getName().getBytes();
        long uuid = BLEControlService.HT_SERVICE_UUID.getMostSignificantBits() >>> 32;
        byte[] data = new byte[9 + name.length];
        data[0] = 2;
        data[1] = 0x01;
        data[2] = 0x06;
        data[3] = 3;
        data[4] = 0x03;
        data[5] = (byte) uuid;
        data[6] = (byte) (uuid >> 8);
        data[7] = (byte) (name.length + 1);
        data[8] = 0x09;
        System.arraycopy(name, 0, data, 9, name.length);
        return data;
    }

    /** Advertises once to every scan that is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, advertising());
        }
    }

    /** A measurement notification: 1 while the child breathes in, 0xff when breathing out. */
    public void measure(int value) {
        notify(mMeasurement, new byte[] {(byte) value});
    }

    /** The disconnect indication with its code (1 normal close, 2 no water, 3 low power). */
    public void stop(int code) {
        notify(mDisconnect, new byte[] {(byte) code});
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** The bytes the app wrote last. */
    public byte[] lastWrite() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }
}
