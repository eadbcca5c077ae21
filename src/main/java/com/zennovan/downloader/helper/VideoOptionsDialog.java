/*
 * Shows a list dialog for one downloaded video: play the file, share it as a file stream, or have
 * the hosting DownloadsActivity delete it or add it to favorites by list position. newInstance
 * must run first, since it stores the video and position in static fields that the click handler
 * reads.
 */
package com.zennovan.downloader.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennovan.downloader.ui.DownloadsActivity;
import com.zennovan.viddownloaderfb.R;

import java.io.File;

/**
 * Provides options dialog for user to share or delete video or to add videos to favorites
 */
public class VideoOptionsDialog extends DialogFragment {
	private static VideoItem dialogVideo;
	private static int dialogPosition;

	public VideoOptionsDialog() {
	}

	public static VideoOptionsDialog newInstance(VideoItem video, Activity context, int position) {
		VideoOptionsDialog dialog = new VideoOptionsDialog();
		dialogVideo = video;
		dialogPosition = position;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a turn the screen lists its videos anew and unfiltered, where dialogPosition may
		// name another video, so the options are not shown again.
		if (savedInstanceState != null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Indexes 0 to 3 must stay in step with the entry order of R.array.opt_video.
		builder.setItems(R.array.opt_video, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

					case 0: 				           //Play Videos
						try {
							Intent playIntent = new Intent(Intent.ACTION_VIEW);
							playIntent.setDataAndType(Uri.fromFile(new File(dialogVideo.getPath())),"video/*");
							startActivity(playIntent);
							// The menu closes only once the player starts; on failure it stays
							// open behind the toast.
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							ToastHelper toastHelper = new ToastHelper();
							toastHelper.showToast(getActivity(), "Please install MX player from Google Play to play online videos.");
						}

						break;

					case 1:                             //Share video
						File shareVideo = new File(dialogVideo.getPath());
						Intent intentShare = new Intent(Intent.ACTION_SEND);
						intentShare.setType("video/*");
						intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + shareVideo));
						startActivity(Intent.createChooser(intentShare, "Share video"));
						break;

					case 2: 				            //Delete video
						((DownloadsActivity) getActivity()).deleteVideo(dialogPosition);
						break;

					case 3: 				            //Add to Favorites
						((DownloadsActivity) getActivity()).addToFavorites(dialogPosition);
						break;
					default:
						break;
				}
			}
		});
		return builder.create();
	}
}
