/*
 * Checks the groups screen after login through ListScreens.useList. Only the fake site's groups
 * that are not offers are expected, in the fake site's order, and club filters them down to one
 * group. Row 1 must open owner 2003's page with the type Groups.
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
public class JoinedGroupActivityTest {

    @Test
    public void joinedGroupsOnlyAreScrapedCachedFilteredLovedOpenedAndRefreshed() throws Exception {
        MainActivity home = home();
        SiteSession.logIn();
        List<String> joined = new ArrayList<>();
        for (FakeSite.Owner g : FakeSite.groups()) if (!g.offer()) joined.add(g.name());
        useList(home, 5, R.id.listViewGroup, "Groups", joined, "club", Arrays.asList("Hiking Club"),
                1, FakeSite.owner("2003").url(), "Groups", R.string.refresh_table_groups);
    }
}
