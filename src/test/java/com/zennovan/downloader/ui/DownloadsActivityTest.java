/*
 * Drives the saved-videos screen end to end under Robolectric. Real files are made in external
 * storage, the screen is reached through the home menu, and its rows, search filter and options
 * dialog are checked. The static helpers pick, text and dialogBuiltOn are shared with
 * FavouriteVideoActivityTest. The single test keeps one order: list, filter, play and share,
 * recreate, delete, favourite, then storage removed. Each step relies on the files and database
 * rows the step before it left.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.downloader.PhoneMedia;
import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.VideoDeleteService;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    /** Taps a row, picks an option of the dialog it opens and returns the screen it starts. */
    static Intent pick(Activity screen, ListView list, int position, int option) {
        // The view argument can be null because the list routes the click by position and id, and
        // both are the row index here.
        list.performItemClick(null, position, position);
        // Idling runs the posted work that shows the options dialog, so it exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Option indexes follow the dialog's item order; for a saved file, 0 plays, 1 shares, 2
        // deletes and 3 adds a favourite, as the test below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next started activity also consumes it, so each call sees only what its own
        // tap started; it is null when nothing was started, as for delete or favourite.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A screen turned while its options dialog was open shows that dialog again, built on itself. */
    public static void dialogBuiltOn(FragmentActivity turned) {
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the fragment up under the tag the screens use, so the cast chain throws if no
        // dialog was kept across the recreate.
        Dialog dialog = ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The dialog's context is a wrapper, so its base context is compared to show the dialog
        // was rebuilt on the new screen and not on the destroyed one.
        assertSame(turned, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    static String text(ListView list, int position, int id) {
        // A null convert view makes the adapter inflate a fresh row, so the text read is exactly
        // what getView binds for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSavedFilesNewestFirstFiltersAndActsOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneMedia.install();
        File folder = new File(Environment.getExternalStorageDirectory(), "zrfbvideos/video");
        folder.mkdirs();
        File older = new File(folder, "20160101_101010.mp4");
        File newer = new File(folder, "20160202_202020.mp4");
        // The two modification times put newer after older, so the list must show newer in row 0.
        assertTrue(older.createNewFile() && older.setLastModified(1_000_000L));
        assertTrue(newer.createNewFile() && newer.setLastModified(2_000_000L));
        // Only newer gets a size and duration: 65,000 ms shows as 1:05, and 5,000,000 bytes (about
        // 4.77 units of 1,048,576) shows as 4MB, so the size is cut down, not rounded.
        PhoneMedia.know(newer, 5_000_000, 65_000);

        MainActivity home = ListScreens.home();
        home.openSection(10);
        ActivityController<DownloadsActivity> shown = Robolectric.buildActivity(DownloadsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        DownloadsActivity screen = shown.get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The list is filled by a background load, and its adapter stays null until that load
        // finishes.
        SiteSession.waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("20160202_202020", text(list, 0, R.id.textViewTtle));
        assertEquals("1:05", text(list, 0, R.id.textViewDurrr));
        assertEquals("4MB | mp4", text(list, 0, R.id.textViewType));
        assertEquals("20160101_101010", text(list, 1, R.id.textViewTtle));
        assertEquals("mp4", text(list, 1, R.id.textViewType));

        // Only newer's name contains 0202, so one row remains and position 0 below is newer.
        ListScreens.type(screen, "0202");
        assertEquals(1, list.getAdapter().getCount());
        Intent play = pick(screen, list, 0, 0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newer), play.getData());
        // Sharing goes through a chooser, so the send intent is the one wrapped in EXTRA_INTENT.
        Intent share = pick(screen, list, 0, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getScheme().equals("file") && stream.getPath().endsWith(newer.getPath()));

        // The screen turns while the options are open: they close, as the list is loaded anew
        // and unfiltered, and Delete on the new screen acts on its own row.
        list.performItemClick(null, 0, 0);
        // Recreating discards the old screen; the filter is typed again below because the rebuilt
        // list starts unfiltered.
        DownloadsActivity turned = shown.recreate().get();
        ListView rows = (ListView) turned.findViewById(R.id.listView);
        SiteSession.waitFor(() -> rows.getAdapter() != null);
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));
        ListScreens.type(turned, "0202");
        // Delete hides the row at once and hands removal of the file to a service, which
        // Robolectric does not run on its own.
        pick(turned, rows, 0, 2);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        Intent delete = shadowOf(app).getNextStartedService();
        assertEquals(VideoDeleteService.class.getName(), delete.getComponent().getClassName());
        // Runs the service by hand with the captured intent; the file is removed in the
        // background, hence the wait.
        Robolectric.buildService(VideoDeleteService.class, delete).create().startCommand(0, 1);
        SiteSession.waitFor(() -> !newer.exists());

        // With the filter cleared, only older is left because newer was deleted.
        ListScreens.type(turned, "");
        assertEquals(1, rows.getAdapter().getCount());
        // Option 3 stores the file as a favourite video, with its path as the url and its name
        // without the extension.
        pick(turned, rows, 0, 3);
        List<ContactItem> favourites = new DatabaseHelper(app).getVideoFavorites(new ArrayList<ContactItem>());
        assertEquals(1, favourites.size());
        assertEquals(older.getPath(), favourites.get(0).getUrl());
        assertEquals("20160101_101010", favourites.get(0).getName());

        // With storage reported removed, a freshly opened screen warns by toast and never sets an
        // adapter.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ListView none = (ListView) ListScreens.open(home, 10).findViewById(R.id.listView);
        SiteSession.waitFor(() -> "SD Card Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(none.getAdapter());
    }
}
