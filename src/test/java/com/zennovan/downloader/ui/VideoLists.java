package com.zennovan.downloader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.model.TimelineItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The user's part on the video and search lists: wait for a load, Load More, tap a row. */
public final class VideoLists {

    private VideoLists() {
    }

    /** Waits until the load under way is done: its progress dialog is gone. */
    public static void loaded() throws Exception {
        SiteSession.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the list's footer, Load More, and waits for the load it may start. */
    public static void loadMore(ListView list) throws Exception {
        tapFooter(list);
        loaded();
    }

    private static void tapFooter(ListView list) {
        ListAdapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    /** Load More with its background part run first: the rows shown before its end, then its end. */
    public static int rowsWhileLoadingMore(ListView list) throws Exception {
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        tapFooter(list);
        pool.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        int rows = list.getAdapter().getCount();
        loaded();
        return rows;
    }

    /** The names on a search list, its Load More footer left out. */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((TimelineItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Taps a row of a video list and chooses an item of the download options it opens. */
    public static void choose(ListView list, int row, int which) {
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
