/*
 * Plays MainActivity against the nebulizer and the monitor server, checking device reads, scoring,
 * the bonus dialog, the reports sent at start and end, and remote commands. play connects the
 * nebulizer and builds the activity with the extras the welcome screen would pass. The tests then
 * drive GameFlabbyBird frame by frame, calling its private logic and draw through reflection
 * instead of waiting on its thread. What the app reports is read back from the server, and what it
 * launches from Robolectric's started-activity queue.
 */
package com.obnonia.demogame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import com.obnonia.stubs.MonitorServer;
import com.obnonia.stubs.ShadowGameSurface;
import com.obnonia.view.Bird;
import com.obnonia.view.Bubble;
import com.obnonia.view.Fish;
import com.obnonia.view.GameFlabbyBird;
import com.obnonia.view.RoundProgress;
import com.obnonia.widget.BonusDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 5 to 9: the game, the device's data, the reports, the remote commands and the end. */
public class GameTest extends AppTestCase {

    /**
     * Kept so a test can destroy one game before play builds the next; each call to play replaces
     * it.
     */
    private ActivityController<MainActivity> screen;

    private MainActivity play() throws Exception {
        connectNebulizer();
        // user_type 0 plus the version, serial and address extras match what the welcome screen
        // passes on.
        Intent intent = intent(MainActivity.class).putExtra("user_type", 0).putExtra("version", "3.2.3")
                .putExtra("serialnum", SERIAL).putExtra(BluetoothDevice.EXTRA_DEVICE, nebulizer.device.getAddress());
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(100);
        return screen.get();
    }

    /** One pass of the game loop, as its thread runs it. */
    private static void frame(GameFlabbyBird game) throws Exception {
        call(game, GameFlabbyBird.class, "logic");
        call(game, GameFlabbyBird.class, "draw");
    }

    private static String status(GameFlabbyBird game) throws Exception {
        // mStatus is compared through its text, so the checks use the names PREPARE and RUNNING.
        return field(game, GameFlabbyBird.class, "mStatus").toString();
    }

    /**
     * The game must begin in PREPARE, and the countdown gets 200 frames to reach RUNNING before
     * the test fails.
     */
    private static void runCountdown(GameFlabbyBird game) throws Exception {
        assertEquals("PREPARE", status(game));
        for (int i = 0; i < 200 && !"RUNNING".equals(status(game)); i++) {
            frame(game);
        }
        assertEquals("RUNNING", status(game));
    }

    private static void clearFish(GameFlabbyBird game) throws Exception {
        for (String lane : new String[] {"mFish1s", "mFish2s", "mFish3s"}) {
            ((List<?>) field(game, GameFlabbyBird.class, lane)).clear();
        }
        // The spacing fields are raised along with emptying the lanes: the overshoot test counts
        // on no fish being there to hit.
        setField(game, GameFlabbyBird.class, "FISH1_DIS_BETWEEN_TWO", 100000);
        setField(game, GameFlabbyBird.class, "FISH2_DIS_BETWEEN_TWO", 100000);
        setField(game, GameFlabbyBird.class, "FISH3_DIS_BETWEEN_TWO", 100000);
    }

    private Bundle result(MainActivity main) {
        // Each read removes the intent, so a null on the second read proves the game launched
        // ResultActivity exactly once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(".ResultActivity", next.getComponent().getShortClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        return next.getExtras();
    }

    private String lastState() throws Exception {
        List<MonitorServer.Report> states = server.reportsTo("/state");
        // Takes the newest /state report; it throws if the game sent none.
        return states.get(states.size() - 1).body.getString("newState");
    }

    @Test
    public void readsTheDeviceReportsTheStartAndInflatesTheMenu() throws Exception {
        MainActivity main = play();
        assertEquals(SERIAL, server.reportsTo("/game/start").get(0).key);
        MonitorServer.Report state = server.reportsTo("/state").get(0);
        assertEquals(SERIAL, state.key);
        // At start the state is 1, and the power rate is the 87 the nebulizer was built with.
        assertEquals("1", state.body.getString("newState"));
        assertEquals("87", state.body.getString("powerRate"));
        assertEquals("87", field(main.mGame, GameFlabbyBird.class, "mBatteryValue"));
        assertEquals(3, (int) (Integer) field(main, MainActivity.class, "mAotmationType"));

        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into.
        PopupMenu menu = new PopupMenu(main, main.mGame);
        main.onCreateOptionsMenu(menu.getMenu());
        assertNotNull(menu.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void paramsDutyPicksTheAtomizationType() throws Exception {
        // Each pair maps the first params byte to the expected type: 0x21 gives 0, 0x22 and 0x23
        // give 1, 0x28 gives 2, 0x2D gives 3 and 0x2E gives 4. The byte is set before play, so
        // each pass opens a new game that sees it.
        int[][] duties = {{0x21, 0}, {0x22, 1}, {0x23, 1}, {0x28, 2}, {0x2D, 3}, {0x2E, 4}};
        for (int[] duty : duties) {
            nebulizer.params.setValue(new byte[] {(byte) duty[0], 0x10});
            MainActivity main = play();
            assertEquals(duty[1], (int) (Integer) field(main, MainActivity.class, "mAotmationType"));
        }
    }

    @Test
    public void breathsFireTheBombWhichScoresOnAFish() throws Exception {
        MainActivity main = play();
        GameFlabbyBird game = main.mGame;
        runCountdown(game);

        // measure(1) charges the ring: ten frames later mRProgValue is 50, which is 5 a frame.
        nebulizer.measure(1);
        idle(50);
        for (int i = 0; i < 10; i++) {
            frame(game);
        }
        assertEquals(50, (int) (Integer) field(game, GameFlabbyBird.class, "mRProgValue"));
        // measure(0xff) releases the breath, and the bomb then gets up to 900 frames to land its
        // first point.
        nebulizer.measure(0xff);
        idle(50);
        for (int i = 0; i < 900 && game.mGrade == 0; i++) {
            frame(game);
        }
        assertEquals(1, game.mGrade);
        // The three lane grades sum to 1, so only one lane's bubble took the point.
        assertEquals(1, game.mBubble1.getGrade() + game.mBubble2.getGrade() + game.mBubble3.getGrade());
        Bird bomb = field(game, GameFlabbyBird.class, "mBird");
        assertTrue(bomb.getFired());
        List<MyPlayer> players = field(main, BaseActivity.class, "mPlayers");
        boolean praised = false;
        // The first two players are skipped; at least one of the rest must be playing once a fish
        // is hit.
        for (MyPlayer player : players.subList(2, players.size())) {
            praised |= player.getmMediaPlayer().isPlaying();
        }
        assertTrue(praised);
    }

    @Test
    public void aHitScoresOncePerLaneInAFrame() throws Exception {
        GameFlabbyBird game = play().mGame;
        runCountdown(game);
        clearFish(game);
        Bird bomb = field(game, GameFlabbyBird.class, "mBird");
        List<Fish> lane = field(game, GameFlabbyBird.class, "mFish1s");
        for (int i = 0; i < 2; i++) {
            // Two fish go into lane 1 at the same x, each reaching 2 px past the bomb's centre
            // line, so both overlap its path.
            Fish fish = new Fish(game.getContext(), game.getWidth(), game.getHeight(),
                    field(game, GameFlabbyBird.class, "mFishBitmap1"), field(game, GameFlabbyBird.class, "mFishBitmapc"), 1, true);
            fish.setX(bomb.getCenterX() - fish.getWidth() + 2);
            lane.add(fish);
        }
        Fish first = lane.get(0);
        Fish second = lane.get(1);
        // The bomb climbs a pixel at a time from the bottom until it touches the first fish; y > 0
        // bounds the search.
        for (int y = game.getHeight(); y > 0 && !first.touchBird(bomb); y--) {
            bomb.setY(y);
        }
        // With the reset flag cleared, this one checkGameBonus call must score just one of the two
        // lane-1 fish: the first freezes and the second does not.
        bomb.setmReset(false);
        assertTrue((Boolean) call(game, GameFlabbyBird.class, "checkGameBonus"));
        assertEquals(1, game.mGrade);
        assertEquals(1, game.mBubble1.getGrade());
        assertTrue(first.getFrezon());
        assertFalse(second.getFrezon());

        // a fish wider than the bomb, centred on its path, is touched though none of its corners is
        second.setX(bomb.getCenterX() - second.getWidth() / 2);
        assertTrue(second.touchBird(bomb));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void theSurfaceShowsTheRingAndTheLaneCountsUntilItIsDestroyed() throws Exception {
        GameFlabbyBird game = play().mGame;
        // 20 dp apart and 10 dp to the right, at 2 px a dp
        int[] xs = {game.getWidth() / 2 - 50 + 40 + 20, game.getWidth() / 2 - 50 + 80 + 20, game.getWidth() / 2 - 50 + 120 + 20};
        Bubble[] bubbles = {game.mBubble1, game.mBubble2, game.mBubble3};
        for (int i = 0; i < bubbles.length; i++) {
            assertEquals(xs[i], (int) (Integer) field(bubbles[i], Bubble.class, "x"));
        }

        frame(game);
        // ShadowGameSurface, set in the base class config, gives the test the bitmap the frame was
        // drawn into.
        Bitmap surface = ((ShadowGameSurface) Shadow.extract(game)).surface;
        RoundProgress ring = field(game, GameFlabbyBird.class, "mRProg");
        int ringX = field(ring, RoundProgress.class, "x");
        int ringY = field(ring, RoundProgress.class, "y");
        int ringWidth = field(ring, RoundProgress.class, "width");
        int stroke = field(ring, RoundProgress.class, "roundWidth");
        // The sample lands on the ring's stroke: the horizontal centre of the ring's box, half a
        // stroke below its top.
        assertEquals(0xffb57cf6, surface.getPixel(ringX + ringWidth / 2, ringY + stroke / 2));
        // the lane's count "0" stands under its bubble: the grade sign, then the digit
        Bubble lane = game.mBubble1;
        int digitWidth = field(lane, Bubble.class, "mSingleGradeWidth");
        int digitHeight = field(lane, Bubble.class, "mSingleGradeHeight");
        // The count's box starts at the bubble's horizontal centre, just below the bubble; the
        // sample sits a tenth of a digit width in and halfway down.
        int left = xs[0] + (int) field(lane, Bubble.class, "mWidth") / 2;
        int top = (int) field(lane, Bubble.class, "y") + (int) field(lane, Bubble.class, "mHeight");
        assertEquals(0xff6a1b9a, surface.getPixel(left + digitWidth / 10, top + digitHeight / 2));

        game.surfaceCreated(game.getHolder());
        Thread loop = field(game, GameFlabbyBird.class, "t");
        // The assertion follows the call at once, so surfaceDestroyed must not return while the
        // loop thread that surfaceCreated started is alive.
        game.surfaceDestroyed(game.getHolder());
        assertFalse(loop.isAlive());
    }

    @Test
    public void anOvershootCostsAPointButNeverBelowZero() throws Exception {
        GameFlabbyBird game = play().mGame;
        runCountdown(game);
        clearFish(game);
        Bird bomb = field(game, GameFlabbyBird.class, "mBird");
        // Starting from one point, each missed shot should cost a point: the first shot drops the
        // grade to 0 and the second must leave it there.
        game.mGrade = 1;
        for (int shot = 0; shot < 2; shot++) {
            // A charge frame, a release frame and two more frames put the bomb in flight.
            game.onOperation(1);
            frame(game);
            game.onOperation(0xff);
            frame(game);
            frame(game);
            assertFalse(bomb.ismReset());
            if (shot == 0) {
                // breathing in and out again while the bomb flies keeps the charge
                game.onOperation(1);
                for (int i = 0; i < 4; i++) {
                    frame(game);
                }
                game.onOperation(0xff);
                frame(game);
                // Four charging frames at 5 a frame give 20; releasing mid-flight keeps that
                // charge instead of firing or clearing it.
                assertEquals(20, (int) (Integer) field(game, GameFlabbyBird.class, "mRProgValue"));
            }
            // The bomb gets 40 frames to come back, and with the lanes empty it comes back without
            // a hit.
            for (int i = 0; i < 40 && !bomb.ismReset(); i++) {
                frame(game);
            }
            assertTrue(bomb.ismReset());
            assertEquals(0, game.mGrade);
            game.onOperation(1);
        }
    }

    @Test
    public void theBonusDialogShowsTheScoreAndCountsTheAnimals() throws Exception {
        MainActivity main = play();
        GameFlabbyBird game = main.mGame;
        runCountdown(game);
        // A score of 42 and two shakes on lane 1 are staged before the dialog appears.
        game.mGrade = 42;
        game.mBubble1.setShake(true);
        game.mBubble1.setShake(true);
        for (int i = 0; i < 1000; i++) {
            frame(game);
        }
        // No dialog appears during the first 1000 running frames; the 1001st brings it up.
        assertNull(ShadowDialog.getLatestDialog());
        frame(game);
        idle(50);
        BonusDialog dialog = (BonusDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 42 fills only the second and third digit views, with 4 and 2.
        assertEquals(View.GONE, dialog.findViewById(R.id.id_dialog_bonus_value1).getVisibility());
        assertEquals("dialog_bonus_value4", image(dialog.findViewById(R.id.id_dialog_bonus_value2)));
        assertEquals("dialog_bonus_value2", image(dialog.findViewById(R.id.id_dialog_bonus_value3)));
        // The left button closes the dialog, and the game keeps running.
        dialog.findViewById(R.id.dialog_btnleft).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("RUNNING", status(game));

        for (int i = 0; i < 1001; i++) {
            frame(game);
        }
        idle(50);
        dialog = (BonusDialog) ShadowDialog.getLatestDialog();
        // Lane 1's picture is read before the right button is pressed; the right button then
        // zeroes that lane's grade.
        int lane1 = game.mBubble1.resid;
        dialog.findViewById(R.id.dialog_btnright).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, game.mBubble1.getGrade());
        assertEquals("RUNNING", status(game));

        main.onBackPressed();
        Bundle result = result(main);
        int[] animals = {R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3, R.drawable.bubble4,
                R.drawable.bubble5, R.drawable.bubble6};
        // The results credit 4 to the animal matching lane 1's picture and 0 to every other, under
        // keys user_animal_1_1 to user_animal_1_6, and carry the score 42.
        for (int i = 0; i < animals.length; i++) {
            assertEquals(animals[i] == lane1 ? 4 : 0, result.getInt("user_animal_1_" + (i + 1)));
        }
        assertEquals(42, result.getInt("user_bonus"));
    }

    @Test
    public void bonusDialogDigits() throws Exception {
        MainActivity main = play();
        int[] bonuses = {0, 7, 42, 105};
        // By row: 0 shows a 0 in the middle view, 7 shows only the right view, 42 shows the middle
        // and right views, and 105 shows all three. A null entry means that view must not be
        // visible.
        String[][] shown = {{null, "dialog_bonus_value0", null}, {null, null, "dialog_bonus_value7"},
                {null, "dialog_bonus_value4", "dialog_bonus_value2"},
                {"dialog_bonus_value1", "dialog_bonus_value0", "dialog_bonus_value5"}};
        int[] views = {R.id.id_dialog_bonus_value1, R.id.id_dialog_bonus_value2, R.id.id_dialog_bonus_value3};
        for (int b = 0; b < bonuses.length; b++) {
            BonusDialog dialog = new BonusDialog.Builder(main).create(bonuses[b]);
            for (int v = 0; v < 3; v++) {
                View digit = dialog.findViewById(views[v]);
                assertEquals(shown[b][v] != null, digit.getVisibility() == View.VISIBLE);
                if (shown[b][v] != null) {
                    assertEquals(shown[b][v], image(digit));
                }
            }
        }
    }

    @Test
    public void theDisconnectIndicationEndsTheGameWithItsState() throws Exception {
        // Each pair is a stop code and the state the app must report for it: 1 gives 2, 2 gives 3,
        // 3 gives 4 and 5 gives 5.
        int[][] codes = {{1, 2}, {2, 3}, {3, 4}, {5, 5}};
        for (int[] code : codes) {
            MainActivity main = play();
            // With 2000 set here, the result must carry 2000 × 0.0053 / 1000 = 0.0106 as
            // user_haosheng.
            main.mGame.mAotmationMills = 2000;
            nebulizer.stop(code[0]);
            idle(300);
            assertEquals(String.valueOf(code[1]), lastState());
            Bundle result = result(main);
            assertEquals(code[0], result.getInt("error_code"));
            assertEquals(SERIAL, result.getString("serialnum"));
            assertEquals(2000 * 0.0053 / 1000, result.getDouble("user_haosheng"), 1e-9);
            assertFalse(nebulizer.isConnected());
        }
        // Only the first /game/end report is checked: it must be keyed by the serial, with 12 pet
        // numbers and 123 as medcineUsed.
        MonitorServer.Report end = server.reportsTo("/game/end").get(0);
        assertEquals(SERIAL, end.key);
        assertEquals(12, end.body.getJSONArray("petNumbers").length());
        assertEquals(123, end.body.getInt("medcineUsed"));
    }

    @Test
    public void theBackKeyOrTheScreenComingOnAfterALockEndsTheGame() throws Exception {
        MainActivity main = play();
        // The back key ends the game with state 5, the result screen and a closed connection; the
        // first game is destroyed before the second starts.
        main.onBackPressed();
        idle(300);
        assertEquals("5", lastState());
        result(main);
        assertFalse(nebulizer.isConnected());
        screen.destroy();

        main = play();
        // Screen-on alone does nothing; only screen-off followed by screen-on ends the game, again
        // with state 5.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(50);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(300);
        assertEquals("5", lastState());
        result(main);
    }

    @Test
    public void remoteCommandsReachTheDevice() throws Exception {
        play();
        // The test polls the server for the game's connection, up to 100 × 20 ms, before sending
        // anything.
        for (int i = 0; i < 100 && !server.isConnected(SERIAL); i++) {
            idle(20);
        }
        // value,40 must reach the device as the write {1, 40}, and onoff as {3}; each command is
        // given 500 ms.
        server.send(SERIAL, "value,40");
        idle(500);
        assertArrayEquals(new byte[] {1, 40}, nebulizer.lastWrite());
        server.send(SERIAL, "onoff");
        idle(500);
        assertArrayEquals(new byte[] {3}, nebulizer.lastWrite());
        server.send(SERIAL, "reboot");
        idle(500);
        assertArrayEquals(new byte[] {3}, nebulizer.lastWrite());
    }
}
