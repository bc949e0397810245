package com.obnonia.demogame;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of every screen: the Volley queue, the screen's sounds, the language tests and the game
 * callbacks that GameFlabbyBird calls on its context.
 */
public class BaseActivity extends Activity {

    /** Address of the monitor server; where it is not set, the code's own addresses are used. */
    public static final String MONITOR_PREFS = "monitor";
    public static final String MONITOR_SERVER = "server";

    protected RequestQueue mQueue;
    protected boolean mLockOff = false;

    private final List<MyPlayer> mPlayers = new ArrayList<MyPlayer>();

    /**
     * Loads one player per sound. loopable[i] makes sound i loop, and resumeable[i] makes it play
     * while the screen is shown.
     */
    protected void initMedia(int[] sounds, boolean[] loopable, boolean[] resumeable) {
        for (int i = 0; i < sounds.length; i++) {
            MyPlayer player = new MyPlayer();
            player.setmResId(sounds[i]);
            player.setmLoopable(loopable[i]);
            player.setmResumeable(resumeable[i]);
            player.setmMediaPlayer(MediaPlayer.create(this, sounds[i]));
            player.getmMediaPlayer().setLooping(loopable[i]);
            mPlayers.add(player);
        }
    }

    /** Plays the sound from its start. */
    protected void playMedia(int resId) {
        for (MyPlayer player : mPlayers) {
            if (player.getmResId() == resId) {
                player.getmMediaPlayer().seekTo(0);
                player.getmMediaPlayer().start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (MyPlayer player : mPlayers) {
            if (player.ismResumeable() && !player.getmMediaPlayer().isPlaying()) {
                player.getmMediaPlayer().start();
            }
        }
    }

    @Override
    protected void onPause() {
        for (MyPlayer player : mPlayers) {
            if (player.getmMediaPlayer().isPlaying()) {
                player.getmMediaPlayer().pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (MyPlayer player : mPlayers) {
            player.getmMediaPlayer().release();
        }
        mPlayers.clear();
        super.onDestroy();
    }

    /**
     * The monitor server's URL for one of the code's addresses: the scheme and host of the
     * address are replaced by the "server" setting (for example http://10.0.0.5:8080) where it is
     * set.
     */
    protected String monitorUrl(String url) {
        String server = getSharedPreferences(MONITOR_PREFS, MODE_PRIVATE).getString(MONITOR_SERVER, null);
        if (server == null) {
            return url;
        }
        String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
        if (url.startsWith("ws")) {
            server = server.replaceFirst("^http", "ws");
        }
        return server + path;
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean isLanguage(String code) {
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith(code);
    }

    protected boolean isZh() {
        return isLanguage("zh");
    }

    protected boolean isDe() {
        return isLanguage("de");
    }

    protected boolean isKo() {
        return isLanguage("ko");
    }

    protected boolean isPl() {
        return isLanguage("pl");
    }

    protected boolean isLt() {
        return isLanguage("lt");
    }

    /** Called by the game when a bomb hits a fish. */
    public void PlayMedia_Bomb() {
    }

    /** Called by the game when a round's time is up. */
    public void onDialogShow() {
    }
}
