package com.obnonia.ble.dfu;

import android.app.Activity;

/**
 * The firmware update screen. No screen opens it yet (WelcomeActivity.startDfuActivity has no
 * caller), so it holds nothing more.
 */
public class DfuActivity extends Activity {
}
