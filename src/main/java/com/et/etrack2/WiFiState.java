/*
 * Reports whether the device is online by asking ConnectivityManager for the active network.
 */
package com.et.etrack2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WiFiState {
	/*
	 * True when the active network is connected
	 * */
	public boolean CheckInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null means there is no active network at all, as when the tests clear it, and counts as
		// offline.
		return info != null && info.isConnected();
	}
}
