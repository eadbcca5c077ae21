/*
 * Robolectric tests of DownloadStarter and DownloadService. The first address goes to
 * DownloadStarter, then startAsAndroid plays Android's part by starting the requested service and
 * listing it as running, so later addresses join that service's queue. A paused executor holds
 * every AsyncTask until the test lets it run. progress then runs the held tasks and reads the
 * progress broadcasts back as text. The tests cover two downloads in order, a stream without a
 * length followed by a failing address, and the limit on queued addresses.
 */
package com.zennovan.downloader.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zennovan.viddownloaderfb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Holds the service's download task until the test lets it run. */
    private final PausedExecutorService pool = new PausedExecutorService();

    /**
     * Runs before each test: it starts FakeSite, mounts external storage for the downloaded files,
     * and sends AsyncTasks to the paused pool, so queue answers can be checked while the first
     * download waits.
     */
    @Before
    public void phone() {
        FakeSite.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(pool);
    }

    /** Android's part: starts the service DownloadStarter asked for and lists it as running. */
    public static void startAsAndroid(Application app) {
        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), asked.getComponent().getClassName());
        // Delivers the asked-for intent once, as start id 1.
        Robolectric.buildService(DownloadService.class, asked).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the service as running is what lets the next startDownload join the queue, as
        // the queue toasts in the tests expect.
        shadowOf(am).setServices(Collections.singletonList(running));
    }

    @Test
    public void anAddressIsDownloadedAndAnotherJoinsTheQueue() throws Exception {
        FakeSite.Video first = FakeSite.videos("1000").get(0);
        FakeSite.Video second = FakeSite.videos("1001").get(0);
        new DownloadStarter().startDownload(first.mp4Url(), app);
        assertEquals("Downloading started", ShadowToast.getTextOfLatestToast());
        startAsAndroid(app);
        new DownloadStarter().startDownload(second.mp4Url(), app);
        // The queue answer reaches the toast only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.added_dwn_que), ShadowToast.getTextOfLatestToast());

        // One line per finished file, at 100 percent with its count out of 2, then one completed
        // line.
        assertEquals(Arrays.asList("100 1/2", "100 2/2", "completed"), progress());
        assertEquals(app.getString(R.string.downloads_complete), ShadowToast.getTextOfLatestToast());
        // The second name of one second is numbered, so the last name holds the second.
        File folder = new File(Environment.getExternalStorageDirectory(), "zrfbvideos/video");
        String[] names = folder.list();
        // After sorting, a plain name comes before the same name with a _n suffix, because '.'
        // sorts before '_'; the later download's name therefore comes last.
        Arrays.sort(names);
        for (String name : names) {
            // Names are eight digits, an underscore and six digits, with an optional _n suffix.
            assertTrue(name, name.matches("\\d{8}_\\d{6}(_\\d+)?\\.mp4"));
        }
        assertArrayEquals(FakeSite.videoBytes(second.mp4()),
                Files.readAllBytes(new File(folder, names[names.length - 1]).toPath()));
    }

    /** Runs the queued downloads and lists their progress broadcasts as "percent file/files". */
    private List<String> progress() {
        // runAll runs every held background task; idling then delivers what they posted to the
        // main thread, including broadcasts and toasts.
        pool.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> progress = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only the service's progress action is kept; any other broadcast is skipped.
            if (sent.getAction().equals("com.appname.compahnyname.download")) {
                // A broadcast marked completed is shown as such, without its percent and counts.
                progress.add(sent.getBooleanExtra("completed", false) ? "completed" : sent.getStringExtra("Percent")
                        + " " + sent.getStringExtra("CompleteFile") + "/" + sent.getStringExtra("TotalFile"));
            }
        }
        return progress;
    }

    @Test
    public void aVideoOfUnknownLengthAndAFailedOneStillEndTheQueue() throws Exception {
        // a server that streams the video without a length, as chunked answers do
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v.mp4", ex -> {
            // A length of 0 makes the JDK server send a chunked body, so the client sees no
            // Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(FakeSite.videoBytes("v.mp4"));
            ex.close();
        });
        server.start();
        new DownloadStarter().startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4", app);
        startAsAndroid(app);
        // This address does not exist on FakeSite, so the second download fails.
        new DownloadStarter().startDownload(FakeSite.BASE + "/files/none.mp4", app);
        shadowOf(Looper.getMainLooper()).idle();

        // The file without a length reports 0 percent as file 1 of 2; the failed one adds no line,
        // yet the queue still ends with completed.
        assertEquals(Arrays.asList("0 1/2", "completed"), progress());
        // The last toast reports the failure, not the completion.
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        server.stop(0);
    }

    @Test
    public void theQueueTakesAHundredAddressesAtMost() {
        String url = FakeSite.videos("1000").get(0).mp4Url();
        new DownloadStarter().startDownload(url, app);
        startAsAndroid(app);
        List<String> answers = new ArrayList<>();
        // The running first download counts toward the limit, so 99 addresses are accepted and the
        // 100th is refused.
        for (int i = 0; i < 100; i++) {
            new DownloadStarter().startDownload(url, app);
            // Idling after each call makes the toast read next belong to that call.
            shadowOf(Looper.getMainLooper()).idle();
            answers.add(ShadowToast.getTextOfLatestToast());
        }

        List<String> expected = new ArrayList<>(Collections.nCopies(99, app.getString(R.string.added_dwn_que)));
        expected.add(app.getString(R.string.max_dwn_que));
        assertEquals(expected, answers);
        // the service lets go of its queue receiver only when its downloads end
        pool.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
