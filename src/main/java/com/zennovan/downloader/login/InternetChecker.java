/*
 * Reports whether the device has an active network that is connected, asking the system
 * ConnectivityManager each time and keeping no state.
 */
package com.zennovan.downloader.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetChecker {

	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo means no network is active at all, which counts as not connected.
		return info != null && info.isConnected();
	}
}
