/*
 * Runs a small SurfaceView game. A background thread repeats logic() then draw() about every 50
 * ms, and both methods lock on the view. Three lanes of fish scroll sideways and refill themselves
 * after covering a set distance. Input arrives through onOperation: value 1 charges the round
 * progress, and 0xff releases it and sends the bird upward, scoring when it touches a fish while
 * frozen. A running counter posts a message to a handler when it fills, and that handler shows a
 * dialog through the hosting BaseActivity. One of the init overloads must run before
 * onSizeChanged, because that method builds every sprite from the loaded bitmaps and resource
 * arrays.
 */
package com.obnonia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obnonia.demogame.BaseActivity;
import com.obnonia.demogame.R;
import com.obnonia.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameFlabbyBird extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	/**
	 * Written by the UI thread in surfaceDestroyed and read by the loop thread each frame, so it
	 * is volatile for visibility.
	 */
	private volatile boolean isRunning;

	private Paint mPaint;

	private Thread t;

	private int mWidth;
	private int mHeight;

	/**
	 * Spans the whole view once onSizeChanged runs; the background bitmap is stretched into it.
	 */
	private RectF mGamePanelRect = new RectF();
	private Bitmap mBg;
	private Bitmap mBirdBitmap, mAlarmBitmap, mBatteryBitmap, mRProgBitmap;
	private Bitmap mBubbleBitmap1, mBubbleBitmap2, mBubbleBitmap3;

	private Bitmap mPreBitmap2, mPreBitmap3, mPreBitmap1;
	private int mPreBitmapRsid1 = R.drawable.ic_result_jifen_1, mPreBitmapRsid2 = R.drawable.ic_result_jifen_2,
			mPreBitmapRsid3 = R.drawable.ic_result_jifen_3;
	private Bitmap mFishBitmapc;
	private Bitmap mFishBitmap1, mFishBitmap2, mFishBitmap3;
	private Bitmap[] mNumBitmap;
	/**
	 * mFishBitmaps is indexed by mGate, mGate + 1 and mGate + 2 with mGate up to 3, so it needs at
	 * least six entries; the same holds for mBubbles and mFishDirect.
	 */
	private Bitmap[] mFishBitmaps, mBubbleGradeBitmap;

	private List<Fish> mFish1s = new ArrayList<Fish>();
	private List<Fish> mFish2s = new ArrayList<Fish>();
	private List<Fish> mFish3s = new ArrayList<Fish>();

	private RectF mSingleNumRectF;
	private int mSingleGradeWidth, mSingleGradeHeight;
	/**
	 * Raised by one per fish hit in checkGameBonus and lowered by one, never below zero, when the
	 * bird overshoots upward in logicBird.
	 */
	public int mGrade = 0;

	private Bird mBird;
	public int[] mBubbles;
	private int[] mNums, mFishs, mGrades;
	private boolean[] mFishDirect;
	private int mBgRsid, mBirdRsid, mAlarmRsid, mBatteryRsid;
	private int mFishCloudRsid;
	private int mRPBYoffset;
	public Bubble mBubble1;
	public Bubble mBubble2;
	public Bubble mBubble3;

	private Battery mBattery;

	/**
	 * Digit height as a share of view height, e.g. a 1500 px tall view gives 100 px digits.
	 */
	private static final float RADIO_SINGLE_NUM_HEIGHT = 1 / 15f;

	private enum GameStatus {
		WAITTING, PREPARE, RUNNING, DIALOG, STOP
	}

	private enum BombVects {
		NOFIRE, GOODFIRE, BADFIRE
	}

	private enum ActionSets {
		NOACTION, BREATHIN, BREATHOUT
	};

	private GameStatus mStatus = GameStatus.WAITTING;
	private Prepare mPrepare;

	/**
	 * TOUCH_UP_SIZE is a compile-time constant, so this forward reference already sees -16 during
	 * field initialisation.
	 */
	private final int mBirdUpDis = Util.dp2px(getContext(), TOUCH_UP_SIZE);
	private static final int TOUCH_UP_SIZE = -16;

	/**
	 * Acceleration per frame added to mTmpBirdDis while the bird is launched.
	 */
	private final int mAutoDownSpeed = Util.dp2px(getContext(), 4);

	/**
	 * A lane spawns a new fish once its summed per-frame speed reaches this gap, e.g. lane 1 at 2
	 * dp per frame needs 100 frames, about 5 s at 50 ms frames; lane 2 needs 84 frames and lane 3
	 * needs 75.
	 */
	private final int FISH1_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 200);
	private final int FISH2_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 250);
	private final int FISH3_DIS_BETWEEN_TWO = Util.dp2px(getContext(), 300);

	private int mFish1MoveDistance, mFish2MoveDistance, mFish3MoveDistance;

	/**
	 * Selects which three consecutive fish and bubble resources the lanes use; initPos cycles it
	 * through 0, 1, 2, 3, 0.
	 */
	public int mGate = 0;

	/**
	 * When set, the next initPos keeps the current gate and clears the flag instead of advancing.
	 */
	public boolean mReInit = false;

	private RoundProgress mRProg;
	private SpringProgressView mTProg;
	private DebugBox mDebug;

	private int mRProgValue = 0;
	private int mMaxProg = 100;

	private boolean mReadforFire = false;

	private BombVects mFiretheBall = BombVects.NOFIRE;
	/**
	 * Bird velocity in pixels per frame; logicBird adds it to Y every frame, so the bird
	 * accelerates, e.g. with 8 px steps it moves -8, -16, -24.
	 */
	private int mTmpBirdDis;
	private float mVectRate = 1;
	private String mVersionCode = "暂未获取";
	private String mSerialsNum = "暂未获取";
	private String mTempValue = "暂未获取";
	private String mBatteryValue = "暂未获取";

	/**
	 * Counts from 100 up to 1100, one step per running frame, so the dialog fires after 1000
	 * frames (about 50 s); mTProgSend keeps the message to one per fill.
	 */
	private int mTProgValue = 100;
	private int mMaxTProgValue = 1100;
	private boolean mTProgSend = false;

	private int mFish1Speed = Util.dp2px(getContext(), 2);
	private int mFish2Speed = Util.dp2px(getContext(), 3);
	private int mFish3Speed = Util.dp2px(getContext(), 4);

	/**
	 * Fish to drop are gathered here and removed after each loop, since removing inside a for-each
	 * over the list would throw ConcurrentModificationException.
	 */
	private List<Fish> mNeedRemoveFish = new ArrayList<Fish>();

	private ActionSets mAction = ActionSets.NOACTION;

	private boolean mchangevalue = false;

	private DialogHandler mDialogHandler = null;

	private double[] mUnitAotmationValue = {0.0037, 0.0047, 0.005, 0.0053, 0.0058};
	public double mTotalAotmationValue = 0;
	/**
	 * Summed milliseconds of completed breath-in phases, measured from mPreviousMills to the 0xff
	 * release in onOperation.
	 */
	public long mAotmationMills = 0;
	public long mPreviousMills = 0;
	private int mAotmationType = 2;

	public GameFlabbyBird(Context context) {
		this(context, null);
	}

	public GameFlabbyBird(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		mDialogHandler = new DialogHandler(this);
		mHolder = getHolder();
		// The holder callbacks start and stop the loop thread.
		mHolder.addCallback(this);
		setZOrderOnTop(true);// 设置画布 背景透明
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
	}
	/**
	 * Releases the context, handler and bitmap references.
	 */
	public void cleanup()
	{
		mcontext = null;
		mDialogHandler = null;
		mBg = null;
		mBirdBitmap = null;
		mAlarmBitmap = null;
		mBatteryBitmap = null;
		mRProgBitmap = null;
		mBubbleBitmap1 = null;
		mBubbleBitmap2 = null;
		mBubbleBitmap3 = null;
		// The three arrays are only created by initBitmaps, so cleanup needs one init overload to
		// have run first.
		for(int i = 0; i < mBubbleGradeBitmap.length;i++)
			mBubbleGradeBitmap[i] = null;
		mFishBitmap1 = null;
		mFishBitmap2 = null;
		mFishBitmap3 = null;
		mFishBitmapc = null;
		for(int i = 0;i< mFishBitmaps.length;i++)
			mFishBitmaps[i] = null;
		for(int i = 0; i< mNumBitmap.length;i++)
			mNumBitmap[i] = null;
		mPreBitmap1 = null;
		mPreBitmap2 = null;
		mPreBitmap3 = null;
	}


	private void resetBird() {
		mTmpBirdDis = 0;
		mBird.resetHeigt();
		mAction = ActionSets.NOACTION;
		mFiretheBall = BombVects.NOFIRE;
		mReadforFire = false;
	}

	/**
	 * Runs only while RUNNING and moves the bird only after a launch; a hit, an overshoot above
	 * -mHeight/8 or a drop below mHeight/10 returns it to rest, e.g. for 1600 px those limits are
	 * -200 px and 160 px.
	 */
	private void logicBird() {

		if (mBird.getFired()) {
			// stop bird
			resetBird();
			return;
		}

		// Going too far up without touching a fish costs one point.
		if (mTmpBirdDis < mHeight * -1 / 8) {
			if (mGrade > 0) {
				mGrade--;
			}
			resetBird();
			return;
		}

		if (mTmpBirdDis > mHeight / 10) {
			resetBird();
			return;
		}
		if (mFiretheBall == BombVects.GOODFIRE) {
			mTmpBirdDis -= mAutoDownSpeed;
			mBird.setY(mBird.getY() + mTmpBirdDis);
			mBird.setmReset(false);
		} else if (mFiretheBall == BombVects.BADFIRE) {
			mTmpBirdDis += mAutoDownSpeed;
			mBird.setY(mBird.getY() + mTmpBirdDis);
			mBird.setmReset(false);
		}

	}

	private void PlayMedia_Bomb() {
		((BaseActivity) mcontext).PlayMedia_Bomb();
	}

	private void logicPrepare() {
		// Prepare's counter is reset to 0 by showPrepareTips; reaching 300 while preparing starts
		// play.
		if (mPrepare.getCount() == 300 && mStatus == GameStatus.PREPARE) {
			mStatus = GameStatus.RUNNING;
		}

	}

	/**
	 * Locked on the view together with draw and setInitAfterDialog so state never changes
	 * mid-frame; DIALOG has no case, so nothing moves while the dialog is up.
	 */
	private synchronized void logic() {

		logicPrepare();
		switch (mStatus) {
		case PREPARE:
			logicFish();
			break;
		case RUNNING:
			logicFish();
			logicBird();
			logicRProg();
			logicTProg();

			if (checkGameBonus()) {
				PlayMedia_Bomb();
			}
			break;
		// STOP is set by checkGameOver; it falls back to WAITTING and rebuilds the lanes for the
		// next gate.
		case STOP:
			mStatus = GameStatus.WAITTING;
			initPos();
			break;
		case WAITTING:
			break;
		}
	}

	/**
	 * Either keeps the gate (after mReInit) or advances it, then seeds one fish per lane and
	 * reloads the three bubbles for that gate.
	 */
	private void initPos() {
		if (mReInit) {
			mReInit = !mReInit;
		} else {
			if (mGate < 3) {
				mGate++;
			} else {
				mGate = 0;
			}
		}

		mFish1s.clear();

		mFish2s.clear();

		mFish3s.clear();

		mFish1s.add(new Fish(getContext(), mWidth, mHeight,
				mFishBitmaps[mGate], mFishBitmapc, 1, mFishDirect[mGate]));

		mFish2s.add(new Fish(getContext(), mWidth, mHeight,
				mFishBitmaps[mGate + 1], mFishBitmapc, 2, mFishDirect[mGate+1]));

		mFish3s.add(new Fish(getContext(), mWidth, mHeight,
				mFishBitmaps[mGate + 2], mFishBitmapc, 3, mFishDirect[mGate+2]));

		mNeedRemoveFish.clear();

		mBird.resetHeigt();

		mTmpBirdDis = 0;

		resetBird();

		mFish1MoveDistance = 0;
		mFish2MoveDistance = 0;
		mFish3MoveDistance = 0;
		mBubbleBitmap1 = loadImageByResId(mBubbles[mGate]);
		mBubbleBitmap2 = loadImageByResId(mBubbles[mGate + 1]);
		mBubbleBitmap3 = loadImageByResId(mBubbles[mGate + 2]);
		mBubble1.reSet();
		mBubble2.reSet();
		mBubble3.reSet();
		if (mBubble1 != null)
			mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
		if (mBubble2 != null)
			mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
		if (mBubble3 != null)
			mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);

		mchangevalue = false;
	}

	Context mcontext;

	/**
	 * Breath-in adds 5 per frame up to 100, so a full charge takes 20 frames; up to 50 the fire
	 * rate is 2 + value * 3 / 50, e.g. 25 gives 3.5, and above 50 it is 5 and the bird is ready.
	 */
	private void logicRProg() {

		if (mAction == ActionSets.BREATHIN)

		{
			if (mRProgValue < mMaxProg) {
				mRProgValue += 5;
				if (mRProgValue > 50) {
					mReadforFire = true;
					mBird.setfireRate(5);
				} else {
					mBird.setfireRate(2 + mRProgValue * 3 * 1f / 50);
				}
			} else {
				mRProgValue = mMaxProg;
				mReadforFire = true;

				if (mBird.ismReset()) {
					mBird.setFrezon(false);
					mBird.setFired(false);
				}
			}
		}
		else if (mAction == ActionSets.BREATHOUT)
		{
			// The launch only happens once the bird is back at rest, and it empties the progress
			// for the next charge.
			if (mBird.ismReset())
			{
				mFiretheBall = BombVects.GOODFIRE;
				mRProgValue = 0;
				mReadforFire = false;// reset
			}

			if (mBird.ismReset()) {
				mBird.setFrezon(false);
				mBird.setFired(false);
			}
		}
		else
		{

			if (mBird.ismReset()) {
				mBird.setFrezon(false);
				mBird.setfireRate(2);
				mBird.setFired(false);
			}
		}

	}
	private void showPrepareTips() {
		if (mPrepare != null) {
			mPrepare.setCount(0);
		}
	}
	/**
	 * @param value 操作值
	 */
	public void onOperation(int value) {

		// In WAITTING any value starts the prepare phase; in RUNNING, 1 starts breath-in and 0xff
		// ends it, e.g. pressing at 1000 ms and releasing at 1800 ms adds 800 to mAotmationMills.
		switch (mStatus) {
		case WAITTING:
			mStatus = GameStatus.PREPARE;
			showPrepareTips();
			mTProg.startTimer();
			mAction = ActionSets.NOACTION;
			break;
		case RUNNING:
		
			if (value == 1) {
				mAction = ActionSets.BREATHIN;
				
				mPreviousMills = DateUtil.getCurrentTimeMillis();
			}

			// A 0xff with no breath-in under way only clears the action.
			if (value == 0xff) {
				if (mAction == ActionSets.BREATHIN) {
					mAction = ActionSets.BREATHOUT;
					mAotmationMills += (DateUtil.getCurrentTimeMillis() - mPreviousMills);
					break;
				}
				mAction = ActionSets.NOACTION;
			}

			break;
		default:
			break;
		}
		// mDebug is created in onSizeChanged, so this call needs the view to have been sized.
		updateTempDebug(String.valueOf(value));
	}

	private void updateTempDebug(String value) {
		mTempValue = value;
		mDebug.setDebug(mSerialsNum, mVersionCode, mTempValue, mBatteryValue);
	}

	public void setVersionDebug(String var) {
		mVersionCode = var;
	}

	public void setBatteryDebug(String var) {
		mBatteryValue = var;
	}

	public void setSerialsDebug(String var) {
		mSerialsNum = var;
	}

	@SuppressLint("HandlerLeak")
	class DialogHandler extends Handler {
		WeakReference<GameFlabbyBird > mlogic;
		DialogHandler(GameFlabbyBird mlogic) {
			this.mlogic = new WeakReference<GameFlabbyBird>(mlogic);
		}
		@Override
		public void handleMessage(Message msg)
		{
			mlogic.get().showDialog();
		}
	}

	private void logicTProg() {

		if (mTProgValue < mMaxTProgValue) {
			mTProgValue += 1;
			mTProgSend = false;
		} else {

			if (!mTProgSend) {
				mDialogHandler.sendEmptyMessage(0);
				mTProgSend = true;
			}
		}

	}

	/**
	 * Checks each lane, skipping fish wholly left of the bird, and scores only while the bird is
	 * frozen; at most one hit per lane counts, so up to three points per frame, and true means at
	 * least one hit.
	 */
	private boolean checkGameBonus() {
		boolean rtn = false;
		for (Fish fish : mFish1s) {
			if ((fish.getX() + fish.getWidth()) < mBird.getX()) {
				continue;
			}

			if (mBird.getFrezon()) {
				if (fish.touchBird(mBird)) {
					mGrade++;
					fish.setFrezon(true);
					mBird.setFired(true);
					mBubble1.setShake(true);
					rtn = true;
					break;
				}
			}
		}

		for (Fish fish : mFish2s) {
			if ((fish.getX() + fish.getWidth()) < mBird.getX()) {
				continue;
			}
			if (mBird.getFrezon()) {
				if (fish.touchBird(mBird)) {
					mGrade++;
					fish.setFrezon(true);
					mBird.setFired(true);
					mBubble2.setShake(true);
					rtn = true;
					break;
				}
			}
		}
		for (Fish fish : mFish3s) {
			if ((fish.getX() + fish.getWidth()) < mBird.getX()) {
				continue;
			}
			if (mBird.getFrezon()) {
				if (fish.touchBird(mBird)) {
					mGrade++;
					fish.setFrezon(true);
					mBird.setFired(true);
					mBubble3.setShake(true);
					rtn = true;
					break;
				}
			}
		}
		return rtn;

	}

	private void checkGameOver() {
		mStatus = GameStatus.STOP;
	}

	/**
	 * A fish whose getmLeft is true moves right and is dropped past mWidth; otherwise it moves
	 * left and is dropped past -mWidth. Hit (frozen) fish are dropped on the next frame.
	 */
	private void logicFish() {

		for (Fish fish1 : mFish1s) {
			if (fish1.getFrezon()) {
				mNeedRemoveFish.add(fish1);
				continue;
			}

			if (fish1.getmLeft()) {
				if (fish1.getX() > mWidth) {
					mNeedRemoveFish.add(fish1);
				} else {
					fish1.setX(fish1.getX() + mFish1Speed);
				}

			} else {
				if (fish1.getX() < -mWidth) {
					mNeedRemoveFish.add(fish1);

				} else {
					fish1.setX(fish1.getX() - mFish1Speed);
				}

			}
		}
		mFish1s.removeAll(mNeedRemoveFish);
		mNeedRemoveFish.clear();

		// Spawning depends on distance travelled, not on how many fish are still on screen.
		mFish1MoveDistance += mFish1Speed;
		if (mFish1MoveDistance >= FISH1_DIS_BETWEEN_TWO) {
			mFish1s.add(new Fish(getContext(), mWidth, mHeight,
					mFishBitmaps[mGate], mFishBitmapc, 1, mFishDirect[mGate]));
			mFish1MoveDistance = 0;
		}

		for (Fish fish2 : mFish2s) {
			if (fish2.getFrezon()) {
				mNeedRemoveFish.add(fish2);
				continue;
			}

			if (fish2.getmLeft()) {
				if (fish2.getX() > mWidth) {
					mNeedRemoveFish.add(fish2);
				} else {
					fish2.setX(fish2.getX() + mFish2Speed);
				}
			} else {
				if (fish2.getX() < -mWidth) {
					mNeedRemoveFish.add(fish2);
				} else {
					fish2.setX(fish2.getX() - mFish2Speed);
				}
			}
		}
		mFish2s.removeAll(mNeedRemoveFish);
		mNeedRemoveFish.clear();

		mFish2MoveDistance += mFish2Speed;
		if (mFish2MoveDistance >= FISH2_DIS_BETWEEN_TWO) {
			mFish2s.add(new Fish(getContext(), mWidth, mHeight,
					mFishBitmaps[mGate + 1], mFishBitmapc, 2, mFishDirect[mGate + 1]));
			mFish2MoveDistance = 0;
		}

		for (Fish fish3 : mFish3s) {
			if (fish3.getFrezon()) {
				mNeedRemoveFish.add(fish3);
				continue;
			}

			if (fish3.getmLeft()) {
				if (fish3.getX() > mWidth) {
					mNeedRemoveFish.add(fish3);
				} else {
					fish3.setX(fish3.getX() + mFish3Speed);
				}
			} else {
				if (fish3.getX() < -mWidth) {
					mNeedRemoveFish.add(fish3);
				} else {
					fish3.setX(fish3.getX() - mFish3Speed);
				}
			}
		}
		mFish3s.removeAll(mNeedRemoveFish);
		mNeedRemoveFish.clear();

		mFish3MoveDistance += mFish3Speed;
		if (mFish3MoveDistance >= FISH3_DIS_BETWEEN_TWO) {
			mFish3s.add(new Fish(getContext(), mWidth, mHeight,
					mFishBitmaps[mGate + 2], mFishBitmapc, 3, mFishDirect[mGate + 2]));
			mFish3MoveDistance = 0;
		}
	}

	/**
	 * Resumes with the current fish still in place and both progress values restarted.
	 */
	public void setContAfterDialog() {
		mStatus = GameStatus.RUNNING;
		mTProgValue = 100;
		mRProgValue = 0;
		mAction = ActionSets.NOACTION;
	}

	/**
	 * Same restart as setContAfterDialog, but it also rebuilds the lanes through initPos, which
	 * advances the gate.
	 */
	public synchronized void setInitAfterDialog() {
		mStatus = GameStatus.RUNNING;
		mTProgValue = 100;
		mRProgValue = 0;
		mAction = ActionSets.NOACTION;
		initPos();
	}

	private void showDialog() {
		((BaseActivity) mcontext).onDialogShow();
		mStatus = GameStatus.DIALOG;
	}

	/**
	 * Stores the type and clears the breath-in timing before loading resources.
	 */
	public void init(GameRes mGres, int level, int aType) {
		mAotmationType = aType;
		mPreviousMills = 0;
		mAotmationMills = 0;

		 
		init(mGres,level);


	}
	
	/**
	 * Copies the resource ids for the level and loads the bitmaps; if the sprites already exist,
	 * they get the new bitmaps, otherwise onSizeChanged later builds them from these.
	 */
	public void init(GameRes mGres, int level) {



		mGrades = mGres.getmGrade();

		mFishs = mGres.getmFish(level);


		mNums = mGres.getmNumber();

		mBubbles = mGres.getmBubble(level);

		mFishDirect = mGres.getmFishDirect(level);

		mFishCloudRsid = mGres.getmCloud();

		mBgRsid = mGres.getmBg();

		mBirdRsid = mGres.getmBird();

		mAlarmRsid = mGres.getmTimer();

		mBatteryRsid = mGres.getmBattery();

		mRPBYoffset = mGres.getoffset();
		mPreBitmapRsid1 = mGres.getmPreBitmap1();
		mPreBitmapRsid2 = mGres.getmPreBitmap2();
		mPreBitmapRsid3 = mGres.getmPreBitmap3();

		initBitmaps();
		if (mRProg != null)
			mRProg.resetYOffset(mRPBYoffset);
		if (mBattery != null)
			mBattery.resetBitmap(mBatteryBitmap);
		if (mBubble1 != null)
			mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
		if (mBubble2 != null)
			mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
		if (mBubble3 != null)
			mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);
	}

	/**
	 * Sets the resource ids directly and reloads the bitmaps.
	 */
	public void init(int[] grades, int[] fish, int[] numbers, int[] bubble, boolean[] direct, int cloud, int bg,
					 int bird,
					 int timer, int battery, int offset) {
		// This overload leaves the prepare bitmap ids as they are, so the defaults or the last
		// GameRes values are used.
		mGrades = grades;

		mFishs = fish;

		mNums = numbers;

		mBubbles = bubble;

		mFishDirect = direct;

		mFishCloudRsid = cloud;

		mBgRsid = bg;

		mBirdRsid = bird;

		mAlarmRsid = timer;

		mBatteryRsid = battery;

		mRPBYoffset = offset;
		initBitmaps();
		if (mRProg != null)
			mRProg.resetYOffset(mRPBYoffset);
		if (mBattery != null)
			mBattery.resetBitmap(mBatteryBitmap);
		if (mBubble1 != null)
			mBubble1.resetBitmap(mBubbleBitmap1, mBubbles[mGate]);
		if (mBubble2 != null)
			mBubble2.resetBitmap(mBubbleBitmap2, mBubbles[mGate + 1]);
		if (mBubble3 != null)
			mBubble3.resetBitmap(mBubbleBitmap3, mBubbles[mGate + 2]);
	}

	/**
	 * Bubble bitmaps follow the current gate, and mBubbleGradeBitmap gets one entry per grade id.
	 */
	private void initBitmaps() {
		mBg = loadImageByResId(mBgRsid);
		mBirdBitmap = loadImageByResId(mBirdRsid);
		mAlarmBitmap = loadImageByResId(mAlarmRsid);
		mBatteryBitmap = loadImageByResId(mBatteryRsid);
		mRProgBitmap = loadImageByResId(R.drawable.eye);
		mBubbleBitmap1 = loadImageByResId(mBubbles[mGate]);
		mBubbleBitmap2 = loadImageByResId(mBubbles[mGate + 1]);
		mBubbleBitmap3 = loadImageByResId(mBubbles[mGate + 2]);
		int size = mGrades.length;
		mBubbleGradeBitmap = new Bitmap[size];
		for (int i = 0; i < mBubbleGradeBitmap.length; i++) {
			mBubbleGradeBitmap[i] = loadImageByResId(mGrades[i]);
		}

		mFishBitmap1 = loadImageByResId(mFishs[0]);
		mFishBitmap2 = loadImageByResId(mFishs[1]);
		mFishBitmap3 = loadImageByResId(mFishs[2]);
		mFishBitmapc = loadImageByResId(mFishCloudRsid);
		mFishBitmaps = new Bitmap[mFishs.length];
		for (int i = 0; i < mFishs.length; i++) {
			mFishBitmaps[i] = loadImageByResId(mFishs[i]);
		}
		mNumBitmap = new Bitmap[mNums.length];
		for (int i = 0; i < mNumBitmap.length; i++) {
			mNumBitmap[i] = loadImageByResId(mNums[i]);
		}
		mPreBitmap1 = loadImageByResId(mPreBitmapRsid1);
		mPreBitmap2 = loadImageByResId(mPreBitmapRsid2);
		mPreBitmap3 = loadImageByResId(mPreBitmapRsid3);
	}

	/**
	 * A new loop thread starts on every surface creation. surfaceDestroyed clears isRunning and
	 * waits for the old loop to finish its current frame and exit.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("TAG", "surfaceCreated");
		isRunning = true;
		t = new Thread(this);
		t.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("TAG", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("TAG", "surfaceDestroyed");
		isRunning = false;
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		// Each frame aims for 50 ms, e.g. 12 ms of work sleeps 38 ms; frames longer than 50 ms
		// skip the sleep, so the rate drops below 20 frames per second.
		while (isRunning) {
			long start = System.currentTimeMillis();
			logic();
			draw();
			long end = System.currentTimeMillis();
			if (end - start < 50) {
				try {
					Thread.sleep(50 - (end - start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Layers are painted back to front, so the prepare overlay ends up on top.
	 */
	private synchronized void draw() {
		try {
			mCanvas = mHolder.lockCanvas();
			if (mCanvas != null) {
				drawBg();
				drawBattery();
				drawRProg();
				drawFish();
				drawBird();
				drawBubble();
				drawPrepare();
			}
		} catch (Exception e) {
			// drawing errors are ignored; the canvas is still released below
		} finally {
			if (mCanvas != null)
				mHolder.unlockCanvasAndPost(mCanvas);
		}
	}

	private void drawBg() {
		mCanvas.drawBitmap(mBg, null, mGamePanelRect, null);

	}

	private void drawBird() {
		mBird.draw(mCanvas);
	}

	private void drawBattery() {
		mBattery.draw(mCanvas);
	}

	private void drawBubble() {
		mBubble1.draw(mCanvas);
		mBubble2.draw(mCanvas);
		mBubble3.draw(mCanvas);
	}

	private void drawFish() {
		for (Fish fish1 : mFish1s) {
			fish1.draw(mCanvas);
		}
		for (Fish fish1 : mFish2s) {
			fish1.draw(mCanvas);
		}
		for (Fish fish1 : mFish3s) {
			fish1.draw(mCanvas);
		}
	}

	private void drawRProg() {

		mRProg.draw(mCanvas, mRProgValue);
	}

	private void drawTProg() {

		mTProg.draw(mCanvas, mTProgValue);
	}

	private void drawDebug() {

		mDebug.draw(mCanvas);
	}

	private void drawPrepare() {

		mPrepare.draw(mCanvas);
	}

	@Override
	protected
	void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change rebuilds all sprites from the loaded bitmaps, so positions and bubble
		// states start over.
		this.mWidth = w;
		this.mHeight = h;
		mGamePanelRect.set(0, 0, w, h);

		mBattery = new Battery(getContext(), mWidth, mHeight, mBatteryBitmap);

		mBird = new Bird(getContext(), mWidth, mHeight, mBirdBitmap,
				mFishBitmapc,mBattery.getmHeight());

		mBubble1 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap1,
				mBubbles[mGate], mBubbleGradeBitmap, mGrades.length, 1);
		mBubble2 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap2,
				mBubbles[mGate + 1], mBubbleGradeBitmap, mGrades.length, 2);
		mBubble3 = new Bubble(getContext(), mWidth, mHeight, mBubbleBitmap3,
				mBubbles[mGate + 2], mBubbleGradeBitmap, mGrades.length, 3);

		mRProg = new RoundProgress(getContext(), mWidth, mHeight,
				mRProgBitmap, mRPBYoffset,mBattery.getmHeight());
		mTProg = new SpringProgressView(getContext(), mWidth, mHeight,
				mAlarmBitmap);

		mDebug = new DebugBox(getContext(), mWidth, mHeight, mVersionCode,
				mTempValue, mBatteryValue);

		mPrepare = new Prepare(getContext(), mWidth, mHeight, mPreBitmap1,
				mPreBitmap2, mPreBitmap3);

		mSingleGradeHeight = (int) (mHeight * RADIO_SINGLE_NUM_HEIGHT);

		// Keeps the digit aspect ratio, e.g. 100 px height with a 40x60 digit gives 66 px width.
		mSingleGradeWidth = (int) (mSingleGradeHeight * 1f
				/ mNumBitmap[0].getHeight() * mNumBitmap[0].getWidth());
		mSingleNumRectF = new RectF(0, 0, mSingleGradeWidth, mSingleGradeHeight);

		// In WAITTING this moves the game into the prepare phase as soon as the view is first
		// sized.
		onOperation(0xff);
	}

	private void drawGrades() {
		String tmpString = mGrade + "";

		mCanvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// Centres the digit row at one eighth of the height, e.g. grade 12 with 66 px digits
		// starts 66 px left of centre.
		mCanvas.translate(mWidth / 2 - (tmpString.length() * mSingleGradeWidth)
				/ 2, mHeight * 0.125f);

		for (int i = 0, length = tmpString.length(); i < length; i++) {
			String num = tmpString.substring(i, i + 1);
			// Each character of the score is a decimal digit, used as the index into mNumBitmap.
			int tmpNum = Integer.valueOf(num);
			mCanvas.drawBitmap(mNumBitmap[tmpNum], null, mSingleNumRectF, null);
			mCanvas.translate(mSingleGradeWidth, 0);
		}
		mCanvas.restore();
	}

	private Bitmap loadImageByResId(int resId) {
		return BitmapFactory.decodeResource(getResources(), resId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches are consumed but ignored; play is driven only through onOperation.
		return true;
	}

}
