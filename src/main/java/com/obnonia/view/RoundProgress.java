/*
 * Draws a circular progress ring made of a solid-coloured full circle, a sweep-gradient arc whose
 * length follows the given progress out of 100, and a bitmap in the middle. The ring's box is
 * centred horizontally with a small shift. It sits above the bottom of the game area by a share of
 * the battery height plus a vertical offset. resetYOffset recomputes that position from the sizes
 * kept by the constructor. Every draw works in coordinates local to the ring's top-left corner.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

public class RoundProgress {

    private final static int   mXoffest         = 1;
    private static final float RADIO_POS_HEIGHT = 0.65f;
    private static final int Round_Prog_SIZE = 6;
    private static final int Round_SIZE = 24;

    private int   width; // 总宽度
    private int   roundWidth; //粗细程度
    private int   radius; // 半径
    private int   center; // 位置
    private int   max; //最大值
    private int   progress; //当前进度

    private int   x;
    private int   y;
    private int   mYoffset;
    private int   mgameHeight;
    private int   mbatteryHeight;
    private Context mcontext;

    private RectF eye_rect ;
    private Bitmap bitmap;

    private int roundColor;
    private int[] roundProgressColor;
    private Paint paint = new Paint();
    private Paint fillArcPaint;

    public void resetYOffset(int mYoffset) {
        this.mYoffset   = mYoffset;
        // Uses the same formula as the constructor, reusing the stored game height, battery height
        // and context so that only the offset changes.
        this.y       = (int) (mgameHeight - mbatteryHeight * RADIO_POS_HEIGHT + Util.dp2px(mcontext,this.mYoffset));
    }
    public RoundProgress(Context mcontext, int mX, int mY, Bitmap bitmap,int mYoffset,int mBatteryHeight){
        this.mYoffset   = mYoffset;
        max = 100;
        this.roundWidth = Util.dp2px(mcontext, Round_Prog_SIZE);
        this.width = Util.dp2px(mcontext, Round_SIZE);
        this.x       = mX / 2 - width/2 + Util.dp2px(mcontext, mXoffest);
        this.y       = (int) (mY - mBatteryHeight * RADIO_POS_HEIGHT + Util.dp2px(mcontext, this.mYoffset));
        this.mgameHeight = mY;
        this.mbatteryHeight = mBatteryHeight;
        this.mcontext   = mcontext;

        this.bitmap = bitmap;
        eye_rect = new RectF();
        //画笔颜色
        roundColor        = 0xffb57cf6;
        roundProgressColor = new int[]{0xffff7123, 0xfffff21c, 0xff9ce320};

        fillArcPaint = new Paint();
        fillArcPaint.setAntiAlias(true);
        fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿
        fillArcPaint.setStyle(Paint.Style.STROKE); // 设置为圆环
        fillArcPaint.setDither(true);
        fillArcPaint.setStrokeJoin(Paint.Join.ROUND);

    }

    public void draw(Canvas canvas, int pro) {

        // The restore at the end pops this layer and also undoes the translate that follows, so
        // later drawing on the canvas is not shifted.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.translate(x, y);
        this.center = width / 2;
        // Pulling the radius in by half the stroke keeps the ring inside the width; for example, a
        // 48px box with a 12px stroke gives centre 24 and radius 18, so the stroke spans 12 to 24
        // px from the centre.
        this.radius = center - roundWidth / 2;
        // 设置进度是实心还是空心
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true);  // 消除锯齿
        canvas.drawCircle(center, center, radius, paint);
        //外圈画完
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        SweepGradient mSweepGradient = new SweepGradient(center, center, roundProgressColor, null);
        fillArcPaint.setShader(mSweepGradient);
        RectF oval = new RectF(center - radius, center
                - radius, center + radius, center + radius); // 用于定义的圆弧的形状和大小的界限
        fillArcPaint.setStyle(Paint.Style.STROKE);
        fillArcPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        // The sweep is an integer number of degrees, starting from the 3 o'clock direction; pro 25
        // gives 360*25/100 = 90.
        canvas.drawArc(oval, 0, 360 * pro / max, false, fillArcPaint);  // 根据进度画圆弧

        // A centred square with a side of about the radius; radius 18 gives edges at 15 and 33
        // after integer halving.
        eye_rect.set(center - radius/2, center - radius/2, radius/2 + center, center + radius/2);
        canvas.drawBitmap(bitmap, null, eye_rect, null);

        canvas.restore();

    }

}
