/*
 * Builds an alert dialog titled with the app name whose message is the app name followed by the
 * installed package's version name, with one OK button.
 */
package com.zennovan.downloader.uihelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zennovan.viddownloaderfb.R;

/**
 * Shows the app's name and version.
 */
public class AboutDialogFragment extends DialogFragment {

    /**
     * The framework needs this public empty constructor to recreate the fragment after a
     * configuration change.
     */
    public AboutDialogFragment() {
    }

    /**
     * The fragment gets no arguments; it reads its activity later, when the dialog is built.
     */
    public static AboutDialogFragment newInstance(Activity activity) {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the message is the app name followed by a trailing
            // space.
            version = "";
        }
        // The positive button has a null listener, so a tap only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.app_name) + " " + version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
