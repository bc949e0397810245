/*
 * Shows a splash screen and counts timer ticks, then opens the guide on a first launch or the
 * welcome screen otherwise. A daemon Timer fires task every 150 ms after a 200 ms delay. The task
 * advances index and, when it is done, cancels the timer and calls startActivity, which reads the
 * first preferences to pick the next screen.
 */
package com.obnonia.demogame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HelloActivity extends BaseActivity{

    LinearLayout img_grp;
    int index;
    Timer timer;
    Boolean isFirst;
    TimerTask task=new TimerTask() {
        @Override
        public void run() {
            // index runs from 1 to 6 with a message each, then from 7 to 9 with no message; the
            // tenth tick, about 1550 ms after scheduling, ends the splash.
            if(index<=5){
                index++;
                Message message=new Message();
                message.what=index;
                handler.sendMessage(message);
            }
            else if(index<=8){
                index++;
            }
            else{
                timer.cancel();
                startActivity();
            }
        }
    };
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_hello);

        img_grp=(LinearLayout)findViewById(R.id.id_hello_activity_imggrp);
        timer=new Timer(true);
        timer.schedule(task, 200, 150);
    }
    private void startActivity(){
        SharedPreferences settings =getSharedPreferences("first", MODE_PRIVATE);
        // Defaults to true, so a device with no stored status goes to GuideActivity.
        isFirst= settings.getBoolean("status", true);
        if(isFirst==false){
            Intent intent = new Intent(HelloActivity.this,WelcomeActivity.class);
            startActivity(intent);
            // Finishing removes the splash screen from the back stack.
            this.finish();
        }
        else{
            Intent intent = new Intent(HelloActivity.this,GuideActivity.class);
            startActivity(intent);
            this.finish();
        }
    }
}
