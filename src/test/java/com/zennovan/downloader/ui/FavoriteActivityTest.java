/*
 * Checks the favourites screen across the three saved lists. One friend, one page and one group
 * are saved and toggled into favourites, then shown newest first, filtered, un-loved and tapped
 * through the ListScreens helpers. The database is read back to see an un-love reach the source
 * table as well as the favourites.
 */
package com.zennovan.downloader.ui;

import static com.zennovan.downloader.ui.ListScreens.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.GroupItem;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubsite.FakeSite;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void lovedItemsOfAllListsShowNewestFirstFilterUnloveEverywhereAndOpen() throws Exception {
        MainActivity home = home();
        DatabaseHelper db = new DatabaseHelper(home);
        FakeSite.Owner f = FakeSite.owner("1001"), p = FakeSite.owner("3002"), g = FakeSite.owner("2003");
        TimelineItem friend = new TimelineItem(f.name(), f.pictureUrl(), f.url(), true);
        TimelineItem page = new TimelineItem(p.name(), p.pictureUrl(), p.url(), true);
        GroupItem group = new GroupItem(g.name(), g.url(), true);
        db.saveItems(Arrays.asList(friend), "Friends");
        db.saveItems(Arrays.asList(page), "Likes");
        db.saveGroups(Arrays.asList(group), "Groups");
        // The items are toggled in this order, so the group, toggled last, is expected first on
        // the screen.
        db.toggleFavorite(friend, null);
        db.toggleFavorite(page, null);
        db.toggleFavorite(null, group);

        FavoriteActivity screen = (FavoriteActivity) open(home, 7);
        ListView list = (ListView) screen.findViewById(R.id.listFavorite);
        List<String> all = Arrays.asList(g.name(), p.name(), f.name());
        assertEquals(all, names(list));
        // Only the page's name matches viral.
        type(screen, "viral");
        assertEquals(Arrays.asList(p.name()), names(list));
        type(screen, "");
        assertEquals(all, names(list));

        // Row 1 is the page; un-loving it here also clears its loved flag in the Likes table.
        heart(list, 1);
        assertEquals(Arrays.asList(g.name(), f.name()), names(list));
        assertEquals(2, db.getFavorites(new ArrayList<>()).size());
        assertFalse(db.getTimelineItems("Likes").get(0).isLoved());
        type(screen, "viral");
        // The filter is applied again to the shortened list, so no row matches it any more.
        assertTrue(names(list).isEmpty());
        type(screen, "");
        assertEquals(Arrays.asList(g.name(), f.name()), names(list));
        // The group opens the videos screen with its url and the type other.
        tapOpensVideos(screen, list, 0, g.url(), "other");
    }
}
