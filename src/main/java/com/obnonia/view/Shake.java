/*
 * Draws a bitmap that wiggles left and right a few times around a fixed spot and then stays still.
 * Each draw call moves the horizontal offset one step toward the current bound and turns around on
 * the frame after reaching it. Each return to zero offset is counted, and after mMaxTimes such
 * returns the offset stops changing. reset clears the count so the wiggle runs again.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public class Shake extends View {

    private static final int    BIRD_SIZE         = 30;
    private static final float  RADIO_POS_HEIGHT  = 0.6f;

    private Bitmap bitmap;

    private RectF rect = new RectF();
    private int   x;
    private int   y;
    private int   detaX = 0;
    private int   mGameHeight;
    private int   mWidth;
    private int   mHeight;
    private int   mX_min;
    private int   mX_max;
    private int   mX_step;
    private boolean dirL = true;
    private int mX_shaketimes = 0;
    private int mMaxTimes = 4;

    public Shake(Context context, int mX, int mY, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        x       = mX / 2 - bitmap.getWidth()/2;
        y       = (int) (mY * RADIO_POS_HEIGHT);
        mGameHeight = mY;
        mWidth  = Util.dp2px(context, BIRD_SIZE);
        // Height keeps the bitmap's aspect ratio at the scaled width mWidth.
        mHeight = (int) (1.0f * mWidth / bitmap.getWidth() * bitmap.getHeight());

        mX_min = Util.dp2px(context, -3);
        mX_max = Util.dp2px(context, 3);
        mX_step = Util.dp2px(context, 3);

    }

    @Override
    public void draw(Canvas canvas) {

        if ( mX_shaketimes < mMaxTimes ) {
            if ( dirL ) { // left
                if ( detaX > mX_min ) {
                    detaX -=mX_step;
                } else {
                    dirL = false;
                }
            } else {
                if ( detaX < mX_max ) {
                    detaX +=mX_step;
                } else {
                    dirL = true;
                }
            }

            // With a step equal to each bound's distance, the offset runs 0, -s, -s, 0, s, s, 0,
            // so two zero returns make one full swing and four make two.
            if ( detaX == 0 ) {
                mX_shaketimes++;
            }
        }

        rect.set(x + detaX, y, x + detaX + mWidth, y + mHeight);

        canvas.drawBitmap(bitmap, null, rect, null);
    }

    public void reset() {
        mX_shaketimes = 0;
        mMaxTimes = 4;
    }
}
