/*
 * Searches for people, pages and groups using the query typed into the action-bar SearchView,
 * scraping mobile Facebook search results into TimelineItems, each flagged with whether it is a
 * stored favorite. A submit resets the result list and paging state, then starts a LoadPageTask.
 * loadPage follows "See More Results" up to three times before storing the next link for the Load
 * More footer. onPostExecute merges the results and attaches or refreshes the adapter. Tapping a
 * result opens OnlineVideosActivity on that result's link with type "Search".
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.LovedFriendAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.login.FacebookLogin;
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

public class SearchPeoplePageGroupActivity extends ActionBarActivity {

	private SearchView searchView;
	private ListView resultsListView;
	private List<TimelineItem> people;
	private List<TimelineItem> loaded = new ArrayList<TimelineItem>();
	private LovedFriendAdapter adapter;
	/**
	 * Base search address; onQueryTextSubmit appends the URL-encoded query.
	 */
	private String searchUrl = "https://m.facebook.com/search/?search=Search&search_source=top_nav&query=";
	private Button loadMoreButton;
	/**
	 * Continuation links stored once a search reaches its depth limit; Load More uses only the
	 * last entry and sets its checked flag to false once used.
	 */
	private List<CheckedLabel> pagingItems;
	/**
	 * Number of "See More Results" links followed in the current request; reset at the start of
	 * each task.
	 */
	private int showMoreDepth = 0;
	private int adapterState = 0;


	private void setupSearchView(Menu menu) {

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// Expands the search field at once, without waiting for a tap on the icon.
		searchView.setIconified(false);

		TextView searchText = (TextView) searchView
				.findViewById(R.id.search_src_text);
		searchText.setHint("search pages,group,people");

		searchView
		.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Starts true; the first text change or submit only clears it and returns true without
			// searching, so the search runs only on later submits.
			private boolean ignoreNextSubmit = true;

			@Override
			public boolean onQueryTextChange(String s) {
				if (ignoreNextSubmit) {
					ignoreNextSubmit = false;					
					return true;
				}
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				if (ignoreNextSubmit) {
					ignoreNextSubmit = false;
					return true;
				}
				// Hides the soft keyboard before the results load.
				SearchPeoplePageGroupActivity
				.this
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				FacebookLogin login = new FacebookLogin();
				// When a login is required, the login dialog is shown and no search starts.
				if (login.isLoginRequired(SearchPeoplePageGroupActivity.this)) {
					new FacebookLogin()
					.showLoginDialog(SearchPeoplePageGroupActivity.this);
				} else {
					// A new query starts from no results and no stored Load More link. It fills a list
					// of its own, so the list on screen is not changed while the task loads.
					people = new ArrayList<TimelineItem>();
					pagingItems.clear();
					adapterState = 0;
					new LoadPageTask(searchUrl + Uri.encode(query)).execute();
				}
				return false;
			}
		});

	}

	private class LoadPageTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private String pageUrl;

		public LoadPageTask(String url) {
			this.pageUrl = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each task, including one started by Load More, may follow up to 3 more links.
			showMoreDepth = 0;
			loadPage(pageUrl);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
					SearchPeoplePageGroupActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Results found on the background thread are merged here on the main thread and
			// cleared so they are not added twice.
			people.addAll(loaded);
			loaded.clear();
			// A query's first completion creates and attaches the adapter on its list; Load More
			// only refreshes it, since people stays the same list until the next query.
			if (adapterState == 0) {
				adapter = new LovedFriendAdapter(
						SearchPeoplePageGroupActivity.this, people,
						false);
				resultsListView.setAdapter(adapter);
				adapterState = 1;
			} else {
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Fetches one results page and adds results to loaded, then may call itself on the next
	 * results link. It gives no return value, and an IOException ends only that page while keeping
	 * earlier results.
	 */
	private void loadPage(String pageUrl) {

		try {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie("https://m.facebook.com");
			Document doc = Jsoup
					.connect(pageUrl)
					.userAgent(
							"Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
					.timeout(3000).header("Cookie", cookie)
					.get();

			Elements images = doc.select("img");
			Element link;
			String nameValue = null;
			String imageThumbNailValue = null;
			String refValue = null;
			// Each image whose src contains ".jpg" is taken as a result thumbnail, and the name
			// and target come from the first sibling of its parent that holds a link.
			for (Element image : images) {
				imageThumbNailValue = image.attr("src");
				if (imageThumbNailValue != null
						&& imageThumbNailValue.contains(".jpg")) {
					Elements elements = image.parent().siblingElements();
					for (Element element : elements) {
						link = element.select("a").first();
						// siblings without a link carry no result
						if (link == null) {
							continue;
						}
						nameValue = link.text();
						refValue = link.attr("href");
						if (nameValue != null && refValue != null) {
							loaded.add(new TimelineItem(nameValue,
									imageThumbNailValue,
									"https://m.facebook.com" + refValue,
									new DatabaseHelper(SearchPeoplePageGroupActivity.this)
									.isFavorite("https://m.facebook.com" + refValue)));
							// Only one result is taken for each image.
							break;
						}
					}

				}
			}
			// ----- follow and store the next results link -------
			Elements nodes = doc.getElementsByTag("a");
			for (Element node : nodes) {
				String text = node.text();
				String nextPageUrl = null;
				if (text != null
						&& text.equals("See More Results")) {
					nextPageUrl = "https://m.facebook.com"
							+ node.attr("href");
					// One search loads up to 4 pages: the start page plus 3 followed links. Depth
					// then restarts at 0 for the next Load More, which resumes from the link
					// stored here.
					if (showMoreDepth < 3) {
						showMoreDepth++;
						loadPage(nextPageUrl);
					} else {
						showMoreDepth = 0;
						pagingItems.add(new CheckedLabel("https://m.facebook.com"
								+ node.attr("href"), true));
					}
					return;
				}
			}
		} catch (IOException e) {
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
		setContentView(R.layout.activity_search_people_page_group);
		resultsListView = (ListView) findViewById(R.id.lisViewSearch);
		people = new ArrayList<TimelineItem>();
		pagingItems = new ArrayList<CheckedLabel>();
		resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Opens the result's link in the video list, with type "Search" choosing the link
				// texts that page uses for paging.
				Intent i = new Intent(SearchPeoplePageGroupActivity.this, OnlineVideosActivity.class).putExtra("friendsPageUrl",((TimelineItem) parent.getItemAtPosition(position)).getTimeLineRef()).putExtra("Type", "Search");
				startActivity(i);
				overridePendingTransition(R.anim.go_next, R.anim.finish_current);
			}
		});

		loadMoreButton = new Button(this);
		loadMoreButton.setText("Load More");
		loadMoreButton.setBackgroundResource(R.drawable.new_btn_bg);
		loadMoreButton.setTextColor(getResources().getColor(
				R.color.btn_load_more_txt));
		resultsListView.addFooterView(loadMoreButton);

		loadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resumes from the last stored link only if it has not been used, and marks it
				// used before loading; otherwise there is nothing more to fetch.
				if (pagingItems.size() > 0
						&& pagingItems.get(pagingItems.size() - 1).isChecked()) {
					String nextUrl = pagingItems.get(pagingItems.size() - 1)
							.getName();
					if (nextUrl != null) {
						pagingItems.get(pagingItems.size() - 1).checked = false;
						new LoadPageTask(nextUrl).execute();
					}

				} else {
					Toast.makeText(SearchPeoplePageGroupActivity.this,
							"No more search found", Toast.LENGTH_SHORT).show();
				}
			}
		});

	    AdBannerHelper.adjustAdHeight(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequestBanner = new AdRequest.Builder().build();
		mAdView.loadAd(adRequestBanner);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_people_page_group, menu);
		setupSearchView(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The refresh item is consumed without doing anything.
		if (id == R.id.action_refresh) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
