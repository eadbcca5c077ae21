/*
 * Lists downloadable videos scraped from a mobile Facebook page whose address and kind ("Type")
 * arrive in the starting Intent. Each LoadPageTask shows a blocking progress dialog and runs
 * loadPage on a background thread. loadPage collects video entries into loaded and recursively
 * follows "Show more"-style links up to maxDepth, storing the first link it does not follow in
 * pagingItems. onPostExecute then moves loaded into videos and creates or refreshes the adapter.
 * The Load More footer resumes from the last stored link, or else from year links gathered on the
 * first page; tapping a row extracts the file URL and opens download options.
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.DownloadOptionsDialog;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.login.InterstitialAds;
import com.zennovan.downloader.model.CheckedLabel;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OnlineVideosActivity extends ActionBarActivity {

	/**
	 * The list bound to the adapter; it is only appended to on the main thread in onPostExecute,
	 * and row positions index into it.
	 */
	private List<VideoInfo> videos;
	/** The current request's videos, found in the background; onPostExecute moves them to videos. */
	private List<VideoInfo> loaded = new ArrayList<>();
	private String pageUrl;
	private ListView videoListView;
	private VideoAdapter adapter;
	/**
	 * Stays 0 until the first onPostExecute creates and attaches the adapter, then is 1 so later
	 * loads only call notifyDataSetChanged.
	 */
	private int adapterInitialized = 0;
	private Button loadMoreButton;
	/**
	 * Continuation links stored when a request hits maxDepth; Load More reads only the last entry,
	 * and a false checked flag marks it as already used.
	 */
	private List<CheckedLabel> pagingItems;
	/**
	 * Links followed so far in the current request; reset at the start of each task and when the
	 * cap is reached.
	 */
	private int showMoreDepth = 0;
	/**
	 * Caps chained "Show more" fetches per request. Load More adds 2 each tap, and onPostExecute
	 * drops it back to 6 once it reaches 12.
	 */
	private int maxDepth = 3;
	/**
	 * Chooses which link texts loadPage treats as a next-page link; it is switched on, so it must
	 * be set before loadPage reaches paging.
	 */
	private String type;
	/**
	 * Year links found on the first page, used in order by Load More once no stored continuation
	 * is left, with nextUrlIndex pointing at the next one.
	 */
	private List<String> nextPageUrls;
	private boolean firstPage = true;
	private int nextUrlIndex = 0;
	/**
	 * Counts the videos added by the current request; onPostExecute shows it in a toast and resets
	 * it to 0.
	 */
	private int videosFound = 0;

	private class LoadPageTask extends AsyncTask<Void, Void, Void> {

		private String pageUrl;
		private ProgressDialog progressDialog;

		public LoadPageTask(String pageUrl) {
			this.pageUrl = pageUrl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Gives each request a fresh budget of maxDepth followed links, including one started
			// by Load More.
			showMoreDepth = 0;
			loadPage(pageUrl);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(OnlineVideosActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the screen stays blocked until onPostExecute has merged the
			// results.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The background thread only fills loaded; merging here keeps changes to the adapter's
			// list on the main thread, and clearing stops the next request from adding them again.
			videos.addAll(loaded);
			loaded.clear();
			if (adapterInitialized == 0) {
				adapter = new VideoAdapter(OnlineVideosActivity.this, videos);
				videoListView.setAdapter(adapter);
				adapterInitialized = 1;
				if(videosFound > 0){
					ToastHelper toastHelper = new ToastHelper();
					toastHelper.showToast(OnlineVideosActivity.this, videosFound+" videos found");	
				}else{
					ToastHelper toastHelper = new ToastHelper();
					toastHelper.showToast(OnlineVideosActivity.this, "Try again, no videos found.");	
				}
				videosFound = 0;
				// Worked example: maxDepth starts at 3 and Load More adds 2, giving 5, 7, 9, 11,
				// 13; at 13 it is reset to 6, after which the taps give 8, 10, 12 and it resets
				// again.
				if(maxDepth >= 12){
					maxDepth = 6;
				}
			} else {
				adapter.notifyDataSetChanged();
				if(videosFound > 0){
					ToastHelper toastHelper = new ToastHelper();
					toastHelper.showToast(OnlineVideosActivity.this, videosFound+" videos found");	
				}else{
					ToastHelper toastHelper = new ToastHelper();
					toastHelper.showToast(OnlineVideosActivity.this, "Try again, no videos found.");	
				}
				videosFound = 0;
				if(maxDepth >= 12){
					maxDepth = 6;
				}
			}

		}

	}

	/**
	 * Fetches one page and appends results to loaded, nextPageUrls and pagingItems instead of
	 * returning them. It may call itself for the next page, so one task can load up to maxDepth +
	 * 1 pages. An IOException ends only that page, and entries found earlier are kept.
	 */
	private void loadPage(String pageUrl) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookies from the WebView are sent along, so the request uses the session signed in
			// there.
			String cookie = cookieManager.getCookie("https://m.facebook.com");			
			Document doc = Jsoup
					.connect(pageUrl)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
					.timeout(30000).followRedirects(true)
					.header("Cookie", cookie).get();
			// Matches titles, video links and timestamps in document order. The loop relies on
			// that order: element i is a title, i + 1 its link, i + 2 its upload date.
			Elements elements = doc.select("div div div h3,a[href*=/video_redirect/],div abbr");

			for (int i = 0; i < elements.size(); i++) {
				Element node = null;
				try {
					 node = elements.get(i);
					// The duration is read from the sibling that follows the title node.
					Element durationNode = node.nextElementSibling();
					String title = node.text();
					String thumb = null;
					String downloadUrl = null;
					String duration = "";
					String uploadDate = null;
					// A title at the last position has no link after it, so the scan ends.
					if (i + 1 >= elements.size()) {
						break;
					}
					node = elements.get(i + 1);
					if (node != null) {
						downloadUrl = node.attr("href");
						thumb = node.select("img").attr("src");
						// Only .mp4 links count as videos; if no element follows at i + 2, get
						// throws and the catch below skips this entry.
						if (downloadUrl != null && downloadUrl.contains(".mp4")) {
							node = elements.get(i + 2);
							uploadDate = node.text();
							if (durationNode != null) {
								duration = durationNode.select("div").select("span").text();
								if (duration == null) {
									duration = "Unknown";
								}
							}
							if(uploadDate == null){
								uploadDate = "Unknown";
							}
							

							// Removes the "uploaded a new video" phrase and every period from the
							// title.
							loaded.add(new VideoInfo(thumb, downloadUrl, title.replace("uploaded a new video:", "")
									.replace(".","").replaceAll("uploaded a new video", ""), duration,uploadDate));
							videosFound++;
							// Together with the loop's own increment, the next pass starts at i +
							// 2.
							i++;
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Year links are gathered only from the first page this activity loads, however many
			// requests follow.
			if (firstPage) {

				Elements nodes = doc.select("a[href]");
				for (Element node : nodes) {
					String text = node.text();
					if (text != null) {
						if (text.equals("2014") || text.equals("2013") || text.equals("2012") || text.equals("2011") || text.equals("2010") ) {
							nextPageUrls.add("https://m.facebook.com" + node.attr("href"));
						}
					}
				}
				firstPage = false;
			}
			// ----- follow or store the next page link -------

			Elements nodes = doc.getElementsByTag("a");
			for (Element node : nodes) {
				String text = null;
				String nextPageUrl = null;
				// Each type recognizes its own link texts. On the first match, loadPage either
				// follows the link while showMoreDepth < maxDepth or stores it for Load More, and
				// then returns, so at most one link per page is used.
				switch (type) {
				case "other":
					text = node.text();
					if (text != null && text.equals("Show more") || text.equals("See More Posts")
							|| text.equals("Show More")) {
						nextPageUrl = "https://m.facebook.com" + node.attr("href");
						if (showMoreDepth < maxDepth) {
							showMoreDepth++;
							loadPage(nextPageUrl);
							return;
						} else {
							showMoreDepth = 0;
							pagingItems.add(new CheckedLabel("https://m.facebook.com" + node.attr("href"), true));
							return;
						}
					}
					break;
				case "Likes":
					text = node.text();
					if (text != null && text.equals("Show More")) {
						nextPageUrl = "https://m.facebook.com" + node.attr("href");
						if (showMoreDepth < maxDepth) {
							showMoreDepth++;
							loadPage(nextPageUrl);
						} else {
							showMoreDepth = 0;
							pagingItems.add(new CheckedLabel("https://m.facebook.com" + node.attr("href"), true));
							return;
						}
						return;
					}
					break;

				case "Groups":
					text = node.text();
					if (text != null && 
					text.equals("See More Posts")) {
						nextPageUrl = "https://m.facebook.com" + node.attr("href");
						if (showMoreDepth < maxDepth) {
							showMoreDepth++;
							loadPage(nextPageUrl);
						} else {
							showMoreDepth = 0;
							pagingItems.add(new CheckedLabel("https://m.facebook.com" + node.attr("href"), true));
						}
						return;
					}
					break;

				case "Friends":
					text = node.text();
					if (text != null && 
					text.equals("Show more")) {
						nextPageUrl = "https://m.facebook.com" + node.attr("href");
						if (showMoreDepth < maxDepth) {
							showMoreDepth++;
							loadPage(nextPageUrl);
						} else {
							showMoreDepth = 0;
							pagingItems.add(new CheckedLabel("https://m.facebook.com" + node.attr("href"), true));
						}
						return;
					}
					break;

				case "Search":
					text = node.text();
					if (text != null && text.equals("Show More") || text.equals("See More")) {
						nextPageUrl = "https://m.facebook.com" + node.attr("href");
						if (showMoreDepth < maxDepth) {
							showMoreDepth++;
							loadPage(nextPageUrl);
						} else {
							showMoreDepth = 0;
							pagingItems.add(new CheckedLabel("https://m.facebook.com" + node.attr("href"), true));
						}
						return;
					}
					break;
				}
			}


		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * position must be a valid index into videos.
	 */
	public void addToFavorites(int position) {
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		databaseHelper.addVideoFavorite(videos.get(position));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.go_back, R.anim.finish_next);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_videos);

		videoListView = (ListView) findViewById(R.id.listViewVideos);
		videos = new ArrayList<VideoInfo>();
		pagingItems = new ArrayList<CheckedLabel>();
		nextPageUrls = new ArrayList<String>();
		Intent intent = getIntent();

		pageUrl = intent.getStringExtra("friendsPageUrl");
		type = intent.getStringExtra("Type");

		// Without a "friendsPageUrl" extra nothing loads; Load More then finds no links and shows
		// the "Searching ended" toast.
		if (pageUrl != null) {
			new LoadPageTask(pageUrl).execute();
		}

		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					String url = URLDecoder.decode(videos.get(position).getDownloadUrl(),
							"UTF-8").split("src")[1].split("&source")[0];
					if (url.startsWith("=")) {
						url = url.substring(1);
					}
					if (url != null) {
						DownloadOptionsDialog options = DownloadOptionsDialog
								.newInstance(url, OnlineVideosActivity.this,
										position);
						options.show(getSupportFragmentManager(), "dialog");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});

		loadMoreButton = new Button(this);
		loadMoreButton.setText("Load More Videos");
		loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
		loadMoreButton.setTextColor(getResources().getColor(
				R.color.btn_load_more_txt));
		videoListView.addFooterView(loadMoreButton);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A stored continuation that has not been used is preferred; it is marked used
				// before the task starts, so a second tap moves on. Both branches raise maxDepth
				// by 2, so each tap follows more links.
				if (pagingItems.size() > 0
						&& pagingItems.get(pagingItems.size() - 1).isChecked()) {
					String nextUrl = pagingItems.get(pagingItems.size() - 1)
							.getName();
					if (nextUrl != null) {
						pagingItems.get(pagingItems.size() - 1).checked = false;
						maxDepth = maxDepth + 2;
						new LoadPageTask(nextUrl).execute();		
					}

				} else {
					if (nextUrlIndex < nextPageUrls.size()) {
						maxDepth = maxDepth + 2;
						new LoadPageTask(nextPageUrls.get(nextUrlIndex))
								.execute();
						nextUrlIndex++;
					} else {
						Toast.makeText(OnlineVideosActivity.this,
								"Searching ended, thanks", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

	    AdBannerHelper.adjustAdHeight(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequestBanner = new AdRequest.Builder().build();
		mAdView.loadAd(adRequestBanner);
		
		// The interstitial is shown only if one exists and has finished loading.
		if (InterstitialAds.getInstance().interstitialAd != null) {
            if (InterstitialAds.getInstance().interstitialAd.isLoaded()) {
            	InterstitialAds.getInstance().interstitialAd.show();

            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_online_videos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
