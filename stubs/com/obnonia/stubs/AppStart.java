package com.obnonia.stubs;

import android.app.Activity;

import com.obnonia.demogame.HelloActivity;
import com.obnonia.demogame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as a phone would: the stand-in monitor server and nebulizer
 * run, HelloActivity is launched, and each screen the app goes on to is printed. On the guide the
 * user taps Skip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        MonitorServer server = MonitorServer.begin(0);
        Phone.setUp(server.url());
        new Nebulizer("00:11:22:33:44:55", "Nebulizer", "3.2.3", "SN0001", 87, new byte[] {0x28, 0x10});
        System.out.println("Monitor server: " + server.url() + "; nebulizer 00:11:22:33:44:55 (SN0001)");

        Activity screen = Robolectric.buildActivity(HelloActivity.class).setup().get();
        System.out.println(Phone.describe(screen));
        screen = Phone.next(screen, 5000);
        System.out.println(Phone.describe(screen));
        System.out.println("(the user taps Skip)\n");
        screen.findViewById(R.id.id_guide_skip_btn).performClick();
        screen = Phone.next(screen, 1000);
        System.out.println(Phone.describe(screen));
        server.stop();
    }
}
