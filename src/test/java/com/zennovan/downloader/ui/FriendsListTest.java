/*
 * Checks the friends screen first while logged out, where a login dialog holding a web view opens
 * and no list adapter is set. After login it runs ListScreens.useList with the fake site's friends
 * sorted case-insensitively. The filter e keeps four names, row 1 must open owner 1002's page, and
 * taps use the type Friends.
 */
package com.zennovan.downloader.ui;

import static com.zennovan.downloader.ui.ListScreens.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {

    @Test
    public void loggedOutAsksToLogInThenFriendsAreScrapedSortedCachedFilteredLovedAndRefreshed() throws Exception {
        MainActivity home = home();
        // Kept to prove the screen opens a new dialog rather than leaving an older one as the
        // latest.
        Dialog before = ShadowDialog.getLatestDialog();
        ListView out = (ListView) open(home, 1).findViewById(R.id.listViewFriends);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webV));
        assertNull(out.getAdapter());

        SiteSession.logIn();
        List<String> all = new ArrayList<>();
        for (FakeSite.Owner f : FakeSite.friends()) all.add(f.name());
        all.sort(String.CASE_INSENSITIVE_ORDER);
        useList(home, 1, R.id.listViewFriends, "Friends", all, "e", Arrays.asList("Anna Berg", "Ben Costa", "David Evans", "Emma Fischer"),
                1, FakeSite.owner("1002").url(), "Friends", R.string.refresh_table_friends);
    }
}
