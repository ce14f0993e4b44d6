/*
 * Builds its layout in code and registers a receiver for found devices and for the end of
 * discovery. It then starts classic Bluetooth discovery once there is an adapter, the scan
 * permission is held (API 31 and up) and Bluetooth is on. Each ACTION_FOUND broadcast adds one
 * list row unless that address has been seen before; the finish broadcast writes the outcome into
 * the status line. onDestroy cancels a running discovery and unregisters the receiver.
 */
package com.belvatix.medical.blueteeth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvatix.medical.activity.BaseActivity;

import java.util.ArrayList;

/**
 * "扫描设备": runs a Bluetooth discovery and lists each device found by name and address.
 */
public class DeviceScanActivity extends BaseActivity {

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDevices;
	/**
	 * Addresses already listed. Discovery can report the same device more than once, and this
	 * keeps one row per address.
	 */
	private final ArrayList<String> mAddresses = new ArrayList<String>();
	private TextView mState;
	/**
	 * True only when startDiscovery accepted the request, so onDestroy never calls cancel on an
	 * adapter that did not start or does not exist.
	 */
	private boolean mScanning;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && !mAddresses.contains(device.getAddress())) {
					mAddresses.add(device.getAddress());
					String name = device.getName();
					// A device with no name is shown as 未知设备, with its address on a second line.
					mDevices.add((name != null ? name : "未知设备") + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				mState.setText(mDevices.getCount() == 0 ? "未发现设备" : "扫描完成");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setText("扫描设备");
		root.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mState = new TextView(this);
		root.addView(mState, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ListView list = new ListView(this);
		mDevices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mDevices);
		root.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(root);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before discovery starts so that no early ACTION_FOUND is missed; it is
		// unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth hardware; scan() is then never called.
		if (mBluetoothAdapter == null) {
			mState.setText("设备不支持蓝牙");
		} else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this,
				Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
			// In this case scan() waits for onRequestPermissionsResult.
			requestPermissions(new String[] { Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT }, 1);
		} else {
			scan();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, BLUETOOTH_SCAN, decides whether to scan.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			scan();
		} else {
			mState.setText("请在设置里允许扫描蓝牙设备");
		}
	}

	private void scan() {
		// Discovery is not started while Bluetooth is off. The user is asked to turn it on, and
		// the screen stays idle until it is opened again.
		if (!mBluetoothAdapter.isEnabled()) {
			mState.setText("请先打开蓝牙");
			return;
		}
		mState.setText("正在扫描…");
		mScanning = mBluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		if (mScanning) {
			mBluetoothAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
