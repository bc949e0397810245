/*
 * Checks the results screen and the pets screen against the monitor server. report sends requests
 * as another phone would, either to seed scores before a screen opens or to read the server's
 * state afterwards. results and pets start a screen with the extras it expects and then wait a
 * second for its server calls. Some tests stop the server or drop the network to see what each
 * screen falls back to.
 */
package com.obnonia.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.obnonia.stubs.MonitorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** Jobs 10 and 11: the results screen and the pets screen, against the monitor server. */
public class ResultAndPetsTest extends AppTestCase {

    /** A game played on another phone (or earlier on this one). */
    private JSONObject report(String path, String serial, String body) throws Exception {
        // The serial goes in the key header, the same key the tests read the app's own reports
        // back by; a null body makes the call a GET.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/monitor/api/app" + path).openConnection();
        http.setRequestMethod(body == null ? "GET" : "POST");
        http.setRequestProperty("key", serial);
        http.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = http.getInputStream()) {
            // The \A delimiter makes Scanner return the whole response as one token, which is
            // parsed as a JSON object; an empty response throws.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private ResultActivity results(int bonus) throws Exception {
        // Two animals are set, 1_1 to 3 and 2_6 to 7, leaving the rest at 0; haosheng 1.23456 is
        // expected on screen as 1.235.
        Intent intent = intent(ResultActivity.class).putExtra("user_animal_1_1", 3).putExtra("user_animal_2_6", 7)
                .putExtra("user_bonus", bonus).putExtra("user_haosheng", 1.23456).putExtra("serialnum", SERIAL);
        ResultActivity result = start(ResultActivity.class, intent);
        idle(1000);
        return result;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsShowTheGameAndTheServersScoreRankAndLevel() throws Exception {
        // SN0002's report of 50 is seeded alongside SERIAL's 3, 4 and 5, and the screen then
        // expects rank 2 for SERIAL.
        report("/game/end", "SN0002", "{\"petNumbers\":[50]}");
        report("/game/end", SERIAL, "{\"petNumbers\":[3,4,5]}");
        ResultActivity result = results(42);
        assertEquals("X3", text(result, R.id.id_result_animal_num_1_1));
        assertEquals("X0", text(result, R.id.id_result_animal_num_1_2));
        assertEquals("X7", text(result, R.id.id_result_animal_num_2_6));
        assertEquals("1.235", text(result, R.id.id_result_haoshengshu));
        assertEquals("Pets", text(result, R.id.id_result_shimmer_tv));
        assertEquals(SERIAL, server.reportsTo("/game/info").get(0).key);
        // The score digits read 12, not the game's 42, so the screen shows the server's score when
        // the server answers; 12 is also 3 + 4 + 5. The third digit view is gone for a two-digit
        // score.
        assertEquals(View.GONE, result.findViewById(R.id.id_result_bonus_bit3).getVisibility());
        assertEquals("ic_result_jifen_1", image(result.findViewById(R.id.id_result_bonus_bit2)));
        assertEquals("ic_result_jifen_2", image(result.findViewById(R.id.id_result_bonus_bit1)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.id_result_rank_value).getVisibility());
        assertEquals("ic_result_paiming_2", image(result.findViewById(R.id.id_result_rank_value)));
        assertEquals("ic_game_timeline_icon_pass_2", background(result.findViewById(R.id.id_result_hudong_btn)));

        // The pets button opens GameActivity at level 1 with the serial, and the back button goes
        // to the welcome screen.
        result.findViewById(R.id.id_result_hudong_btn).performClick();
        Intent pets = shadowOf(result).getNextStartedActivity();
        assertEquals(".GameActivity", pets.getComponent().getShortClassName());
        assertEquals(1, pets.getIntExtra("game_now", -1));
        assertEquals(SERIAL, pets.getStringExtra("serialnum"));
        result.findViewById(R.id.id_result_back_btn).performClick();
        assertEquals(".WelcomeActivity", started(result));
    }

    @Test
    public void rankAboveFiveAFailedRequestAndNoNetwork() throws Exception {
        // Six other serials each reporting 9 push SERIAL, which reported nothing, past fifth
        // place: the rank number hides, the last-place image shows, and the score reads 0 with its
        // tens view invisible.
        for (int i = 0; i < 6; i++) {
            report("/game/end", "OTHER" + i, "{\"petNumbers\":[9]}");
        }
        ResultActivity result = results(42);
        assertEquals(View.GONE, result.findViewById(R.id.id_result_rank_value).getVisibility());
        assertEquals("ic_result_paiming_last_en", image(result.findViewById(R.id.id_result_rank_str)));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.id_result_bonus_bit1).getVisibility());
        assertEquals("ic_result_jifen_0", image(result.findViewById(R.id.id_result_bonus_bit2)));

        // the server does not answer: the screen keeps the game's own bonus
        server.stop();
        result = results(42);
        // The digits read 4 and 2, and the rank image still shows last place.
        assertEquals("ic_result_jifen_4", image(result.findViewById(R.id.id_result_bonus_bit2)));
        assertEquals("ic_result_jifen_2", image(result.findViewById(R.id.id_result_bonus_bit1)));
        assertEquals("ic_result_paiming_last_en", image(result.findViewById(R.id.id_result_rank_str)));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-network case: the status text becomes No IP, and the
        // rank and score show their unavailable images.
        shadowOf(network).setActiveNetworkInfo(null);
        result = results(42);
        assertEquals("No IP", text(result, R.id.id_result_shimmer_tv));
        assertEquals("ic_result_paiming_na_en", image(result.findViewById(R.id.id_result_rank_str)));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.id_result_jifen_grp).getVisibility());
        assertEquals("ic_result_jifen_na_en", image(result.findViewById(R.id.id_result_bonus_str)));
    }

    private GameActivity pets(int level) throws Exception {
        // game_now is the level to show; a second then passes for the screen's server requests.
        GameActivity pets = start(GameActivity.class, intent(GameActivity.class).putExtra("game_now", level).putExtra("serialnum", SERIAL));
        idle(1000);
        return pets;
    }

    @Test
    public void petsShowTheLevelTheTipAndTheMessageBox() throws Exception {
        GameActivity pets = pets(2);
        assertEquals("ic_qie_2", image(pets.findViewById(R.id.id_game_role)));
        // Counting slots from 0, slot 2 is current at level 2, earlier slots are unlocked and
        // later ones locked; the two ends use their own top and bottom images.
        String[] timeline = {"ic_game_timeline_top_unlock", "ic_game_timeline_unlock", "ic_game_timeline_now",
                "ic_game_timeline_lock", "ic_game_timeline_lock", "ic_game_timeline_btm_lock"};
        int[] ids = {R.id.id_game_timeline_1, R.id.id_game_timeline_2, R.id.id_game_timeline_3,
                R.id.id_game_timeline_4, R.id.id_game_timeline_5, R.id.id_game_timeline_6};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(timeline[i], background(pets.findViewById(ids[i])));
        }
        assertEquals(SERIAL, server.reportsTo("/game/petmsg").get(0).key);
        assertEquals("Here is the atomization tips", text(pets, R.id.id_game_msg_txt));

        View box = pets.findViewById(R.id.id_game_msg_grp);
        assertEquals(View.INVISIBLE, box.getVisibility());
        // The message button toggles the box between INVISIBLE and VISIBLE.
        pets.findViewById(R.id.id_game_msg_btn).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        pets.findViewById(R.id.id_game_msg_btn).performClick();
        assertEquals(View.INVISIBLE, box.getVisibility());
        pets.findViewById(R.id.id_game_back_btn).performClick();
        assertTrue(pets.isFinishing());
    }

    /**
     * Restart opens the confirmation tagged game_fragment; the chosen button is clicked, and a
     * second passes for any request it sends.
     */
    private void answerExchange(GameActivity pets, int button) throws Exception {
        pets.findViewById(R.id.id_game_restart_btn).performClick();
        idle(100);
        DialogFragment notice = (DialogFragment) pets.getFragmentManager().findFragmentByTag("game_fragment");
        assertEquals("Do you want to use bonus to exchange pets?",
                ((TextView) notice.getDialog().findViewById(R.id.notice_action_tips)).getText().toString());
        notice.getDialog().findViewById(button).performClick();
        idle(1000);
    }

    @Test
    public void exchangeAsksThenResetsTheLevelAndShowsTheServersCode() throws Exception {
        report("/game/end", SERIAL, "{\"petNumbers\":[3,4,5]}");
        GameActivity pets = pets(3);
        // Cancel keeps level 3 and sends no prize request.
        answerExchange(pets, R.id.notice_action_cancel);
        assertEquals("ic_qie_3", image(pets.findViewById(R.id.id_game_role)));
        assertEquals(0, server.reportsTo("/jifen/prize").size());

        // OK resets the level to 0, stores it as now in the gamenow preferences, sends one prize
        // request and shows a code in the message box: eight hex digits, a dash and 1.
        answerExchange(pets, R.id.notice_action_ok);
        assertEquals("ic_qie_0", image(pets.findViewById(R.id.id_game_role)));
        assertEquals(0, pets.getSharedPreferences("gamenow", 0).getInt("now", -1));
        List<MonitorServer.Report> prize = server.reportsTo("/jifen/prize");
        assertEquals(SERIAL, prize.get(0).key);
        assertEquals(View.VISIBLE, pets.findViewById(R.id.id_game_msg_grp).getVisibility());
        assertTrue(text(pets, R.id.id_game_msg_txt).matches("Access www.pets-site.example, then input \\[[0-9A-F]{8}-1\\] to get your Pets"));
        // Read back from the server, the score and the pet level are both 0 after the exchange.
        JSONObject info = report("/game/info", SERIAL, null);
        assertEquals(0, info.getInt("score"));
        assertEquals(0, info.getInt("petLevel"));

        // the prize request fails: the level and the points stay, and no code is shown
        server.stop();
        pets = pets(3);
        answerExchange(pets, R.id.notice_action_ok);
        assertEquals("ic_qie_3", image(pets.findViewById(R.id.id_game_role)));
        assertEquals(View.INVISIBLE, pets.findViewById(R.id.id_game_msg_grp).getVisibility());
    }
}
