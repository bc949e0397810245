/*
 * Renders one line of white status text, centred horizontally on the game area at one tenth of its
 * height. The constructor builds the text from version, temperature and battery strings. setDebug
 * replaces it with a line that also leads with serials. draw paints whatever text is current, and
 * the sizes come from Util.dp2px.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DebugBox {

	
	private static final float RADIO_POS_HEIGHT = 0.1f;
	private int x;
	private int y;
	private String mDebug ="";
	private Paint mPaint = new Paint();
	private static final int ProgWidth = 200;
	private static final int ProgHeight = 20;
	private static final int ProgSize = 10;
	private static int mXoffest = 0;
	private static int mYoffset = 0;
	private int mWidth ;
	private int mHeight ;
	private int mSize;
	private static final int[] SECTION_COLORS = { 0xffffb90f, 0xffffff00,
		0xffff0000 };
	public DebugBox(Context context, int gameWidth, int gameHeight, String version,String temp,String battery) {
		mWidth = Util.dp2px(context, ProgWidth);
		mHeight = Util.dp2px(context, ProgHeight);
		mSize = Util.dp2px(context, ProgSize);
		mXoffest = Util.dp2px(context, ProgSize);
		// The box is centred on the game width, so its midpoint at mWidth/2 falls at gameWidth/2.
		x = gameWidth / 2 - mWidth / 2;
		y = (int) (gameHeight * RADIO_POS_HEIGHT);
		mDebug = "version:["+version+"]" + "temp:["+temp+"]" + "battery:["+battery+"]";
		
	}

	public void setDebug(String serials, String version,String temp,String battery) {
		mDebug = "serials:["+serials+"]" + "version:["+version+"]" + "temp:["+temp+"]" + "battery:["+battery+"]";
		
	}
	
	public void draw(Canvas canvas) {
		canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(x, y);
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xffffffff);
		mPaint.setTextSize(mSize);
        mPaint.getFontMetrics();
		mPaint.setTextAlign(Paint.Align.CENTER);
		
		// Both vertical terms are multiplied by zero, so the text baseline lands exactly at the
		// translated y. With centre alignment at mWidth/2, the text is centred on the screen.
		canvas.drawText(mDebug, mWidth/ 2 , mHeight*0 - (mPaint.getFontMetrics().ascent + mPaint
                .getFontMetrics().descent) * 0,mPaint);
		// Pops the layer and the translation pushed at the start of draw.
		canvas.restore();
	}

	

}
