/*
 * Settings screen for a connected BLE device. It shows the serial number and firmware version
 * passed in the launching intent, reads and shows the battery level, and lets the user send one of
 * five modes or a power-off command to the control characteristic. After the base activity reports
 * the service ready, a chain runs through dataReceived: the descriptor reply starts a battery
 * read, and the battery reply starts a params read. Each way out (back button, back press,
 * disconnect notification) goes through DeviceDisconnected, which mIsBack limits to one run.
 */
package com.obnonia.demogame;

import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnonia.ble.service.BLEControlService;

public class SettingActivity extends BleServiceActivity{
	private final static String TAG = "SettingActivity";
	
    TextView mTxtServialNum;
    TextView mTxtFirmVersion;
    Button mBtnPowerOff;
    TextView mPowerValue;
    RadioGroup mRadioGrp_PWM;
    RadioButton mRadioBtn1;
    RadioButton mRadioBtn2;
    RadioButton mRadioBtn3;
    RadioButton mRadioBtn4;
    RadioButton mRadioBtn5;
    Button mBtnRadioPWMUpdate;
    Button mBtnPWMUpdate;
    EditText mEdtPWMValue;
    RelativeLayout mBackBtn;
    
    String mSerialNum;
    String mVersion;
    private int mState;
    BluetoothGattService mBleBatteryService = null;
    BluetoothGattService mBleControlService = null;
    /**
     * Holds the last code from the disconnect characteristic; codes 1, 2 and 3 are the ones logged
     * by name.
     */
    private int mErrorCode = 0;
    private int mBatteryValue = 0;
    /**
     * Set on the first DeviceDisconnected call so later calls return early.
     */
    private boolean mIsBack = false;
    /**
     * View id of the checked mode button; the update handler compares it against each button's id.
     */
    private int mRadioSel;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();        
        if (extras!=null) {
        	mVersion = extras.getString("version");
        	mSerialNum = extras.getString("serialnum");
        }
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.activity_setting);
		
		mTxtServialNum = (TextView)this.findViewById(R.id.id_setting_serial_num);
		mTxtServialNum.setText(mSerialNum);
		
		mTxtFirmVersion = (TextView)this.findViewById(R.id.id_setting_firm_version);
		mTxtFirmVersion.setText(mVersion);
		
		mBackBtn = (RelativeLayout)this.findViewById(R.id.id_setting_back_btn);
		mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWelcomeActivity();
			}
		});
		
		// Picks the localized title image from the locale checks, with English as the fallback
		// when none match.
		ImageView title = (ImageView)this.findViewById(R.id.id_setting_title);
		if(isZh()){
			title.setImageResource(R.drawable.ic_setting_title);
		}else if(isDe()){
			title.setImageResource(R.drawable.ic_setting_title_de);
		}else if(isKo()){
			title.setImageResource(R.drawable.ic_setting_title_ko);
		}else if(isPl()){
			title.setImageResource(R.drawable.ic_setting_title_pl);
		}else if(isLt()){
			title.setImageResource(R.drawable.ic_setting_title_lt);
		}else{
			title.setImageResource(R.drawable.ic_setting_title_en);
		}
		
		mBtnPowerOff = (Button)this.findViewById(R.id.id_setting_power_off_btn);
		mBtnPowerOff.setEnabled(true);
		mBtnPowerOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flag 3 sends a one-byte command, so the value argument is ignored here.
				writeParams((byte)3, (byte)0);
			}
		});
		
		mPowerValue = (TextView)this.findViewById(R.id.id_setting_power_value);
		
		mRadioGrp_PWM = (RadioGroup)this.findViewById(R.id.id_setting_radio_pwm_grp);
		mRadioBtn1 = (RadioButton)this.findViewById(R.id.id_setting_radio_pwm_btn1);
		mRadioBtn2 = (RadioButton)this.findViewById(R.id.id_setting_radio_pwm_btn2);
		mRadioBtn3 = (RadioButton)this.findViewById(R.id.id_setting_radio_pwm_btn3);
		mRadioBtn4 = (RadioButton)this.findViewById(R.id.id_setting_radio_pwm_btn4);
		mRadioBtn5 = (RadioButton)this.findViewById(R.id.id_setting_radio_pwm_btn5);
		mRadioGrp_PWM.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mRadioSel = checkedId;
			}
		});
		// Starts on button 3 so an untouched group sends the same values as the fallback branch
		// below.
		mRadioSel = mRadioBtn3.getId();
		
		mBtnRadioPWMUpdate = (Button)this.findViewById(R.id.id_setting_radio_pwm_update);
		mBtnRadioPWMUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button maps to a mode byte and a stored index 0 to 4; for example, button 4
				// writes {1, 0x2D} and saves type 3. An id that matches no button falls back to
				// button 3's values.
				if(mRadioSel == mRadioBtn1.getId()){
					writeParams((byte)1, (byte)0x21);
					setAtomType(0);
				}else if(mRadioSel == mRadioBtn2.getId()){
					writeParams((byte)1, (byte)0x23);
					setAtomType(1);
				}else if(mRadioSel == mRadioBtn3.getId()){
					writeParams((byte)1, (byte)0x28);
					setAtomType(2);
				}else if(mRadioSel == mRadioBtn4.getId()){
					writeParams((byte)1, (byte)0x2D);
					setAtomType(3);
				}else if(mRadioSel == mRadioBtn5.getId()){
					writeParams((byte)1, (byte)0x32);
					setAtomType(4);
				}else{
					writeParams((byte)1, (byte)0x28);
					setAtomType(2);
				}
			}
		});
	}
	
	private void setAtomType(int type){
		// The stored index overwrites any earlier one under the key "type"; commit writes it
		// synchronously before returning.
		SharedPreferences settings = getSharedPreferences("atomation", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("type",type);
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void startWelcomeActivity(){
		// Disconnects before launching the welcome screen, and finish removes this screen from the
		// back stack.
		DeviceDisconnected();
		Intent intent = new Intent(this , WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The result arrives later in dataReceived under the battery level UUID, not as a return
	 * value.
	 */
	private void readBattery(){
		mBleBatteryService = discoverBLEService(BLEControlService.BATTERY_SERVICE);
		if(mBleBatteryService != null){
			readBLECharacteristic(mBleBatteryService.getCharacteristic(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC));			
		}else{
			Log.e(TAG , "mBleVersionService is NULL");
		}
	}
	
	/**
	 * The reply is handled in dataReceived, where its two bytes are only logged.
	 */
	private void readParams(){
		mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
		if(mBleControlService != null){
			readBLECharacteristic(mBleControlService.getCharacteristic(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID));			
		}else{
			Log.e(TAG , "mBleControlService is NULL");
		}
	}
	
	// flag 1 sends the mode byte with its value, flag 3 sends the power-off command alone
	private void writeParams(byte flag , byte value){
		byte [] params = null;
		if(flag == 1){
			params = new byte[2];
			params[0] = flag;
			params[1] = value;
			mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
			if(mBleControlService != null){
				Log.e(TAG , "writeParams");
				writeBLECharacteristic(mBleControlService.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID) , params);			
			}else{
				Log.e(TAG , "mBleControlService is NULL");
			}
		}
		if(flag == 3){
			params = new byte[1];
			params[0] = flag;
			mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
			if(mBleControlService != null){
				Log.e(TAG , "writeParams");
				writeBLECharacteristic(mBleControlService.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID) , params);			
			}else{
				Log.e(TAG , "mBleControlService is NULL");
			}
		}
		
	}

	@Override
	protected void BLEServiceReady() {
		Log.e(TAG , "BLEServiceReady");
		enableHTDiscIndication();
	}
	
	@Override
	public void onBackPressed() {
		mState = 5;
		startWelcomeActivity();
		super.onBackPressed();
	}
	
	private void updatePowerValue(int power){
		mPowerValue.setText(String.valueOf(power) + "%");
	}

	@Override
	protected void dataReceived(String uuid, byte[] value) {
		Log.e(TAG , "dataReceived: " + uuid);
		// A callback for the descriptor UUID is the first step of the read chain started by
		// enableHTDiscIndication in BLEServiceReady.
		if(uuid.equals(BLEControlService.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString())){
			readBattery();
		}
		if(uuid.equals(BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID.toString())){
			// The byte is signed, so a raw value above 0x7F becomes a negative code and matches no
			// logged case.
			int code = value[0];
			Log.e(TAG , "dataReceived: code is " + code);
			if(code == 1){
				Log.e(TAG , "dataReceived: normal close");
			}else if(code == 2){
				Log.e(TAG , "dataReceived: no watter");
			}else if(code == 3){
				Log.e(TAG , "dataReceived: low power");
			}
			// The code is stored whatever its value, then the same single-run disconnect path is
			// taken.
			mErrorCode = code;
			DeviceDisconnected();
		}
		if(uuid.equals(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC.toString())){
			// A first byte of 0x50 shows as "80%"; like the code above, the byte is read as
			// signed.
			int battery = value[0];
			Log.e(TAG , "dataReceived: battery value is " + battery);
			mBatteryValue = battery;
			updatePowerValue(mBatteryValue);
			// Next step of the chain: the battery reply triggers the params read.
			readParams();
		}
		if(uuid.equals(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID.toString())){
			// Byte 0 is logged as duty and byte 1 as frequency; a reply shorter than two bytes
			// would throw here.
			int dutyvalue = value[0];
			int frequeceValue = value[1];
			Log.e(TAG , "duty value: " + dutyvalue + "; frequence value: " + frequeceValue);
		}
		if(uuid.equals(BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID.toString())){
			int testdata = value[0];
		}
	}

	@Override
	protected void DeviceDisconnected() {
		// For example, the back button calls this through startWelcomeActivity and sets the flag.
		// A disconnect notification that arrives later then returns here without disabling the
		// buttons or disconnecting a second time.
		if(mIsBack){
			return;
		}
		mIsBack = true;
		mBtnPowerOff.setEnabled(false);
		mBtnRadioPWMUpdate.setEnabled(false);
		disconnet();
	}

}
