/*
 * Shows a list dialog for one feed video URL and runs the picked action: queue a download, open
 * the URL in a video player, share it as text, or ask the hosting activity to add the item at the
 * stored position to favorites. newInstance puts the URL and position in static fields that the
 * click handler reads when a row is tapped, so it must run before the fragment is shown, and any
 * instance acts on the values of the latest call. The context argument is not stored.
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

import com.zennovan.downloader.ui.MyProfileVideosActivity;
import com.zennovan.downloader.ui.NewsFeedActivity;
import com.zennovan.downloader.ui.OnlineVideosActivity;
import com.zennovan.viddownloaderfb.R;

/**
 * Provides options dialog for user to choose download or stream the video
 * from social feed
 */

public class DownloadOptionsDialog extends DialogFragment {

    private static String dialogUrl;
    private static int dialogPosition;

    public DownloadOptionsDialog() {
    }

    public static DownloadOptionsDialog newInstance(String url, Activity context, int position) {
        DownloadOptionsDialog dialog = new DownloadOptionsDialog();
        dialogUrl = url;
        dialogPosition = position;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The index in which must stay in step with the entry order of the R.array.opt_download
        // resource, so reordering that array changes which action each row runs.
        builder.setItems(R.array.opt_download, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {

                    case 0:                                //Download video

                        // Either starts DownloadService with this URL or, when it is already
                        // running, adds the URL to its queue.
                        DownloadStarter downloadStarter = new DownloadStarter();
                        downloadStarter.startDownload(dialogUrl, getActivity());

                        break;

                    case 1:                                //Play online video
                        try {
                            Intent playIntent = new Intent(Intent.ACTION_VIEW);
                            playIntent.setDataAndType(Uri.parse(dialogUrl),
                                    "video/*");
                            startActivity(playIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper toastHelper = new ToastHelper();
                            toastHelper.showToast(getActivity(),
                                    "Please install MX player from Google Play to play online videos.");
                        }

                        break;

                    case 2:                                //Share video link

                        Intent intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("text/plain");
                        intentShare.putExtra(Intent.EXTRA_TEXT,
                                "Please check out this video link:\n\n"
                                        + Uri.parse(dialogUrl));
                        startActivity(Intent.createChooser(intentShare,
                                "Share with Friends"));
                        break;

                    case 3:

                        // The host is chosen by the activity's simple class name among three
                        // activities, each with its own addToFavorites; any other host makes this
                        // row do nothing.
                        String className = getActivity().getClass().getSimpleName();
                        switch (className) {

                            case "NewsFeedActivity":
                                ((NewsFeedActivity) getActivity()).addToFavorites(dialogPosition);
                                break;

                            case "OnlineVideosActivity":
                                ((OnlineVideosActivity) getActivity()).addToFavorites(dialogPosition);
                                break;

                            case "MyProfileVideosActivity":
                                ((MyProfileVideosActivity) getActivity()).addToFavorites(dialogPosition);
                                break;
                            default:
                                break;

                        }

                        break;
                    default:
                        break;
                }
            }
        });
        return builder.create();
    }
}
