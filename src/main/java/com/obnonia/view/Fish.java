/*
 * Draws a fish at the left or right edge of the game area, in a row chosen by fishnumber, and
 * tests whether it overlaps a Bird. Callers move it through setX and read its position through
 * getX, getCenterX and getCenterY. setFrezon switches the drawn image from the fish bitmap to the
 * cloud bitmap without changing its rectangle.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Fish {

	
	private static final float RADIO_POS_HEIGHT = 5 / 9f;
	private Bitmap bitmap;
	private Bitmap cloud;
	private int x;
	private int y;
	private int mGameHeight;
	private RectF rect = new RectF();
	private int mWidth ;
	private int mHeight ;
	private static final int BIRD_SIZE = 50;
	private int mFishOffset = 70;
	private int mLeftOffset = 30;
	private boolean mLeft = true;
	private boolean mFrezon = false;
	public Fish(Context context, int gameWidth, int gameHeight, Bitmap bm , Bitmap cl ,int fishnumber, boolean left) {
		mWidth = Util.dp2px(context, BIRD_SIZE);
		mHeight = (int) (1.0f*mWidth/bm.getWidth()*bm.getHeight());
		bitmap = bm;
		cloud = cl;
		
		// A right-side fish starts at x equal to the game width, so its rectangle begins just past
		// the right edge.
		if(left)
			x = 0;
		else
			x = gameWidth;
		
		mLeft=left;
		// Rows stack upward from five ninths of the height. Each fishnumber step raises the fish
		// by mFishOffset, and the whole stack is shifted down by mLeftOffset. For example,
		// fishnumber 2 sits 140 scaled units above fishnumber 0.
		y = (int) (gameHeight * RADIO_POS_HEIGHT) - fishnumber*Util.dp2px(context, mFishOffset)+Util.dp2px(context, mLeftOffset);
		mGameHeight = gameHeight;
	}
	
	public boolean getmLeft(){
		return mLeft;
	}

	public void draw(Canvas canvas) {
		rect.set(x, y, x+mWidth, y+mHeight);
		if (!mFrezon)
			canvas.drawBitmap(bitmap, null, rect, null);
		else
			canvas.drawBitmap(cloud, null, rect, null);
	}
	
	
	public void setFrezon(boolean f){
		mFrezon = f;
	}
	
	public boolean getFrezon(){
		return mFrezon;
	}
	
	public int getX(){
		
		return x;
	}
	
	public void setX(int newx){
		
		 x = newx;
	}
	
	public int getWidth(){
		return mWidth;
	}
	
	/**
	 * The bird's box is its centre plus or minus half its width and height. The first four tests
	 * check whether a fish corner lies strictly inside that box. The last is a general strict
	 * rectangle-overlap test that covers those cases too, so boxes that only share an edge return
	 * false.
	 */
	public boolean touchBird(Bird bird){
		
		if(x>bird.getCenterX()-bird.getWidth()/2&&x<bird.getCenterX()+bird.getWidth()/2&&y>bird.getCenterY()-bird.getHeight()/2&&y<bird.getCenterY()+bird.getHeight()/2)
			return true;
		else if(x+mWidth>bird.getCenterX()-bird.getWidth()/2&&x+mWidth<bird.getCenterX()+bird.getWidth()/2&&y>bird.getCenterY()-bird.getHeight()/2&&y<bird.getCenterY()+bird.getHeight()/2)
			return true;
		else if(x>bird.getCenterX()-bird.getWidth()/2&&x<bird.getCenterX()+bird.getWidth()/2&&y+mHeight>bird.getCenterY()-bird.getHeight()/2&&y+mHeight<bird.getCenterY()+bird.getHeight()/2)
			return true;
		else if(x+mWidth>bird.getCenterX()-bird.getWidth()/2&&x+mWidth<bird.getCenterX()+bird.getWidth()/2&&y+mHeight>bird.getCenterY()-bird.getHeight()/2&&y+mHeight<bird.getCenterY()+bird.getHeight()/2)
			return true;
		else if(x<bird.getCenterX()+bird.getWidth()/2&&x+mWidth>bird.getCenterX()-bird.getWidth()/2&&y<bird.getCenterY()+bird.getHeight()/2&&y+mHeight>bird.getCenterY()-bird.getHeight()/2)
			return true;
		else 
			return false;
	
	}
	
	public int getCenterX(){
		
		return x+mWidth/2;
	}
	
	public int getCenterY(){
		
		
		return y+mHeight/2;
	}
	

	

	

}
