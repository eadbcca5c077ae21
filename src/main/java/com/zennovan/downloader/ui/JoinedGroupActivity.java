/*
 * Lists the groups the user belongs to, read from the local "Groups" table when it has rows and
 * otherwise scraped from the mobile groups pages using the stored web cookies. A fetch task
 * collects groups into the shared loaded list on a background thread. Back on the UI thread it
 * moves them into groups, binds a new adapter over that list, copies it into allGroups and saves
 * it to the table. Search filtering rebuilds groups in place from allGroups, and refresh clears
 * the lists and the table before fetching again. Tapping a group opens the video screen with its
 * URL.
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
import com.zennovan.downloader.adapter.GroupAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.downloader.model.GroupItem;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JoinedGroupActivity extends ActionBarActivity {

    private ListView groupsListView;
    private GroupAdapter adapter;
    /**
     * groups is what the adapter shows, and filtering clears and refills it; allGroups keeps the
     * full set that the filter copies from.
     */
    private List<GroupItem> groups, allGroups;
    /**
     * Only fetchGroups adds to this, on the background thread, and showResults drains it, so it is
     * empty between fetches.
     */
    private List<GroupItem> loaded = new ArrayList<>();
    private SearchView searchView;
    private String groupsUrl = "https://m.facebook.com/groups/?ref_component=mbasic_bookmark&ref_page=XMenuController";

    /**
     * Called from onCreateOptionsMenu, once the menu and with it the search view exist.
     */
    private void setupSearch(Menu menu) {
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // the first query callback is ignored
            private boolean skipInitialQuery = true;

            @Override
            public boolean onQueryTextChange(String query) {
                boolean handled = false;
                // The first callback of either kind only clears the flag and returns true; every
                // later one filters with the lowercased query and returns false.
                if (skipInitialQuery) {
                    skipInitialQuery = false;
                    handled = true;
                } else {
                    filterGroups(query.toLowerCase(Locale.getDefault()));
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
                    filterGroups(query.toLowerCase(Locale.getDefault()));
                }
                return handled;
            }
        });
    }

    /**
     * Runs on the background thread. It scrapes one groups page into loaded, then recurses into
     * the "See More Groups" link until a page lacks it. An IOException, including a read past 3000
     * ms, ends the walk quietly and keeps what earlier pages added.
     */
    private void fetchGroups(String groupsPageUrl) {
        try {
            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            Document doc = Jsoup.connect(groupsPageUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(3000)
                    .header("Cookie", cookies)
                    .get();

            // Takes every link whose href contains /groups/, which also matches the create and
            // see-more links; the checks below drop those.
            Elements links = doc.select("a[href*=/groups/]");

            for (Element link : links) {
                String name = link.text();
                String groupUrl = link.attr("href");

                // A join link in the element after the link's parent marks a group the user is not
                // in; when there is no such element the group is kept.
                Element parentSibling = link.parent().nextElementSibling();

                // skip groups that are only offered to join
                if (parentSibling != null) {
                    // With no link in that element, select().attr returns an empty string, so the
                    // contains test is false and the group is kept.
                    String joinUrl = parentSibling.select("a").attr("href");

                    if (joinUrl.contains("/group/join/")) {
                        continue;
                    }
                }

                // Drops empty names and the create and see-more entries, because their hrefs also
                // contain /groups/.
                if(name != null && name.length() > 0 && !name.contains("Create New Group") && ! name.contains("See More Groups")) {
                    // The favorite lookup uses the absolute group URL, the same value stored as
                    // the item's URL.
                    loaded.add(new GroupItem(name, "https://m.facebook.com" + groupUrl,
                            new DatabaseHelper(JoinedGroupActivity.this).isFavorite("https://m.facebook.com" + groupUrl)));
                }
            }

            Elements moreLinks = doc.select("div#m_more_item a");
            String text, seeMore;

            for (Element link : moreLinks) {
                text = link.text();
                seeMore = link.attr("href");

                // Only a link with exactly this text is followed, and break stops at the first
                // match, so each page leads to at most one more.
                if (text.equals("See More Groups")) {
                    fetchGroups("https://m.facebook.com" + seeMore);
                    break;
                }
            }

        } catch (IOException e) {

        }
    }

    /**
     * Rebuilds groups in place from allGroups and notifies the adapter. For example, with
     * allGroups Hiking, Chess Club, Biking and text "king", Hiking and Biking stay; empty text
     * restores all three in allGroups order.
     */
    public void filterGroups(String text) {
        text = text.toLowerCase(Locale.getDefault());
        if (groups.size() > 0)
            groups.clear();

        if (text.length() == 0) {
            if (allGroups.size() > 0)
                groups.addAll(allGroups);
        } else {
            for (GroupItem group : allGroups) {
                if (group.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    groups.add(group);
                }
            }
        }

        // adapter is null until a list has been bound, so a search before the first fetch ends
        // only changes the lists.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * title labels the progress dialog and, in showResults, decides whether the refresh toast
     * appears.
     */
    private class FetchGroupsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String pageUrl, title;

        public FetchGroupsTask(String pageUrl, String title) {
            this.pageUrl = pageUrl;
            this.title = title;
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchGroups(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(JoinedGroupActivity.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            // The dialog can't be cancelled, so it stays up until showResults has rebuilt the
            // list.
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Called from onPostExecute, so it runs on the UI thread after the whole page walk.
         */
        protected void showResults(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Both callers start the fetch with groups empty, so appending leaves just the scraped
            // set, kept in page order with no sort.
            groups.addAll(loaded);
            loaded.clear();

            adapter = new GroupAdapter(JoinedGroupActivity.this, groups);
            groupsListView.setAdapter(adapter);
            // allGroups is filled after the adapter is bound; both happen on the UI thread before
            // any later search can run.
            allGroups.addAll(groups);

            // Nothing is saved when no groups were found, so the table stays empty and a later
            // onCreate fetches again.
            if (groups.size() > 0) {
                new SaveGroupsTask().execute();
            }

            // Only a refresh passes the upgrading title, so this toast follows a refresh and not
            // the first fetch.
            if (title.equals(getResources().getString(R.string.upgarding_table))) {
                new ToastHelper().showMessage(JoinedGroupActivity.this, getResources().getString(R.string.refresh_table_groups));
            }
        }
    }

    /**
     * Writes the snapshot to the Groups table through saveGroups on a background thread.
     */
    private class SaveGroupsTask extends AsyncTask<Void, Void, Void> {
        // taken on the UI thread, so a search typed while the save runs does not change it
        private final List<GroupItem> items = new ArrayList<>(groups);

        @Override
        protected Void doInBackground(Void... params) {
            new DatabaseHelper(JoinedGroupActivity.this).saveGroups(items, "Groups");
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_group);

        groupsListView = (ListView) findViewById(R.id.listViewGroup);
        groups = new ArrayList<>();
        allGroups = new ArrayList<>();

        // getGroups receives the empty list just made, and its return value replaces groups,
        // becoming the list the adapter and the filter share.
        groups = new DatabaseHelper(this).getGroups(groups);

        // Rows in the table mean groups were saved earlier, so the list is shown without network
        // access; an empty table leads to login or a fetch.
        if (groups.size() > 0) {
            allGroups.addAll(groups);
            adapter = new GroupAdapter(this, groups);
            groupsListView.setAdapter(adapter);

        } else {

            // When login is needed only the dialog is shown, and nothing is fetched here.
            if (new FacebookLogin().isLoginRequired(JoinedGroupActivity.this)) {
                new FacebookLogin().showLoginDialog(this);
            } else {
                new FetchGroupsTask(groupsUrl, getResources().getString(R.string.fetching_groups)).execute();
            }
        }

        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes groups, the possibly filtered list the adapter shows, so the
                // tapped row's own URL is passed on.
                startActivity(new Intent(JoinedGroupActivity.this, OnlineVideosActivity.class).putExtra("friendsPageUrl",
                        groups.get(position).getUrl()).putExtra("Type", "Groups"));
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
        getMenuInflater().inflate(R.menu.menu_joined_group, menu);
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
            if (databaseHelper.countRows("Groups") > 0) {

                groups.clear();
                allGroups.clear();

                // The list view is emptied before the fetch, so old rows don't show while the
                // dialog is up.
                adapter.notifyDataSetChanged();

                // The table is cleared first, and showResults saves the new set once it arrives.
                new DatabaseHelper(this).clearTable("Groups");
                new FetchGroupsTask(groupsUrl, getResources().getString(R.string.upgarding_table)).execute();

            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
