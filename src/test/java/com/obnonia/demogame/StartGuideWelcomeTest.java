/*
 * Tests the first three screens: the splash, the guide and the welcome screen. Hello forwards to
 * the guide while the "first" preferences have no false "status", and to the welcome screen once
 * they do. The guide and welcome tests check the locale-specific image names, chosen by the Config
 * qualifiers, and the buttons that move between screens. The welcome tests also cover the stored
 * flag, the looping music, a phone without Bluetooth LE, and both answers to the request to turn
 * Bluetooth on.
 */
package com.obnonia.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;

import com.obnonia.stubs.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 1 to 3: the splash, the guide and the welcome screen. */
public class StartGuideWelcomeTest extends AppTestCase {

    @Test
    public void helloOpensGuideOnFirstRunAndWelcomeAfterwards() throws Exception {
        Activity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // Phone.next waits up to five seconds for the started screen and returns null if none
        // appears, so a missing redirect fails here with an exception rather than a failed
        // assertion.
        assertEquals("GuideActivity", Phone.next(hello, 5000).getClass().getSimpleName());
        assertTrue(hello.isFinishing());

        // Writing false before the second launch makes it look like a later run; the welcome
        // screen writes this same flag, as checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit().putBoolean("status", false).commit();
        hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        assertEquals("WelcomeActivity", Phone.next(hello, 5000).getClass().getSimpleName());
    }

    @Test
    public void guideShowsEnglishPagesAndItsButtonsOpenWelcome() throws Exception {
        GuideActivity guide = start(GuideActivity.class, intent(GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Four pages, so item 3 below is the last one, the page that holds the toMain button.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("guide_bg1_en", background(pager.getChildAt(0)));
        guide.findViewById(R.id.id_guide_skip_btn).performClick();
        assertEquals(".WelcomeActivity", started(guide));

        guide = start(GuideActivity.class, intent(GuideActivity.class));
        pager = guide.findViewById(R.id.viewpager);
        // Passing false skips the scroll animation; the short idle lets the page change settle
        // before its image is checked.
        pager.setCurrentItem(3, false);
        idle(100);
        assertEquals("ic_guide_btn_ok_en", image(guide.findViewById(R.id.toMain)));
        guide.findViewById(R.id.toMain).performClick();
        assertEquals(".WelcomeActivity", started(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko")
    public void guideInKoreanMixesKoreanAndEnglishPages() throws Exception {
        GuideActivity guide = start(GuideActivity.class, intent(GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // With the Korean qualifier only the first page gets a Korean image, while the second
        // keeps the English one, so the pages do not all change with the locale.
        assertEquals("guide_bg1_ko", background(pager.getChildAt(0)));
        assertEquals("guide_bg2_en", background(pager.getChildAt(1)));
    }

    @Test
    public void welcomeShowsEnglishImagesStoresTheFlagAndPlaysItsMusic() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        assertEquals("welcome_boy_en", background(welcome.findViewById(R.id.welcome_activity_main_layout_btnboy)));
        assertEquals("welcome_girl_en", background(welcome.findViewById(R.id.welcome_activity_main_layout_btngirl)));
        assertEquals("app_title_en", background(welcome.findViewById(R.id.welcome_activity_main_layout_title)));
        assertEquals("ic_welcome_progress_desc_en", image(welcome.findViewById(R.id.welcome_activity_main_layout_desc_txt)));
        // The default of true means this passes only if the welcome screen itself stored false.
        assertFalse(welcome.getSharedPreferences("first", 0).getBoolean("status", true));
        // Reads the private mPlayers list declared on BaseActivity by reflection; the first player
        // is the background music, which must be both playing and looping.
        List<MyPlayer> players = field(welcome, BaseActivity.class, "mPlayers");
        MediaPlayer music = players.get(0).getmMediaPlayer();
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());

        welcome.findViewById(R.id.id_welcome_activity_guide_btn).performClick();
        assertEquals(".GuideActivity", started(welcome));
    }

    @Test
    @Config(qualifiers = "de")
    public void welcomeInGermanShowsGermanImages() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        assertEquals("welcome_boy_de", background(welcome.findViewById(R.id.welcome_activity_main_layout_btnboy)));
        assertEquals("ic_welcome_progress_desc_de", image(welcome.findViewById(R.id.welcome_activity_main_layout_desc_txt)));
    }

    @Test
    public void welcomeWithoutBleToastsAndFinishes() throws Exception {
        // Removing the Bluetooth LE feature before the start makes the welcome screen show the
        // no_ble toast and finish right away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        assertEquals(welcome.getString(R.string.no_ble), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeAsksToTurnBluetoothOnAndToastsTheAnswer() throws Exception {
        // With the adapter disabled, the welcome screen asks through startActivityForResult to
        // turn Bluetooth on, and that request is read back here.
        BluetoothAdapter.getDefaultAdapter().disable();
        WelcomeActivity welcome = start(WelcomeActivity.class, intent(WelcomeActivity.class));
        Intent request = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The result is replayed against the same request twice, first OK and then CANCELED, and
        // each answer gets its own toast. The expected texts include their trailing space exactly.
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Bluetooth has turned on ", ShadowToast.getTextOfLatestToast());
        shadowOf(welcome).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth is not turned on ", ShadowToast.getTextOfLatestToast());
    }
}
