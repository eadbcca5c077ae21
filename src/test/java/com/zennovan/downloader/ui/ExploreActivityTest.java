/*
 * Checks the in-app browser screen and its help screen. Touch events and resource loads on the
 * WebView are faked through Robolectric: a touch that moves far counts as a scroll, and one that
 * moves a few pixels counts as a tap. Only after a tap does a loaded .mp4 reveal the download
 * action, and its click starts the download service with that link. Back navigates inside the page
 * while it can and finishes the screen once it cannot.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.downloader.helper.DownloadService;
import com.zennovan.downloader.model.ItemState;
import com.zennovan.downloader.uihelp.HelpExploreActivity;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {

    @Test
    public void aVideoLoadedAfterATapCanBeDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExploreActivity explore = (ExploreActivity) ListScreens.open(ListScreens.home(), 3);
        // Idling lets the start-page load posted during setup run before the last loaded url is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) explore.findViewById(R.id.webV);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("https://m.facebook.com", shadowWeb.getLastLoadedUrl());
        MenuItem download = ((Toolbar) explore.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.action_downloads);
        // The first video of the fake site's user supplies a real .mp4 link to report as loaded.
        String mp4 = FakeSite.videos(FakeSite.user().id()).get(0).mp4Url();

        // After a scroll, and before any video, nothing is offered or started.
        touch(web, MotionEvent.ACTION_DOWN, 10, 10);
        // A 190 pixel move is a scroll, so the .mp4 loaded after it must not be offered.
        touch(web, MotionEvent.ACTION_MOVE, 10, 200);
        touch(web, MotionEvent.ACTION_UP, 10, 200);
        shadowWeb.getWebViewClient().onLoadResource(web, mp4);
        assertFalse(download.isVisible());
        // The click is still delivered to the hidden action, so the absent service shows it does
        // nothing without a video.
        shadowOf(explore).clickMenuItem(R.id.action_downloads);
        assertNull(shadowOf(app).getNextStartedService());

        // A tap (a finger moves a little) watches the loaded resources for an .mp4.
        touch(web, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 2 and 3 pixels stays within a tap.
        touch(web, MotionEvent.ACTION_MOVE, 12, 13);
        touch(web, MotionEvent.ACTION_UP, 12, 13);
        // A non-video resource after the tap leaves the action hidden; only the .mp4 below reveals
        // it.
        shadowWeb.getWebViewClient().onLoadResource(web, FakeSite.BASE + "/files/page.jpg");
        assertFalse(download.isVisible());
        shadowWeb.getWebViewClient().onLoadResource(web, mp4);
        assertTrue(download.isVisible());
        assertEquals("Video occure.", ShadowToast.getTextOfLatestToast());

        shadowOf(explore).clickMenuItem(R.id.action_downloads);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The list extra holds exactly the one link that was seen.
        assertEquals(new ArrayList<>(Arrays.asList(mp4)), started.getStringArrayListExtra("dwnList"));

        // setCanGoBack fakes page history, so the first back calls goBack once and keeps the
        // screen, and the second finishes it.
        shadowWeb.setCanGoBack(true);
        explore.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(explore.isFinishing());
        shadowWeb.setCanGoBack(false);
        explore.onBackPressed();
        assertTrue(explore.isFinishing());
    }

    private static void touch(WebView web, int action, float x, float y) {
        // The down time and event time are both the current uptime, and each call obtains a new
        // event.
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void helpShowsTheThreeStepsWithTheirPictures() {
        // Built directly, without the home menu, since only its help action is used.
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        shadowOf(explore).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(explore).getNextStartedActivity();
        assertEquals(HelpExploreActivity.class.getName(), help.getComponent().getClassName());
        HelpExploreActivity steps = Robolectric.buildActivity(HelpExploreActivity.class, help).setup().get();
        // Idling lets the help list lay out, so getChildAt below returns a real row view.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) steps.findViewById(R.id.listViw);
        ListAdapter rows = list.getAdapter();
        // Checks that a laid-out row shows the label, not only that the adapter holds it.
        assertEquals("Tap on video:",
                ((TextView) list.getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        String[] labels = {"Login with Facebook account:", "Tap on video:", "Click on download icon:"};
        int[] pictures = {R.drawable.login, R.drawable.tap_video, R.drawable.dnd};
        assertEquals(3, rows.getCount());
        // Each ItemState pairs a step's label with its drawable, in step order.
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((ItemState) rows.getItem(i)).getLabel());
            assertEquals(pictures[i], ((ItemState) rows.getItem(i)).getImage());
        }
    }
}
