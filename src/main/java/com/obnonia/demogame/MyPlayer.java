package com.obnonia.demogame;

import android.media.MediaPlayer;

public class MyPlayer {
	private MediaPlayer mMediaPlayer;
	private int mResId;
	private boolean mResumeable;
	private boolean mLoopable;
	
	/**
	 * @return the mMediaPlayer
	 */
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * @param mMediaPlayer the mMediaPlayer to set
	 */
	public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}

	/**
	 * @return the mResId
	 */
	public int getmResId() {
		return mResId;
	}

	/**
	 * @param mResId the mResId to set
	 */
	public void setmResId(int mResId) {
		this.mResId = mResId;
	}

	/**
	 * @return the mResumeable
	 */
	public boolean ismResumeable() {
		return mResumeable;
	}

	/**
	 * @param mResumeable the mResumeable to set
	 */
	public void setmResumeable(boolean mResumeable) {
		this.mResumeable = mResumeable;
	}

	/**
	 * @return the mLoopable
	 */
	public boolean ismLoopable() {
		return mLoopable;
	}

	/**
	 * @param mLoopable the mLoopable to set
	 */
	public void setmLoopable(boolean mLoopable) {
		this.mLoopable = mLoopable;
	}
}
