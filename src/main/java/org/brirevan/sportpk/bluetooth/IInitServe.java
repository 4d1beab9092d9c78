/*
 * Contract for loading the watch's ID, name and phone number.
 */
package org.brirevan.sportpk.bluetooth;

public interface IInitServe {

	  void init();

	  void getWatchId();

	  void getWatchName();

	  void getWatchTelNumber();

}
