/*
 * Runs one game session: it shows a GameFlabbyBird view, reports the session to a monitor server
 * through Volley, and links a BLE device and a websocket to the game. onCreate configures the game
 * from the launching Intent and saved preferences, then queues the start request; a successful
 * reply opens the websocket, whose "onoff" and "value" commands become writes to the BLE control
 * characteristic. BLE data drives the session: measurement bytes go to mGame.onOperation, battery
 * readings post a status report and then read the params, and disconnect codes set mState and end
 * the game. Every end path adds the bubble grades into animals1/animals2, posts the game-end
 * request, starts ResultActivity and finishes. mState and mBatteryValue are copied into the status
 * body only when initVolley runs, so callers set them first.
 */
package com.obnonia.demogame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obnonia.utils.ScreenListener;
import com.obnonia.view.GameFlabbyBird;
import com.obnonia.view.GameRes;
import com.obnonia.widget.BonusDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BleServiceActivity
{
	private static final String TAG = "MainActivity";
	
	/**
	 * Index into mUnitAotmationValue, so it must stay within 0–4. It starts at 2, is replaced by
	 * the saved preference in onCreate, and later by the duty byte read in dataReceived.
	 */
	private int mAotmationType = 2;
    /**
     * startResultActivity multiplies mGame.mAotmationMills by the entry at mAotmationType and
     * divides by 1000; for example, 60000 at type 2 gives 60000 × 0.005 / 1000 = 0.3.
     */
    private double[] mUnitAotmationValue = {0.0037, 0.0047, 0.005, 0.0053, 0.0058};
    private double mTotalAotmationValue = 0;  
    
    /* 用户类型 */
    int mUserType = 0;
    
    /* 网站请求参数 */
    JsonObjectRequest statusRequest;
    JsonObjectRequest gameStartRequest;
    JsonObjectRequest gameEndRequest;
    /**
     * Sent as "newState" in the status request. It is 1 at start, 2–5 from disconnect codes, and 5
     * on back press or on screen-on after a screen-off.
     */
    int mState = 0;
    
    /* 游戏参数 */
    private String mSerialNum;
    private String mVersion;
    /**
     * Running totals indexed like mBubblesRsid1/mBubblesRsid2, so the six slots line up with the
     * six bubble resources. startResultActivity reads slots 0–5 of each.
     */
    private int[] animals1 = {0,0,0,0,0,0};
    private int[] animals2 = {0,0,0,0,0,0};
    private int[] mBubblesRsid1;
    private int[] mBubblesRsid2;
    /**
     * mGate counts the rounds reinit has started, and its parity picks the scene. m_gate_cnt is
     * incremented once per bonus dialog.
     */
    private int mGate=0;
    private int m_gate_cnt=0;
    GameFlabbyBird mGame;
    private GameRes res;
    ScreenListener screen_listen;
    
    /* ble 的 service */
    BluetoothGattService mBleBatteryService = null;
	BluetoothGattService mBleControlService = null;
	
	
	/**
	 * Raw disconnect code passed to ResultActivity as "error_code". It stays 0 when the game ends
	 * by back press or screen-on.
	 */
	private int mErrorCode = 0;
	private int mBatteryValue = 0;
	
	/**
	 * Once true, DeviceDisconnected returns at once, so the result screen and status report from
	 * that path happen at most once.
	 */
	private boolean mIsBack = false;
    
    /**
     * Must run before any tally, because onDialogShow, DeviceDisconnected and testResult loop over
     * these arrays. Each drawable's position sets which animals slot it counts toward.
     */
    private void initGameParameters()
    {
    	/* 泡泡资源 */
		mBubblesRsid1 = new int[] { R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3, R.drawable.bubble4, R.drawable.bubble5, R.drawable.bubble6 };
		mBubblesRsid2 = new int[] { R.drawable.bubble7, R.drawable.bubble8, R.drawable.bubble9, R.drawable.bubble10, R.drawable.bubble11, R.drawable.bubble12 };
    }
    
    @Override
    public void onDestroy()
    {
        // Cleanup runs while the reference is still held. After this, the mGame != null checks in
        // the end paths skip the tallies.
        mGame.cleanup();
        mGame = null;
        screen_listen.unregisterListener();
        super.onDestroy();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/* 接收用户类型 */
    	Bundle extras = getIntent().getExtras();
    	// Without extras, mUserType stays 0 and the version, serial and device address stay null.
    	if (extras!=null)
    	{
    		mUserType = extras.getInt("user_type");
    		mVersion = extras.getString("version");
    		mSerialNum = extras.getString("serialnum");
    		mDeviceAddress = extras.getString(BluetoothDevice.EXTRA_DEVICE);
    	}
    	Log.e(TAG, "mUserType: " + String.valueOf(mUserType));
		    	       
        /* 不锁屏 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		/* 全屏 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
																WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		/* 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		/* 初始化游戏参数 */
    	initGameParameters();
    	
    	SharedPreferences prefs = getSharedPreferences("atomation", MODE_PRIVATE);
		
    	// Only this saved value reaches mGame.init below. A later BLE params reading changes the
    	// field used for the result, but the game is not initialised again with it.
    	mAotmationType = prefs.getInt("type", 2);
    	
		/* 建立游戏对象 */
    	mGame = new GameFlabbyBird(this);
		
    	res = new GameRes();
		// The first scene follows mUserType. reinit later alternates between scenes by the parity
		// of mGate.
		res.setmScence(mUserType);
		// The second argument is 4 here and in reinit's scene-0 branch, and 2 in its scene-1
		// branch.
		mGame.init(res, 4, mAotmationType);
		mGame.setVersionDebug(mVersion);
		mGame.setSerialsDebug(mSerialNum);
		
		/* 显示游戏视图 */
		setContentView(mGame);
		
		/* 加载音频播放器 */
        preMedia();
        
        /* 启动布尔 */
        mIsBack = false;
        
        /* 初始化请求队列 */
		mQueue = Volley.newRequestQueue(this);
		
		
		// Set before initVolley so any status request built from this call carries 1. Only the
		// start request, whose body is null, is queued here.
		mState = 1;			
		initVolley();
		// On success the response listener calls gameStartSucc, which opens the websocket. On
		// failure the error is only logged and no websocket is opened.
		mQueue.add(gameStartRequest);
		
		screen_listen = new ScreenListener(this);
		// The screen-off callback sets mLockOff, and the next screen-on reports state 5 and ends
		// the game through testResult.
		screen_listen.begin(new ScreenListener.ScreenStateListener() {

			@Override
			public void onUserPresent() {
				Log.e(TAG, "onUserPresent");
			}
	
			@Override
			public void onScreenOn() {
				Log.e(TAG, "onScreenOn");
				// A screen-on that does not follow a screen-off seen by this listener does
				// nothing.
				if (mLockOff) {
					mLockOff = false;
					mState = 5;	
					initVolley();
					mQueue.add(statusRequest);				
					testResult();
				}
			}
	
			@Override
			public void onScreenOff() {
				Log.e(TAG, "onScreenOff");
				mLockOff = true;
			}
		});

        
		// preMedia must have run first, because it loads R.raw.getready among the clips.
		playMedia(R.raw.getready);
	}
	
	private void gameStartSucc() {
		// Reached only from a successful start response. The websocket is keyed by the serial
		// number from the Intent.
		ws_connect(mSerialNum);
	}
	
	@Override
	protected void onWSMessage(String message) {
		Log.i(TAG, "onWSMessage: " + message);			
		// The first comma-separated field is the command. For example, "value,20" writes {1, 20}
		// to the device, and "value,300" parses to 300, which is cast to byte 44.
		String[] separated = message.split(",");
		if (separated[0].equals("onoff")) {
			Log.i(TAG, "websocket cmd is onoff");
			poweroff();
		} else if (separated[0].equals("value")) {
			Log.i(TAG, "websocket cmd is value [" + separated[1] + "]");
	        try {
	        	// If the number does not parse, the exception is swallowed and nothing is written.
	        	changeAtoValue((byte) Integer.parseInt(separated[1]));
	        } catch (Exception ex) {}
		} else {
			Log.i(TAG, "unknow websocket cmd" + separated[0]);
		}
	}
	
	private void poweroff() {
		// The service is looked up again on every call. If it is not found, the command is logged
		// and dropped.
		byte[] writeBytes = { 3 };
		mBleControlService = discoverBLEService(mService.HT_SERVICE_UUID);
		if (mBleControlService!=null)
		{
			Log.e(TAG, "writeParams");
			writeBLECharacteristic(mBleControlService.getCharacteristic(mService.HT_CONTROL_CHARACTERISTIC_UUID), writeBytes);
		}
		else
		{
			Log.e(TAG, "mBleControlService is NULL");
		}
	}
	
private void changeAtoValue(byte value) {
	// Shares the control characteristic with poweroff and writeParams; the leading byte is 1 here
	// and 3 in poweroff.
	byte[] writeBytes = { 1, value };
	mBleControlService = discoverBLEService(mService.HT_SERVICE_UUID);
	if (mBleControlService!=null)
	{
		Log.e(TAG, "writeParams");
		writeBLECharacteristic(mBleControlService.getCharacteristic(mService.HT_CONTROL_CHARACTERISTIC_UUID), writeBytes);
	}
	else
	{
		Log.e(TAG, "mBleControlService is NULL");
	}
}
	
    /**
     * Rebuilds both requests on every call without queuing them. The status body is a snapshot of
     * mState and mBatteryValue taken now, and both requests send mSerialNum in the "key" header.
     */
    private void initVolley() {

    	Map<String, String> params = new HashMap<String, String>();
        // The map holds Strings, so the values are sent as JSON strings; for example, mState 5 and
        // battery 80 give {"newState":"5","powerRate":"80"}.
        params.put("newState", String.valueOf(mState));
        params.put("powerRate", String.valueOf(mBatteryValue));
              
        JSONObject jsonObject = new JSONObject(params);
        statusRequest = new JsonObjectRequest(
                Request.Method.POST,
                monitorUrl("http://203.0.113.10/monitor/api/app/state"),
                jsonObject,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(TAG, "statusRequest response: " + jsonObject.toString());     
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage(), volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
        };
        
        gameStartRequest = new JsonObjectRequest(
                Request.Method.POST,
                monitorUrl("http://203.0.113.10/monitor/api/app/game/start"),
                null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(TAG, "gameStartRequest response: " + jsonObject.toString());
                gameStartSucc();
            }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
            }
        }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("key", mSerialNum);
                    return headers;
                }
            };
    }
    
	@Override
	public void PlayMedia_Bomb()
	{
		int sFlag;
		// Math.random()*100 yields 0–99, and %10 yields 0–9. Each pair of cases covers one clip,
		// so each of the five clips has a one-in-five chance.
		sFlag = (int)(Math.random()*100);		
		
		switch(sFlag%10)
		{
			case 0:
			case 1:
				playMedia(R.raw.nice);
				break;
			case 2:
			case 3:
				playMedia(R.raw.wonderful);
				break;
			case 4:
			case 5:
				playMedia(R.raw.perfect);
				break;
			case 6:
			case 7:
				playMedia(R.raw.excellent);
				break;
			case 8:
			case 9:
				playMedia(R.raw.great);
				break;
			default:
				playMedia(R.raw.nice);
				break;
		}
	}
	
	private void preMedia()
	{
		// The two boolean arrays match the resource array by index; only R.raw.main gets true in
		// both. Adding a clip needs an entry in all three arrays.
		initMedia(new int[] {R.raw.main, R.raw.getready, R.raw.nice, R.raw.wonderful, R.raw.perfect, R.raw.excellent, R.raw.great}, 
				  new boolean[] {true, false, false, false, false, false, false},
				  new boolean[] {true, false, false, false, false, false, false});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void startResultActivity()
	{
		// Builds the text of a 12-number JSON array: the six animals1 counts, then the six
		// animals2 counts. The closing bracket is added only after the last animals2 element, for
		// example "[1,0,0,0,0,2,0,0,3,0,0,0]".
		String arry="[";
		
		for(int i=0; i < animals1.length; i++ )
		{
			arry += String.valueOf(animals1[i]) + ",";
		}
		for(int i=0; i < animals2.length; i++ )
		{
			if (i != animals2.length-1) {
				arry += String.valueOf(animals2[i]) + ",";
			} else {
				arry += String.valueOf(animals2[i]) + "]";
			}
		}
		
		Map<String, Object> gameEndParams = new HashMap<String, Object>();
		
		JSONArray jObject = null;
		try {
			jObject = new JSONArray(arry);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body pairs the counts array under "petNumbers" with the "medcineUsed" value.
		gameEndParams.put("petNumbers", jObject);
		Log.e("petNumbers", jObject.toString());
		gameEndParams.put("medcineUsed", 123);
		
	     
		JSONObject jsonObject = new JSONObject(gameEndParams);
		gameEndRequest = new JsonObjectRequest(
				Request.Method.POST,
				monitorUrl("http://203.0.113.10/monitor/api/app/game/end"),
				jsonObject,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Log.d(TAG, "gameEndRequest response: " + jsonObject.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, volleyError.getMessage(), volleyError);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("key", mSerialNum);
				return headers;
			}
		};
		
		// Queued before navigating away; the reply is only logged.
		mQueue.add(gameEndRequest);
		
		// Uses mAotmationType as it stands now, so a duty byte read over BLE during play overrides
		// the saved preference here.
		mTotalAotmationValue = mGame.mAotmationMills * mUnitAotmationValue[mAotmationType] / 1000;
		
    	Bundle bundle = new Bundle();
    	bundle.putInt("user_animal_1_1", animals1[0]);
    	bundle.putInt("user_animal_1_2", animals1[1]);
    	bundle.putInt("user_animal_1_3", animals1[2]);
    	bundle.putInt("user_animal_1_4", animals1[3]);
    	bundle.putInt("user_animal_1_5", animals1[4]);
    	bundle.putInt("user_animal_1_6", animals1[5]);
    	bundle.putInt("user_animal_2_1", animals2[0]);
    	bundle.putInt("user_animal_2_2", animals2[1]);
    	bundle.putInt("user_animal_2_3", animals2[2]);
    	bundle.putInt("user_animal_2_4", animals2[3]);
    	bundle.putInt("user_animal_2_5", animals2[4]);
    	bundle.putInt("user_animal_2_6", animals2[5]);
    	// The grade, the computed value, the error code and the serial number go to ResultActivity
    	// alongside the twelve counts.
    	bundle.putInt("user_bonus", mGame.mGrade);
    	bundle.putDouble("user_haosheng", mTotalAotmationValue);
    	bundle.putInt("error_code", mErrorCode);
    	bundle.putString("serialnum", mSerialNum);
    	
    	Intent intent =new Intent(this, ResultActivity.class); 
    	intent.putExtras(bundle); 
    	startActivity(intent); 

    	// Finishing removes the game from the back stack, so back from the result screen does not
    	// return here.
    	finish();
	}
	
	
	private void reinit()
	{	
		Log.e(TAG, String.valueOf(mGame.mGate) + ":" + String.valueOf(mGate));
		// Does nothing until the game's own mGate reaches 3; after that it resets it and starts
		// the next round.
		if (mGame.mGate < 3)
		{
			return;
		}
		mGame.mGate = 0;
		mGate += 1;
		mGame.mReInit = true;
		
		// For example, with mUserType 0 the first call makes mGate 1, which is odd, so scene 1
		// loads with 2; the next call makes mGate 2, so scene 0 loads with 4. An mUserType other
		// than 0 or 1 never matches and always gives scene 1.
		if ((mGate%2) == mUserType)
		{
			//第一关
			res.setmScence(0);
			mGame.init(res, 4);
		}
		else
		{
			//第二关
			res.setmScence(1);
			mGame.init(res, 2);
		}
	}
	
	private void readBattery()
	{
		// The reading arrives later in dataReceived's battery branch, which posts status and then
		// calls readParams, so one call here runs the whole battery → status → params sequence.
		mBleBatteryService = discoverBLEService(mService.BATTERY_SERVICE);
		if (mBleBatteryService!=null)
		{
			readBLECharacteristic(mBleBatteryService.getCharacteristic(mService.BATTERY_LEVEL_CHARACTERISTIC));
		}
		else
		{
			Log.e(TAG, "mBleVersionService is NULL");
		}
	}
	
	private void readParams()
	{
		mBleControlService = discoverBLEService(mService.HT_SERVICE_UUID);
		if (mBleControlService!=null)
		{
			readBLECharacteristic(mBleControlService.getCharacteristic(mService.HT_PARAMS_CHARACTERISTIC_UUID));
		}
		else
		{
			Log.e(TAG, "mBleControlService is NULL");
		}
	}
	
	private void writeParams(byte duty_value, byte freq_value)
	{
		byte[] writeBytes = { duty_value, freq_value };
		mBleControlService = discoverBLEService(mService.HT_SERVICE_UUID);
		if (mBleControlService!=null)
		{
			Log.e(TAG, "writeParams");
			writeBLECharacteristic(mBleControlService.getCharacteristic(mService.HT_CONTROL_CHARACTERISTIC_UUID), writeBytes);
		}
		else
		{
			Log.e(TAG, "mBleControlService is NULL");
		}
	}
	
	@Override
	public void onDialogShow()
	{
		// Starts the battery → status → params sequence each time a bonus dialog appears.
		readBattery();

		Log.e("onDialogShow", String.valueOf(mGame.mGrade));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble1.getGrade()));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble2.getGrade()));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble3.getGrade()));
		
		//统计动物个数
		for(int i=0; i < mBubblesRsid1.length; i++ )
		{
			// Each of the three bubbles adds its grade to the slot whose drawable matches its
			// resid. A resid in neither array is not counted, and grades add up across dialogs and
			// end paths.
			if (mGame.mBubble1.resid == mBubblesRsid1[i])
			{
				animals1[i] += mGame.mBubble1.getGrade();
			}

			if (mGame.mBubble2.resid == mBubblesRsid1[i])
			{
				animals1[i] += mGame.mBubble2.getGrade();
			}

			if (mGame.mBubble3.resid == mBubblesRsid1[i])
			{
				animals1[i] += mGame.mBubble3.getGrade();
			}		
		}
		
		for(int i=0; i < mBubblesRsid2.length; i++ )
		{
			if (mGame.mBubble1.resid == mBubblesRsid2[i])
			{
				animals2[i] += mGame.mBubble1.getGrade();
			}

			if (mGame.mBubble2.resid == mBubblesRsid2[i])
			{
				animals2[i] += mGame.mBubble2.getGrade();
			}

			if (mGame.mBubble3.resid == mBubblesRsid2[i])
			{
				animals2[i] += mGame.mBubble3.getGrade();
			}		
		}
		
		m_gate_cnt += 1;
		
		new BonusDialog.Builder(MainActivity.this)
        .setTitle("测试一")
        .setMessage("普通文本提示信息对话框")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
                dialog.dismiss();
                mGame.setContAfterDialog();
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id){
            	dialog.dismiss();
            	// reinit runs before setInitAfterDialog, so any scene change is applied before the
            	// game is told to reinitialise.
            	reinit();
                mGame.setInitAfterDialog();
            	
            }
        })
        .create(mGame.mGrade).show();
	}

	@Override
	protected void BLEServiceReady() {
		Log.e(TAG, "BLEServiceReady");
		// dataReceived handles the client configuration descriptor by reading the battery, which
		// starts the status reporting.
		enableHTDiscIndication();
	}

	@Override
	protected void dataReceived(String characteristic, byte[] value) {
		Log.e(TAG, "dataReceived: " + characteristic);
		// UUIDs are compared as strings, and the branches are separate ifs, not else-ifs.
		if (characteristic.equals(mService.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString()))
		{
			readBattery();
		}
		
		if (characteristic.equals(mService.HT_DISCONNECT_CHARACTERISTIC_UUID.toString()))
		{
			byte code = value[0];
			Log.e(TAG, "dataReceived: code is " + code);
			// Codes 1, 2, 3 and 5 map to mState 2, 3, 4 and 5. Any other code leaves mState as it
			// was but still becomes mErrorCode and ends the game.
			if (code == 1)
			{
				Log.e(TAG, "dataReceived: normal close");
				mState = 2;
			}
			else if (code == 2)
			{
				Log.e(TAG, "dataReceived: no watter");
				mState = 3;
			}
			else if (code == 3)
			{
				Log.e(TAG, "dataReceived: low power");
				mState = 4;
			} else if (code == 5) {
				mState = 5;
			}
			
			mErrorCode = code;
			
			DeviceDisconnected();						
		}
		
		if (characteristic.equals(mService.BATTERY_LEVEL_CHARACTERISTIC.toString()))
		{
			byte code = value[0];
			Log.e(TAG, "dataReceived: battery value is " + code);
			// The byte is signed, so a raw value above 127 is stored as a negative number.
			mBatteryValue = code;
			
			mGame.setBatteryDebug(String.valueOf(code));

			initVolley();
			mQueue.add(statusRequest);

			readParams();
		}
		
		if (characteristic.equals(mService.HT_PARAMS_CHARACTERISTIC_UUID.toString()))
		{
			Log.e(TAG, "duty value: " + value[0] + "; frequence value: " + value[1]);
			
			// value[0] is a signed byte: 0x21 or less gives type 0, 0x22–0x23 gives 1, 0x24–0x28
			// gives 2, 0x29–0x2D gives 3, and anything higher gives 4. For example, 0x25 gives 2.
			// A raw byte of 0x80 or above is negative and gives 0. value[1] is only logged.
			if (value[0] <= 0x21)
			{
				mAotmationType = 0;	
			}
			else if (value[0] <= 0x23)
			{
				mAotmationType = 1;	
			}
			else if (value[0] <= 0x28)
			{
				mAotmationType = 2;	
			}
			else if (value[0] <= 0x2D)
			{
				mAotmationType = 3;	
			}
			else
			{
				mAotmationType = 4;	
			}
		}
		
		if (characteristic.equals(mService.HT_MEASUREMENT_CHARACTERISTIC_UUID.toString()))
		{
            // Masking turns the signed byte into 0–255; for example, byte -1 becomes 255.
            mGame.onOperation(value[0] & 0xff);
		}
	}

	@Override
	protected void DeviceDisconnected() {
		// The first call sets the guard and runs the end sequence; later calls, or calls after
		// onBackPressed, return here.
		if (mIsBack)
		{
			return;
		}
		else
		{
			mIsBack = true;
		}
		
		initVolley();
		// Reports the mState set by dataReceived, or its earlier value if the code was unmapped.
		mQueue.add(statusRequest);
		
		disconnet();
		
		// When mGame or any bubble is null, the tallies are skipped and the counts stay as earlier
		// dialogs left them.
		if (mGame != null && mGame.mBubble1 != null && mGame.mBubble2 != null && mGame.mBubble3 != null)
		{
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mGrade));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble1.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble2.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble3.getGrade()));
			
			//统计动物个数
			for(int i=0; i < mBubblesRsid1.length; i++ )
			{
				if (mGame.mBubble1.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble1.getGrade();
				}

				if (mGame.mBubble2.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble2.getGrade();
				}

				if (mGame.mBubble3.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble3.getGrade();
				}		
			}
			
			for(int i=0; i < mBubblesRsid2.length; i++ )
			{
				if (mGame.mBubble1.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble1.getGrade();
				}

				if (mGame.mBubble2.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble2.getGrade();
				}

				if (mGame.mBubble3.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble3.getGrade();
				}		
			}
		}
		
		startResultActivity();
	}

	@Override
	public void onBackPressed()
	{
		// Set first so any later DeviceDisconnected call returns early instead of starting results
		// again.
		mIsBack = true;

		mState =5;	
		initVolley();
		mQueue.add(statusRequest);
		
		// testResult finishes the activity through startResultActivity before super.onBackPressed
		// runs.
		testResult();	
		super.onBackPressed();
	}
	
	private void testResult() {
		// Same end sequence as DeviceDisconnected but without posting status or touching mIsBack;
		// its callers post status 5 first.
		disconnet();
		if (mGame != null && mGame.mBubble1 != null && mGame.mBubble2 != null && mGame.mBubble3 != null)
		{
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mGrade));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble1.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble2.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble3.getGrade()));
			
			//统计动物个数
			for(int i=0; i < mBubblesRsid1.length; i++ )
			{
				if (mGame.mBubble1.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble1.getGrade();
				}

				if (mGame.mBubble2.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble2.getGrade();
				}

				if (mGame.mBubble3.resid == mBubblesRsid1[i])
				{
					animals1[i] += mGame.mBubble3.getGrade();
				}		
			}
			
			for(int i=0; i < mBubblesRsid2.length; i++ )
			{
				if (mGame.mBubble1.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble1.getGrade();
				}

				if (mGame.mBubble2.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble2.getGrade();
				}

				if (mGame.mBubble3.resid == mBubblesRsid2[i])
				{
					animals2[i] += mGame.mBubble3.getGrade();
				}		
			}
		}
		
		startResultActivity();
	}
}
