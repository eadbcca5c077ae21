/*
 * Lists videos scraped from the mobile profile pages and lets the user open download options for
 * one or save it as a favorite. onCreate starts a LoadPageTask on the profile page unless the
 * login check asks for a login first. The task's background step calls loadVideos, which fetches a
 * page with the WebView cookie, collects videos into loaded and follows "Show more" links
 * recursively until depth reaches maxDepth. onPostExecute then moves loaded into videos on the UI
 * thread and refreshes the list. A link left unvisited at the cap is parked in moreLinks, and the
 * Load More footer resumes from it or else opens the next year link saved from the first page,
 * raising maxDepth by two each time.
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.VideoAdapter;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.DownloadOptionsDialog;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.downloader.model.CheckedLabel;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This activity is for loading user's videos from profile page. It uses
 * recursively algorithm to search deeply user videos from pages
 */
public class MyProfileVideosActivity extends ActionBarActivity {

    /**
     * Shows videos through the adapter, with the Load More button attached as its footer.
     */
    private ListView listView;
    private Button loadMoreButton;
    private VideoAdapter adapter;
    /**
     * depth counts pages followed in the current chain and maxDepth caps it. loadState is 0 until
     * the first load completes. profileIndex is the next entry of profileLinks to open. foundCount
     * is the current load's video count and is reset after its toast.
     */
    private int depth = 0, loadState = 0, profileIndex = 0, maxDepth = 3, foundCount = 0;
    /**
     * The list the adapter shows, touched only on the UI thread in onPostExecute and by the click
     * handlers.
     */
    private List<VideoInfo> videos;
    /** The current load's videos, found in the background; onPostExecute moves them to videos. */
    private List<VideoInfo> loaded = new ArrayList<>();
    /**
     * Each "Show more" link left unvisited at the cap, in order. Load More resumes from the last
     * entry only while its checked flag is still true.
     */
    private List<CheckedLabel> moreLinks;
    /**
     * Year archive links collected from the first fetched page, opened one per Load More click in
     * stored order.
     */
    private List<String> profileLinks;
    /**
     * Ensures year links are gathered once. It is cleared after the first page, before any "Show
     * more" recursion.
     */
    private boolean firstPage = true;

    /**
     * Fetches one page, appends its videos to loaded and recursively follows "Show more"
     * up to maxDepth more pages. With maxDepth 3, one call can fetch up to 4 pages. This runs on
     * the AsyncTask background thread.
     */
    private void loadVideos(String profileUrl) {
        Elements entries;
        Document doc = null;
        try {
            // Get Cookie before loading content
            CookieManager cookieManager = CookieManager.getInstance();
            // The session cookie comes from the WebView's store, so the request runs under the
            // login made in the web view.
            String cookie = cookieManager.getCookie("https://m.facebook.com");

            Connection connection = Jsoup.connect(profileUrl);
            connection.userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(30000)
                    .followRedirects(true)
                    .header("Cookie", cookie);
            // Throws IOException on network failure or after the 30000 ms (30 s) timeout. The
            // outer catch then silently ends the work for this page.
            doc = connection.get();
            // The selector merges headings, video redirect links and abbr elements into one list
            // in document order. The loop below expects them as title, link, date triples.
            entries = doc.select("div div div h3,a[href*=/video_redirect/],div abbr");
            for (int i = 0; i < entries.size(); i++) {
                try {
                    Element titleNode = entries.get(i);
                    // This is the heading's next sibling in the DOM, not the next selected entry.
                    final Element durationNode = titleNode.nextElementSibling();
                    final String videoTitle = titleNode.text();
                    // Only entry i+1 is checked as the link, so a title is kept only when a link
                    // directly follows it.
                    if (i + 1 < entries.size()) {
                        Element linkNode = entries.get(i + 1);
                        if (linkNode != null) {
                            String videoLink = linkNode.attr("href");
                            String imgLink = linkNode.select("img").attr("src");
                            // jsoup's attr returns an empty string for a missing attribute.
                            // Headings and dates therefore fail this test and are passed over as
                            // link candidates.
                            if (videoLink != null && videoLink.contains(".mp4")) {
                                // If the link is the last entry, this get throws and the per-entry
                                // catch drops that video.
                                final String uploadDate = entries.get(i + 2).text();
                                String videoDuration = "";
                                if (durationNode != null) {
                                    videoDuration = durationNode.select("div").select("span").text();
                                    if (videoDuration == null) {
                                        videoDuration = "Unknown";
                                    }
                                }
                                if (uploadDate == null) {
                                    videoDuration = "Unknown";
                                }
                                // The title loses a fixed phrase, every colon and every period.
                                // For example, "Trip v1.2" becomes "Trip v12".
                                VideoInfo video = new VideoInfo(imgLink,
                                        videoLink,
                                        videoTitle.replace("uploaded a new video", "").replace(":", "").replace(".", ""),
                                        videoDuration,
                                        uploadDate
                                );
                                // loaded and foundCount are shared by every recursive call, so a
                                // single load's totals cover all pages in its chain.
                                loaded.add(video);
                                foundCount++;
                                // This skips the link entry. The loop's own increment then lands
                                // on the date, which is tried as a title and skipped because the
                                // entry after it has no .mp4 href.
                                i++;
                            }
                        }
                    }

                } catch (Exception ex) {
                    // A malformed entry is logged and skipped so the rest of the page is still
                    // parsed.
                    ex.printStackTrace();
                }
            }
            if (firstPage) {
                Elements linkElements = doc.select("a[href]");
                for (Element link : linkElements) {
                    String linkText = link.text();
                    if (linkText != null) {
                        // Only links whose text is exactly one of five year labels are kept. The
                        // site host is prefixed, so their hrefs are taken as root-relative paths.
                        if (linkText.equals("2014")) {
                            profileLinks.add("https://m.facebook.com" + link.attr("href"));
                        } else if (linkText.equals("2013")) {
                            profileLinks.add("https://m.facebook.com" + link.attr("href"));
                        } else if (linkText.equals("2012")) {
                            profileLinks.add("https://m.facebook.com" + link.attr("href"));
                        } else if (linkText.equals("2011")) {
                            profileLinks.add("https://m.facebook.com" + link.attr("href"));
                        } else if (linkText.equals("2010")) {
                            profileLinks.add("https://m.facebook.com" + link.attr("href"));
                        }
                    }
                }
                // Set only after the scan, which runs before any recursion, so a page reached
                // through "Show more" never adds year links.
                firstPage = false;
            }
            // this loop is for searching the "Show more" link to the next page
            for (Element link : doc.getElementsByTag("a")) {
                String linkText = link.text();
                if (linkText != null) {
                    if (linkText.equals("Show more")) {
                        String newLink = "https://m.facebook.com" + link.attr("href");
                        // depth is never decremented, and each page recurses at most once, so one
                        // chain reaches at most maxDepth + 1 pages. With maxDepth 3, depth goes
                        // 0→3 over pages 1–4, and page 4's link is parked.
                        if (depth < maxDepth) {
                            depth++;
                            loadVideos(newLink);
                        } else {
                            // Resets depth at the cap and parks the link as checked for Load More.
                            depth = 0;
                            moreLinks.add(new CheckedLabel("https://m.facebook.com" + link.attr("href"), true));
                        }
                        // Only the first matching link on a page is followed or parked.
                        break;
                    }
                }
            }
        } catch (IOException ex) {
        }
    }

    /**
     * Each load uses a new task. The non-cancelable progress dialog blocks input until
     * onPostExecute dismisses it, so two loads do not overlap through the UI.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private String pageUrl;

        public LoadPageTask(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MyProfileVideosActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resetting depth gives each load its full maxDepth + 1 pages.
            depth = 0;
            loadVideos(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Results reach the adapter's list only here on the UI thread, never from loadVideos
            // on the background thread.
            videos.addAll(loaded);
            loaded.clear();
            // On the first completion the adapter is created over the shown list. Later loads
            // append to that same list here, so notifying the adapter is enough.
            if (loadState == 0) {
                adapter = new VideoAdapter(MyProfileVideosActivity.this, videos);
                listView.setAdapter(adapter);
                loadState = 1;
                if (foundCount > 0) {
                    new ToastHelper().showToast(MyProfileVideosActivity.this, foundCount + " videos found");
                } else {
                    new ToastHelper().showToast(MyProfileVideosActivity.this, "Try again, no videos found.");
                }
                foundCount = 0;
                // maxDepth grows by two per Load More click and falls back to 6 once it reaches
                // 12. From 3, clicks give 5, 7, 9, 11 and 13, and the load run at 13 resets it to
                // 6 afterwards.
                if (maxDepth >= 12) {
                    maxDepth = 6;
                }
            } else {
                adapter.notifyDataSetChanged();
                if (foundCount > 0) {
                    new ToastHelper().showToast(MyProfileVideosActivity.this, foundCount + " videos found");
                } else {
                    new ToastHelper().showToast(MyProfileVideosActivity.this, "Try again, no videos found.");
                }
                foundCount = 0;
                if (maxDepth >= 12) {
                    maxDepth = 6;
                }
            }
        }
    }

    /**
     * Saves the video at this index of videos through a new DatabaseHelper.
     */
    public void addToFavorites(int position) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.addVideoFavorite(videos.get(position));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, replacing its exit animation.
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_profile_videos);
        listView = (ListView) findViewById(R.id.listViewProfile);
        moreLinks = new ArrayList<CheckedLabel>();

        videos = new ArrayList<VideoInfo>();
        profileLinks = new ArrayList<String>();

        // When a login is required, no load starts here. Both link lists stay empty, so Load More
        // only shows the "ended" toast.
        if (new FacebookLogin().isLoginRequired(MyProfileVideosActivity.this)) {
            new FacebookLogin().showLoginDialog(MyProfileVideosActivity.this);

        } else {
            LoadPageTask loadingMyVideos = new LoadPageTask("https://m.facebook.com/profile.php?ref_component=mbasic_bookmark&ref_page=XMenuController");
            loadingMyVideos.execute();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Decodes the stored link and keeps the text between the first "src" and
                    // "&source". For example, "x?src=V&source=W" gives "=V", and the leading "="
                    // is then removed.
                    String videoUrl = URLDecoder.decode(videos.get(position).getDownloadUrl(), "UTF-8")
                            .split("src")[1].split("&source")[0];
                    if (videoUrl.startsWith("=")) {
                        videoUrl = videoUrl.substring(1);
                    }
                    if (videoUrl != null) {
                        DownloadOptionsDialog dialog = DownloadOptionsDialog.newInstance(videoUrl, MyProfileVideosActivity.this, position);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // add load more btn
        loadMoreButton = new Button(this);
        loadMoreButton.setText("Load More Videos");
        loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
        loadMoreButton.setPadding(3, 0, 3, 0);
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        // The button sits below the last video, so it scrolls into view only at the end of the
        // list.
        listView.addFooterView(loadMoreButton);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parked link is used only while its flag is still set. Otherwise the click
                // falls back to the year links.
                if (moreLinks.size() > 0 && moreLinks.get(moreLinks.size() - 1).isChecked()) {
                    String link = moreLinks.get(moreLinks.size() - 1).getName();
                    // The flag is cleared when the load starts so the same link is never
                    // requested twice. If the load stops at the cap again, a new checked entry is
                    // appended.
                    if (new FacebookLogin().isLoginRequired(MyProfileVideosActivity.this)) {
                        new FacebookLogin().showLoginDialog(MyProfileVideosActivity.this);

                    } else {
                        moreLinks.get(moreLinks.size() - 1).checked = false;
                        // Each resumed load may go two pages deeper than the previous one.
                        maxDepth = maxDepth + 2;
                        LoadPageTask loadingMyVideos = new LoadPageTask(link);
                        loadingMyVideos.execute();
                    }
                } else {
                    if (profileIndex < profileLinks.size()) {
                        maxDepth = maxDepth + 2;
                        LoadPageTask loadingMyVideos = new LoadPageTask(profileLinks.get(profileIndex));
                        loadingMyVideos.execute();
                        // execute returns at once, so the index moves to the next year link before
                        // the load finishes.
                        profileIndex++;
                    } else {
                        Toast.makeText(MyProfileVideosActivity.this,
                                "Searching ended, thanks",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // add ad banner
        AdBannerHelper.adjustAdHeight(this);
        // Requests a default banner for the view in the layout after its height is adjusted.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_profile_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
