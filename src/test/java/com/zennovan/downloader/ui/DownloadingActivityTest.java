/*
 * Drives DownloadingActivity through an idle state and then three downloads. The first address
 * starts the service through DownloadStarter and DownloadServiceTest.startAsAndroid, and the other
 * two are queued. A paused executor holds the downloads until a fresh screen is showing. The main
 * looper is then stepped one task at a time, recording the percent, the file count and the waiting
 * rows after each broadcast.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.downloader.helper.DownloadServiceTest;
import com.zennovan.downloader.helper.DownloadStarter;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(DownloadingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRunningDownloadsUntilCompletedAndNoneWhenIdle() throws Exception {
        FakeSite.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The home list's entry at index 9 must open this screen, or the cast fails.
        DownloadingActivity idle = (DownloadingActivity) ListScreens.open(ListScreens.home(), 9);
        assertEquals("No Active Downloads", text(idle, R.id.txtActiveDownloads));
        // The downloads menu item opens DownloadsActivity.
        shadowOf(idle).clickMenuItem(R.id.action_downloads);
        assertEquals(DownloadsActivity.class.getName(),
                shadowOf(idle).getNextStartedActivity().getComponent().getClassName());

        PausedExecutorService pool = new PausedExecutorService();
        // The pool is installed only after the idle checks, so it holds just the downloads that
        // follow.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        List<FakeSite.Video> videos = FakeSite.videos("1003");
        new DownloadStarter().startDownload(videos.get(0).mp4Url(), app);
        DownloadServiceTest.startAsAndroid(app);
        new DownloadStarter().startDownload(videos.get(1).mp4Url(), app);
        new DownloadStarter().startDownload(videos.get(2).mp4Url(), app);
        shadowOf(Looper.getMainLooper()).idle();
        // Built with the idle screen's intent once all three addresses are waiting, so it starts
        // with a non-empty waiting list.
        DownloadingActivity screen = Robolectric.buildActivity(DownloadingActivity.class, idle.getIntent()).setup().get();
        ListView waiting = (ListView) screen.findViewById(R.id.ListViewWaiting);
        // a second screen that the user closes while the downloads run: it hears no more of them
        DownloadingActivity closed = Robolectric.buildActivity(DownloadingActivity.class).setup().destroy().get();

        // Runs all three downloads; the broadcasts they send wait on the main looper.
        pool.runAll();
        // each broadcast in turn: percent, file count, waiting rows
        List<String> shown = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stepping one task at a time records the screen after each broadcast, which one call to
        // idle would pass straight over. A waiting list with no adapter yet is recorded as -.
        while (!main.isIdle()) {
            main.runOneTask();
            shown.add(text(screen, R.id.textView) + " " + text(screen, R.id.textView2) + " "
                    + (waiting.getAdapter() == null ? "-" : waiting.getAdapter().getCount()));
        }

        // After file 1 of 3 one address still waits; after file 2 of 3 none does.
        assertTrue(shown.toString(), shown.contains("100% 1/3 1"));
        assertTrue(shown.toString(), shown.contains("100% 2/3 0"));
        assertEquals("Completed", text(screen, R.id.textView));
        assertEquals("No Active Downloads", text(screen, R.id.txtActiveDownloads));
        // The destroyed screen's text stays empty, so no broadcast reached it.
        assertEquals("", text(closed, R.id.textView));
    }
}
