/*
 * Shows one stage of a six-stage pet game and lets the player trade the stage reached for a prize
 * code. onCreate reads the stage index and serial number from the launching intent, draws the role
 * image and timeline for that stage, and sends a GET for a tip message. The restart button opens a
 * NoticeFragment confirmation, and its onOK callback sends the prize POST. When that POST
 * succeeds, the stage resets to 0, is stored in the "gamenow" preferences, and the returned code
 * is shown. m_now is shared by RoleRefresh and the prize handler, and both requests carry
 * mSerialNum as their key header.
 */
package com.obnonia.demogame;

import android.content.SharedPreferences;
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
import com.obnonia.widget.NoticeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * GameActivity.java
 * 主游戏Activity
 *
 */
public class GameActivity extends BaseActivity implements NoticeFragment.OnNoticeBtnListener {
    private static final String TAG="GameActivity";
    /**
     * Current stage, which is 0 when the intent has no extras; it indexes m_game_role_resids, so
     * valid values are 0 to 5.
     */
    private int m_now;  //页面参数
    private String mSerialNum;

    /**
     * One timeline row per stage, top to bottom; RoleRefresh gives index 0 and the last index top
     * and bottom image variants.
     */
    private int[] m_game_timeline_resids=new int[]{
            R.id.id_game_timeline_1, R.id.id_game_timeline_2,
            R.id.id_game_timeline_3, R.id.id_game_timeline_4,
            R.id.id_game_timeline_5, R.id.id_game_timeline_6
    }; //timeline组件资源id组
    /**
     * Role image per stage, parallel to the timeline array: stage k shows entry k.
     */
    private int[] m_game_role_resids=new int[]{
            R.drawable.ic_qie_0, R.drawable.ic_qie_1,
            R.drawable.ic_qie_2, R.drawable.ic_qie_3,
            R.drawable.ic_qie_4, R.drawable.ic_qie_5
    }; //角色图片资源id组
    LinearLayout m_back_btn, m_reset_btn, m_msgshow_btn;
    LinearLayout m_msg_grp;
    ImageView m_game_role;
    TextView m_msg_txt;
    /**
     * Mirrors whether m_msg_grp is visible so ToggleMsgGrp flips from the right state; the prize
     * handler sets it to true when it opens the group.
     */
    boolean m_show_msg_grp;
    private String mNoticeTips="";
    private String m_prize_tips;

    /**
     * Both requests are built once in initVolley and the same objects are queued on each send.
     */
    JsonObjectRequest PetInfoRequest;
    JsonObjectRequest PrizeRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // getInt returns 0 when the key is absent, so a missing stage starts at the first
            // image and the first timeline row.
            m_now = bundle.getInt("game_now");
            mSerialNum = bundle.getString("serialnum");
        }
        //保持屏幕常亮，并且去除title和状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_game);

        m_back_btn=(LinearLayout)findViewById(R.id.id_game_back_btn);
        m_back_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                BackToResultActivity();
            }
        });
        m_reset_btn=(LinearLayout)findViewById(R.id.id_game_restart_btn);
        m_reset_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Reset();
            }
        });
        m_msgshow_btn=(LinearLayout)findViewById(R.id.id_game_msg_btn);
        m_msgshow_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ToggleMsgGrp();
            }
        });
        m_msg_grp=(LinearLayout)findViewById(R.id.id_game_msg_grp);
        m_show_msg_grp=false;
        m_msg_txt=(TextView)findViewById(R.id.id_game_msg_txt);
        m_game_role=(ImageView)findViewById(R.id.id_game_role);
        // The view fields must be bound before RoleRefresh, and initVolley must run before
        // mQueue.add because it creates the queue and both requests.
        RoleRefresh();
        preMedia();
        initVolley();
        mQueue.add(PetInfoRequest);
    }
    private void initVolley(){
        mQueue= Volley.newRequestQueue(this);
        PetInfoRequest=new JsonObjectRequest(
                Request.Method.GET,
                monitorUrl("http://203.0.113.10/monitor/api/app/game/petmsg"),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //如果成功，返回的json中有'msg'字段，为结果信息
                        Log.d(TAG, "PetInfoRequest response: " + response.toString());
                        try {
                            // A missing msg field is only logged; either way, the tip shown is
                            // fixed text chosen by isZh, not the server's message.
                            response.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isZh()) {
                            m_prize_tips ="这里可以添加各种文字,用来进行雾化教育";
                        }
                        else {
                            m_prize_tips ="Here is the atomization tips";
                        }
                        m_msg_txt.setText(m_prize_tips);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //如果后台返回异常，不做任何操作或者给出提示
                        Log.e(TAG, error.getMessage(), error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers=new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // Sends the serial number taken from the intent as the key header; both requests
                // build the same header set.
                headers.put("key", mSerialNum);
                return headers;
            }
        };

        // The body argument is null, so the POST carries only the headers.
        PrizeRequest=new JsonObjectRequest(
                Request.Method.POST,
                monitorUrl("http://203.0.113.10/monitor/api/app/jifen/prize"),
                null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        //如果成功返回处理
                        Log.d(TAG, "PrizeRequest response: " + response.toString());
                        String code;
                        try {
                            // Without a code field the handler returns before touching the stage,
                            // so progress is kept when the reply lacks a code.
                            code = response.getString("code");
                        }catch (JSONException e){
                            e.printStackTrace();
                            return;
                        }
                        // A successful prize spends the progress: the stage drops to 0, the
                        // timeline is redrawn, and the new stage is written to the gamenow
                        // preferences under now.
                        m_now=0;
                        RoleRefresh();
                        SharedPreferences.Editor editor=getSharedPreferences("gamenow", MODE_PRIVATE).edit();
                        editor.putInt("now", m_now);
                        // commit writes synchronously and returns whether the write succeeded.
                        editor.commit();
                        // Forces the message group open and keeps m_show_msg_grp in step so the
                        // next toggle hides it.
                        m_msg_grp.setVisibility(View.VISIBLE);
                        m_show_msg_grp=true;
                        if (isZh()) {
                            m_prize_tips ="请登陆 www.pets-site.example, 输入兑换码 ["+code+"] 换取";
                        }
                        else {
                            m_prize_tips ="Access www.pets-site.example, then input ["+code+"] to get your Pets";
                        }
                        m_msg_txt.setText(m_prize_tips);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //如果后台返回异常，不做任何操作或者给出提示
                        Log.e(TAG, error.getMessage(), error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers=new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
        };
    }
    private void preMedia() {
        // initMedia takes parallel arrays with one entry per raw resource; here the single game
        // track has both flags set to true.
        initMedia(new int[]{
                        R.raw.game
                },
                new boolean[]{
                       true // game
                },
                new boolean[]{
                       true // game
                });
    }

    /*
    * function BackToResultActivity(): 返回控制Activity
    */
    private void BackToResultActivity(){
        // Only finishes this activity, returning to whatever activity started it.
        finish();
    }

    /*
    * function ToggleMsgGrp(): 提示消息组件视图显示/隐藏切换
    */
    private void ToggleMsgGrp(){
        m_show_msg_grp=!m_show_msg_grp;
        if(m_show_msg_grp){
            m_msg_grp.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the group's layout space, so the other views do not shift when it is
            // hidden.
            m_msg_grp.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onOK() {
        // Called from the confirmation dialog opened by Reset; this is the only place the prize
        // request is queued.
        mQueue.add(PrizeRequest);
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "do nothing");
    }

    /**
     * Asks for confirmation rather than resetting directly; the dialog reports back through onOK
     * or onCancel on this activity.
     */
    private void Reset(){
        if (isZh()) {
            mNoticeTips = "您确定用所有积分兑换可爱的宠物吗?";
        }
        else {
            mNoticeTips = "Do you want to use bonus to exchange pets?";
        }
        // Click handlers already run on the UI thread, where runOnUiThread executes the runnable
        // immediately; mNoticeTips is read when the runnable runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeFragment.getInstance(GameActivity.this, mNoticeTips).show(getFragmentManager(), "game_fragment");
            }
        });
    }

    /*
    * function RoleRefresh: 根据参数进行页面刷新
    */
    private void RoleRefresh(){
        // Each of the six rows is styled by its position relative to m_now: before is unlocked,
        // after is locked, equal is current. With m_now 2, rows 0 and 1 are unlocked (row 0 with
        // the top image), row 2 is current, rows 3 and 4 are locked, and row 5 is locked with the
        // bottom image.
        if (m_game_role!=null) {
            m_game_role.setImageResource(m_game_role_resids[m_now]);
        }
        for (int k=0;k<m_game_timeline_resids.length;k++){
            RelativeLayout this_timeline=(RelativeLayout)findViewById(m_game_timeline_resids[k]);
            if (k<m_now){ //已解锁
                // In all three states, row 0 takes the top image and the last row the bottom
                // image; rows between take the plain image.
                if (k==0) {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_top_unlock);
                }
                else if(k==m_game_timeline_resids.length-1){
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_btm_unlock);
                }
                else {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_unlock);
                }
            }
            else if(k>m_now){ //未解锁
                if (k==0) {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_top_lock);
                }
                else if(k==m_game_timeline_resids.length-1){
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_btm_lock);
                }
                else {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_lock);
                }
            } else{ //当前
                if (k==0) {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_top_now);
                }
                else if(k==m_game_timeline_resids.length-1){
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_btm_now);
                }
                else {
                    this_timeline.setBackgroundResource(R.drawable.ic_game_timeline_now);
                }
            }
        }
    }
}
