/*
 * Builds OnlineVideosActivity straight from an intent carrying a page url in "friendsPageUrl" and
 * a "Type", after logIn. Each case must list every video of the named owner, in site order with
 * its duration and date, and a Load More afterwards must report the end. For the user's own page,
 * the next Load More adds one row from a year page.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class OnlineVideosActivityTest {

    /** Each Type follows its own paging text through all the owner's pages; then the end. */
    @Test
    public void eachTypeListsAllTheVideosOfThePageItNames() throws Exception {
        SiteSession.logIn();
        // Each case is {Type, owner id, suffix}. The search suffix joins with "&" after a url that
        // already has a query and with "?" after one that has none.
        String[][] cases = {{"Friends", "1003", ""}, {"Likes", "3003", ""}, {"Groups", "2001", ""},
                {"Search", "1005", "&ref=search"}, {"Search", "2003", "?ref=search"}, {"other", "3001", ""}};
        for (String[] c : cases) {
            String url = FakeSite.owner(c[1]).url() + c[2];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineVideosActivity.class)
                    .putExtra("friendsPageUrl", url).putExtra("Type", c[0]);
            OnlineVideosActivity screen = Robolectric.buildActivity(OnlineVideosActivity.class, intent).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.listViewVideos);
            VideoLists.loaded();
            List<FakeSite.Video> all = FakeSite.videos(c[1]);
            // The url, given as the message, tells which case failed.
            assertEquals(url, all.size() + " videos found", ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < all.size(); i++) {
                VideoInfo v = (VideoInfo) list.getAdapter().getItem(i);
                assertEquals(all.get(i).duration(), v.getDuration());
                assertEquals(all.get(i).date(), v.getUploadTime());
            }
            // Every page is already listed, so this tap must report the end.
            VideoLists.loadMore(list);
            assertEquals("Searching ended, thanks", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Load More goes on with the timeline's year pages; the list on screen takes them at the end. */
    @Test
    public void loadMoreShowsAYearPageWhenItsLoadEnds() throws Exception {
        SiteSession.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineVideosActivity.class)
                .putExtra("friendsPageUrl", FakeSite.owner("1000").url()).putExtra("Type", "Friends");
        OnlineVideosActivity screen = Robolectric.buildActivity(OnlineVideosActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listViewVideos);
        VideoLists.loaded();
        int rows = list.getAdapter().getCount();
        // Equal counts mean the rows appear only when the load ends, not while its background part
        // runs.
        assertEquals(rows, VideoLists.rowsWhileLoadingMore(list));
        assertEquals("1 videos found", ShadowToast.getTextOfLatestToast());
        // The one added row is the single video of the first year page, matching the "1 videos
        // found" toast.
        assertEquals(rows + 1, list.getAdapter().getCount());
    }
}
