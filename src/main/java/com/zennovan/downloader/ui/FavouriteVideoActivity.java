/*
 * Lists favorite videos read from DatabaseHelper on a background task, filters them by name from
 * the action-bar search, and on a tap opens FavoriteVideoDialog. Stored links containing
 * "video_redirect" are decoded, and the video address is taken from them with the flag true. Every
 * other link goes to the dialog as stored, with the flag false. videos is the list the UserAdapter
 * displays. allVideos is the source list, which filterVideos reloads from the database on each
 * call.
 */
package com.zennovan.downloader.ui;

import android.app.ProgressDialog;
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
import com.zennovan.downloader.adapter.UserAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.FavoriteVideoDialog;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.viddownloaderfb.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavouriteVideoActivity extends ActionBarActivity
{
	private List<ContactItem> allVideos;
	/**
	 * Reassigned by the background task before the adapter exists; afterwards it is only cleared
	 * and refilled in place.
	 */
	private List<ContactItem> videos;
	
	private UserAdapter videoAdapter;
	
	private ListView listView;
	private SearchView searchView;
	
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
		      // The flag is shared, so the first callback of either kind is swallowed and reported
		      // as handled.
		      if (skipFirstQuery) 
		      {
		        skipFirstQuery = false;
		        return true;
		      }
		      filterVideos(query.toLowerCase(Locale.getDefault()));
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
	
	public void filterVideos(String query) 
	{
		query = query.toLowerCase(Locale.getDefault());
		// Read again from the table, so a row that its heart removed stays gone.
		allVideos = new DatabaseHelper(this).getVideoFavorites(new ArrayList<ContactItem>());
		// Cleared in place because the adapter keeps a reference to this instance.
		if (videos.size() > 0)
		{
			videos.clear();
		}
		// An empty query restores every favorite; otherwise rows whose lowercased name contains
		// the query remain.
		if (query.length() == 0)
		{
			if (allVideos.size() > 0)
			{
				videos.addAll(allVideos);	
			}			
		}
		else
		{
			for (ContactItem videoItem : allVideos)
			{
				String videoName = videoItem.getName().toLowerCase(Locale.getDefault());
				if (videoName.contains(query))
				{
					videos.add(videoItem);
				}
			}
		}				
		// With nothing loaded at start there is no adapter, and filter results are not displayed.
		if (videoAdapter != null)
		{
			videoAdapter.notifyDataSetChanged();
			return;
		}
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
		setContentView(R.layout.activity_favourite_video);
		listView = (ListView) findViewById(R.id.listView);
		videos = new ArrayList<ContactItem>();
		allVideos = new ArrayList<ContactItem>();
		
		// The task replaces videos after it finishes, and the click handler reads the field on
		// each tap, so it always indexes the current list.
		new LoadFavouriteVideosTask().execute();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
          public void onItemClick(AdapterView<?> a, View v, int position, long id) 
          {     
      		try 
      		{
      			// The position indexes the filtered list, which is what the list view shows.
      			String userLink = videos.get(position).getUrl();
	    		// A null link takes the else branch and is passed to the dialog unchanged.
	    		if (userLink != null && userLink.contains("video_redirect"))
	    		{
	    			// Extract the video address from the redirect link's "src" parameter.
	    			String decodedURL = URLDecoder.decode(userLink, "UTF-8");
	    			// For example, a decoded "…?src=V&source=S" splits on "src" into a second part
	    			// "=V&source=S". Cutting at "&source" leaves "=V", and dropping the leading
	    			// "=" leaves "V".
	    			String[] parts = decodedURL.split("src");
	    		    String links = parts[1];
	    		    String[] lastSplit = links.split("&source");
	    		    String videoLink = lastSplit[0];
	    		    if (videoLink.startsWith("="))
	    		    {
	    		    	videoLink = videoLink.substring(1);
	    		    }
	    		    if (videoLink != null)
	    		    {
	    		    	// The true flag marks an address extracted from a redirect; the else
	    		    	// branch passes false with the raw stored link.
	    		    	FavoriteVideoDialog optionDialog = FavoriteVideoDialog.newInstance(videoLink, FavouriteVideoActivity.this,true); 
	    		    	optionDialog.show(getSupportFragmentManager(), "dialog");
	    		    }
	    		}
	    		else
	    		{
	    			FavoriteVideoDialog optionDialog = FavoriteVideoDialog.newInstance(videos.get(position).getUrl(), FavouriteVideoActivity.this,false); 
	    			optionDialog.show(getSupportFragmentManager(), "dialog");
	    		}
			} 
      		catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
          }
        });
		
		AdBannerHelper.adjustAdHeight(this);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	/**
	 * Shows a non-cancelable spinner while the favorites are read off the main thread, then binds
	 * them on the main thread.
	 */
	private class LoadFavouriteVideosTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(FavouriteVideoActivity.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			DatabaseHelper dataHelper = new DatabaseHelper(FavouriteVideoActivity.this);
			// Assigns the activity field in the background; onPostExecute reads it after this
			// returns.
			videos = dataHelper.getVideoFavorites(videos);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			progressDialog.dismiss();

			// When no favorites are returned, allVideos stays empty and no adapter is set.
			if (videos.size() > 0)
			{
				allVideos.addAll(videos);
				videoAdapter = new UserAdapter(FavouriteVideoActivity.this, videos);
				listView.setAdapter(videoAdapter);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_favourite_video, menu);
		// Search is wired only after inflation, because the SearchView comes from the inflated
		// menu.
		setupSearch(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}
}
