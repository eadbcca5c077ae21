/*
 * Lists videos found in the mobile news feed and lets the user open download options for one or
 * save it as a favorite. onCreate starts a LoadPageTask on the feed root unless the login check
 * asks for a login first. loadVideos runs on the background thread: it fetches a page with the
 * WebView cookie, collects title, link and date triples into loaded and follows "See More Stories"
 * recursively. When depth reaches maxDepth, the next link is parked in moreLinks instead.
 * onPostExecute moves the results into videos and refreshes the list. Load More resumes only from
 * the last parked link and has no fallback, so it reports the end once that link is used and no
 * new one is parked.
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

public class NewsFeedActivity extends ActionBarActivity {

    /**
     * Shows videos through the adapter, with the Load More button attached as its footer.
     */
    private ListView listView;
    private VideoAdapter adapter;
    /**
     * The adapter's backing list, changed only on the UI thread.
     */
    private List<VideoInfo> videos;
    /** The current load's videos, found in the background; onPostExecute moves them to videos. */
    private List<VideoInfo> loaded = new ArrayList<>();
    /**
     * "See More Stories" links parked at the cap. Only the last entry is read, and its flag is
     * cleared once used.
     */
    private List<CheckedLabel> moreLinks;
    /**
     * loadState is 0 until the first load completes. depth counts pages followed in the current
     * chain, up to maxDepth. foundCount is the current load's video count.
     */
    private int loadState = 0, depth = 0, maxDepth = 3, foundCount = 0;
    private Button loadMoreButton;

    /**
     * Fetches one feed page with the WebView cookies and follows "See More Stories" recursively up
     * to maxDepth more pages, appending videos to loaded. This runs on the background
     * thread.
     */
    private void loadVideos(String profileUrl) {
        Elements entries;
        Document doc = null;
        try {
            // Get Cookie before loading content
            CookieManager cookieManager = CookieManager.getInstance();
            // Uses the WebView's cookie so the feed is fetched with the session from the web
            // login.
            String cookie = cookieManager.getCookie("https://m.facebook.com");

            Connection connection = Jsoup.connect(profileUrl);
            connection.userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
                    .timeout(30000)
                    .followRedirects(true)
                    .header("Cookie", cookie);
            // A network error or the 30 s timeout throws IOException. The outer catch swallows it,
            // ending this page and any deeper pages.
            doc = connection.get();
            // Headings, video redirect links and abbr dates come back in document order, and each
            // video is read as three consecutive entries.
            entries = doc.select("div div div h3,a[href*=/video_redirect/],div abbr");
            for (int i = 0; i < entries.size(); i++) {
                try {
                    Element titleNode = entries.get(i);
                    // This is the heading's DOM sibling, which is used to read the duration spans.
                    final Element durationNode = titleNode.nextElementSibling();
                    final String videoTitle = titleNode.text();
                    if (i + 1 < entries.size()) {

                        Element linkNode = entries.get(i + 1);

                        if (linkNode != null) {
                            String videoLink = linkNode.attr("href");
                            String imgLink = linkNode.select("img").attr("src");
                            // An entry counts as a video only when the entry after the title links
                            // to an .mp4. Other entries have an empty href here.
                            if (videoLink != null && videoLink.contains(".mp4")) {
                                // If the link is the final entry, this throws and the catch below
                                // drops that video.
                                String uploadDate = entries.get(i + 2).text();
                                String videoDuration = "";
                                if (durationNode != null) {
                                    videoDuration = durationNode.select("div").select("span").text();
                                    if (videoDuration == null) {
                                        videoDuration = "Unknown";
                                    }
                                }
                                if (uploadDate == null) {
                                    uploadDate = "Unknown";
                                }

                                VideoInfo video = new VideoInfo(imgLink,
                                        videoLink,
                                        videoTitle.replace("uploaded a new video", "").replace(":", "").replace(".", ""),
                                        videoDuration,
                                        uploadDate
                                );
                                // loaded and foundCount accumulate across the whole recursive
                                // chain of one load.
                                loaded.add(video);
                                foundCount++;
                                // Skips the link. The loop's increment then tries the date entry
                                // as a title, which fails because the following heading has no
                                // .mp4 href.
                                i++;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A broken entry is logged so parsing continues with the next one.
                    ex.printStackTrace();
                }
            }

            // this loop is for searching the "See More Stories" link to the next page
            for (Element link : doc.getElementsByTag("a")) {
                String linkText = link.text();
                if (linkText != null) {
                    if (linkText.equals("See More Stories")) {
                        String newLink = "https://m.facebook.com" + link.attr("href");
                        // Each page recurses at most once and depth only grows, so maxDepth 3
                        // fetches at most 4 pages before the fourth page's link is parked.
                        if (depth < maxDepth) {
                            depth++;
                            loadVideos(newLink);
                        } else {
                            // Resets depth and parks the link as checked so Load More can continue
                            // from it.
                            depth = 0;
                            moreLinks.add(new CheckedLabel("https://m.facebook.com" + link.attr("href"), true));

                        }
                        // Stops at the first matching link, so only one next page is followed.
                        break;
                    }
                }
            }
        } catch (IOException ex) {
        }
    }

    /**
     * A new task runs per load. Its non-cancelable dialog keeps the user from starting another
     * until this one finishes.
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

            progressDialog = new ProgressDialog(NewsFeedActivity.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh depth lets every load, including resumed ones, fetch up to maxDepth + 1
            // pages.
            depth = 0;
            loadVideos(pageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The background results join the shown list here on the UI thread.
            videos.addAll(loaded);
            loaded.clear();
            // Exceptions while updating the list or showing toasts are printed rather than thrown
            // on the UI thread.
            try {
                // The first completion creates the adapter over the shown list. Later loads
                // append to that list here and only notify the adapter.
                if (loadState == 0) {
                    adapter = new VideoAdapter(NewsFeedActivity.this, videos);
                    listView.setAdapter(adapter);
                    loadState = 1;
                    if (foundCount > 0) {
                        new ToastHelper().showToast(NewsFeedActivity.this, foundCount + " videos found");
                    } else {
                        new ToastHelper().showToast(NewsFeedActivity.this, "Try again, no videos found.");
                    }
                    foundCount = 0;
                    // maxDepth climbs by two per Load More click and drops to 6 once it reaches
                    // 12. Starting from 3, the load run at 13 resets it.
                    if (maxDepth >= 12) {
                        maxDepth = 6;
                    }

                } else {
                    adapter.notifyDataSetChanged();
                    if (foundCount > 0) {
                        new ToastHelper().showToast(NewsFeedActivity.this, foundCount + " videos found");
                    } else {
                        new ToastHelper().showToast(NewsFeedActivity.this, "Try again, no videos found.");
                    }
                    foundCount = 0;
                    if (maxDepth >= 12) {
                        maxDepth = 6;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the video at this index of videos as a favorite through a new DatabaseHelper.
     */
    public void addToFavorites(int position) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.addVideoFavorite(videos.get(position));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the exit animation after super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        listView = (ListView) findViewById(R.id.listViewNewsFeed);
        videos = new ArrayList<VideoInfo>();
        moreLinks = new ArrayList<CheckedLabel>();

        // Do All Loading in async task.
        if (new FacebookLogin().isLoginRequired(NewsFeedActivity.this)) {
            new FacebookLogin().showLoginDialog(NewsFeedActivity.this);

        } else {
            // Starts at the feed root. The first load creates the adapter in onPostExecute.
            LoadPageTask loadingFeed = new LoadPageTask("https://m.facebook.com");
            loadingFeed.execute();
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Keeps the decoded link's text between "src" and "&source". For example,
                    // "y?src=V&source=W" yields "=V", and the "=" is then stripped.
                    String videoUrl = URLDecoder.decode(videos.get(position).getDownloadUrl(), "UTF-8")
                            .split("src")[1].split("&source")[0];
                    if (videoUrl.startsWith("=")) {
                        videoUrl = videoUrl.substring(1);
                    }
                    if (videoUrl != null) {
                        DownloadOptionsDialog dialog = DownloadOptionsDialog.newInstance(videoUrl, NewsFeedActivity.this, position);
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
        loadMoreButton.setTextColor(getResources().getColor(R.color.btn_load_more_txt));
        listView.addFooterView(loadMoreButton);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only from the most recent parked link, and only while its flag is set.
                if (moreLinks.size() > 0 && moreLinks.get(moreLinks.size() - 1).isChecked()) {
                    String link = moreLinks.get(moreLinks.size() - 1).getName();
                    // Clearing the flag before the load starts keeps a second click from
                    // requesting the same link.
                    moreLinks.get(moreLinks.size() - 1).checked = false;
                    // Lets each resumed load go two pages deeper than the last.
                    maxDepth = maxDepth + 2;
                    LoadPageTask loadingFeed = new LoadPageTask(link);
                    loadingFeed.execute();
                } else {
                    // Reached when no link was parked, or when the last one is used and no newer
                    // one was parked.
                    Toast.makeText(NewsFeedActivity.this,
                            "Searching ended, thanks",
                            Toast.LENGTH_SHORT).show();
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
        getMenuInflater().inflate(R.menu.menu_news_feed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
