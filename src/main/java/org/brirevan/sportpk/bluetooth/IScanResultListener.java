/*
 * Receives scan results from BleScanner, with watch type 0 or 1, or a scan failure code.
 */
package org.brirevan.sportpk.bluetooth;

public interface IScanResultListener {


	/**
	 * @param watchtype 手表类型
	 *                  0 i6
	 *                  1 i3
	 */
	void onResultReceived(String name, String address, int rssi, int type, int watchtype);

	void onScanFailed(int errorCode);

}
