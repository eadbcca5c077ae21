/*
 * Hands one URL to DownloadService: if the service already runs, the URL goes to its queue by
 * local broadcast; otherwise the service is started with a one-item list and a toast is shown. Any
 * exception is printed and ignored.
 */
package com.zennovan.downloader.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * This class invokes download service
 * */
public class DownloadStarter {

	/**
	 * Will start the download service
	 * **/
	public void startDownload(String url, Context context) {
		try {
			ArrayList<String> downloadList = new ArrayList<String>();
			downloadList.add(url);
			Intent download = new Intent(context, DownloadService.class);
			if (isServiceRunning(context)) {
				// Action and extra key must match the filter registered in
				// DownloadService.onCreate and the key its receiver reads.
				Intent broadcastIntent = new Intent("com.android.hmd");
				broadcastIntent.putExtra("dwnList", downloadList);
				LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
			} else {
				download.putExtra("dwnList", downloadList);
				context.startService(download);

				/** ToastHelper to specify download is started **/
				ToastHelper toastHelper = new ToastHelper();
				toastHelper.showToast(context, "Downloading started");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Check if the service is running or not */
	public boolean isServiceRunning(Context context) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running services for one whose class name matches DownloadService;
		// Integer.MAX_VALUE asks for the whole list.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (DownloadService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
