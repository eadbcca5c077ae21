/*
 * Runs an embedded browser on a fixed mobile site and watches it for video files to download. A
 * touch listener tells taps from scrolls. After a tap whose hit is of unknown or image type, it
 * installs a WebViewClient that records any loaded resource URL containing ".mp4" and reveals the
 * download menu item. Picking that item hands the last recorded URL to DownloadStarter. Back steps
 * through history while it can, and otherwise destroys the WebView and leaves.
 */
package com.zennovan.downloader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.DownloadStarter;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.uihelp.HelpExploreActivity;
import com.zennovan.viddownloaderfb.R;

public class ExploreActivity extends ActionBarActivity
{
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * Null until onCreateOptionsMenu runs; the resource watcher makes it visible.
	 */
	private MenuItem downloadMenuItem;

	private boolean isScrolling;
	/**
	 * Holds only the most recent match; each new ".mp4" resource overwrites it.
	 */
	private String videoUrl = null;
	/**
	 * touchSlop is the platform's scaled distance in pixels; downX and downY hold where the
	 * current gesture began.
	 */
	private float touchSlop, downY, downX;
	
	private void setupTouchListener()
	{
		webView.setOnTouchListener(new View.OnTouchListener() 
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent motionEvent) 
		    {
		        switch (motionEvent.getAction()) 
		        {
			        case MotionEvent.ACTION_DOWN:
			        {
			            isScrolling = false;
			            downX = motionEvent.getX();
			            downY = motionEvent.getY();
			            break;
			        }
			        
			        case MotionEvent.ACTION_MOVE:
			        {
			            // Movement beyond the slop on either axis marks the gesture as a scroll.
			            // With a slop of 24 px, a 30 px horizontal drag counts as scrolling, so
			            // lifting the finger installs nothing.
			            if (Math.abs(motionEvent.getX() - downX) > touchSlop || Math.abs(motionEvent.getY() - downY) > touchSlop)
			            {
			                isScrolling = true;
			            }
			            break;
			        }
			        
			        case MotionEvent.ACTION_UP:
			        {
			            if (!isScrolling)
			            {
			                // Describes the page element under the touch that just ended.
			                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			                
			                if (result != null)
			                {
			                    // Only unknown-type or image hits install the watcher. The client
			                    // it sets stays in place for all later page loads until another
			                    // qualifying tap replaces it.
			                    if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE || result.getType() == WebView.HitTestResult.IMAGE_TYPE) 
			                    {
			                    	// Watch loaded resources for a video file after a tap.
			                    	webView.setWebViewClient(new WebViewClient() 
			                    	{
			        					@Override
			        					public boolean shouldOverrideUrlLoading(WebView view, String url) 
			        					{
			        						// Returning false keeps navigation inside this WebView
			        						// instead of handing the URL to another app.
			        						return false;
			        					}
		
			        					@Override
			        					public void onLoadResource(WebView view, String url) 
			        					{
			        						super.onLoadResource(view, url);
			        						// A plain substring test, so ".mp4" anywhere in the
			        						// URL matches, query strings included.
			        						if (url.contains(".mp4"))
			        						{
			        							videoUrl = url;
			        							// Requires that onCreateOptionsMenu has already set
			        							// the menu item.
			        							downloadMenuItem.setVisible(true);
			        							ToastHelper toastHelper = new ToastHelper();
			        							toastHelper.showToast(ExploreActivity.this,"Video occure.");
			        						}
			        					}
			        				});	
			                    }
			                }
			            }
		            	break;
			        }
		        }
		        // Returning false leaves the event to the WebView, so scrolling and clicking
		        // behave normally.
		        return false;
		    }
		});
	}
	
	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack()) 
		{
			// The bar is shown again here; the Chrome client hides it once the page reaches 100.
			progressBar.setVisibility(View.VISIBLE);
			webView.goBack();
		} 
		else
		{
			webView.destroy();
			super.onBackPressed();
	        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		
		webView = (WebView)findViewById(R.id.webV);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView.getSettings().setJavaScriptEnabled(true);

		// A plain client keeps link navigation inside the view until a qualifying tap swaps in the
		// watcher.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onProgressChanged(WebView view, int progress) 
			{
				super.onProgressChanged(view, progress);
				progressBar.setProgress(progress);
				// The bar hides at 100 and becomes visible again only through back navigation.
				if (progress == 100) 
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
		webView.loadUrl("https://m.facebook.com");
		
		// Read before the listener is attached, because the move test compares against it.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		setupTouchListener();
		
		AdBannerHelper.adjustAdHeight(this);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_browse, menu);
		downloadMenuItem = menu.findItem(R.id.action_downloads);
		// Stays hidden until a video resource URL has been captured.
		downloadMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_downloads)
		{
			// Does nothing when no video URL has been captured yet.
			if (videoUrl != null)
			{
				DownloadStarter download = new DownloadStarter();
				download.startDownload(videoUrl, ExploreActivity.this);
			}
		}
		else if (id == R.id.action_help)
		{
			// The help item opens the browse help screen with the forward transition.
			startActivity(new Intent(this,HelpExploreActivity.class));
	        overridePendingTransition(R.anim.go_next, R.anim.finish_current);
		}
		return super.onOptionsItemSelected(item);
	}
}
