/*
 * Shows the user's friends in a searchable list, read from the local "Friends" table when it has
 * rows and otherwise scraped from the mobile site's friends pages using the stored web cookies. A
 * fetch task fills the shared loaded list on a background thread. Back on the UI thread it moves
 * those items into friends, sorts them by name, copies them into allFriends, binds a new adapter
 * and starts a save back into the table. The adapter is built over the friends list, so search
 * filtering rewrites that list in place from the allFriends copy. Refresh clears both lists and
 * the table before fetching again, and tapping a row opens the video screen for that friend's
 * page.
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.LovedFriendAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FriendsList extends ActionBarActivity {

    private ListView friendsListView;
    private LovedFriendAdapter adapter;
    /**
     * friends is what the adapter shows, and filtering clears and refills it; allFriends keeps the
     * full set that the filter copies from.
     */
    private List<TimelineItem> friends, allFriends;
    /**
     * Only fetchFriends adds to this, on the background thread, and showResults drains it into
     * friends, so it is empty between fetches.
     */
    private List<TimelineItem> loaded = new ArrayList<>();
    private SearchView searchView;
    /**
     * This is the first friends page; later pages are reached through the links that fetchFriends
     * follows.
     */
    private String friendsUrl = "https://m.facebook.com/profile.php?v=friends";

    /**
     * Called from onCreateOptionsMenu, so searchView exists only after the menu is inflated.
     */
    private void setupSearch(Menu menu) {
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // the first query callback is ignored
            private boolean skipInitialQuery = true;

            @Override
            public boolean onQueryTextChange(String query) {
                boolean handled = false;
                // The first callback of either kind only clears the flag and returns true, leaving
                // the list as it is; every later callback filters with the lowercased query and
                // returns false.
                if (skipInitialQuery) {
                    skipInitialQuery = false;
                    handled = true;
                } else {
                    filterFriends(query.toLowerCase(Locale.getDefault()));
                }

                return handled;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                boolean handled = false;
                if (skipInitialQuery) {
                    skipInitialQuery = false;
                    handled = true;
                } else {
                    filterFriends(query.toLowerCase(Locale.getDefault()));
                }

                return handled;
            }
        });
    }

    /**
     * title both labels the progress dialog and, in showResults, decides whether the refresh toast
     * appears, so callers pass either the fetching string or the upgrading string.
     */
    private class FetchFriendsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String pageUrl, title;

        public FetchFriendsTask(String pageUrl, String title) {
            this.pageUrl = pageUrl;
            this.title = title;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, and results reach the list only through loaded, which is
            // read later in showResults.
            fetchFriends(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FriendsList.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            // The dialog can't be cancelled, so it stays up until showResults has rebuilt the
            // list.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void showResults(Void aVoid) {
            // Called from onPostExecute, so it runs on the UI thread after the whole page walk has
            // finished.
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Items are appended, not replaced; both callers start the fetch with friends empty,
            // so the result is just the scraped set.
            friends.addAll(loaded);
            // Emptying loaded keeps a later fetch from adding these items a second time.
            loaded.clear();
            Collections.sort(friends, TimelineItem.byName);
            // allFriends is filled after the sort, so clearing the search restores the sorted
            // order.
            allFriends.addAll(friends);
            // A fresh adapter is bound over the same friends list, even if one was bound before.
            adapter = new LovedFriendAdapter(FriendsList.this, friends, true);
            friendsListView.setAdapter(adapter);

            // Nothing is saved when the scrape found no friends, so the table stays empty and a
            // later onCreate fetches again.
            if (friends.size() > 0) {
                new SaveFriendsTask().execute();
            }

            // Only a refresh passes the upgrading title, so this toast follows a refresh and not
            // the first fetch.
            if (title.equals(getResources().getString(R.string.upgarding_table))) {
                new ToastHelper().showMessage(FriendsList.this, getResources().getString(R.string.refresh_table_friends));
            }
        }
    }

    /**
     * Writes the snapshot to the Friends table on a background thread, with no steps before or
     * after.
     */
    private class SaveFriendsTask extends AsyncTask<Void, Void, Void> {
        // taken on the UI thread, so a search typed while the save runs does not change it
        private final List<TimelineItem> items = new ArrayList<>(friends);

        @Override
        protected Void doInBackground(Void... params) {
            new DatabaseHelper(FriendsList.this).saveItems(items, "Friends");
            return null;
        }
    }

    /**
     * Runs on the background thread. Each call scrapes one page into loaded, then follows the
     * "See More Friends" link by recursion until a page has no such link. An IOException ends the
     * walk quietly, and items from earlier pages stay in loaded.
     */
    private void fetchFriends(String friendsPageUrl) {
        try {
            // Sends the web login's cookies so the page is requested as the signed-in user; a read
            // slower than 3000 ms throws an IOException and ends the walk.
            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            Document doc = Jsoup.connect(friendsPageUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(3000)
                    .header("Cookie", cookies)
                    .get();

            // Each row of the friends table gives one friend: the name from the image alt text,
            // the picture from its src and the profile path from the link, which is made absolute
            // with the site host.
            Elements links = doc.select("div.w table.m tbody tr");
            for (Element link : links) {
                String name = link.select("td.w img").attr("alt");
                String imageUrl = link.select("td.w img").attr("src");
                String friendRef = link.select("td.w a").attr("href");

                // A new DatabaseHelper per row checks whether the absolute profile URL is marked
                // as a favorite.
                loaded.add(new TimelineItem(name, imageUrl, "https://m.facebook.com" + friendRef,
                        new DatabaseHelper(FriendsList.this).isFavorite("https://m.facebook.com" + friendRef)));
            }

            Elements moreLinks = doc.select("div#m_more_friends a");
            for (Element link : moreLinks) {
                String seeMore = link.attr("href");
                String text = link.text();
                // Only a link with exactly this text is followed, and break stops at the first
                // match, so each page leads to at most one more.
                if (text.equals("See More Friends")) {
                    fetchFriends("https://m.facebook.com" + seeMore);
                    break;
                }
            }

        } catch (IOException e) {

        }
    }

    /**
     * Rebuilds friends in place from allFriends and notifies the adapter. For example, with
     * allFriends Ann, Bob, Dan and text "an", Ann and Dan stay; empty text restores all three in
     * allFriends order.
     */
    public void filterFriends(String text) {
        // Lowercased again here because the method is public and callers may pass mixed case.
        text = text.toLowerCase(Locale.getDefault());
        if (friends.size() > 0)
            friends.clear();

        if (text.length() == 0) {
            if (allFriends.size() > 0)
                friends.addAll(allFriends);
        } else {
            for (TimelineItem friend : allFriends) {
                if (friend.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    friends.add(friend);
                }
            }
        }

        // adapter is null until a list has been bound, so a search before the first fetch ends
        // only changes the lists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        friendsListView = (ListView) findViewById(R.id.listViewFriends);
        allFriends = new ArrayList<>();

        // The returned instance is the one the adapter and the filter use.
        friends = new DatabaseHelper(this).getTimelineItems("Friends");

        // Rows in the table mean friends were saved earlier, so the list is shown without network
        // access; an empty table leads to login or a fetch.
        if (friends.size() > 0) {
            allFriends.addAll(friends);
            adapter = new LovedFriendAdapter(this, friends, true);
            friendsListView.setAdapter(adapter);

        } else {
            // When login is needed only the dialog is shown, and nothing is fetched here.
            if (new FacebookLogin().isLoginRequired(FriendsList.this)) {
                new FacebookLogin().showLoginDialog(this);
            } else {
                new FetchFriendsTask(friendsUrl, getResources().getString(R.string.fetching_friends)).execute();
            }
        }

        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes friends, the possibly filtered list the adapter shows, so the
                // tapped row's own page URL is passed on.
                startActivity(new Intent(FriendsList.this, OnlineVideosActivity.class).putExtra("friendsPageUrl", friends.get(position).getTimeLineRef()).putExtra("Type", "Friends"));
                overridePendingTransition(R.anim.go_next, R.anim.finish_current);
            }
        });

        // Sizes the banner area before the ad request is loaded into it.
        AdBannerHelper.adjustAdHeight(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_list, menu);
        setupSearch(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_refresh) {

            DatabaseHelper databaseHelper = new DatabaseHelper(this);

            // Refresh acts only when the table has rows; otherwise the tap is consumed with no
            // change.
            if (databaseHelper.countRows("Friends") > 0) {

                friends.clear();
                allFriends.clear();

                // The list view is emptied before the fetch, so old rows don't show while the
                // dialog is up.
                adapter.notifyDataSetChanged();

                // The table is cleared first, and showResults saves the new set once it arrives.
                new DatabaseHelper(this).clearTable("Friends");
                new FetchFriendsTask(friendsUrl, getResources().getString(R.string.upgarding_table)).execute();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
