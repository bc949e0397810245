/*
 * Holds drawable resource ids for the game and picks the scene-dependent ones by the current scene
 * index. The background, battery, offset, fish, bubble and fish-direction lookups all index by
 * mScence, so setmScence must be given 0 or 1, matching the two entries in those tables. getmFish,
 * getmBubble and getmFishDirect return a new array holding the scene's list rotated to start at
 * index f.
 */
package com.obnonia.view;

import com.obnonia.demogame.R;

public class GameRes {

	
	//resource
	private int mCloud=R.drawable.cloud;
	private int mBird=R.drawable.bomb;
	private int mTimer=R.drawable.timer_alarm; 
	/**
	 * Holds eleven entries: digit images for 0 to 9, followed by one extra image at the end.
	 */
	private int[] mGrade={
			R.drawable.grade0,
			R.drawable.grade1,
			R.drawable.grade2,			
			R.drawable.grade3,
			R.drawable.grade4,			
			R.drawable.grade5,
			R.drawable.grade6,			
			R.drawable.grade7,
			R.drawable.grade8,			
			R.drawable.grade9,
			R.drawable.gradem}; 
	private int[] mNumber={
			R.drawable.n0,
			R.drawable.n1,
			R.drawable.n2,			
			R.drawable.n3,
			R.drawable.n4,			
			R.drawable.n5,
			R.drawable.n6,			
			R.drawable.n7,
			R.drawable.n8,			
			R.drawable.n9
		}; 
	private int mPreBitmap1 = R.drawable.ic_result_jifen_1;
	private int mPreBitmap2 = R.drawable.ic_result_jifen_2;
	private int mPreBitmap3 = R.drawable.ic_result_jifen_3;
	
	//switch scence
	private int mScence = 0;
	/**
	 * Each table here holds one entry per scene, indexed by mScence.
	 */
	private int[] mBg = {R.drawable.bg,R.drawable.bg2};
	private int[] mBattery = {R.drawable.battery1,R.drawable.battery2};
	private int[] moffset = {4,5};
	private int[][] mFish = {{R.drawable.fish1,
		R.drawable.fish2,
		R.drawable.fish3,			
		R.drawable.fish4,
		R.drawable.fish5,			
		R.drawable.fish6
	},{R.drawable.fish7,
		R.drawable.fish8,
		R.drawable.fish9,			
		R.drawable.fish10,
		R.drawable.fish11,			
		R.drawable.fish12
	}};
	private int[][] mBubble = {{R.drawable.bubble1,
		R.drawable.bubble2,
		R.drawable.bubble3,			
		R.drawable.bubble4,
		R.drawable.bubble5,			
		R.drawable.bubble6
	},{R.drawable.bubble7,
		R.drawable.bubble8,
		R.drawable.bubble9,			
		R.drawable.bubble10,
		R.drawable.bubble11,			
		R.drawable.bubble12
	}};
	/**
	 * Has the same six-per-scene shape as mFish and is rotated the same way by getmFishDirect.
	 * With the same f, these flags stay aligned with the ids from getmFish.
	 */
	private boolean[][] mFishDirect = {{true,true,true,false,true,true},{true,false,true,true,false,true}};
	
	public GameRes() {
		
		
	}
	
	public int getmCloud() {
		return mCloud;
	}

	public int getmBird() {
		return mBird;
	}
	

	public int getmTimer() {
		return mTimer;
	}

	public int[] getmGrade() {
		return mGrade;
	}
	
	
	public int[] getmNumber() {
		return mNumber;
	}	

	public int getmScence() {
		return mScence;
	}
	
    public void setmScence(int scence) {
		mScence = scence;
	}
	

	/**
	 * Returns the entry for the current scene. An mScence outside 0 and 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getmBg() {	
		
		return mBg[mScence];
	}
	
	public int getmBattery() {	
		
		return mBattery[mScence];
	}

	public int getoffset() {	
		
		return moffset[mScence];
	}
	
	public int getmPreBitmap1() {
		return mPreBitmap1;
	}
	
	public void setmPreBitmap1(int res) {
		mPreBitmap1 = res;
	}
	
	public int getmPreBitmap2() {
		return mPreBitmap2;
	}
	
	public void setmPreBitmap2(int res) {
		mPreBitmap2 = res;
	}
	
	public int getmPreBitmap3() {
		return mPreBitmap3;
	}
	
	public void setmPreBitmap3(int res) {
		mPreBitmap3 = res;
	}
	
	/**
	 * When the index reaches the end, it takes entry 0 and continues from 1. For example, f=4 over
	 * 6 entries yields indices 4, 5, 0, 1, 2, 3. f must not be negative.
	 */
	public int[] getmFish(int f){
		
		int[] flist = new int[mFish[mScence].length];
		
		for(int i=0;i<mFish[mScence].length;i++)
		{
			if(f<mFish[mScence].length)
				flist[i] = mFish[mScence][f++];
			else
			{
				flist[i] = mFish[mScence][0];
				f = 1;
			}
		}		
		return flist;
	}
	
	/**
	 * Uses the same rotation as getmFish, applied to the scene's bubble ids.
	 */
	public int[] getmBubble(int f){
		
		int[] flist = new int[mBubble[mScence].length];
		
		for(int i=0;i<mBubble[mScence].length;i++)
		{
			if(f<mBubble[mScence].length)
				flist[i] = mBubble[mScence][f++];
			else
			{
				flist[i] = mBubble[mScence][0];
				f = 1;
			}
		}		
		return flist;
	}
	
	/**
	 * Uses the same rotation as getmFish, so each flag follows its fish.
	 */
	public boolean[] getmFishDirect(int f){
		
		boolean[] dlist = new boolean[mFishDirect[mScence].length];
		
		for(int i=0;i<mFishDirect[mScence].length;i++)
		{
			if(f<mFishDirect[mScence].length)
				dlist[i] = mFishDirect[mScence][f++];
			else
			{
				dlist[i] = mFishDirect[mScence][0];
				f = 1;
			}
		}		
		return dlist;
	}
}
