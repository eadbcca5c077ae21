/*
 * After logIn, home section 0 lists the user's timeline videos newer than 2014, and the first
 * row's txtViewTag, txtTitle and txtUploadTime views are checked. Load More then reads the year
 * pages, 2014 first, and the toasts report each year's count until the end. At that point every
 * video of owner 1000 is listed in site order with its date and thumbnail, plus the footer row.
 * Choosing option 3 on the row titled "Graduation" must store it as the first favorite.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class MyProfileVideosActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ownVideosThenLoadMoreWalksTheYearPagesToTheEnd() throws Exception {
        MainActivity home = ListScreens.home();
        SiteSession.logIn();
        Activity screen = ListScreens.open(home, 0);
        ListView list = (ListView) screen.findViewById(R.id.listViewProfile);
        VideoLists.loaded();
        assertEquals("3 videos found", ShadowToast.getTextOfLatestToast());
        View row = list.getAdapter().getView(0, null, list);
        // The tag view joins the owner's name and the video title with two spaces.
        assertEquals("Sam Tester  Beach day", text(row, R.id.txtViewTag));
        assertEquals("0:42", text(row, R.id.txtTitle));
        assertEquals("July 4, 2016", text(row, R.id.txtUploadTime));

        // The chain ended on its own, so Load More goes on with 2014 ... 2010, one a tap. The list
        // on screen takes a load's rows only at its end.
        int rows = list.getAdapter().getCount();
        assertEquals(rows, VideoLists.rowsWhileLoadingMore(list));
        assertEquals("1 videos found", ShadowToast.getTextOfLatestToast());
        // These are the toasts for 2013 down to 2010 in turn, then the end: 2013 has one video and
        // the three years before it have none.
        for (String toast : new String[] {"1 videos found", "Try again, no videos found.",
                "Try again, no videos found.", "Try again, no videos found.", "Searching ended, thanks"}) {
            VideoLists.loadMore(list);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        List<FakeSite.Video> all = FakeSite.videos("1000");
        // The extra row is the Load More footer.
        assertEquals(all.size() + 1, list.getAdapter().getCount());
        for (int i = 0; i < all.size(); i++) {
            VideoInfo v = (VideoInfo) list.getAdapter().getItem(i);
            assertEquals(all.get(i).date(), v.getUploadTime());
            assertEquals(all.get(i).thumbUrl(), v.getThumb());
        }
        assertEquals("Graduation", ((VideoInfo) list.getAdapter().getItem(4)).getTitle());

        VideoLists.choose(list, 4, 3);
        assertEquals("Graduation", new DatabaseHelper(screen).getVideoFavorites(new ArrayList<>()).get(0).getName());
    }
}
