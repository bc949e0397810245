/*
 * Drives the welcome screen through a scan and a device pick, once for each of its two buttons.
 * scan opens the scan dialog, feeds it one unrelated advertisement and two from the nebulizer, and
 * returns the dialog's list. The tests then pick the first entry and check the progress bar, the
 * server's register reports and the next screen.
 */
package com.obnonia.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnonia.stubs.MonitorServer;
import com.obnonia.stubs.Phone;

import org.junit.Test;

import java.util.List;

/** Job 4: picking the nebulizer on the welcome screen and going on to the game or settings. */
public class ConnectTest extends AppTestCase {

    private ListView scan(WelcomeActivity welcome, int button) throws Exception {
        welcome.findViewById(button).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) welcome.getFragmentManager().findFragmentByTag("scan_fragment");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        for (android.bluetooth.BluetoothAdapter.LeScanCallback callback
                : org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // These are the same bytes the parser test rejects, listing only 0x180f, so every
            // registered scan callback gets them and the dialog must leave this device out.
            callback.onLeScan(other, -60, new byte[] {2, 0x01, 0x06, 3, 0x03, 0x0f, 0x18});
        }
        // Advertising twice checks that one device is listed once; with the other device dropped,
        // the list must hold exactly one entry.
        nebulizer.advertise();
        nebulizer.advertise();
        idle(50);
        return (ListView) dialog.getDialog().findViewById(android.R.id.list);
    }

    @Test
    public void gameButtonConnectsRegistersAndOpensTheGame() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        ListView devices = scan(welcome, R.id.welcome_activity_main_layout_btnboy);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals(nebulizer.device.getAddress(), ((BluetoothDevice) devices.getAdapter().getItem(0)).getAddress());

        ImageView bar = welcome.findViewById(R.id.welcome_activity_main_layout_desc_bar);
        // A pick with a null view is enough to start the connection; the bar's drawable level then
        // steps from 30 at once to 90 within 200 ms and to 95 by 2.7 s.
        devices.performItemClick(null, 0, 0);
        assertEquals(30, bar.getDrawable().getLevel());
        idle(200);
        assertEquals(90, bar.getDrawable().getLevel());
        idle(2500);
        assertEquals(95, bar.getDrawable().getLevel());

        // The game button registers the device: one report, keyed by the serial and carrying the
        // firmware version the nebulizer was built with, while the settings path below sends none.
        List<MonitorServer.Report> register = server.reportsTo("/register");
        assertEquals(1, register.size());
        assertEquals(SERIAL, register.get(0).key);
        assertEquals("3.2.3", register.get(0).body.getString("firmwareVersion"));

        MainActivity game = (MainActivity) Phone.next(welcome, 1000);
        Intent extras = game.getIntent();
        // These are the extras GameTest.play builds by hand to start the game without the welcome
        // screen.
        assertEquals(nebulizer.device.getAddress(), extras.getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        assertEquals("3.2.3", extras.getStringExtra("version"));
        assertEquals(SERIAL, extras.getStringExtra("serialnum"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void settingsButtonConnectsAndOpensTheSettings() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        ListView devices = scan(welcome, R.id.welcome_activity_main_layout_btngirl);
        devices.performItemClick(null, 0, 0);
        idle(2500);
        assertEquals(".SettingActivity", started(welcome));
        assertEquals(0, server.reportsTo("/register").size());
    }
}
