/*
 * Checks the liked pages screen after login through ListScreens.useList. Every fake site page is
 * expected, in the fake site's order, and viral filters them down to one page. Row 2 must open
 * owner 3003's page with the type Likes.
 */
package com.zennovan.downloader.ui;

import static com.zennovan.downloader.ui.ListScreens.*;

import com.zennovan.downloader.SiteSession;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class LikesActivityTest {

    @Test
    public void pagesAreScrapedCachedFilteredLovedOpenedAndRefreshed() throws Exception {
        MainActivity home = home();
        SiteSession.logIn();
        List<String> all = new ArrayList<>();
        for (FakeSite.Owner p : FakeSite.pages()) all.add(p.name());
        useList(home, 4, R.id.listViewLikes, "Likes", all, "viral", Arrays.asList("Best Viral Videos"),
                2, FakeSite.owner("3003").url(), "Likes", R.string.refresh_table_likes);
    }
}
