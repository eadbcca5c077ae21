package com.zennovan.downloader.helper;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * An {@link IntentService} subclass that deletes the file passed in the
 * "FileDelete" extra on a separate handler thread.
 */
public class VideoDeleteService extends IntentService {

	public VideoDeleteService() {
		super("VideoDeleteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (intent != null) {
				String videoPath = intent.getStringExtra("FileDelete");
				if (videoPath != null) {
					File video = new File(videoPath);
					video.delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
