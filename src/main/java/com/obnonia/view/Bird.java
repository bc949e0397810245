package com.obnonia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The bomb. It rests centred just above the battery; a breath out sends it up, and while it
 * flies it is armed (getFrezon), so a fish it touches is hit. A hit is drawn as the cloud. Its
 * size shows the breath's charge, from 2 (smallest) to 5 (full size).
 */
public class Bird {

	private static final int BIRD_SIZE = 40;
	private static final float MAX_FIRE_RATE = 5f;
	private Bitmap bitmap;
	private Bitmap cloud;
	private int x;
	private int y;
	private int mRestY;
	private int mCenterX;
	private int mSize;
	private int mWidth;
	private int mHeight;
	private float mFireRate = 2;
	private boolean mReset = true;
	private boolean mFrezon = false;
	private boolean mFired = false;
	private RectF rect = new RectF();

	public Bird(Context context, int gameWidth, int gameHeight, Bitmap bm, Bitmap cl, int batteryHeight) {
		bitmap = bm;
		cloud = cl;
		mSize = Util.dp2px(context, BIRD_SIZE);
		mCenterX = gameWidth / 2;
		mRestY = gameHeight - batteryHeight - mSize;
		setfireRate(mFireRate);
		resetHeigt();
	}

	/** Puts the bomb back at rest, unarmed. */
	public void resetHeigt() {
		y = mRestY;
		mReset = true;
		mFrezon = false;
	}

	public int getY() {
		return y;
	}

	public void setY(int newy) {
		y = newy;
	}

	/** A bomb that leaves its rest is armed. */
	public void setmReset(boolean reset) {
		mReset = reset;
		if (!reset) {
			mFrezon = true;
		}
	}

	public boolean ismReset() {
		return mReset;
	}

	public void setFrezon(boolean frezon) {
		mFrezon = frezon;
	}

	public boolean getFrezon() {
		return mFrezon;
	}

	public void setFired(boolean fired) {
		mFired = fired;
	}

	public boolean getFired() {
		return mFired;
	}

	public void setfireRate(float rate) {
		mFireRate = rate;
		mWidth = (int) (mSize * rate / MAX_FIRE_RATE);
		mHeight = (int) (1.0f * mWidth / bitmap.getWidth() * bitmap.getHeight());
		x = mCenterX - mWidth / 2;
	}

	public int getX() {
		return x;
	}

	public int getCenterX() {
		return x + mWidth / 2;
	}

	public int getCenterY() {
		return y + mSize - mHeight / 2;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void draw(Canvas canvas) {
		rect.set(x, y + mSize - mHeight, x + mWidth, y + mSize);
		canvas.drawBitmap(mFired ? cloud : bitmap, null, rect, null);
	}
}
