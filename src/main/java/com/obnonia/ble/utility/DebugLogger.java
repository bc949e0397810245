/*
 * Passes error messages through to Log.e under the caller's tag.
 */
package com.obnonia.ble.utility;

import android.util.Log;

public class DebugLogger {

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }
}
