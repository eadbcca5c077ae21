/*
 * Lists video files found by VideoScanner, lets the user narrow them by name through the
 * action-bar search, and opens an options dialog for a tapped row. A background task fills
 * filteredVideos; its completion step copies that list into allVideos and binds the adapter to the
 * filteredVideos instance itself. Filtering therefore refills that list in place and never
 * replaces it. addToFavorites and deleteVideo take a position in the filtered list, the same index
 * the options dialog receives. When the shared InterstitialAds holder has an ad already loaded, it
 * is shown on create.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.VideoListAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.VideoDeleteService;
import com.zennovan.downloader.helper.VideoItem;
import com.zennovan.downloader.helper.VideoOptionsDialog;
import com.zennovan.downloader.helper.VideoScanner;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.login.InterstitialAds;
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadsActivity extends ActionBarActivity 
{
	/**
	 * Full set of scanned items that filtering draws from; it stays empty until the scan finishes
	 * with results.
	 */
	private List<VideoItem> allVideos;
	/**
	 * Null until the scan returns. After that it is the list the adapter displays, so later
	 * changes must modify it and not reassign it.
	 */
	private List<VideoItem> filteredVideos;
	
	private VideoListAdapter videoAdapter;
	
	private ListView listView;
	private SearchView searchView;
	
	private void setupItemClickListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	// The position indexes the filtered list, which is exactly what the list view is
		    	// showing.
		    	VideoItem item = filteredVideos.get(position);
		    	VideoOptionsDialog optionsDialog = VideoOptionsDialog.newInstance(item, DownloadsActivity.this,position);
		        optionsDialog.show(getSupportFragmentManager(), "dialog");
		    }
		});
	}
	
	private void setupSearch(Menu menu) 
	{
		  MenuItem searchItem = menu.findItem(R.id.action_search);
		  searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		  searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() 
		  {
		    // Ignore the first query callback.
		    private boolean skipFirstQuery = true;

		    @Override
		    public boolean onQueryTextSubmit(String query) 
		    {
		      // Both callbacks share this one flag, so whichever fires first, submit or change, is
		      // dropped and reported as handled.
		      if (skipFirstQuery) 
		      {
		        skipFirstQuery = false;
		        return true;
		      }
		      filterVideos(query.toLowerCase(Locale.getDefault()));
		      // Returning false lets the SearchView carry out its default submit action after
		      // filtering.
		      return false;
		    }

		    @Override
		    public boolean onQueryTextChange(String newText) 
		    {
		      if (skipFirstQuery) 
		      {
		        skipFirstQuery = false;
		        return true;
		      }
		      filterVideos(newText.toLowerCase(Locale.getDefault()));
		      return false;
		    }
		  });
	}
	
	public void addToFavorites(int position)
	{
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		// The path is passed for both of the first two fields, and "Unknown" fills the last two;
		// the position must be valid in filteredVideos.
		VideoInfo video = new VideoInfo(filteredVideos.get(position).getPath(), filteredVideos.get(position).getPath(), filteredVideos.get(position).getName(), "Unknown", "Unknown");
		databaseHelper.addVideoFavorite(video);
	}
	
	public void filterVideos(String query) 
	{
		query = query.toLowerCase(Locale.getDefault());
		if (filteredVideos.size() > 0)
		{
			// The list is cleared in place because the adapter holds this instance.
			filteredVideos.clear();
		}
		// An empty query restores every scanned item. Otherwise matching is a case-insensitive
		// substring test: the query "cat" keeps "My Cat.mp4" and drops "dog.mp4".
		if (query.length() == 0)
		{
			if (allVideos.size() > 0)
			{
				filteredVideos.addAll(allVideos);	
			}			
		}
		else
		{
			for (VideoItem videoItem : allVideos)
			{
				String videoName = videoItem.getName().toLowerCase(Locale.getDefault());
				if (videoName.contains(query))
				{
					filteredVideos.add(videoItem);
				}
			}
		}				
		// The adapter is null when the scan found nothing; the list is still refilled, but nothing
		// displays it.
		if (videoAdapter != null)
		{
			videoAdapter.notifyDataSetChanged();
			return;
		}
	}
	
	public void deleteVideo(int index)
	{
		// The path is read before the item is removed below, because removal shifts every later
		// index.
		String videoFile = filteredVideos.get(index).getPath();
		Intent deleteService = new Intent(this,VideoDeleteService.class);
		deleteService.putExtra("FileDelete", videoFile);
		startService(deleteService);
		VideoItem removedVideo = filteredVideos.remove(index);
		// List.remove(Object) drops the first element equal to the removed item, which keeps the
		// full list in step with the filtered one.
		allVideos.remove(removedVideo);
		videoAdapter.notifyDataSetChanged();
		ToastHelper toastHelper = new ToastHelper();
		// The toast follows starting the service and does not wait for the file to be removed.
		toastHelper.showToast(this, getResources().getString(R.string.deleted_successfully));
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_downloads);	
		
		listView = (ListView) findViewById(R.id.listView);
		allVideos = new ArrayList<VideoItem>();
		
		setupItemClickListener();
		new LoadDownloadsTask().execute();
		
		AdBannerHelper.adjustAdHeight(this);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// The interstitial is shown only when the shared holder already has one loaded; otherwise
		// nothing happens.
		if (InterstitialAds.getInstance().interstitialAd != null)
		{
			if (InterstitialAds.getInstance().interstitialAd.isLoaded())
			{
				InterstitialAds.getInstance().interstitialAd.show();
			}
		}
	}
	
	/**
	 * Shows a non-cancelable spinner, scans off the main thread, then binds the results back on
	 * the main thread.
	 */
	private class LoadDownloadsTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(DownloadsActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			VideoScanner videoScanner = new VideoScanner();
			// Assigns the activity field directly; it is read again in onPostExecute, which runs
			// after this method returns.
			filteredVideos = videoScanner.listVideos(DownloadsActivity.this);
			System.out.println(filteredVideos.size());
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			progressDialog.dismiss();

			// A null or empty scan leaves allVideos empty and sets no adapter, so the list stays
			// blank.
			if (filteredVideos != null && filteredVideos.size() > 0)
			{
				allVideos.addAll(filteredVideos);
				videoAdapter = new VideoListAdapter(DownloadsActivity.this, R.layout.video_view, filteredVideos);
				listView.setAdapter(videoAdapter);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_downloads, menu);
		// Search is wired here because the SearchView exists only once the menu has been inflated.
		setupSearch(menu);
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
	
}
