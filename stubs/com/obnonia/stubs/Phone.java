package com.obnonia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnonia.ble.service.BLEControlService;
import com.obnonia.demogame.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Stand-in for the phone under Robolectric: it does the host's part of running the app. It has
 * Bluetooth LE, plays sounds, binds the app's Bluetooth service, opens the screens the app starts
 * and points the app's monitor server setting at a given address.
 */
public class Phone {
    public static BLEControlService service;

    public static void setUp(String monitorServer) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(BLEControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEControlService.class), service.onBind(null));
        app.getSharedPreferences(BaseActivity.MONITOR_PREFS, 0).edit()
                .putString(BaseActivity.MONITOR_SERVER, monitorServer).commit();
    }

    /** Runs the main thread for the given time, on the phone's clock and on the real one. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Opens the screen that the given one started, waiting for it up to the given time. */
    public static Activity next(Activity from, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent == null && System.currentTimeMillis() < end) {
            idle(50);
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: each view with an id, its text and its images' names. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), activity.getResources(), out);
        return out.toString();
    }

    private static void describe(View view, Resources res, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean named = view.getId() > 0 && (view.getId() >>> 24) == 0x7f;
        if (named || (view.getBackground() != null && !"-".equals(name(view.getBackground(), res)))) {
            out.append("  ").append(named ? res.getResourceEntryName(view.getId()) : view.getClass().getSimpleName());
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof ImageView) {
                out.append(" image=").append(name(((ImageView) view).getDrawable(), res));
            }
            if (view.getBackground() != null) {
                out.append(" background=").append(name(view.getBackground(), res));
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), res, out);
            }
        }
    }

    public static String name(Drawable drawable, Resources res) {
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 && (id >>> 24) == 0x7f ? res.getResourceEntryName(id) : "-";
    }
}
