/*
 * Shows the end-of-game results screen and then refreshes it from a server. onCreate reads twelve
 * counts, a score, a decimal value and a serial number from the intent extras, then builds the
 * views in initView. It shows the intent score right away and queues one GET request whose success
 * callback replaces the level, score and rank. The error callback falls back to placeholder images
 * when offline. The buttons open GameActivity or WelcomeActivity. The mExit flag, set or cleared
 * by navigation, back press and onResume, decides whether onDestroy ends the whole process.
 */
package com.obnonia.demogame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultActivity extends BaseActivity {
    private static final String TAG = "ResultActivity";

    /**
     * Twelve counts; index i matches mText_Resid[i] and the extras keys user_animal_1_1 to
     * user_animal_2_6 in that order. They stay 0 when there are no extras, and getInt also returns
     * 0 for an absent key.
     */
    private int[] mNum_animal = {0,0,0,0,0,0,0,0,0,0,0,0};
    private TextView Haosheng_txt;

    /**
     * Parallel to mNum_animal. initView loops over mNum_animal.length and indexes this array, so
     * both arrays must keep the same length.
     */
    private int[] mText_Resid = {
            R.id.id_result_animal_num_1_1,
            R.id.id_result_animal_num_1_2,
            R.id.id_result_animal_num_1_3,
            R.id.id_result_animal_num_1_4,
            R.id.id_result_animal_num_1_5,
            R.id.id_result_animal_num_1_6,
            R.id.id_result_animal_num_2_1,
            R.id.id_result_animal_num_2_2,
            R.id.id_result_animal_num_2_3,
            R.id.id_result_animal_num_2_4,
            R.id.id_result_animal_num_2_5,
            R.id.id_result_animal_num_2_6
    };
    /**
     * Starts as the intent's "user_bonus" value and is replaced by the server's "score" on a
     * successful response.
     */
    private int mBonus = 0;
    private int mRank = 0;
    /**
     * Set from the server's "petLevel" and handed to GameActivity as "game_now". It stays 0 if the
     * request fails.
     */
    private int mGameNow = 0;
    JsonObjectRequest gameInfoRequest;
    private double mHaosheng = 0;
    RelativeLayout mGameBtn;
    LinearLayout mBackBtn;
    LinearLayout bonus_grp;
    LinearLayout bonus_grp_txt;
    // Bonus
    ImageView bonus_img1, bonus_img2, bonus_img3, bonus_str;
    ImageView rank_view, rank_str;
    /**
     * Six backgrounds for mGameBtn. initView starts with index 1, and a response picks mGameNow %
     * 6, e.g. petLevel 8 gives index 2.
     */
    private int[] resid_hudong = {
            R.drawable.ic_game_timeline_icon_pass_1,
            R.drawable.ic_game_timeline_icon_pass_2,
            R.drawable.ic_game_timeline_icon_pass_3,
            R.drawable.ic_game_timeline_icon_pass_4,
            R.drawable.ic_game_timeline_icon_pass_5,
            R.drawable.ic_game_timeline_icon_pass_6
    };
    /**
     * Index 0 is the placeholder used when offline. Indices 1 to 5 are indexed directly by rank in
     * initRank. The last entry is shown for ranks above 5 and as the initial state.
     */
    private final int[] mRankRsid = {
            R.drawable.ic_result_paiming_na,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last //>5
    };
    /**
     * Shares indices 1 to 5 with mRankRsid; only the first and last entries differ.
     */
    private final int[] mRankRsid_en = {
            R.drawable.ic_result_paiming_na_en,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last_en //>5
    };
    private final int[] mRankRsid_de = {
            R.drawable.ic_result_paiming_na_de,
            R.drawable.ic_result_paiming_1,
            R.drawable.ic_result_paiming_2,
            R.drawable.ic_result_paiming_3,
            R.drawable.ic_result_paiming_4,
            R.drawable.ic_result_paiming_5,
            R.drawable.ic_result_paiming_last_de //>5
    };
    /**
     * Indices 0 to 9 are digit images indexed by the digit value itself. The last entry is the
     * text image shown in bonus_str when offline.
     */
    private final int[] mBonusRsid = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na
    };
    private final int[] mBonusRsid_en = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na_en
    };
    private final int[] mBonusRsid_de = {
            R.drawable.ic_result_jifen_0,
            R.drawable.ic_result_jifen_1,
            R.drawable.ic_result_jifen_2,
            R.drawable.ic_result_jifen_3,
            R.drawable.ic_result_jifen_4,
            R.drawable.ic_result_jifen_5,
            R.drawable.ic_result_jifen_6,
            R.drawable.ic_result_jifen_7,
            R.drawable.ic_result_jifen_8,
            R.drawable.ic_result_jifen_9,
            R.drawable.ic_result_jifen_na_de
    };
    private ImageView m_wuhualiangimg;
    private RelativeLayout m_result_animal_txt;
    private ImageView m_paiming;
    private String mSerialNum;
    private int mErrorCode;
    ShimmerTextView tv;
    Shimmer shimmer ;
    /**
     * Starts true. onResume and both navigation methods clear it, and onBackPressed sets it.
     * onDestroy ends the process only while it is true.
     */
    private boolean mExit = true;

    /**
     * Needs setContentView to have run first, because every view comes from findViewById. It
     * labels each count as "X" plus the number (3 becomes "X3"). It sets the initial state: the
     * last rank image in rank_str and a single zero digit for the score, or the score text image
     * when offline.
     */
    private void initView() {
        for(int i = 0;i < mNum_animal.length;i++) {
            TextView v = (TextView)this.findViewById(mText_Resid[i]);
            v.setText("X" + String.valueOf(mNum_animal[i]));
        }
        mGameBtn = (RelativeLayout) findViewById(R.id.id_result_hudong_btn);

            mGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes the shimmer label from the current connectivity, then opens the
                    // game screen.
                    updateShimmer();
                    isNetworkConnected();
                    startGameActivity();
                }
            });

        // Initial background until a server response supplies the real level.
        mGameBtn.setBackgroundResource(resid_hudong[1]);
        mBackBtn = (LinearLayout) findViewById(R.id.id_result_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        startWelcomeActivity();
            }
        });
        Haosheng_txt = (TextView)findViewById(R.id.id_result_haoshengshu);
        // The "#.###" pattern keeps at most three fraction digits and drops trailing zeros: 2.5
        // shows "2.5", 3.0 shows "3" and 1.23456 shows "1.235".
        DecimalFormat decimalFormat=new DecimalFormat("#.###");
        Haosheng_txt.setText(decimalFormat.format(mHaosheng));

        // Assigns tv, which the click listener's updateShimmer depends on. It runs before the user
        // can press the button.
        initShimmer();

        m_wuhualiangimg = (ImageView)findViewById(R.id.id_result_wuhualiang_img);
        m_result_animal_txt = (RelativeLayout)findViewById(R.id.id_result_animal_txt);
        m_paiming = (ImageView)findViewById(R.id.id_result_paiming);
        // Chooses localized images for zh, de, ko, pl and lt, with en images otherwise. The pl and
        // lt branches never set m_paiming, so it keeps the layout's image.
        if(isZh()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiang);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt);
            m_paiming.setImageResource(R.drawable.ic_result_paiming);
        }else if(isDe()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_de);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_de);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_de);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_de);
        }else if(isKo()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_ko);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_ko);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_ko);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_ko);

        }else if(isPl()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_pl);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_pl);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_pl);

        }else if(isLt()) {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_lt);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_lt);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_lt);

        }
        else {
            m_wuhualiangimg.setImageResource(R.drawable.ic_result_wuhualiaang_en);
            mBackBtn.setBackgroundResource(R.drawable.ic_result_back_btn_en);
            m_result_animal_txt.setBackgroundResource(R.drawable.ic_result_animal_txt_en);
            m_paiming.setImageResource(R.drawable.ic_result_paiming_en);
        }

        // The rank area begins as the rank_str image with rank_view hidden; initRank or the
        // offline checks change it later.
        rank_view = (ImageView)findViewById(R.id.id_result_rank_value);
        rank_str = (ImageView)findViewById(R.id.id_result_rank_str);
        rank_str.setVisibility(View.VISIBLE);
        rank_view.setVisibility(View.GONE);
        // Only zh and de have their own rank text images; every other locale uses the en arrays.
        if(isZh()) {
            rank_str.setImageResource(mRankRsid[(mRankRsid.length - 1)]);
        }else if(isDe()) {
            rank_str.setImageResource(mRankRsid_de[(mRankRsid_de.length - 1)]);
        }else {
            rank_str.setImageResource(mRankRsid_en[(mRankRsid_en.length - 1)]);
        }

        // bit1 holds units, bit2 tens and bit3 hundreds, matching initBonus. The start state shows
        // one zero in the middle slot.
        bonus_grp = (LinearLayout)findViewById(R.id.id_result_jifen_grp);
        bonus_img3 = (ImageView)findViewById(R.id.id_result_bonus_bit3);
        bonus_img2 = (ImageView)findViewById(R.id.id_result_bonus_bit2);
        bonus_img1 = (ImageView)findViewById(R.id.id_result_bonus_bit1);
        bonus_img1.setVisibility(View.INVISIBLE);
        bonus_img3.setVisibility(View.INVISIBLE);
        bonus_img2.setVisibility(View.VISIBLE);
        bonus_img2.setImageResource(mBonusRsid[0]);

        bonus_grp_txt = (LinearLayout)findViewById(R.id.id_result_jifen_grp_na);
        bonus_str = (ImageView) findViewById(R.id.id_result_bonus_str);
        // When offline, the digit group is hidden and the score text image, the last array entry,
        // is shown instead.
        if(!isNetworkConnected()) {
            bonus_grp.setVisibility(View.INVISIBLE);
            bonus_grp_txt.setVisibility(View.VISIBLE);
            if(isZh()) {
                bonus_str.setImageResource(mBonusRsid[(mBonusRsid.length - 1)]);
            }else if(isDe()) {
                bonus_str.setImageResource(mBonusRsid_de[(mBonusRsid_de.length - 1)]);
            }else {
                bonus_str.setImageResource(mBonusRsid_en[(mBonusRsid_en.length - 1)]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as 0, or as null for "serialnum", which later becomes the request's
        // key header.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mNum_animal[0]	= extras.getInt("user_animal_1_1");
            mNum_animal[1]	= extras.getInt("user_animal_1_2");
            mNum_animal[2]	= extras.getInt("user_animal_1_3");
            mNum_animal[3]	= extras.getInt("user_animal_1_4");
            mNum_animal[4]	= extras.getInt("user_animal_1_5");
            mNum_animal[5]	= extras.getInt("user_animal_1_6");
            mNum_animal[6]	= extras.getInt("user_animal_2_1");
            mNum_animal[7]	= extras.getInt("user_animal_2_2");
            mNum_animal[8]	= extras.getInt("user_animal_2_3");
            mNum_animal[9]	= extras.getInt("user_animal_2_4");
            mNum_animal[10]	= extras.getInt("user_animal_2_5");
            mNum_animal[11]	= extras.getInt("user_animal_2_6");
            mBonus = extras.getInt("user_bonus");
            Log.e(TAG, "mBonus: "+mBonus);
            mHaosheng = extras.getDouble("user_haosheng");
            mErrorCode = extras.getInt("error_code");
            mSerialNum = extras.getString("serialnum");
        }
        // The window flags and requestWindowFeature come before setContentView. Requesting a
        // window feature after content has been added throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result);
        initView();
        preMedia();

        // When offline, the rank image set by initView is replaced with the index 0 placeholder.
        if(!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if(isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            }else if(isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            }else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
        }
        updateShimmer();
            // initBonus always makes the digit group visible, so the intent score is displayed
            // even after initView switched to the text image. InfoFail4UI restores the text image
            // if the request then fails while offline.
            initBonus(mBonus);
            // Must precede the add call, because initVolley creates both mQueue and
            // gameInfoRequest.
            initVolley();
            mQueue.add(gameInfoRequest);

    }

    /**
     * Runs from the error callback. It refreshes the label and, only when offline, resets rank and
     * score to their placeholder images. With a connection it leaves the intent score and the
     * initial rank image as they are.
     */
    private void InfoFail4UI(){
        updateShimmer();
        if(!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if(isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            }else if(isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            }else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
        }

        if(!isNetworkConnected()) {
            bonus_grp.setVisibility(View.INVISIBLE);
            bonus_grp_txt.setVisibility(View.VISIBLE);
            if(isZh()) {
                bonus_str.setImageResource(mBonusRsid[(mBonusRsid.length - 1)]);
            }else if(isDe()) {
                bonus_str.setImageResource(mBonusRsid_de[(mBonusRsid_de.length - 1)]);
            }else {
                bonus_str.setImageResource(mBonusRsid_en[(mBonusRsid_en.length - 1)]);
            }
        }
    }
    /**
     * Builds a new queue and the GET request. Volley delivers both callbacks on the main thread,
     * so they can update views directly.
     */
    private void initVolley() {
        mQueue = Volley.newRequestQueue(this);
        gameInfoRequest = new JsonObjectRequest(Request.Method.GET, monitorUrl("http://203.0.113.17/monitor/api/app/game/info"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "gameInfoRequest response: "+response.toString());
                try {
                    int status = response.getInt("status");
                    // Only status 0 updates the screen; any other status leaves it unchanged. A
                    // missing key throws into the empty catch, and fields assigned before it keep
                    // their new values without a UI refresh. For example, with "rank" absent,
                    // mGameNow and mBonus change but the views do not.
                    if(status == 0) {
                        mGameNow = response.getInt("petLevel");
                        mBonus = response.getInt("score");
                        mRank = response.getInt("rank");
                        if(mGameBtn != null)
                            mGameBtn.setBackgroundResource(resid_hudong[(mGameNow) % 6]);
                        updateShimmer();
                        initBonus(mBonus);
                        initRank(mRank);
                    }
                }catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message and stack trace are logged before the fallback UI runs.
                Log.e(TAG, error.getMessage(), error);
                InfoFail4UI();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
        };
    }
    /**
     * Hands the track, loop and resume settings to initMedia as parallel arrays of equal length.
     */
    private void preMedia() {
        int[] sounds = {R.raw.result};
        boolean[] loopable = {true};
        // Single track R.raw.result, looping and played while the screen is shown.
        boolean[] resumeable = {true};
        initMedia(sounds, loopable, resumeable);
    }
    /**
     * Chooses one of four labels from isZh() and the current connectivity. It reads tv, so it can
     * run only after initShimmer.
     */
    private void updateShimmer(){
        if(isZh())
            if(isNetworkConnected()) {
                tv.setText("互动");
            }
            else {
                tv.setText("断网");
            }
        else {
            if(isNetworkConnected()) {
                tv.setText("Pets");
            }
            else {
                tv.setText("No IP");
            }
        }
    }
    /**
     * Creates the Shimmer without starting it; onResume starts the animation.
     */
    private void initShimmer (){
        // 获取 TextView 的实例
        tv = (ShimmerTextView) findViewById(R.id.id_result_shimmer_tv);
        updateShimmer();
        shimmer = new Shimmer();
    }

    private void startAnimation(){
        // Starts only when no animation is already running on tv.
        if(shimmer == null || !shimmer.isAnimating())
            shimmer.start(tv);
    }
    private void clearShimmer(){
        if(shimmer != null)
            shimmer.cancel();
    }
    /**
     * When offline, it shows the index 0 placeholder and stops. A rank above 5 shows the last
     * entry in rank_str. A rank from 1 to 5 indexes rank_view directly, e.g. 3 shows mRankRsid[3].
     * A rank of zero or below leaves both views as they were.
     */
    private void initRank(int rank){
        if(!isNetworkConnected()) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if(isZh()) {
                rank_str.setImageResource(mRankRsid[0]);
            }else if(isDe()) {
                rank_str.setImageResource(mRankRsid_de[0]);
            }else {
                rank_str.setImageResource(mRankRsid_en[0]);
            }
            return;
        }
        if(rank > 5) {
            rank_str.setVisibility(View.VISIBLE);
            rank_view.setVisibility(View.GONE);
            if (isZh()) {
                rank_str.setImageResource(mRankRsid[(mRankRsid.length - 1)]);
            } else if(isDe()) {
                rank_str.setImageResource(mRankRsid_de[(mRankRsid_de.length - 1)]);
            }else {
                rank_str.setImageResource(mRankRsid_en[(mRankRsid_en.length - 1)]);
            }
        }else if(rank > 0){
            rank_view.setVisibility(View.VISIBLE);
            rank_str.setVisibility(View.GONE);
            if(isZh()) {
                rank_view.setImageResource(mRankRsid[rank]);
            }else if(isDe()){
                rank_view.setImageResource(mRankRsid_de[rank]);
            }else{
                rank_view.setImageResource(mRankRsid_en[rank]);
            }
        }
    }

    /**
     * Shows the digit group and hides the text image, then draws the score from up to three digit
     * images. For 275: bit3 is 2, bit2 is 7 and bit1 is 5. For 42, the hundreds slot is GONE. For
     * 7, both tens and hundreds are GONE. For 105, the zero tens digit stays visible because bit3
     * is nonzero. A score of zero or below shows a single zero. Digits always come from mBonusRsid
     * because indices 0 to 9 are the same in every locale array.
     */
    private void initBonus(int bonus){
        bonus_grp.setVisibility(View.VISIBLE);
        bonus_grp_txt.setVisibility(View.INVISIBLE);
        if (bonus > 0) {
            // split the score into hundreds, tens and units digits
            int bit3 = bonus / 100;
            int bit2 = (bonus - bit3 * 100) / 10;
            int bit1 = (bonus - bit3 * 100 - bit2 * 10);

            bonus_img1.setVisibility(View.VISIBLE);
            bonus_img1.setImageResource(mBonusRsid[bit1]);

            bonus_img2.setVisibility(View.VISIBLE);
            bonus_img2.setImageResource(mBonusRsid[bit2]);

            bonus_img3.setVisibility(View.VISIBLE);
            bonus_img3.setImageResource(mBonusRsid[bit3]);

            if (bit3 == 0) {
                bonus_img3.setVisibility(View.GONE);
                if (bit2 == 0)
                    bonus_img2.setVisibility(View.GONE);
            }
        } else {
            bonus_img1.setVisibility(View.INVISIBLE);
            bonus_img3.setVisibility(View.INVISIBLE);
            bonus_img2.setVisibility(View.VISIBLE);
            bonus_img2.setImageResource(mBonusRsid[0]);
        }
    }
    /**
     * Clears mExit so that destroying this screen later does not end the process. It passes the
     * level and serial number on. This activity is not finished, so it remains in the back stack.
     */
    private void startGameActivity() {
        mExit = false;
        Bundle gamedata = new Bundle();
        gamedata.putInt("game_now", mGameNow);
        gamedata.putString("serialnum", mSerialNum);
        Intent intent = new Intent(ResultActivity.this, GameActivity.class);
        intent.putExtras(gamedata);
        startActivity(intent);
    }


    /**
     * Each resume clears mExit, then cancels and restarts the shimmer so the animation starts
     * fresh.
     */
    @Override
    protected void onResume() {
        mExit = false;
        super.onResume();
        clearShimmer();
        startAnimation();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a back press leaves mExit true by this point, so leaving that way ends the whole
        // process. Any other destruction does not.
        if (mExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Finishes this screen after opening WelcomeActivity. mExit is cleared first, so the resulting
     * onDestroy does not kill the process.
     */
    private void startWelcomeActivity() {
        mExit = false;
        Intent intent = new Intent(ResultActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    public void onBackPressed() {
        // Set before the default handler finishes the activity, so that onDestroy ends the
        // process.
        mExit = true;
        super.onBackPressed();
    }
}
