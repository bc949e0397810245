/*
 * Decides whether a BLE advertising packet lists a wanted service UUID. decodeDeviceAdvData walks
 * the packet's length-type-data structures and turns each entry of a 16, 32 or 128-bit service
 * list into a full UUID with decodeUuid. A match sets a flag, which isValidSensor then returns.
 * One shared instance comes from getParser, and the flag is cleared at the start of each decode,
 * so it describes only the latest packet.
 */
package com.obnonia.ble.scanner;

import java.util.UUID;

/**
 * Reads a device's advertising data and tells whether it advertises a given service, in its
 * 16-bit, 32-bit or 128-bit service UUID lists.
 */
public class ScannerServiceParser {
    private static final int SERVICES_MORE_AVAILABLE_16_BIT = 0x02;
    private static final int SERVICES_COMPLETE_LIST_16_BIT = 0x03;
    private static final int SERVICES_MORE_AVAILABLE_32_BIT = 0x04;
    private static final int SERVICES_COMPLETE_LIST_32_BIT = 0x05;
    private static final int SERVICES_MORE_AVAILABLE_128_BIT = 0x06;
    private static final int SERVICES_COMPLETE_LIST_128_BIT = 0x07;
    private static final long BASE_UUID_LSB = 0x800000805f9b34fbL;

    private static ScannerServiceParser mParserInstance;
    private boolean mIsValidSensor = false;

    public static synchronized ScannerServiceParser getParser() {
        if (mParserInstance == null) {
            mParserInstance = new ScannerServiceParser();
        }
        return mParserInstance;
    }

    public boolean isValidSensor() {
        return mIsValidSensor;
    }

    /**
     * Walks the advertising structures (length, type, data). Throws when a structure runs past
     * the end of the data.
     */
    public void decodeDeviceAdvData(byte[] data, UUID requiredUUID) throws Exception {
        mIsValidSensor = false;
        int index = 0;
        while (index < data.length) {
            int length = data[index] & 0xff;
            // A zero length marks the padding after the last structure, so the walk stops there.
            if (length == 0) {
                break;
            }
            // A structure spans index through index + length, with the length byte covering both
            // type and data. For a 10-byte packet, a structure at 8 with length 2 would need byte
            // 10, so it throws.
            if (index + length >= data.length) {
                throw new Exception("Advertising field at " + index + " runs past the data");
            }
            int type = data[index + 1] & 0xff;
            int size = 0;
            if (type == SERVICES_MORE_AVAILABLE_16_BIT || type == SERVICES_COMPLETE_LIST_16_BIT) {
                size = 2;
            } else if (type == SERVICES_MORE_AVAILABLE_32_BIT || type == SERVICES_COMPLETE_LIST_32_BIT) {
                size = 4;
            } else if (type == SERVICES_MORE_AVAILABLE_128_BIT || type == SERVICES_COMPLETE_LIST_128_BIT) {
                size = 16;
            }
            // Entries run from the byte after the type up to index + length inclusive. For a
            // 16-bit list with length 5 at index 0, i takes 2 and then 4, reading two UUIDs. Other
            // types leave size at 0 and are skipped.
            for (int i = index + 2; size > 0 && i + size <= index + length + 1; i += size) {
                if (requiredUUID.equals(decodeUuid(data, i, size))) {
                    mIsValidSensor = true;
                }
            }
            index += length + 1;
        }
    }

    /** A UUID sent little-endian; 16 and 32-bit ones sit on the Bluetooth base UUID. */
    private UUID decodeUuid(byte[] data, int start, int size) {
        if (size < 16) {
            long value = 0;
            for (int i = size - 1; i >= 0; i--) {
                value = (value << 8) | (data[start + i] & 0xff);
            }
            // The bytes are read last-first, so 0x0F 0x18 give 0x180F. That becomes
            // 0000180f-0000-1000-8000-00805f9b34fb, the same value as
            // BLEControlService.BATTERY_SERVICE.
            return new UUID((value << 32) | 0x1000L, BASE_UUID_LSB);
        }
        long lsb = 0;
        long msb = 0;
        // A 128-bit UUID is sent least significant byte first. Bytes 0 to 7 form the low half and
        // bytes 8 to 15 the high half, each read last-first.
        for (int i = 7; i >= 0; i--) {
            lsb = (lsb << 8) | (data[start + i] & 0xff);
            msb = (msb << 8) | (data[start + 8 + i] & 0xff);
        }
        return new UUID(msb, lsb);
    }
}
