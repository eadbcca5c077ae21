/*
 * Drives MainActivity under Robolectric in two situations. Without the storage permission, the
 * first start shows a dialog whose positive button leads to a permission request. Reporting the
 * grant makes the activity start an intent, and a second MainActivity built from that intent must
 * list eleven sections in a fixed order. With the permission held and no active network, opening
 * section 1 must only show the no-internet toast.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void firstStartAsksForStorageThenTheRestartedScreenListsTheSections() {
        // setup() runs the activity through create, start and resume, so its first-run dialog is
        // already up when it is read.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog)
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up is posted to the main looper; idling runs it so the permission
        // request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(first).getLastRequestedPermission().requestCode);

        // Granting on the application, besides reporting the result below, lets the second
        // MainActivity find the permission already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        first.onRequestPermissionsResult(100, new String[] {STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(first).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();

        ListView list = (ListView) home.findViewById(R.id.listViewMan);
        // Adapter position i must hold this title. Other tests open sections by these indexes, for
        // example 0, 2, 6 and 8.
        int[] order = {R.string.my_videos, R.string.friends, R.string.news_feed, R.string.explore,
                R.string.pages, R.string.group, R.string.search, R.string.fav,
                R.string.more_funny_videos, R.string.current_downloading, R.string.saved};
        assertEquals(order.length, list.getAdapter().getCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(home.getString(order[i]), list.getAdapter().getItem(i));
        }
    }

    @Test
    public void withoutNetworkAnOnlineSectionOnlyToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test models having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        home.openSection(1);

        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
