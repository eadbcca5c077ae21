package com.zennovan.downloader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.GroupItem;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opens the list screens from the home menu and does the user's part on them. */
final class ListScreens {

    static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a home menu section and starts the screen it asks for. */
    static Activity open(MainActivity home, int section) throws ClassNotFoundException {
        home.openSection(section);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Taps the action bar's search action while its SearchView is closed, which opens it, then
     * types the text into its box a letter at a time, or clears it.
     */
    static void type(Activity screen, String text) {
        if (screen.findViewById(R.id.search_src_text) == null) screen.findViewById(R.id.action_search).performClick();
        TextView box = (TextView) screen.findViewById(R.id.search_src_text);
        for (int i = text.isEmpty() ? 0 : 1; i <= text.length(); i++) box.setText(text.substring(0, i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(ListView list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            r.add(o instanceof GroupItem ? ((GroupItem) o).getName() : ((TimelineItem) o).getName());
        }
        return r;
    }

    /** Taps the heart of row position. */
    static void heart(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View heart = row.findViewById(R.id.imageViewLove);
        (heart != null ? heart : row.findViewById(R.id.imageView)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row position and checks the videos screen it asks for. */
    static void tapOpensVideos(Activity screen, ListView list, int position, String url, String type) {
        list.performItemClick(null, position, position);
        Intent videos = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnlineVideosActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(url, videos.getStringExtra("friendsPageUrl"));
        assertEquals(type, videos.getStringExtra("Type"));
    }

    private static boolean loved(Object item) {
        return item instanceof GroupItem ? ((GroupItem) item).isLoved() : ((TimelineItem) item).isLoved();
    }

    private static boolean loved(DatabaseHelper db, String table, int row) {
        return loved(table.equals("Groups") ? db.getGroups(new ArrayList<>()).get(row) : db.getTimelineItems(table).get(row));
    }

    /**
     * Friends, pages or groups, logged in: opens the section, waits for the scrape and its save in
     * table, filters, loves and un-loves row, taps it, reopens from the table and refreshes.
     */
    static void useList(MainActivity home, int section, int listId, String table, List<String> all,
            String query, List<String> found, int row, String url, String type, int refreshed) throws Exception {
        Activity screen = open(home, section);
        ListView list = (ListView) screen.findViewById(listId);
        DatabaseHelper db = new DatabaseHelper(screen);
        SiteSession.waitFor(() -> list.getAdapter() != null && db.countRows(table) == all.size());
        assertEquals(all, names(list));
        type(screen, query);
        assertEquals(found, names(list));
        type(screen, "");
        assertEquals(all, names(list));

        Object item = list.getAdapter().getItem(row);
        heart(list, row);
        assertTrue(loved(item) && loved(db, table, row));
        assertEquals(all.get(row), db.getFavorites(new ArrayList<>()).get(0).getName());
        heart(list, row);
        assertFalse(loved(item) || loved(db, table, row));
        assertTrue(db.getFavorites(new ArrayList<>()).isEmpty());
        heart(list, row);
        tapOpensVideos(screen, list, row, url, type);

        Activity again = open(home, section);
        ListView cached = (ListView) again.findViewById(listId);
        assertEquals(all, names(cached));
        assertTrue(loved(cached.getAdapter().getItem(row)));

        SiteSession.holdTasks(true);
        shadowOf(again).clickMenuItem(R.id.action_refresh);
        assertEquals(0, db.countRows(table));
        // The fetch leaves the shown rows to the UI thread: a list view whose adapter's rows
        // change unannounced throws on its next layout.
        SiteSession.runHeld();
        assertEquals(cached.getCount(), cached.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // a filter typed while the save runs: the whole list is saved
        type(again, query);
        SiteSession.runHeld();
        SiteSession.holdTasks(false);
        assertEquals(all.size(), db.countRows(table));
        type(again, "");
        assertEquals(all, names(cached));
        assertEquals(again.getString(refreshed), ShadowToast.getTextOfLatestToast());
        // the fetch again shows the favourite loved, and its heart removes it
        assertTrue(loved(cached.getAdapter().getItem(row)));
        heart(cached, row);
        assertTrue(db.getFavorites(new ArrayList<>()).isEmpty());
    }
}
