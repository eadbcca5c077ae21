package com.zennovan.downloader.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.downloader.ui.DownloadsActivityTest;
import com.zennovan.downloader.ui.OnlineVideosActivity;
import com.zennovan.downloader.ui.VideoLists;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadOptionsDialogTest {

    /** A tap on a group's video decodes its .mp4 address; each option then does its part. */
    @Test
    public void downloadPlayShareAndFavouriteTheTappedVideo() throws Exception {
        SiteSession.logIn();
        Application app = RuntimeEnvironment.getApplication();
        // The extras name owner 2001's page and mark the list as the Groups type.
        Intent open = new Intent(app, OnlineVideosActivity.class)
                .putExtra("friendsPageUrl", FakeSite.owner("2001").url()).putExtra("Type", "Groups");
        ActivityController<OnlineVideosActivity> shown = Robolectric.buildActivity(OnlineVideosActivity.class, open).setup();
        OnlineVideosActivity screen = shown.get();
        ListView list = (ListView) screen.findViewById(R.id.listViewVideos);
        VideoLists.loaded();
        List<FakeSite.Video> videos = FakeSite.videos("2001");

        // Each call passes the row and then the option number, and the video checked afterwards is
        // always the one at that row.
        VideoLists.choose(list, 0, 0);
        // The download option starts a service, not an activity, and its dwnList extra holds
        // exactly the one decoded address.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(Collections.singletonList(videos.get(0).mp4Url()), service.getStringArrayListExtra("dwnList"));
        // Download also shows the start toast.
        assertEquals("Downloading started", ShadowToast.getTextOfLatestToast());

        VideoLists.choose(list, 1, 1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(videos.get(1).mp4Url(), play.getDataString());
        assertEquals("video/*", play.getType());

        VideoLists.choose(list, 2, 2);
        // The share option starts a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Please check out this video link:\n\n" + videos.get(2).mp4Url(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        VideoLists.choose(list, 1, 3);
        // No favourite was saved earlier in this test, so the first one read back is row 1's
        // video.
        ContactItem favourite = new DatabaseHelper(app).getVideoFavorites(new ArrayList<>()).get(0);
        assertEquals(videos.get(1).title(), favourite.getName());

        // A plain tap on row 0 opens the options dialog. The recreated activity is then handed to
        // DownloadsActivityTest.dialogBuiltOn.
        list.performItemClick(null, 0, 0);
        DownloadsActivityTest.dialogBuiltOn(shown.recreate().get());
    }
}
