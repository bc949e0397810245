/*
 * Draws a bitmap near the bottom of the game area with a counter under it, built from digit
 * bitmaps, and can wiggle the bitmap sideways. Each setShake call zeroes the wiggle count, stores
 * the shake flag and adds one to the counter. While the flag is on, every draw advances shake by
 * one step before painting. drawGrades paints the last entry of the digit array as a leading
 * symbol, then one bitmap per decimal digit of the counter.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Bubble {

	
	private static final float RADIO_POS_HEIGHT = 7 / 9f;
	private Bitmap bitmap;
	public int resid;
	private int x;
	private int y;
	private int mGameHeight;
	private RectF rect = new RectF();
	private int mWidth ;
	private int mHeight ;
	private static final int BIRD_SIZE = 50;
	private int mfake=0;
	private int mfakebtm=0;
	/**
	 * This is 20, because mfake is 0, and the constructor rescales it. Each step of bindex moves
	 * the bubble right by this amount.
	 */
	private int mBubbleOffset = mfake/2+20;
	private int mLeftOffset = 10;
	private int detaX = 0;
	private boolean dirL = true;
	private int mX_min,mX_max,mX_step;
	private int mX_shaketimes= 0;
	private int mMaxTimes=4;
	
	//grade
	private static final int GRADE_SIZE = 10;
	private RectF grade_rect = new RectF();
	private static final float RADIO_SINGLE_NUM_HEIGHT = 1 / 15f;
	private RectF mSingleNumRectF;
	private Bitmap[] mNumBitmap;
	private Bitmap grade_bitmap;
	private int mSingleGradeHeight;
	private int mSingleGradeWidth;
	private int mGrade = 0;
	private int mGradeHeight;
	private Boolean mShake = false;
	
	public Bubble(Context context, int gameWidth, int gameHeight, Bitmap bm ,int res,Bitmap[] numbitmap,int maxgrade,int bindex) {
		mWidth = Util.dp2px(context, BIRD_SIZE);
		// Height keeps the bitmap's aspect ratio at the fixed width.
		mHeight = (int) (1.0f*mWidth/bm.getWidth()*bm.getHeight());
		
		mBubbleOffset = Util.dp2px(context, mBubbleOffset);
		mLeftOffset = Util.dp2px(context, mLeftOffset);	
		
		// Copies the first maxgrade entries, so numbitmap must hold at least that many. A digit d
		// later reads entry d, so maxgrade must exceed every digit the counter can show.
		mNumBitmap = new Bitmap[maxgrade];
		for(int i=0;i<mNumBitmap.length;i++)
		{
			mNumBitmap[i] = numbitmap[i];
		}
		
		//grade
		int singleGradeHeight = (int) (gameHeight * RADIO_SINGLE_NUM_HEIGHT);
		mSingleGradeHeight = singleGradeHeight;
		mSingleGradeWidth = (int) (1.f * singleGradeHeight
				/ mNumBitmap[0].getHeight() * mNumBitmap[0]
						.getWidth());
		mSingleNumRectF = new RectF(0, 0, mSingleGradeWidth,
				mSingleGradeHeight);		
		
		bitmap = bm;
		resid = res;
		// Starts centred, then shifts right by mLeftOffset plus bindex times mBubbleOffset. For
		// example, bindex 2 adds two offsets.
		x = gameWidth / 2 - mWidth / 2+bindex*mBubbleOffset+mLeftOffset;
		// The top edge sits one and a half bitmap heights above the bottom, which leaves room
		// below for the counter that drawGrades places at y+mHeight.
		y = gameHeight-mHeight*3/2-mfakebtm;
		mGameHeight = gameHeight;
		
	    // With limits -s and +s and step s, the offset runs 0, -s, -s (turn), 0, +s, +s (turn), 0,
	    // and so on. Each return to 0 counts as one swing.
	    mX_min = Util.dp2px(context, -3);
	    mX_max = Util.dp2px(context, 3);
	    mX_step = Util.dp2px(context, 3);
	}
	
    public void resetBitmap(Bitmap bitmap,int res){
    	
    	this.bitmap = bitmap;
    	this.resid = res;
    }
    
    public void shake()
    {
    	// Stops moving once the offset has returned to zero mMaxTimes times. setShake resets this
    	// count.
    	if(mX_shaketimes<mMaxTimes)
    	{    		
	    	if(dirL)
	    	{
	    		if(detaX>mX_min)
		    	{
		    		detaX-=mX_step;
		    	}
	    		else
	    			dirL = false;
	    	}
	    	else
	    	{
	    		if(detaX<mX_max)
		    	{
		    		detaX+=mX_step;
		    	}
	    		else
	    			dirL = true;
	    	}
	    	if(detaX==0)
	    		mX_shaketimes++;
    	}
    }
    
    /**
     * Besides restarting the shake, every call increments the counter, even when shake is false.
     */
    public void setShake(boolean shake)
    {
    	mX_shaketimes = 0;
		mShake = shake;
		mGrade++;
	}
	
	
	public void reSet(){
		
		mGrade = 0;
	}
	
	public int getGrade(){
		return mGrade;
	}


	public void draw(Canvas canvas) {
		if(mShake)
			shake();
		
		// The wiggle offset moves only the bubble image. The counter below is drawn from x alone.
		rect.set(x+detaX, y, x+detaX+mWidth, y+mHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
		
		drawGrades(canvas);		
	}

	private void drawGrades( Canvas canvas) {
		// Centres the symbol-plus-digits row under the bubble. For example, a counter of 12 gives
		// 3 cells, so the row starts 1.5 cell widths left of the bubble's centre.
		String str_score = mGrade + "";

		canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

		canvas.translate(
				x + mWidth / 2 -(1+str_score.length())* mSingleGradeWidth / 2,y+mHeight);
		
		canvas.drawBitmap(mNumBitmap[mNumBitmap.length-1], null, mSingleNumRectF, null);
		
		canvas.translate(mSingleGradeWidth, 0);
		for (int i = 0; i < str_score.length(); i++) {
			// Each character of the decimal string is a digit from 0 to 9 and selects the bitmap
			// at that index.
			int grade = Integer.valueOf(str_score.substring(i, i + 1));
			canvas.drawBitmap(mNumBitmap[grade], null, mSingleNumRectF,
					null);
			canvas.translate(mSingleGradeWidth, 0);
		}
		// Undoes the saveLayer and all the translations, so later drawing on the canvas is not
		// shifted.
		canvas.restore();
	}


	

}
