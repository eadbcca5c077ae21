/*
 * Robolectric tests of DatabaseHelper, each on a fresh database: saving timeline and group rows,
 * counting them, toggling favourites and removing one link from every list. Two helpers read
 * results back. ids lists a table's ID column in order, and favorites renders each favourite as
 * name, thumbnail and loved flag.
 */
package com.zennovan.downloader.database;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.zennovan.downloader.model.GroupItem;
import com.zennovan.downloader.model.TimelineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private List<Long> ids(String table) {
        List<Long> r = new ArrayList<>();
        // IDs are read with raw SQL, so the test checks the stored index itself and not just the
        // items read back.
        Cursor c = db.getReadableDatabase().rawQuery("Select ID from " + table + " ORDER BY ID", null);
        while (c.moveToNext()) r.add(c.getLong(0));
        c.close();
        return r;
    }

    private List<String> favorites() {
        List<String> r = new ArrayList<>();
        // getFavorites is started from an empty list, so the strings reflect only the stored
        // favourites.
        for (TimelineItem t : db.getFavorites(new ArrayList<>())) r.add(t.getName() + " " + t.getThumb() + " " + t.isLoved());
        return r;
    }

    @Test
    public void savedRowsTakeTheIndexFollowedByOneKeepTheirOrderAndAreCounted() {
        List<TimelineItem> pages = new ArrayList<>();
        List<Long> expected = new ArrayList<>();
        // Twelve pages, and only index 10 is loved. The ID expected for index i is i*10+1, so
        // index 0 is 1, index 1 is 11, and index 11 is 111.
        for (int i = 0; i < 12; i++) {
            // Each name is wrapped in double quotes; the p11 read back below shows they come back
            // without them.
            pages.add(new TimelineItem("\"p" + i + "\"", "t", "u" + i, i == 10));
            expected.add(i * 10L + 1);
        }
        db.saveItems(pages, "Likes");
        // Saving the first page a second time leaves the IDs and the count as they were, so the
        // duplicate adds no row.
        db.saveItems(pages.subList(0, 1), "Likes");
        assertEquals(expected, ids("Likes"));
        assertEquals(12, db.countRows("Likes"));
        List<TimelineItem> read = db.getTimelineItems("Likes");
        assertEquals("p11", read.get(11).getName());
        assertTrue(read.get(10).isLoved() && !read.get(11).isLoved());

        db.saveGroups(Arrays.asList(new GroupItem("g0", "v0", false), new GroupItem("g1", "v1", true)), "Groups");
        // Groups follow the same numbering, so two groups get IDs 1 and 11.
        assertEquals(Arrays.asList(1L, 11L), ids("Groups"));
        assertTrue(db.getGroups(new ArrayList<>()).get(1).isLoved());
        assertEquals(2, db.countRows("Groups"));
        // A table with nothing saved counts zero.
        assertEquals(0, db.countRows("Friends"));
    }

    @Test
    public void toggleFavoriteAddsThenRemovesAndFavoritesComeNewestFirst() {
        TimelineItem friend = new TimelineItem("Anna", "pic", "u1", false);
        GroupItem group = new GroupItem("Hikers", "u2", false);
        db.toggleFavorite(friend, null);
        db.toggleFavorite(null, group);
        // Each toggle on an item that is not yet a favourite stores it as loved. The group was
        // added last and comes first, and its thumbnail reads back as /mnt/sdcard.
        assertEquals(Arrays.asList("Hikers /mnt/sdcard true", "Anna pic true"), favorites());
        // A second toggle on the same friend removes that friend's favourite.
        db.toggleFavorite(friend, null);
        assertEquals(Arrays.asList("Hikers /mnt/sdcard true"), favorites());
        db.toggleFavorite(friend, null);
        db.toggleFavorite(null, group);
        // A third toggle on the friend adds it again, and the second toggle on the group removes
        // the group, so only the friend remains.
        assertEquals(Arrays.asList("Anna pic true"), favorites());
    }

    @Test
    public void removeEverywhereUnlovesTheUrlInAllListsAndDropsItsFavorite() {
        // Both items are loved. The one removed below has link u, which the group also uses; the
        // other one has link v.
        TimelineItem gone = new TimelineItem("A", "t", "u", true), kept = new TimelineItem("B", "t", "v", true);
        db.saveItems(Arrays.asList(gone, kept), "Friends");
        db.saveItems(Arrays.asList(gone), "Likes");
        db.saveGroups(Arrays.asList(new GroupItem("A", "u", true)), "Groups");
        db.toggleFavorite(gone, null);
        db.toggleFavorite(kept, null);
        // Link u appears in Friends, Likes, Groups and the favourites. Afterwards only the entries
        // for link v stay loved, and only its favourite remains.
        db.removeEverywhere("u");
        assertFalse(db.getTimelineItems("Friends").get(0).isLoved());
        assertTrue(db.getTimelineItems("Friends").get(1).isLoved());
        assertFalse(db.getTimelineItems("Likes").get(0).isLoved());
        assertFalse(db.getGroups(new ArrayList<>()).get(0).isLoved());
        assertEquals(Arrays.asList("B t true"), favorites());
    }
}
