package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class SearchPeoplePageGroupActivityTest {

    private static List<String> found(String query) {
        List<String> names = new ArrayList<>();
        for (FakeSite.Owner o : FakeSite.search(query)) names.add(o.name());
        return names;
    }

    private static void search(Activity screen, String query) throws Exception {
        ((SearchView) screen.findViewById(R.id.action_search)).setQuery(query, true);
        VideoLists.loaded();
    }

    /** Searches "videos", whose chain ends before the cap: only its results, and no more to load. */
    private static void searchVideos(Activity screen, ListView list) throws Exception {
        search(screen, "videos");
        assertEquals(found("videos"), VideoLists.names(list));
        VideoLists.loadMore(list);
        assertEquals("No more search found", ShadowToast.getTextOfLatestToast());
        assertEquals(found("videos"), VideoLists.names(list));
    }

    @Test
    public void queryListsTheResultsLoadMoreFollowsThemAndATapOpensTheirVideos() throws Exception {
        MainActivity home = ListScreens.home();
        SiteSession.logIn();
        Activity screen = ListScreens.open(home, 6);
        ListView list = (ListView) screen.findViewById(R.id.lisViewSearch);
        search(screen, "a");
        List<String> all = found("a");
        assertEquals(all.subList(0, 8), VideoLists.names(list));
        SiteSession.holdTasks(true);
        ListAdapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
        SiteSession.runHeld();
        // Load More leaves the shown rows to the UI thread, which tells the list view
        assertEquals(list.getCount(), a.getCount());
        SiteSession.holdTasks(false);
        VideoLists.loaded();
        assertEquals(all, VideoLists.names(list));
        VideoLists.loadMore(list);
        assertEquals("No more search found", ShadowToast.getTextOfLatestToast());

        FakeSite.Owner anna = FakeSite.search("a").get(0);
        ListScreens.tapOpensVideos(screen, list, 0, anna.url() + "&ref=search", "Search");
    }

    /**
     * A chain that ends before the page cap leaves no link for Load More and no depth for the
     * next search, which again gets its first 4 pages (8 results). Each query lists only its own
     * results, and drops the last query's Load More link.
     */
    @Test
    public void aShortChainLeavesNothingToLoadMoreAndANewSearchStartsAfresh() throws Exception {
        MainActivity home = ListScreens.home();
        SiteSession.logIn();
        Activity screen = ListScreens.open(home, 6);
        ListView list = (ListView) screen.findViewById(R.id.lisViewSearch);
        searchVideos(screen, list);

        // Back closes the next query's dialog while it loads: a shown result still opens
        SiteSession.holdTasks(true);
        ((SearchView) screen.findViewById(R.id.action_search)).setQuery("a", true);
        ShadowDialog.getLatestDialog().onBackPressed();
        ListScreens.tapOpensVideos(screen, list, 0, FakeSite.search("videos").get(0).url() + "&ref=search", "Search");
        SiteSession.runHeld();
        SiteSession.holdTasks(false);
        VideoLists.loaded();
        assertEquals(found("a").subList(0, 8), VideoLists.names(list));
        searchVideos(screen, list);
    }
}
