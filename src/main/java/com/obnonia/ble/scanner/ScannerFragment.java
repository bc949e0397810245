/*
 * Shows a dialog that scans for Bluetooth LE devices while it is open and lists those whose
 * advertising data names the service UUID passed to getInstance. Each scan result goes through
 * ScannerServiceParser, and matching devices are added on the UI thread, once per address. Tapping
 * a row stops the scan, closes the dialog and hands the device to the host activity, which
 * onAttach requires to implement OnDeviceSelectedListener. The scan starts in onCreateDialog and
 * stops on dismissal, and mIsScanning keeps stopLeScan to a single call.
 */
package com.obnonia.ble.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnonia.ble.utility.DebugLogger;
import com.obnonia.demogame.R;

import java.util.UUID;

/**
 * The scan dialog: lists the nearby devices that advertise the given service and hands the one
 * picked to the screen, which implements OnDeviceSelectedListener.
 */
public class ScannerFragment extends DialogFragment {
    private static final String TAG = "ScannerFragment";
    private static final String PARAM_UUID = "param_uuid";

    private OnDeviceSelectedListener mListener;
    private ArrayAdapter<BluetoothDevice> mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private UUID mUuid;
    /**
     * True from startScan until the first stopScan. A row tap calls stopScan and then dismiss,
     * which calls it again through onDismiss; this flag makes that second call do nothing.
     */
    private boolean mIsScanning = false;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The parser is one shared instance whose answer describes its most recent decode, so
            // isValidSensor is read straight after decoding this packet.
            ScannerServiceParser parser = ScannerServiceParser.getParser();
            try {
                parser.decodeDeviceAdvData(scanRecord, mUuid);
            } catch (Exception e) {
                // A malformed packet only drops this one result, and the scan keeps running.
                DebugLogger.e(TAG, "Invalid data in Advertisement packet " + e.toString());
                return;
            }
            // getActivity is null once the fragment is detached, and then there is no UI thread to
            // post to, so the result is dropped.
            if (parser.isValidSensor() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A device advertises many times during a scan, so comparing addresses
                        // keeps one row per device. The check runs on the UI thread, the same
                        // thread that adds rows, so two posts for one device cannot both pass it.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            if (mAdapter.getItem(i).getAddress().equals(device.getAddress())) {
                                return;
                            }
                        }
                        mAdapter.add(device);
                    }
                });
            }
        }
    };

    /**
     * @param isCustomUUID whether uuid is a vendor's 128-bit one; the parser reads every UUID
     *                     length alike, so both are looked for the same way.
     */
    public static ScannerFragment getInstance(Context context, UUID uuid, boolean isCustomUUID) {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_UUID, new ParcelUuid(uuid));
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnDeviceSelectedListener.
        mListener = (OnDeviceSelectedListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The UUID is read back from the arguments bundle, so it survives the fragment being
        // recreated.
        mUuid = ((ParcelUuid) getArguments().getParcelable(PARAM_UUID)).getUuid();
        mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_device_selection, null);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        // Each row reuses convertView when the list offers one, and shows the device's name and
        // address.
        mAdapter = new ArrayAdapter<BluetoothDevice>(getActivity(), R.layout.device_list_row) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getActivity().getLayoutInflater().inflate(R.layout.device_list_row, parent, false);
                BluetoothDevice device = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(device.getName());
                ((TextView) row.findViewById(R.id.address)).setText(device.getAddress());
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The scan is stopped before the listener runs, so the chosen device is handed
                // over with nothing still feeding this dialog.
                stopScan();
                dismiss();
                mListener.onDeviceSelected(mAdapter.getItem(position));
            }
        });

        // Scanning starts as soon as the dialog is built. Results that arrive before it is shown
        // still land in mAdapter, which already exists at this point.
        startScan();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.scanner_title)
                .setView(view)
                .setNegativeButton(R.string.scanner_action_cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers every way the dialog closes, including the cancel button, whose listener is null
        // and so only dismisses.
        stopScan();
        super.onDismiss(dialog);
    }

    private void startScan() {
        mIsScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    private void stopScan() {
        if (mIsScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mIsScanning = false;
        }
    }
}
