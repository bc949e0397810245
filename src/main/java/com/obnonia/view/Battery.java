/*
 * Draws one bitmap at a fixed width with its aspect ratio kept, centred horizontally and resting
 * on the bottom edge of the game area. The constructor fixes the position and size once.
 * resetBitmap swaps only the image, so a replacement is stretched into the same rectangle.
 */
package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Battery {

	
	private static final float RADIO_POS_HEIGHT = 0.1f;
	private Bitmap bitmap;
	private int x;
	private int y;
	private RectF rect = new RectF();
	private int mWidth ;
	private int mHeight ;
	private int m_gameWith;
	private int m_gameHeight;
	private static final int BIRD_SIZE = 120;
	public Battery(Context context, int gameWidth, int gameHeight, Bitmap bm) {
		m_gameWith = gameWidth;
		m_gameHeight = gameHeight;
		mWidth = Util.dp2px(context, BIRD_SIZE);
		// Height follows the first bitmap's aspect ratio. For example, a 200x100 bitmap at a 300
		// px width gives 150 px.
		mHeight = (int) (1.0f*mWidth*bm.getHeight()/bm.getWidth());
		bitmap = bm;
		
		
		x = gameWidth / 2 - mWidth / 2;
		// The bottom edge of the rectangle meets the bottom of the game area.
		y = gameHeight-mHeight;
	}
	
    public void resetBitmap(Bitmap bitmap){
    	
    	this.bitmap = bitmap;
    }
	
	public int getmHeight() {
		return mHeight;
	}



	public void draw(Canvas canvas) {
		canvas.saveLayer(0, 0, m_gameWith, m_gameHeight, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(0, 0);
		rect.set(x, y, x+mWidth, y+mHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
		canvas.restore();
	}



	

	


	

}
