/*
 * Draws a pill-shaped horizontal progress bar near the top of the game area, with a bitmap over
 * its left end and a duration text. The fill width is the given progress out of 1100. The text
 * shows how long the progress value has kept changing from frame to frame. A frame with an
 * unchanged value restarts the clock, and a frame with a new value rewrites the text from that
 * start time. startTimer restarts both the clock and the stored value.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obnonia.utils.DateUtil;

import java.util.Locale;

public class SpringProgressView {

    /**
     * This field is static, so every instance shares it and the most recent constructor's value
     * applies to all of them.
     */
    private static       int        mXoffest        = 0;
    private static       int        mYoffset        = 0;
    private static final float      RADIO_POS_HEIGHT=1.0f/30.0f;
    private static final int        ProgSize         = 10;
    private static final int        ProgWidth        = 200;
    private static final int        ProgHeight       = 20;
    private Context  mContext;
    private Paint    mPaint;
    //容器总宽度
    private int mWidth;
    //容器高度
    private int mHeight;
    /**
     * The progress value that fills the whole bar.
     */
    private int max = 1100;

    private static final int[] SECTION_COLORS = {
            0xFFFFB90F, 0xFFFFFF00, 0xFFFF0000
    };

    private int mSize;
    private String mTime = "";
    private RectF rect = new RectF();
    private int mfake = 0;
    /**
     * Start of the current run of changing progress, in the milliseconds returned by DateUtil.
     */
    private long mPressureStartmillis = -1;
    /**
     * Progress seen on the previous draw, compared against the draw argument of the same name.
     */
    private int mProgress   = 100;

    private int x;
    private int y;
    private Bitmap bitmap;

    public SpringProgressView(Context context, int mX, int mY, Bitmap bitmap) {
        mPaint  = new Paint();
        this.mContext  = context;
        mWidth = Util.dp2px(context, ProgWidth);
        mHeight = Util.dp2px(context, ProgHeight);
        mSize   = Util.dp2px(context, ProgSize);
        mXoffest   = Util.dp2px(context, 10);

        this.bitmap = bitmap;

        x       = mX / 2 - mWidth/2;
        y       = (int) (mY * RADIO_POS_HEIGHT);
        mPressureStartmillis = DateUtil.getCurrentTimeMillis();
    }

    protected boolean isZh() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Matches any language code ending in "zh", which selects the Chinese unit labels.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public void startTimer() {
        mPressureStartmillis = DateUtil.getCurrentTimeMillis();
        mProgress   = 100;
    }

    public void draw(Canvas canvas, int mProgress) {

        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(x, y);
        mPaint.setAntiAlias(true);

        // A corner radius of half the height rounds each end into a semicircle.
        int mRoundSize = mHeight / 2;

        mPaint.setColor(Color.rgb(255, 255, 255));
        RectF oval1 = new RectF(0,0, mWidth, mHeight);
        canvas.drawRoundRect(oval1, mRoundSize, mRoundSize, mPaint);

        mPaint.setColor(0xFFFF6EB4);
        RectF oval2 = new RectF(2,2, mWidth - 2, mHeight  - 2);
        canvas.drawRoundRect(oval2, mRoundSize, mRoundSize, mPaint); // draw round bk

        float ongoingProgress    = mProgress * 1.0f / max;
        // The fill's right edge scales with progress; progress 550 on a 400px bar gives
        // (400-3)*0.5 = 198.5.
        RectF oval3 = new RectF(3, 3, (mWidth - 3) * ongoingProgress,  mHeight - 3);
        mPaint.setColor(SECTION_COLORS[0]);

        canvas.drawRoundRect(oval3, mRoundSize, mRoundSize, mPaint); // draw real value
        // A square with a side of mHeight+20 that straddles the bar's left end, shifted right by
        // mXoffest.
        rect.set(-mHeight-10+mXoffest, -10, 10+mXoffest, mHeight + 10);
        canvas.drawBitmap(this.bitmap, null, rect, null);

        // 画用时
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        mPaint.setTextAlign(Paint.Align.CENTER);

        // The parameter shadows the field, so this compares the new value with the previous one
        // stored in the field.
        if ( mProgress!= this.mProgress ) {
            if ( isZh() ) {
                mTime = DateUtil.getDuration(mPressureStartmillis, DateUtil.getCurrentTimeMillis(),"分","秒");
            } else {
                mTime = DateUtil.getDuration(mPressureStartmillis, DateUtil.getCurrentTimeMillis(),"Mins","Secs");
            }
            this.mProgress = mProgress;
        } else {
            mPressureStartmillis = DateUtil.getCurrentTimeMillis();
        }

        canvas.drawText(mTime,
                mWidth / 2,
                y-mfake+mHeight * 0 - (fontMetrics.ascent + fontMetrics.descent) * 0, mPaint);
        canvas.restore();
    }
}
