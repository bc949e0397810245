/*
 * Checks that the advertisement parser accepts a device only when the wanted service UUID sits in
 * an advertised UUID list field, and that it fails on a field longer than the data. Each field is
 * a length byte, which counts the type byte and the payload, then the type and the payload, with
 * UUIDs stored low byte first.
 */
package com.obnonia.ble.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.UUID;

public class ScannerServiceParserTest {
    private static final UUID HT = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    private static final UUID CUSTOM = UUID.fromString("12345678-9abc-def0-1122-334455667788");
    /**
     * One parser is reused for every case, so a false result right after a true one also shows
     * that each decode clears the previous outcome.
     */
    private final ScannerServiceParser parser = ScannerServiceParser.getParser();

    private boolean valid(byte[] data, UUID uuid) throws Exception {
        parser.decodeDeviceAdvData(data, uuid);
        return parser.isValidSensor();
    }

    @Test
    public void findsTheServiceInAnyListAndOnlyThere() throws Exception {
        // flags, then an incomplete 16-bit list holding the battery service and HT
        assertTrue(valid(new byte[] {2, 0x01, 0x06, 5, 0x02, 0x0f, 0x18, 0x09, 0x18, 0, 0}, HT));
        // A complete list holding only 0x180f gives false: a list must contain the wanted value,
        // not merely be present.
        assertFalse(valid(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x0f, 0x18}, HT));
        // 0x1809 inside a name is not a service
        assertFalse(valid(new byte[] {3, 0x09, 0x09, 0x18}, HT));
        assertTrue(valid(new byte[] {5, 0x05, 0x09, 0x18, 0, 0}, HT));
        byte[] custom = new byte[18];
        custom[0] = 17;
        custom[1] = 0x07;
        for (int i = 0; i < 8; i++) {
            // The UUID's bytes are laid down least significant first, the order the 16-byte field
            // carries them.
            custom[2 + i] = (byte) (CUSTOM.getLeastSignificantBits() >>> (8 * i));
            custom[10 + i] = (byte) (CUSTOM.getMostSignificantBits() >>> (8 * i));
        }
        assertTrue(valid(custom, CUSTOM));
        assertFalse(valid(custom, HT));
    }

    @Test
    public void rejectsAFieldThatRunsPastTheData() throws Exception {
        assertTrue(valid(new byte[] {3, 0x03, 0x09, 0x18}, HT));
        try {
            // The second field claims 9 bytes but only 2 follow, so decoding must throw and leave
            // the parser reporting no match.
            parser.decodeDeviceAdvData(new byte[] {2, 0x01, 0x06, 9, 0x03, 0x09, 0x18}, HT);
            fail();
        } catch (Exception expected) {
            assertFalse(parser.isValidSensor());
        }
    }
}
