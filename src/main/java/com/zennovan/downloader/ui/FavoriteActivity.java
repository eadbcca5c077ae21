/*
 * Shows favorite timeline entries stored through DatabaseHelper, filters them by name from the
 * action-bar search, and on a tap opens OnlineVideosActivity for that entry. favorites is the list
 * the FriendAdapter displays and the click handler indexes. allFavorites is the source list, and
 * filterFavorites reloads it from the database on every call. The options menu leads to the
 * favourite-videos screen.
 */
package com.zennovan.downloader.ui;

import android.content.Intent;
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
import com.zennovan.downloader.adapter.FriendAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteActivity extends ActionBarActivity
{
	private List<TimelineItem> allFavorites;
	/**
	 * Replaced once in onCreate by the list the database returns; after the adapter wraps it, it
	 * is only cleared and refilled.
	 */
	private List<TimelineItem> favorites;
	
	private FriendAdapter adapter;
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
		      // One flag serves both callbacks, so only the very first one is dropped, whichever
		      // it is.
		      if (skipFirstQuery) 
		      {
		        skipFirstQuery = false;
		        return true;
		      }
		      filterFavorites(query.toLowerCase(Locale.getDefault()));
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
		      filterFavorites(newText.toLowerCase(Locale.getDefault()));
		      return false;
		    }
		  });
	}
	
	public void filterFavorites(String query) 
	{
		query = query.toLowerCase(Locale.getDefault());
		// Read again from the table, so a row that its heart removed stays gone.
		allFavorites = new DatabaseHelper(this).getFavorites(new ArrayList<TimelineItem>());
		// Cleared in place so the adapter, which holds this instance, sees the change.
		if (favorites.size() > 0)
		{
			favorites.clear();
		}
		// An empty query shows every stored favorite; otherwise a case-insensitive substring test
		// on the name decides, so "an" matches "Anna".
		if (query.length() == 0)
		{

			if (allFavorites.size() > 0)
			{
				favorites.addAll(allFavorites);	
			}			
		}
		else
		{
			for (TimelineItem favorite : allFavorites)
			{
				String name = favorite.getName().toLowerCase(Locale.getDefault());
				if (name.contains(query))
				{
					favorites.add(favorite);
				}
			}
		}
		// With no favorites at start there is no adapter, so filtering updates the list but
		// nothing displays it.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_favorite);
		listView = (ListView) findViewById(R.id.listFavorite);
		
		favorites = new ArrayList<TimelineItem>();
		allFavorites = new ArrayList<TimelineItem>();
		
		DatabaseHelper databaseHelper = new DatabaseHelper(FavoriteActivity.this);
		// The returned list is the one the adapter and the click handler use from here on.
		favorites = databaseHelper.getFavorites(favorites);
		// An empty table leaves the list view without an adapter.
		if (favorites.size() > 0)
		{
			allFavorites.addAll(favorites);
			adapter = new FriendAdapter(FavoriteActivity.this, favorites, false);
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
          public void onItemClick(AdapterView<?> a, View v, int position, long id) 
          {       	  
        	  // The position indexes the filtered list, so the entry opened is the one on screen;
        	  // "Type" is always "other" here.
        	  Intent intent =  new Intent(FavoriteActivity.this,OnlineVideosActivity.class)
        			  .putExtra("friendsPageUrl", favorites.get(position).getTimeLineRef())
        			  .putExtra("Type", "other");
        	  startActivity(intent);      	  
          }
        });
		
		AdBannerHelper.adjustAdHeight(this);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_favorite, menu);
		// Search is attached only after the menu, and so the SearchView, exists.
		setupSearch(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// The favourite-videos item opens that screen with the forward transition; other items go
		// straight to the superclass.
		if (id == R.id.action_fav_video)
		{
			startActivity(new Intent(this,FavouriteVideoActivity.class));
	        overridePendingTransition(R.anim.go_next, R.anim.finish_current);
		}
		return super.onOptionsItemSelected(item);
	}
}
