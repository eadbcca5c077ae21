/*
 * Shows short toasts; showToast and showMessage do the same thing, each displaying the message for
 * Toast.LENGTH_SHORT.
 */
package com.zennovan.downloader.helper;

import android.content.Context;
import android.widget.Toast;

/**
 *Helper class for display toast message
 * */

public class ToastHelper {

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
