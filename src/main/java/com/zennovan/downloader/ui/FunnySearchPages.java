/*
 * Runs a site search for the query passed in the intent and lists the results found, scraping
 * result pages with the stored web cookies. A search task walks up to four result pages per run
 * into the shared loaded list. On the UI thread it then appends them to searchResults, which the
 * adapter shows. When a walk stops at its depth limit, the next page link is kept in
 * nextPageLinks, and the Load More footer starts a new task from it. Tapping a result opens the
 * video screen for that page.
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.LovedFriendAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.login.Constants;
import com.zennovan.downloader.model.CheckedLabel;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FunnySearchPages extends AppCompatActivity {

    private ListView searchListView;
    private LovedFriendAdapter adapter;
    private List<TimelineItem> searchResults;
    private List<TimelineItem> loaded = new ArrayList<>();
    /**
     * Only the last entry is ever read, and its checked flag marks whether Load More may still use
     * it.
     */
    private List<CheckedLabel> nextPageLinks;
    /**
     * adapterReady goes from 0 to 1 once the adapter is bound; pageDepth counts the pages followed
     * in the current walk and is shared by the recursive calls.
     */
    private int adapterReady = 0, pageDepth = 0;
    /**
     * onCreate appends the query text from the intent directly to the end of this URL.
     */
    private String baseSearchUrl = "https://m.facebook.com/search/?search=Search&search_source=top_nav&query=";
    private Button loadMoreButton;

    /**
     * Finds results by their pictures. Each jpg image is paired with the first link found in a
     * sibling of its parent, and that link's text becomes the name and its href the page path.
     * Then it follows a "See More Results" link by recursion until the depth limit. An
     * IOException, including a read past 3000 ms, ends the walk, and items already in loaded stay.
     */
    private void scrapeResults(String pageUrl) {
        try {
            String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
            Document doc = Jsoup.connect(pageUrl)
                    .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(3000)
                    .header("Cookie", cookies)
                    .get();

            Elements links = doc.select("img");

            for (Element link : links) {
                String imageUrl = link.attr("src");
                // Only sources containing .jpg count as result pictures.
                if (imageUrl != null && imageUrl.contains(".jpg")) {

                    Elements parentSiblings = link.parent().siblingElements();

                    for (Element parentSibling : parentSiblings) {
                        // Siblings without a link are skipped, and the first sibling that has one
                        // supplies the result; break then ensures each picture adds at most one
                        // item.
                        Element anchor = parentSibling.select("a").first();
                        if (anchor == null) {
                            continue;
                        }
                        String name = anchor.text();
                        String ref = anchor.attr("href");

                        if (name != null && ref != null) {
                            // A new DatabaseHelper per result checks whether its absolute URL is a
                            // favorite.
                            loaded.add(new TimelineItem(name, imageUrl, "https://m.facebook.com" + ref,
                                    new DatabaseHelper(FunnySearchPages.this).isFavorite("https://m.facebook.com" + ref)));
                            break;
                        }
                    }
                }
            }


            // Scans every link on the page for the exact text; the break after the first match
            // means each page leads to one next page at most.
            Elements moreLinks = doc.getElementsByTag("a");
            for (Element moreLink : moreLinks) {
                String text = moreLink.text();
                if (text != null && text.equals("See More Results")) {
                    String ref = moreLink.attr("href");

                    String nextLink = "https://m.facebook.com" + ref;

                    // follow at most three further result pages per load
                    if (pageDepth < 3) {
                        // From the first page with pageDepth 0, the scrape follows three more
                        // pages, four in all. On the fourth the depth resets to 0 and the stored
                        // link is left for Load More.
                        pageDepth++;
                        scrapeResults(nextLink);
                    } else {
                        pageDepth = 0;
                        // Stored as checked, so the Load More button can use it once.
                        nextPageLinks.add(new CheckedLabel("https://m.facebook.com" + moreLink.attr("href"), true));
                    }
                    break;
                }
            }
        } catch (IOException e) {

        }
    }

    /**
     * Used both for the first search and for each Load More; in both cases query holds a full URL.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset so each run starts its depth count from zero, whatever an earlier walk left
            // behind.
            pageDepth = 0;
            scrapeResults(query);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FunnySearchPages.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected void showResults(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Results are appended, so Load More adds rows below those already shown.
            searchResults.addAll(loaded);
            loaded.clear();

            // The adapter is made once over searchResults, and later runs only notify it.
            if (adapterReady == 0) {
                adapter = new LovedFriendAdapter(FunnySearchPages.this, searchResults, false);
                searchListView.setAdapter(adapter);
                adapterReady = 1;
            } else {
                adapter.notifyDataSetChanged();
            }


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
        setContentView(R.layout.activity_funny_search_pages);

        searchListView = (ListView) findViewById(R.id.lisViewSearch);
        searchResults = new ArrayList<>();
        nextPageLinks = new ArrayList<>();

        Intent intent = getIntent();
        String searchQuery = intent.getStringExtra(Constants.pagesKey);

        // The footer is added in this same onCreate call, so it is in place before showResults
        // sets the adapter, which happens later on the UI thread.
        new SearchTask(baseSearchUrl + searchQuery).execute();

        //Add the listview footer
        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More");

        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));

        searchListView.addFooterView(loadMoreButton);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the newest stored link is tried, and only while it is still checked.
                // Clearing the flag before the task starts keeps a second tap from loading the
                // same page twice. With no link, or one already used, a toast says there is
                // nothing more.
                if (nextPageLinks.size() > 0 && nextPageLinks.get(nextPageLinks.size() - 1).isChecked()) {

                    String nextLink = nextPageLinks.get(nextPageLinks.size() - 1).getName();

                    if (nextLink != null) {
                        nextPageLinks.get(nextPageLinks.size() - 1).checked = false;
                        new SearchTask(nextLink).execute();
                    }
                } else {
                    Toast.makeText(FunnySearchPages.this, "No more search found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into searchResults, and the result's page URL is passed
                // on.
                startActivity(new Intent(FunnySearchPages.this, OnlineVideosActivity.class)
                        .putExtra("friendsPageUrl", searchResults.get(position).getTimeLineRef())
                        .putExtra("Type", "Search"));
                overridePendingTransition(R.anim.go_next, R.anim.finish_current);
            }
        });

        // Sizes the banner area before the ad request is loaded into it.
        AdBannerHelper.adjustAdHeight(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }
}
