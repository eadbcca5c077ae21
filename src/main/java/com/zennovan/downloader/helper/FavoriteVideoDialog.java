/*
 * Shows a list dialog for one favorite video, with one of two menus picked by the flag passed to
 * newInstance. When the flag is true, the stored string is used as a web URL to download, open in
 * a player or share as text; when false, it is used as a local file path to play or share as a
 * file stream. newInstance stores the string and flag in static fields that onCreateDialog and the
 * click handlers read, so it must be called before the fragment is shown.
 */
package com.zennovan.downloader.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennovan.viddownloaderfb.R;

import java.io.File;

/**
 * Provides options dialog for user to choose what to do with the favorite video item
 */
public class FavoriteVideoDialog extends DialogFragment {

    /**
     * Static, so any instance of this dialog reads the string and flag from the most recent
     * newInstance call.
     */
    private static String dialogUrl;
    private static boolean isDownloaded = false;

    public FavoriteVideoDialog() { }

    public static FavoriteVideoDialog newInstance(String url, Activity context, boolean downloaded) {
        FavoriteVideoDialog dialog = new FavoriteVideoDialog();
        dialogUrl = url;
        isDownloaded = downloaded;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (isDownloaded) {
            // Indexes 0 to 2 run download, play and share-link, and must stay in step with the
            // entry order of R.array.opt_fav_video_download.
            builder.setItems(R.array.opt_fav_video_download,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {

                                case 0:

                                    // Queues the URL through DownloadService, or starts the
                                    // service if it is idle.
                                    DownloadStarter downloadStarter = new DownloadStarter();
                                    downloadStarter.startDownload(dialogUrl, getActivity());

                                    break;

                                case 1:
                                    try {
                                        Intent playIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        playIntent.setDataAndType(
                                                Uri.parse(dialogUrl),
                                                "video/*");
                                        startActivity(playIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastHelper toastHelper = new ToastHelper();
                                        toastHelper.showToast(getActivity(),
                                                "Please install MX player from Google Play to play online videos.");
                                    }

                                    break;
                                case 2:

                                    Intent intentShare = new Intent(
                                            Intent.ACTION_SEND);
                                    // The share text carries the link itself, so any text app can
                                    // receive it.
                                    intentShare.setType("text/plain");
                                    intentShare
                                            .putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    "Please check out this video link:\n\n"
                                                            + Uri.parse(dialogUrl));
                                    startActivity(Intent.createChooser(
                                            intentShare, "Share with Friends"));

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            // Indexes 0 and 1 play and share the local file, and must stay in step with the entry
            // order of R.array.opt_fav_video_play.
            builder.setItems(R.array.opt_fav_video_play,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {

                                case 0:
                                    try {
                                        Intent playIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        // Uri.fromFile turns the stored path into a file: URI so a
                                        // player can open the local copy.
                                        playIntent.setDataAndType(Uri.fromFile(new File(dialogUrl)),
                                                "video/*");
                                        startActivity(playIntent);
                                    } catch (ActivityNotFoundException e) {
                                        new ToastHelper().showToast(getActivity(),
                                                "Please install MX player from Google Play to play online videos.");
                                    }
                                    break;

                                case 1:

                                    Intent intentShare = new Intent(
                                            Intent.ACTION_SEND);
                                    intentShare.setType("video/*");
                                    intentShare.putExtra(Intent.EXTRA_STREAM,
                                            Uri.parse("file:///" + dialogUrl));
                                    startActivity(Intent.createChooser(
                                            intentShare, "Share video"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
        return builder.create();
    }
}
