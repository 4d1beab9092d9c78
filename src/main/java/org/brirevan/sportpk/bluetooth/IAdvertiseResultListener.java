/*
 * Callbacks reporting whether starting an advertisement succeeded or failed with a code.
 */
package org.brirevan.sportpk.bluetooth;

public interface IAdvertiseResultListener {

	void onAdvertiseSuccess();

	void onAdvertiseFailed(int errorCode);

}
