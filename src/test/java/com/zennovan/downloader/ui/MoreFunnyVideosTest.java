/*
 * Logs in, opens home section 8 and checks its seven category titles in order. It then taps index
 * 5, builds FunnySearchPages from the intent that the tap starts, and checks that this screen
 * lists the search results for that title.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.viddownloaderfb.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class MoreFunnyVideosTest {

    @Test
    public void aCategorySearchesItsTitleAndATapOpensTheResultsVideos() throws Exception {
        MainActivity home = ListScreens.home();
        SiteSession.logIn();
        Activity menu = ListScreens.open(home, 8);
        ListView categories = (ListView) menu.findViewById(R.id.listViewMan);
        String[] titles = {"Funny Vine Videos", "Crazy Videos", "Best Videos", "The Craziest Videos",
                "Keek Videos", "Amazing Videos", "Best Viral Videos"};
        assertEquals(titles.length, categories.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], categories.getAdapter().getItem(i));

        // Position 5 is "Amazing Videos", the title that the search below uses.
        categories.performItemClick(null, 5, 5);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FunnySearchPages.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lisViewSearch);
        VideoLists.loaded();
        // The search for the tapped title yields one owner here, so the screen must list just that
        // name, with the footer left out.
        FakeSite.Owner keek = FakeSite.search("Amazing Videos").get(0);
        assertEquals(Collections.singletonList(keek.name()), VideoLists.names(list));
        VideoLists.loadMore(list);
        assertEquals("No more search found", ShadowToast.getTextOfLatestToast());

        // The owner's url already has a query, so ref=search joins it with "&". The row must open
        // that url with "Search".
        ListScreens.tapOpensVideos(screen, list, 0, keek.url() + "&ref=search", "Search");
    }
}
