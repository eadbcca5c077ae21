package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedActivityTest {

    /**
     * The feed has 9 pages of 2. A load follows "See More Stories" 3 times and keeps the next
     * link; Load More resumes there with 2 pages more allowed, so it reaches the end, and the list
     * on screen takes its rows only when it ends. The live stream's link (no .mp4) is skipped, and
     * each entry keeps its own title, link and date.
     */
    @Test
    public void feedToThePageCapThenLoadMoreGoesDeeperToTheEnd() throws Exception {
        MainActivity home = ListScreens.home();
        SiteSession.logIn();
        Activity screen = ListScreens.open(home, 2);
        ListView list = (ListView) screen.findViewById(R.id.listViewNewsFeed);
        VideoLists.loaded();
        assertEquals("7 videos found", ShadowToast.getTextOfLatestToast());
        int rows = list.getAdapter().getCount();
        assertEquals(rows, VideoLists.rowsWhileLoadingMore(list));
        assertEquals("10 videos found", ShadowToast.getTextOfLatestToast());
        VideoLists.loadMore(list);
        assertEquals("Searching ended, thanks", ShadowToast.getTextOfLatestToast());

        List<FakeSite.Video> mp4s = new ArrayList<>();
        for (FakeSite.Video v : FakeSite.videos("feed")) if (v.mp4().endsWith(".mp4")) mp4s.add(v);
        assertEquals(mp4s.size() + 1, list.getAdapter().getCount());
        for (int i = 0; i < mp4s.size(); i++) {
            VideoInfo v = (VideoInfo) list.getAdapter().getItem(i);
            assertEquals(mp4s.get(i).duration(), v.getDuration());
            assertEquals(mp4s.get(i).date(), v.getUploadTime());
            assertTrue(v.getDownloadUrl().contains(mp4s.get(i).mp4() + "&source"));
        }
        assertEquals("Anna Berg  Piano", ((VideoInfo) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Funny Vine Videos Daily Dancing parrot", ((VideoInfo) list.getAdapter().getItem(5)).getTitle());

        VideoLists.choose(list, 1, 3);
        assertEquals("Best Viral Videos Top ten fails",
                new DatabaseHelper(screen).getVideoFavorites(new ArrayList<>()).get(0).getName());
    }
}
