/*
 * Base for the app's Robolectric tests: before each test it starts a MonitorServer, points the
 * Phone at its URL and builds a Nebulizer, and after each test it stops the server. Subclasses
 * open screens through start, which creates and resumes an activity and then passes time through
 * Phone.idle, and they read what a screen launched through started. The reflective helpers reach
 * private fields and no-argument methods so tests can inspect and drive game state directly.
 */
package com.obnonia.demogame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obnonia.stubs.MonitorServer;
import com.obnonia.stubs.Nebulizer;
import com.obnonia.stubs.Phone;
import com.obnonia.stubs.ShadowGameSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Runs the app on the stand-in phone, with the stand-in monitor server and nebulizer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurface.class)
public abstract class AppTestCase {
    /**
     * The nebulizer's serial; the tests expect it as the key of each report the app sends to the
     * server.
     */
    protected static final String SERIAL = "SN0001";
    protected MonitorServer server;
    protected Nebulizer nebulizer;

    @Before
    public void startStandIns() throws Exception {
        server = MonitorServer.begin(0);
        Phone.setUp(server.url());
        // The app reads 87 and the two params bytes: GameTest expects 87 back as the power rate,
        // and expects the first byte, 0x2D, to select atomization type 3.
        nebulizer = new Nebulizer("00:11:22:33:44:55", "Nebulizer", "3.2.3", SERIAL, 87, new byte[] {0x2D, 0x10});
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    protected static void idle(long millis) throws InterruptedException {
        Phone.idle(millis);
    }

    /** The connection that the welcome screen leaves to the next screens. */
    protected void connectNebulizer() throws InterruptedException {
        Phone.service.connect(nebulizer.device);
        idle(100);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return activity;
    }

    protected static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call reports the next
        // launch, and null once none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    protected static String image(View view) {
        return Phone.name(((ImageView) view).getDrawable(), view.getResources());
    }

    protected static String background(View view) {
        return Phone.name(view.getBackground(), view.getResources());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, Class<?> owner, String name) throws Exception {
        // getDeclaredField only searches the given class, so owner must be the class that declares
        // the field (BaseActivity for mPlayers, not MainActivity); primitive fields come back
        // boxed, hence the Integer casts in the tests.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    protected static void setField(Object target, Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object call(Object target, Class<?> owner, String name) throws Exception {
        // Only methods without parameters can be called; an exception thrown inside arrives
        // wrapped in InvocationTargetException.
        Method method = owner.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
