/*
 * Welcome screen that lets the user pick a mode, connects to a BLE sensor, reads its firmware
 * version and serial number, and then opens the next screen. Each of the two buttons sets mType
 * and opens a scanner dialog, and the chosen device is handed to ConnectDevice from the base
 * class. The overridden hooks ready4Discover and dataReceived then form a chain: read the version,
 * read the serial, enable indications after two seconds, and move on when the first other
 * characteristic arrives. Mode 2 opens settings directly; any other mode posts a registration
 * request and goes to the main screen on either reply. The navigation methods clear mExit so that
 * onDestroy does not kill the process.
 */
package com.obnonia.demogame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obnonia.ble.dfu.DfuActivity;
import com.obnonia.ble.scanner.ScannerFragment;
import com.obnonia.ble.scanner.ScannerServiceParser;
import com.obnonia.ble.utility.DebugLogger;
import com.obnonia.utils.ScreenListener;
import com.obnonia.utils.ScreenListener.ScreenStateListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class WelcomeActivity extends BleServiceActivity implements
        ScannerFragment.OnDeviceSelectedListener {

    /**
     * Request code passed to startActivityForResult in showBLEDialog and matched again in
     * onActivityResult.
     */
    protected static final int REQUEST_ENABLE_BT = 2;

    LinearLayout btnBoy;
    LinearLayout btnGirl;

    /**
     * Set to 0 by the boy button and 2 by the girl button; startMainActivity sends 2 to settings
     * and every other value through registration to the main screen.
     */
    private int mType = 0;

    private TextView mTips;
    private ImageView mDescription;
    private RelativeLayout mSetting;
    private ImageView mProgress;
    private LinearLayout mGuideBtn;
    private LinearLayout mApptitle;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Passed to the firmware-update screen as new_version, next to the version the device
     * reported.
     */
    private final String FIRMVERSION = "3.2.3";
    /**
     * Decides whether onDestroy kills the whole process; every method that opens another activity
     * sets it to false first, so that activity keeps running.
     */
    private boolean mExit = true;
    private final int REQUEST_PERMISSION_REQ_CODE = 1;
    private boolean mIsScanning = false;

    JsonObjectRequest registerRequest;

    /**
     * Auto-connect path used when scanning is started by startScan rather than the scanner dialog;
     * it connects to the first advertiser whose data matches the HT service UUID.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // A non-null mSelectedDevice means a device is already chosen (here or in
            // onDeviceSelected), so later scan results are ignored and ConnectDevice runs only
            // once.
            if (device != null && mSelectedDevice == null) {
                ScannerServiceParser parser = ScannerServiceParser.getParser();
                try {
                    // Malformed advertisement data can throw here; the catch below logs it and
                    // scanning goes on.
                    parser.decodeDeviceAdvData(scanRecord, mService.HT_SERVICE_UUID);
                    if (parser.isValidSensor()) {
                        mSelectedDevice = device;
                        Log.e(TAG, device.getAddress() + ": bonded state[" + device.getBondState() + "]");
                        ConnectDevice(device);
                        mTips.setVisibility(View.INVISIBLE);
                        mProgress.setImageLevel(30);

                        // Scanning stops once a device is taken; stopScan does nothing if
                        // mIsScanning is already false.
                        stopScan();
                    }
                } catch (Exception e) {
                    DebugLogger.e(TAG, "Invalid data in Advertisement packet " + e.toString());
                }
            }
        }
    };

    /**
     * Stays null until a device is chosen; it is also the device passed to the firmware-update
     * screen.
     */
    private BluetoothDevice mSelectedDevice = null;

    private final String TAG = "WelcomeActivity";

    /**
     * When mExit is still true, for example after Back, the process is killed after normal
     * teardown; when the activity is left through a navigation method, the process is kept.
     */
    @Override
    public void onDestroy() {
        // The screen-state listener registered in onCreate is removed before the base teardown.
        screen_listen.unregisterListener();
        super.onDestroy();
        if (mExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {
        mExit = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both branches store mType under user_type, so the main screen receives 0 or any other non-2
     * value here. It also passes the device address, firmware version and serial number read
     * during setup.
     */
    private void goMainActivity() {
        mExit = false;
        Bundle bundle = new Bundle();
        if (mType == 0) {
            bundle.putInt("user_type", mType);
        } else {
            bundle.putInt("user_type", mType);
        }
        // This key has the same text as BluetoothDevice.EXTRA_DEVICE, but the value stored under
        // it is the address String, not a device object.
        bundle.putString("android.bluetooth.device.extra.DEVICE", mDeviceAddress);
        bundle.putString("version", mFirmVersion);
        bundle.putString("serialnum", mSerialNum);

        final Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Called once from dataReceived. For type 2 it goes straight to settings; otherwise it builds
     * the request and adds it to the queue, and the activity waits for the reply callbacks to
     * navigate.
     */
    private void startMainActivity(int type) {
        if (type == 2) {
            startSettingActivity();
        } else {
            initVolley();
            mQueue.add(registerRequest);
        }
    }

    private void startSettingActivity() {
        mExit = false;
        Bundle bundle = new Bundle();
        bundle.putString("version", mFirmVersion);
        bundle.putString("serialnum", mSerialNum);

        final Intent intent = new Intent(WelcomeActivity.this, SettingActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Gives the update screen the selected device, its reported version (old_version) and
     * FIRMVERSION (new_version).
     */
    private void startDfuActivity() {
        mExit = false;
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_device", mSelectedDevice);
        bundle.putString("old_version", mFirmVersion);
        bundle.putString("new_version", FIRMVERSION);

        final Intent intent = new Intent(WelcomeActivity.this, DfuActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * finish() only schedules the activity to close; it does not return from onCreate, so the rest
     * of onCreate still runs after the toast.
     */
    private void ensureBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Only REQUEST_ENABLE_BT is handled; the result just picks a German or English toast, and
     * nothing else changes on either outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (isDe()) {
                    Toast.makeText(this, "Bluetooth hat sich eingeschaltet", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d(TAG, "Bluetooth not enabled!");
                if (isDe()) {
                    Toast.makeText(this, "Bluetooth ist nicht sich eingeschaltet", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Bluetooth is not turned on ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected void showBLEDialog() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * A null adapter means the device has no Bluetooth at all, and it counts as not enabled.
     */
    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();

        return adapter != null && adapter.isEnabled();
    }

    /**
     * Must run before setContentView, because requestWindowFeature has no effect once content has
     * been set; onCreate calls it first for that reason.
     */
    private void preBle() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ensureBLESupported();

        if (!isBLEEnabled()) {
            showBLEDialog();
        }
    }

    /**
     * Opens the guide screen with an empty bundle and closes this one without killing the process.
     */
    private void showGuideActivity() {
        mExit = false;
        Bundle bundle = new Bundle();

        final Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Sets up the window and Bluetooth prompt, wires the buttons, picks the locale artwork, loads
     * the looping welcome sound, and registers the screen listener that onDestroy later
     * unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preBle();
        setContentView(R.layout.activity_welcome);

        btnBoy = (LinearLayout) findViewById(R.id.welcome_activity_main_layout_btnboy);
        btnGirl = (LinearLayout) findViewById(R.id.welcome_activity_main_layout_btngirl);
        mSetting = (RelativeLayout) findViewById(R.id.welcome_activity_settingbtn);

        mProgress = (ImageView) findViewById(R.id.welcome_activity_main_layout_desc_bar);
        mDescription = (ImageView) findViewById(R.id.welcome_activity_main_layout_desc_txt);
        mApptitle = (LinearLayout) findViewById(R.id.welcome_activity_main_layout_title);
        mGuideBtn = (LinearLayout) findViewById(R.id.id_welcome_activity_guide_btn);

        mGuideBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showGuideActivity();
            }
        });

        // Cached for startScan and stopScan; the same adapter instance is needed to stop the scan
        // that was started with mLEScanCallback.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();

        // The boy and girl handlers show the same scanner dialog; only the mType value they store
        // first differs.
        btnBoy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = 0;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ScannerFragment dialog = ScannerFragment.getInstance(WelcomeActivity.this,
                                mService.HT_SERVICE_UUID, false);
                        dialog.show(getFragmentManager(), "scan_fragment");
                    }
                });
            }
        });
        btnGirl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mType = 2;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ScannerFragment dialog = ScannerFragment.getInstance(WelcomeActivity.this,
                                mService.HT_SERVICE_UUID, false);
                        dialog.show(getFragmentManager(), "scan_fragment");
                    }
                });
            }
        });

        mTips = (TextView) findViewById(R.id.id_welcome_tips_txt);
        // Checked in order and the first matching language wins; any language not listed falls
        // back to the English artwork.
        if (isZh()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc);
            mApptitle.setBackgroundResource(R.drawable.app_title);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl);
        } else if (isDe()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_de);
            mApptitle.setBackgroundResource(R.drawable.app_title_de);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_de);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_de);
        } else if (isKo()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_ko);
            mApptitle.setBackgroundResource(R.drawable.app_title_ko);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_ko);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_ko);
        } else if (isPl()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_pl);
            mApptitle.setBackgroundResource(R.drawable.app_title_pl);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_pl);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_pl);
        } else if (isLt()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_lt);
            mApptitle.setBackgroundResource(R.drawable.app_title_lt);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_lt);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_lt);
        } else {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_en);
            mApptitle.setBackgroundResource(R.drawable.app_title_en);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_en);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_en);
        }
        preMedia();

        // Writes status=false to the "first" preferences on every start; commit writes
        // synchronously before continuing.
        SharedPreferences sp = this.getSharedPreferences("first", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("status", false);
        editor.commit();

        // Screen-off clears mExit, so if the activity is destroyed while the screen is off, the
        // process is not killed; mLockOff records the screen state for other code.
        screen_listen = new ScreenListener(WelcomeActivity.this);
        screen_listen.begin(new ScreenStateListener() {

            @Override
            public void onUserPresent() {
                Log.e(TAG, "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e(TAG, "onScreenOn");
                mLockOff = false;
            }

            @Override
            public void onScreenOff() {
                Log.e(TAG, "onScreenOff");
                mExit = false;
                mLockOff = true;
            }
        });
    }

    /**
     * A new request queue is created on each call. The JSON body carries firmwareVersion and the
     * key header carries the serial number, so both reads must finish before this runs, which the
     * dataReceived order guarantees.
     */
    private void initVolley() {
        mQueue = Volley.newRequestQueue(this);
        Map<String, String> param = new HashMap<String, String>();
        param.put("firmwareVersion", mFirmVersion);
        JSONObject jsonBody = new JSONObject(param);
        registerRequest = new JsonObjectRequest(
                Request.Method.POST,
                monitorUrl("http://203.0.113.1/monitor/api/app/register"),
                jsonBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "registerRequest response: " + response.toString());
                        goMainActivity();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Success and failure both end in goMainActivity, so an unreachable server
                        // only delays the move to the main screen and never blocks it.
                        Log.e(TAG, error.getMessage(), error);
                        goMainActivity();
                    }
                }) {

            // Headers are built each time Volley asks for them, so they use the value mSerialNum
            // holds at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }

        };
    }

    /**
     * The three arrays are parallel, one index per sound; here there is one sound, marked loopable
     * and resumable.
     */
    private void preMedia() {
        int[] sounds = new int[] {
                R.raw.welcome,
        };
        boolean[] loopable = new boolean[] {
                true,
        };
        boolean[] resumeable = new boolean[] {
                true,
        };
        initMedia(sounds, loopable, resumeable);
    }

    /**
     * Only one permission is requested, so checking grantResults[0] covers it; if it is denied,
     * nothing happens and no scan starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_REQ_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Continue with scanning
            startScan();
        }
    }

    /**
     * Starts scanning for sensors, asking for the location permission first if it is not granted yet.
     */
    private void startScan() {
        // Android 6.0 requires to ask for permission ACCESS_COARSE_LOCATION to scan for BLE devices.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // A rationale would be expected here; nothing is requested in this case.

            } else {
                requestPermissions(new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, REQUEST_PERMISSION_REQ_CODE);
            }
        } else {
            // Set before starting the scan so that stopScan, called from the callback, knows there
            // is a scan to stop.
            mIsScanning = true;

            mTips.setVisibility(View.VISIBLE);
            mBluetoothAdapter.startLeScan(mLEScanCallback);
        }
    }

    /**
     * Stop scanning for sensors.
     */
    private void stopScan() {
        if (mIsScanning) {
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Callback from the scanner dialog. Setting mSelectedDevice also makes mLEScanCallback ignore
     * further results; the progress image moves to level 30, the same as in the auto-connect path.
     */
    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        mSelectedDevice = device;
        Log.e(TAG, device.getAddress() + ": bonded state[" + device.getBondState() + "]");
        ConnectDevice(device);
        mProgress.setImageLevel(30);

    }

    @Override
    protected void BLEServiceReady() {
        Log.e(TAG, "BLEServiceReady");
    }

    /**
     * Starts the read chain by requesting the version characteristic; its value comes back through
     * dataReceived. If the device-info service is missing, the chain stops here and the screen
     * never advances.
     */
    @Override
    protected void ready4Discover() {
        Log.e(TAG, "ready4Discover");
        mBleVersionService = discoverBLEService(mService.DEVICE_INFO_SERVICE);
        if (mBleVersionService != null) {
            readBLECharacteristic(mBleVersionService.getCharacteristic(mService.DEVICE_INFO_VISION_CHARACTERISTIC));
        } else {
            Log.e(TAG, "mBleVersionService is NULL");
        }

    }

    BluetoothGattService mBleVersionService = null;
    private String mFirmVersion = "";
    private String mSerialNum = "";
    /**
     * True until the first characteristic outside version and serial arrives, so startMainActivity
     * runs once even if more notifications follow.
     */
    private boolean minit = true;
    BluetoothGattService mBleTempService = null;

    // Reads the firmware version, then the serial number, then enables indications;
    // the first other characteristic received moves on to the next screen.
    @Override
    protected void dataReceived(String uuid, byte[] data) {
        Log.e(TAG, "dataReceived: " + uuid);
        // Characteristics are matched by comparing UUID strings, so the UUIDs from mService must
        // use the same string form as the uuid argument.
        if (uuid.equals(mService.DEVICE_INFO_VISION_CHARACTERISTIC.toString())) {
            // Bytes are decoded with the platform default charset, and the whole value is kept as
            // the version text.
            mFirmVersion = new String(data);
            Log.e(TAG, "mFirmVersion: " + mFirmVersion);
            mBleVersionService = discoverBLEService(mService.DEVICE_INFO_SERVICE);
            if (mBleVersionService != null) {
                readBLECharacteristic(mBleVersionService.getCharacteristic(mService.DEVICE_INFO_SERIAL_CHARACTERISTIC));
            } else {
                Log.e(TAG, "mBleVersionService is NULL");
            }
            mProgress.setImageLevel(60);
        } else if (uuid.equals(mService.DEVICE_INFO_SERIAL_CHARACTERISTIC.toString())) {
            mSerialNum = new String(data);
            Log.e(TAG, "mSerialNum: " + mSerialNum);
            // The two-second delay posts mRunnable, which messages mHandler, which calls
            // enableIndication; the next data on any other characteristic then triggers
            // navigation. Progress goes 30, 60, 90 and then 95.
            mHandler.postDelayed(mRunnable, 2000);
            mProgress.setImageLevel(90);
        } else {
            // Any other UUID counts as the first indication data, whatever its contents.
            if (minit) {
                mProgress.setImageLevel(95);
                minit = false;
                startMainActivity(mType);
            }
        }
    }

    /**
     * Only sends message 1; mHandler acts the same for any message.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    };

    private boolean m_firsttime = true;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, and
     * enableIndication runs on that thread after the delay.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            enableIndication();
        }
    };

    /**
     * Set in onCreate and unregistered in onDestroy; onDestroy assumes onCreate got that far.
     */
    ScreenListener screen_listen;

}
