/*
 * Tests the settings screen, which is opened after a nebulizer is connected and is given a
 * firmware version and a serial as extras. The tests check what the screen shows, the bytes it
 * writes to the nebulizer for power off and for each of its five modes, and the mode index it
 * stores. They also check that back navigation disconnects and returns to the welcome screen, and
 * that a disconnect indication from the device disables the screen's buttons.
 */
package com.obnonia.demogame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;

/** Job 12 and the settings screen's part of job 13. */
public class SettingTest extends AppTestCase {

    /**
     * Every test opens the screen through here, so the nebulizer is always connected before the
     * activity starts; the two extras are the values the first test expects in the serial and
     * firmware fields.
     */
    private SettingActivity open() throws Exception {
        connectNebulizer();
        return start(SettingActivity.class, intent(SettingActivity.class).putExtra("version", "3.2.3").putExtra("serialnum", SERIAL));
    }

    @Test
    public void showsTheDeviceItsBatteryAndTheMenu() throws Exception {
        SettingActivity setting = open();
        assertEquals(SERIAL, ((TextView) setting.findViewById(R.id.id_setting_serial_num)).getText().toString());
        assertEquals("3.2.3", ((TextView) setting.findViewById(R.id.id_setting_firm_version)).getText().toString());
        assertEquals("87%", ((TextView) setting.findViewById(R.id.id_setting_power_value)).getText().toString());
        assertEquals("ic_setting_title_en", image(setting.findViewById(R.id.id_setting_title)));
        // The PopupMenu only supplies an empty Menu to pass to onCreateOptionsMenu, so the test
        // can check that the action_settings item gets inflated into it.
        PopupMenu menu = new PopupMenu(setting, setting.findViewById(R.id.id_setting_title));
        setting.onCreateOptionsMenu(menu.getMenu());
        assertNotNull(menu.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void powerOffAndEachModeAreWrittenAndTheModeIsStored() throws Exception {
        SettingActivity setting = open();
        setting.findViewById(R.id.id_setting_power_off_btn).performClick();
        // Power off is a single-byte write with the value 3, with no second byte.
        assertArrayEquals(new byte[] {3}, nebulizer.lastWrite());

        int[] buttons = {R.id.id_setting_radio_pwm_btn1, R.id.id_setting_radio_pwm_btn2, R.id.id_setting_radio_pwm_btn3,
                R.id.id_setting_radio_pwm_btn4, R.id.id_setting_radio_pwm_btn5};
        // This array runs parallel to buttons: checking button i and pressing update must write
        // {1, duties[i]}. For example, the third button gives {1, 0x28}.
        byte[] duties = {0x21, 0x23, 0x28, 0x2D, 0x32};
        for (int i = 0; i < buttons.length; i++) {
            ((RadioButton) setting.findViewById(buttons[i])).setChecked(true);
            // Only the update click is followed by a check, so choosing a mode and sending it are
            // separate steps.
            setting.findViewById(R.id.id_setting_radio_pwm_update).performClick();
            assertArrayEquals(new byte[] {1, duties[i]}, nebulizer.lastWrite());
            // The stored "type" is the zero-based index of the chosen button in the "atomation"
            // preferences; the default of -1 makes the check fail if nothing was stored.
            assertEquals(i, setting.getSharedPreferences("atomation", 0).getInt("type", -1));
        }
    }

    @Test
    public void backButtonOrKeyDisconnectsAndOpensWelcome() throws Exception {
        SettingActivity setting = open();
        setting.findViewById(R.id.id_setting_back_btn).performClick();
        assertFalse(nebulizer.isConnected());
        assertEquals(".WelcomeActivity", started(setting));
        assertTrue(setting.isFinishing());

        // A fresh screen is needed because the first one is already finishing; this half checks
        // that the hardware back key does the same as the on-screen button.
        setting = open();
        setting.onBackPressed();
        assertFalse(nebulizer.isConnected());
        assertEquals(".WelcomeActivity", started(setting));
    }

    @Test
    public void theDisconnectIndicationDisablesTheButtons() throws Exception {
        SettingActivity setting = open();
        nebulizer.stop(3);
        // The indication arrives as a notification, so the screen is given time to handle it
        // before the buttons and the connection are checked.
        idle(100);
        assertFalse(setting.findViewById(R.id.id_setting_power_off_btn).isEnabled());
        assertFalse(setting.findViewById(R.id.id_setting_radio_pwm_update).isEnabled());
        assertFalse(nebulizer.isConnected());
    }
}
