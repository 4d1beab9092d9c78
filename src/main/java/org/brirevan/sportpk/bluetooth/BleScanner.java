/*
 * Runs a Bluetooth LE scan for two kinds of watch and reports the first valid device of each scan
 * to a listener. The constructor builds one callback, two manufacturer-data filters and
 * low-latency settings once. startScan clears the state flags and hands these to the system
 * scanner. The callback then checks each advertisement and stops reporting after the first valid
 * one. stopScan sets IsStop so that late results are dropped.
 */
package org.brirevan.sportpk.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.brirevan.hardware.bluetooth.ble.util.BleDataUtils;
import com.brirevan.hardware.bluetooth.ble.util.BleUtils;
import com.brirevan.log.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public enum BleScanner {
	INSTANCE;

	private static final String TAG = "Scan";
	/**
	 * Set once a valid device has been reported and cleared by startScan, so each scan reports at
	 * most one device.
	 */
	public boolean haveScanned = false;
	/**
	 * Starts true, so results are ignored until startScan is called. stopScan sets it again before
	 * it stops the system scan.
	 */
	public boolean IsStop = true;

	private final ScanCallback scanCallback;
	private final List<ScanFilter> filters;
	private final ScanSettings scanSettings;

	private IScanResultListener scanResultListener;
	/**
	 * Fetched from the adapter on the first startScan that finds one, then reused.
	 */
	private BluetoothLeScanner scanner;

	BleScanner() {

		scanCallback = getScanCallback();

		filters = new ArrayList<>();
		filters.add(getYSeriesDeviceFilter());
		filters.add(getI11DeviceFilter());

		scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

	}

	private ScanCallback getScanCallback() {
		return new ScanCallback() {

			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);
				LogUtil.i(TAG, result.toString());

				if (IsStop) {
					LogUtil.d(TAG, "IsStop");
					return;
				}

				if (haveScanned) {
					LogUtil.d(TAG, "haveScanned");
					return;
				}

				ScanRecord scanRecord = result.getScanRecord();
				if (scanRecord == null) {
					LogUtil.w(":", "null scanRecord");
					return;
				}

				// Both IDs are read, but data under 21592 wins. A device carrying both is checked
				// only as type 0 and is dropped if that data fails, without falling back to 13129.
				byte[] y12i6ManufacturerData = scanRecord.getManufacturerSpecificData(21592);
				byte[] i3ManufacturerData = scanRecord.getManufacturerSpecificData(13129);

				int watchType;// 0 i6   1 i3
				if (y12i6ManufacturerData != null) {
					if (checkY12I6ManufacturerData(y12i6ManufacturerData)) {
						watchType = 0;
					} else {
						LogUtil.w(TAG, "illegal y12i6 watch");
						return;
					}
					// Set before the listener runs, so a second matching advertisement in the same
					// scan is ignored.
					haveScanned = true;
					LogUtil.i(TAG, "i6=" + BleDataUtils.bytesToHexStringWithSpace(y12i6ManufacturerData));
				} else {

					watchType = 1;

					if (i3ManufacturerData == null) {
						LogUtil.w(TAG, "not xtc watch");
						return;
					} else if (!checkI3ManufacturerData(i3ManufacturerData)) {
						LogUtil.w(TAG, "illegal i3 watch");
						return;
					}
					haveScanned = true;
					LogUtil.i(TAG, "i3=" + BleDataUtils.bytesToHexStringWithSpace(i3ManufacturerData));
				}

				String name = scanRecord.getDeviceName();
				String address = result.getDevice().getAddress();
				int rssi = result.getRssi();
				LogUtil.i(":", "Rssi: " + rssi);

				if (scanResultListener != null) {
					scanResultListener.onResultReceived(name, address, rssi, -91, watchType);
				}

			}

			@Override
			public void onBatchScanResults(List<ScanResult> results) {
				super.onBatchScanResults(results);
				LogUtil.e(":", "onBatchScanResults");
			}

			@Override
			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);
				LogUtil.e(":", "onScanFailed");
				if (scanResultListener != null) {
					scanResultListener.onScanFailed(errorCode);
				}
			}
		};
	}

	/**
	 * Requires exactly five bytes equal to the i3 filter's data. A payload of any other length is
	 * rejected, even if the filter let it through.
	 */
	private boolean checkI3ManufacturerData(byte[] data) {
		if (data.length == 5) {
			if (data[0] != 50) {
				return false;
			}
			if (data[1] != 48) {
				return false;
			}
			if (data[2] != 49) {
				return false;
			}
			if (data[3] != 55) {
				return false;
			}
			if (data[4] != 0) {
				return false;
			}
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Performs the same exact five-byte check for manufacturer ID 21592, against the bytes built
	 * in getYSeriesDeviceFilter.
	 */
	private boolean checkY12I6ManufacturerData(byte[] data) {
		if (data.length == 5) {
			if (data[0] != 67) {
				return false;
			}
			if (data[1] != 50) {
				return false;
			}
			if (data[2] != 48) {
				return false;
			}
			if (data[3] != 49) {
				return false;
			}
			if (data[4] != 55) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private ScanFilter getYSeriesDeviceFilter() {
		byte[] manufacturerData = new byte[5];
		ByteBuffer byteBuffer = ByteBuffer.wrap(manufacturerData);

		byteBuffer.order(ByteOrder.BIG_ENDIAN);
		byteBuffer.put((byte) 67);
		byteBuffer.put((byte) 50);
		byteBuffer.put((byte) 48);
		byteBuffer.put((byte) 49);
		byteBuffer.put((byte) 55);

		// A result passes the scan when it matches either filter in the list, and onScanResult
		// then repeats the byte check itself.
		return new ScanFilter.Builder().setManufacturerData(21592, manufacturerData).build();
	}

	private ScanFilter getI11DeviceFilter() {
		byte[] manufacturerData = new byte[5];
		ByteBuffer byteBuffer = ByteBuffer.wrap(manufacturerData);
		byteBuffer.clear();

		byteBuffer.order(ByteOrder.BIG_ENDIAN);
		byteBuffer.put((byte) 50);
		byteBuffer.put((byte) 48);
		byteBuffer.put((byte) 49);
		// Only four bytes are written. The fifth keeps the array's zero, which
		// checkI3ManufacturerData requires.
		byteBuffer.put((byte) 55);

		return new ScanFilter.Builder().setManufacturerData(13129, manufacturerData).build();

	}

	/**
	 * Returns false when the adapter gives no LE scanner. The flags are reset even then, so IsStop
	 * stays false until stopScan.
	 */
	public boolean startScan(Context context) {
		LogUtil.i(TAG, "start");
		IsStop = false;
		haveScanned = false;
		if (scanner == null) {
			scanner = BleUtils.getAdapter(context).getBluetoothLeScanner();
		}
		if (scanner != null) {
			LogUtil.d(TAG, "开始扫描");
			// The same callback object is passed here and to stopScan, which is how the system
			// ties the stop to this scan.
			scanner.startScan(filters, scanSettings, scanCallback);
			return true;
		} else {
			return false;
		}

	}

	public void stopScan(Context context) {
		LogUtil.i(TAG, "stop");
		IsStop = true;
		if (scanner == null) {
			LogUtil.w(":", "scanner is null");
			return;
		}
		// The system scanner is stopped only while Bluetooth is on. IsStop is already set, so any
		// callback that still arrives is ignored.
		if (BleUtils.isBluetoothEnabled(context)) {
			LogUtil.w(TAG, "scanCallback null? " + (scanCallback == null));
			try {
				scanner.stopScan(scanCallback);
			} catch (Exception e) {
				LogUtil.e(TAG, "stopScan#e:"+e);
			}
		}

	}

	public void setScanResultListener(IScanResultListener scanResultListener) {
		this.scanResultListener = scanResultListener;
	}
}
