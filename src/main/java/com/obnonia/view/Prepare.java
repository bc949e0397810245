/*
 * Draws a three-step countdown image centred near the top of the game area, picking the frame from
 * a tick counter that each draw call advances. The counter rests at 200 or 300 and does not
 * advance there. A caller restarts the countdown by setting a value below 120 with setCount, and
 * can read getCount to see when it reaches 300.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * @brief: 开始准备，三倒计时图像 准备
 */

public class Prepare {

    private static final int    BIRD_SIZE         = 50;
    private static final float  RADIO_POS_HEIGHT  = 0.2f;

    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    private RectF rect = new RectF();
    private int   x;
    private int   y;
    private int   mGameHeight;
    private int   mWidth;
    private int   mHeight;
    /**
     * Ticks 0 to 39 show bitmap3, 40 to 79 bitmap2, and 80 to 119 bitmap1; 200 and 300 are resting
     * values.
     */
    private int   count = 200;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Prepare(Context context, int mX, int mY, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {

        mWidth  = Util.dp2px(context, BIRD_SIZE);
        // Height keeps bitmap3's aspect ratio; for example, a 100px width and an 80x120 bitmap
        // give 150.
        mHeight = (int) (1.0f * mWidth / bitmap3.getWidth() * bitmap3.getHeight());

        this.bitmap1 = bitmap1;
        this.bitmap2 = bitmap2;
        this.bitmap3 = bitmap3;

        x       = mX / 2 - mWidth/2;
        y       = (int) (mY * RADIO_POS_HEIGHT);
        mGameHeight = mY;
        count = 200;
    }

    public void draw(Canvas canvas) {

        if ( this.count != 200 && this.count != 300 ) {
            this.count++;
        }
        rect.set(x, y, x + mWidth, y +mHeight);
        if ( this.count < 40 ) {
            canvas.drawBitmap(bitmap3, null, rect, null);
        } else if ( this.count < 80 ){
            canvas.drawBitmap(bitmap2, null, rect, null);
        } else if ( this.count < 120 ) {
            canvas.drawBitmap(bitmap1, null, rect, null);
        } else {
            // Any count from 120 up, including the resting 200, draws nothing and parks the
            // counter at 300.
            this.count = 300;
        }
    }
}
