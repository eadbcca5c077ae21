/*
 * Shows the user's liked pages as a searchable list. It uses the local database's Likes table when
 * it has rows, and otherwise scrapes the mobile site using the WebView's session cookies.
 * FetchLikesTask runs loadLikesPage on a worker thread, which walks every See More page into the
 * loaded buffer. onPostExecute then moves that buffer into likes, mirrors it into allLikes and
 * saves a copy through SaveLikesTask. likes is the list the adapter displays, while allLikes keeps
 * the full set so filterLikes can rebuild likes in place for each search. The refresh menu item
 * empties the table and both lists before fetching again.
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
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LikesActivity extends ActionBarActivity {
    private SearchView searchView;
    private LovedFriendAdapter likesAdapter;
    /**
     * Backing list handed to the adapter. filterLikes and the fetch change its contents in place
     * instead of replacing the reference, so the adapter and the click handler read the same list.
     */
    private List<TimelineItem> likes;
    /**
     * Filled on the worker thread by loadLikesPage and drained into likes in onPostExecute, which
     * clears it for the next fetch.
     */
    private List<TimelineItem> loaded = new ArrayList<>();
    /**
     * Unfiltered copy of every loaded item; searches read from it but never change it.
     */
    private List<TimelineItem> allLikes;
    private String likesUrl = "https://m.facebook.com/profile.php?v=likes";
    private ListView likesList;

    /**
     * Binds the search action view from the inflated menu. Both callbacks lower-case the text and
     * filter, then return false so the view keeps its default handling.
     */
    private void setupSearch(Menu menu){
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The first query callback is ignored.
            private boolean skipFirst = true;
            @Override
            public boolean onQueryTextSubmit(String s) {
                // skipFirst is shared by both callbacks, so whichever fires first, submit or
                // change, is the one dropped.
                if (skipFirst) {
                    skipFirst = false;
                    return true;
                }
                else{
                    String typed = s.toLowerCase(Locale.getDefault());
                    filterLikes(typed);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (skipFirst) {
                    skipFirst = false;
                    return true;
                }
                else{
                    String typed = s.toLowerCase(Locale.getDefault());
                    filterLikes(typed);
                }

                return false;
            }
        });
    }
    /**
     * Writes the snapshot to the Likes table off the UI thread. It is started only after a fetch
     * leaves at least one item in likes.
     */
    private class SaveLikesTask extends AsyncTask<Void,Void,Void>{
        // taken on the UI thread, so a search typed while the save runs does not change it
        private final List<TimelineItem> items = new ArrayList<>(likes);

        @Override
        protected Void doInBackground(Void... params) {
            new DatabaseHelper(LikesActivity.this).saveItems(items,"Likes");
            return null;
        }
    }

    /**
     * Appends every liked item found on pageUrl to loaded, then recurses into the "See More" link,
     * so one call collects all pages depth-first. Any IOException ends the walk and keeps what was
     * gathered so far.
     */
    private void loadLikesPage(String pageUrl) {
        try {
            // The WebView's cookies for the mobile site go with the request, so the page is
            // fetched as the logged-in user. The read times out after 3000 ms, and that timeout
            // arrives as an IOException.
            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            Document document = Jsoup.connect(pageUrl).userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0").timeout(3000).header("Cookie", cookies).get();
            // Only images whose src contains .jpg are treated as item pictures; the check inside
            // the loop repeats that rule on the attribute value.
            Elements images = document.select("img[src*=.jpg]");
            for(Element image : images){
                String imageLink = image.attr("src");
                if(imageLink!=null && imageLink.contains(".jpg")){
                    // The first sibling of each image that holds a link yields its item. Jsoup
                    // returns empty strings, not null, when no anchor matches.
                    Elements siblings = image.siblingElements();
                    for(Element sibling : siblings){
                        String itemName = sibling.select("a").text();
                        String itemRef = sibling.select("a").attr("href");
                        if(itemName.length()>0 && itemRef.length()>0){
                            // The site-relative href is prefixed with the site root, and the
                            // favourite flag is looked up in the database by that same absolute
                            // link stored as the item's reference.
                            loaded.add(new TimelineItem(itemName, imageLink, "https://m.facebook.com" + itemRef,
                                    new DatabaseHelper(LikesActivity.this).isFavorite("https://m.facebook.com" + itemRef)));
                            break;
                        }
                    }
                }
            }
            // Follows the "See More" link to load the next page
            Elements seeMoreLinks = document.select("div#m_more_item a");
            int listSize = seeMoreLinks.size();
            // Scans the pager links from last to first and follows only the first whose text is
            // exactly See More, so at most one deeper page loads per level. A page without such a
            // link ends the recursion.
            for(int j=listSize;j>0;j--){
                Element link = seeMoreLinks.get(j-1);
                String seeMoreRef = link.attr("href");
                String linkText = link.text();
                if(linkText.equals("See More")){
                    loadLikesPage("https://m.facebook.com"+seeMoreRef);
                    break;
                }
            }

        } catch (IOException e) {}
    }

    /**
     * Loads all likes pages behind a modal progress dialog. The title both labels the dialog and
     * marks a refresh: a toast follows the load only when it equals the upgrading-table string.
     */
    private class FetchLikesTask extends AsyncTask<Void,Void,Void> {
        private ProgressDialog progressDialog;
        private String pageUrl;
        private String title;

        public FetchLikesTask(String pageUrl,String title){
            this.pageUrl = pageUrl;
            this.title = title;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LikesActivity.this);
            progressDialog.setTitle(title);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadLikesPage(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Runs on the UI thread after loadLikesPage has returned, so the shared lists are
            // changed here and not on the worker thread. On refresh, likes and allLikes were
            // emptied beforehand, so they end up holding the fetched items.
            likes.addAll(loaded);
            loaded.clear();

            // A new adapter is bound over the same likes list, replacing any adapter from an
            // earlier load.
            likesAdapter = new LovedFriendAdapter(LikesActivity.this, likes,false);
            likesList.setAdapter(likesAdapter);
            allLikes.addAll(likes);
            if(likes.size()>0){
                new SaveLikesTask().execute();
            }
            if(title.equals(getResources().getString(R.string.upgarding_table))){
                new ToastHelper().showMessage(LikesActivity.this, getResources().getString(R.string.refresh_table_likes));
            }
        }
    }

    /**
     * Rebuilds likes from allLikes in place with a case-insensitive substring match on the item
     * name, then notifies the adapter. For example, with items named Cat Videos and Dog Park, the
     * text CAT becomes cat and leaves only Cat Videos; empty text restores every item.
     */
    public void filterLikes(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if(likes.size()>0){
            likes.clear();
        }
        if (charText.length() == 0) {
            if(allLikes.size()>0){
                likes.addAll(allLikes);
            }
        }
        else
        {
            for (TimelineItem like : allLikes)
            {
                if (like.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    likes.add(like);
                }
            }
        }
        // The adapter is null until a database load or fetch has bound one, so a search before
        // that changes only the lists.
        if(likesAdapter!=null){
            likesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the backward animation pair when leaving this screen.
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);

        likesList = (ListView) findViewById(R.id.listViewLikes);
        // Cached rows from the Likes table are shown without any network request. Only an empty
        // table leads to the login check or a fetch.
        likes = new DatabaseHelper(LikesActivity.this).getTimelineItems("Likes");
        allLikes = new ArrayList<>();

        if(likes.size()>0){
            allLikes.addAll(likes);
            likesAdapter = new LovedFriendAdapter(LikesActivity.this, likes,false);
            likesList.setAdapter(likesAdapter);
        }
        else{
            // When login is still required, the dialog is shown and nothing is fetched here.
            if(new FacebookLogin().isLoginRequired(LikesActivity.this)){
                new FacebookLogin().showLoginDialog(LikesActivity.this);
            }
            else{
                new FetchLikesTask(likesUrl,getResources().getString(R.string.fetching_likes)).execute();
            }
        }

        likesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the filtered likes list that the adapter shows, so the tapped row's
                // own reference is passed along with the Likes type.
                startActivity(
                        new Intent(LikesActivity.this,OnlineVideosActivity.class)
                                .putExtra("friendsPageUrl",likes.get(pos).getTimeLineRef())
                                .putExtra("Type","Likes")
                );
                overridePendingTransition(R.anim.go_next,R.anim.finish_current);
            }
        });
        AdBannerHelper.adjustAdHeight(this);
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_likes, menu);
        setupSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh acts only when the table has rows. It empties both lists, updates the view,
        // clears the table and refetches with the upgrading-table title, so a toast confirms the
        // reload. With an empty table the item is consumed and nothing happens.
        if(item.getItemId() == R.id.action_refresh){
            int rows = new DatabaseHelper(LikesActivity.this).countRows("Likes");
            if(rows>0){
                likes.clear();
                allLikes.clear();
                likesAdapter.notifyDataSetChanged();
                new DatabaseHelper(LikesActivity.this).clearTable("Likes");
                new FetchLikesTask(likesUrl,getResources().getString(R.string.upgarding_table)).execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
