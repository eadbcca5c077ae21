/*
 * Runs a started service that downloads a queue of video URLs one after another to external
 * storage and reports progress by broadcast. onStartCommand takes the first list from the intent
 * and starts a DownloadTask on a background thread; while it runs, queueReceiver appends URLs sent
 * by local broadcast to the same list, and the task's loop picks them up because it rereads the
 * list size on every pass. downloadFile streams each URL to a timestamped .mp4 file, broadcasting
 * each chunk's percent, and sends a completed broadcast after the last item. When the task ends
 * the service stops itself and toasts success or failure.
 */
package com.zennovan.downloader.helper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennovan.viddownloaderfb.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DownloadService extends Service {

	private List<String> downloadQueue;
	private DownloadTask downloadTask;
	private int ownerCount = 1;
	private volatile boolean queueChanged = false;
	/**
	 * Set by any failed item and never cleared, so one failure makes the closing toast report
	 * failure for the whole run.
	 */
	private boolean downloadFailed = false;

	private BroadcastReceiver queueReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() != null) {
				ArrayList<String> newUrls = intent.getStringArrayListExtra("dwnList");
				if (newUrls.size() != 0) {
					for (int i = 0; i < newUrls.size(); i++) {
						// Caps the queue at 100 entries; each URL past that is dropped with a
						// toast, while each accepted one gets its own toast.
						if (downloadQueue.size() == 100) {
							ToastHelper toastHelper = new ToastHelper();
							toastHelper.showToast(DownloadService.this,
									getResources().getString(
											R.string.max_dwn_que));
						} else {
							downloadQueue.add(newUrls.get(i));
							ToastHelper toastHelper = new ToastHelper();
							toastHelper.showToast(DownloadService.this,
									getResources().getString(
											R.string.added_dwn_que));
						}
					}
					queueChanged = true;
				}
			}
		}
	};

	private void sendProgressBroadcast(String percentText, String current,
			String total, double barPercent, boolean isEnd) {
		// Sent with the regular sendBroadcast, not LocalBroadcastManager, so listeners register
		// for this action normally and must read the extras by these exact key names.
		Intent intent = new Intent("com.appname.compahnyname.download");
		intent.putExtra("Percent", percentText);
		intent.putExtra("CompleteFile", current);
		intent.putExtra("TotalFile", total);
		intent.putExtra("ProgresBarPercent", barPercent);
		intent.putExtra("completed", isEnd);
		sendBroadcast(intent);
	}

	private class DownloadTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			double progress = 0;
			double progressBarPercentage = 0;
			double stepProgress = 100.0 / downloadQueue.size();

			// The bound is rechecked each pass, so URLs appended mid-run are downloaded in this
			// same run; isEnd and the total reflect the list size at the moment each item starts.
			for (int i = 0; i < downloadQueue.size(); i++) {
				if (isCancelled())
					break;

				boolean isEnd = false;
				if (downloadQueue.size() == (i + 1))
					isEnd = true;

				progress = progress + stepProgress;
				progressBarPercentage = progressBarPercentage + stepProgress;
				String url = downloadQueue.get(i);

				if (queueChanged) {
					queueChanged = false;
					stepProgress = 100.0 / downloadQueue.size();
					progress = stepProgress * (i + 1);
					progressBarPercentage = stepProgress * (i + 1);
				}

				String currentFile = String.valueOf(i + 1);
				String totalFiles = String.valueOf(downloadQueue.size());

				downloadFile(url, currentFile, totalFiles, isEnd);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stopSelf();
			ToastHelper toastHelper = new ToastHelper();
			toastHelper.showToast(DownloadService.this,
					getResources().getString(downloadFailed ? R.string.download_failed : R.string.downloads_complete));
		}
	}

	public void downloadFile(String fileUrl, String current, String total,
			boolean isEnd) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			/** name of downloaded video **/
			String filename = currentDateandTime + ".mp4";
			/** path of downloaded video **/
			String path = Environment.getExternalStorageDirectory()
					+ "/zrfbvideos/video";
			File file = new File(path);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			// If a file with this second-stamped name exists, _1, _2 and so on are appended to the
			// timestamp until a free name is found.
			for (int n = 1; new File(file, filename).exists(); n++)
				filename = currentDateandTime + "_" + n + ".mp4";
			URL url = new URL(fileUrl);
			URLConnection connection = url.openConnection();

			// getContentLength is -1 when the server sends no length, which makes every percent
			// below 0.
			int lengthOfFile = connection.getContentLength();
			InputStream input = connection.getInputStream();
			BufferedInputStream bufferedInput = new BufferedInputStream(input, 1024 * 5);
			FileOutputStream output = new FileOutputStream(new File(file, "/"
					+ filename));

			byte data[] = new byte[1024 * 5];
			long downloaded = 0;
			int count;
			/** reading video chunk by chunk **/
			while ((count = bufferedInput.read(data)) != -1) {
				downloaded += count;
				// Whole-number percent from long division: 2,600 of 10,000 bytes gives 26.
				double percent = lengthOfFile > 0 ? (downloaded * 100) / lengthOfFile : 0;
				DecimalFormat precision = new DecimalFormat("##");
				String percentText = precision.format(percent);
				output.write(data, 0, count);
				sendProgressBroadcast(percentText, current, total, percent,
						false);
			}
			output.flush();
			output.close();
			bufferedInput.close();
		} 
		catch (Exception e) {
			Log.d("Error....", e.toString());
			downloadFailed = true;
		}
		// Runs whether or not the download failed, so the item whose number equals the current
		// list size sends the completed broadcast and stops the service taking new URLs.
		int currentNumber = Integer.valueOf(current);
		if (downloadQueue.size() == currentNumber) {
			sendProgressBroadcast(null, null, null, 0, true);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(queueReceiver);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(queueReceiver,
				new IntentFilter("com.android.hmd"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// The synchronized wrapper matters because queueReceiver appends on the main thread while
		// the task reads on its worker thread.
		downloadQueue = Collections.synchronizedList(intent.getStringArrayListExtra("dwnList"));
		downloadTask = new DownloadTask();
		// From Honeycomb on, the thread-pool executor lets this task run alongside other
		// AsyncTasks instead of waiting behind them on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			downloadTask.execute();

		// If the system kills the service it is not restarted, and the queue is lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(queueReceiver);
	}
}
