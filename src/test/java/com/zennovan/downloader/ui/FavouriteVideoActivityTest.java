/*
 * Checks the favourite videos screen, reached from the favourites menu, with two online videos and
 * one saved file. Online rows offer three options (download, view the link, share the link) and a
 * saved file offers two (play, share the file), each reached through the shared pick helper. It
 * also covers the toast when no player handles play, removal of a favourite by its heart, and a
 * recreate with the options dialog open, which rebuilds that dialog on the new screen.
 */
package com.zennovan.downloader.ui;

import static com.zennovan.downloader.ui.DownloadsActivityTest.pick;
import static com.zennovan.downloader.ui.DownloadsActivityTest.text;
import static com.zennovan.downloader.ui.ListScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.DownloadService;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class FavouriteVideoActivityTest {

    /**
     * Stores the mp4 link url-encoded inside a redirect path, so the download and view checks
     * below show the screen recovers the plain link from its src parameter.
     */
    private static VideoInfo scraped(FakeSite.Video v) throws Exception {
        // as the scrapers keep it: the page's video_redirect link
        return new VideoInfo(v.thumbUrl(), "/video_redirect/?src=" + URLEncoder.encode(v.mp4Url(), "UTF-8")
                + "&source=media_collage", v.title(), v.duration(), v.date());
    }

    @Test
    public void listsFiltersRemovesAndOffersTheOptionsOfEachKind() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        FakeSite.Video beach = FakeSite.videos("1000").get(0);
        FakeSite.Video piano = FakeSite.videos("1001").get(0);
        // A saved file uses its path as both thumbnail and url, with Unknown for duration and
        // date.
        String saved = "/sdcard/zrfbvideos/video/20160101_101010.mp4";
        db.addVideoFavorite(scraped(beach));
        db.addVideoFavorite(new VideoInfo(saved, saved, "20160101_101010", "Unknown", "Unknown"));
        db.addVideoFavorite(scraped(piano));

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        shadowOf(favourites).clickMenuItem(R.id.action_fav_video);
        ActivityController<FavouriteVideoActivity> shown = Robolectric.buildActivity(FavouriteVideoActivity.class,
                shadowOf(favourites).getNextStartedActivity()).setup();
        FavouriteVideoActivity screen = shown.get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        SiteSession.waitFor(() -> list.getAdapter() != null);

        // Rows come last-added first: piano, then the file, then beach.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(piano.title(), text(list, 0, R.id.txtName));
        assertEquals("20160101_101010", text(list, 1, R.id.txtName));
        assertEquals(beach.title(), text(list, 2, R.id.txtName));
        type(screen, "piano");
        assertEquals(1, list.getAdapter().getCount());
        type(screen, "");
        assertEquals(3, list.getAdapter().getCount());

        // Option 0 on an online row downloads; the returned value is ignored because that starts a
        // service, not an activity.
        pick(screen, list, 2, 0);
        // The latest dialog is the one just used, and its three items mark the row as online.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(beach.mp4Url(), download.getStringArrayListExtra("dwnList").get(0));
        // View opens the plain mp4 link taken from the redirect.
        assertEquals(Uri.parse(beach.mp4Url()), pick(screen, list, 2, 1).getData());
        Intent shareLink = pick(screen, list, 2, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shareLink.getStringExtra(Intent.EXTRA_TEXT).endsWith(beach.mp4Url()));

        Intent play = pick(screen, list, 1, 0);
        // Two items mark the saved file's row.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(new File(saved)), play.getData());
        // With activity checks on, Robolectric throws for an intent that no activity resolves, so
        // play fails, nothing is recorded as started, and the screen shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(pick(screen, list, 1, 0));
        assertEquals("Please install MX player from Google Play to play online videos.", ShadowToast.getTextOfLatestToast());
        // Checks are turned off again so the share chooser below can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        Intent shareFile = pick(screen, list, 1, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) shareFile.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(saved));

        // Tapping the heart on a fresh row view for piano removes it from both the list and the
        // database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewLove).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("20160101_101010", text(list, 0, R.id.txtName));
        assertEquals(2, db.getVideoFavorites(new ArrayList<ContactItem>()).size());
        type(screen, "piano");
        assertEquals(0, list.getAdapter().getCount());
        type(screen, "");
        assertEquals(2, list.getAdapter().getCount());

        // Opens the options of the file row so a dialog is showing when the screen is recreated.
        list.performItemClick(null, 1, 1);
        DownloadsActivityTest.dialogBuiltOn(shown.recreate().get());
    }
}
