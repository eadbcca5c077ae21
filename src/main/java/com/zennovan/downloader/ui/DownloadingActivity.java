/*
 * Shows the progress of a running download by listening for broadcasts on one fixed action and
 * copying their extras into a progress bar, a percent label, a done/total count and a list of
 * waiting rows. onCreate finds every view and then registers the receiver. The receiver stays
 * registered until a broadcast carries "completed" or the activity is destroyed. When completion
 * arrives, the receiver unregisters itself and nulls its field, so onDestroy can tell that it has
 * nothing left to remove. If DownloadStarter reports no running service at start, the idle status
 * is shown at once.
 */
package com.zennovan.downloader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.WaitingAdapter;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.DownloadStarter;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadingActivity extends ActionBarActivity
{
	private TextView statusText;
	private TextView percentText;
	private TextView waitText;
	private TextView fileCountText;
	private ProgressBar progressBar;

	/**
	 * Holds plain counters 0..n-1; only the number of entries matters, because it sets how many
	 * waiting rows exist.
	 */
	private List<Integer> waitingList;
	private ListView waitingListView;
	private WaitingAdapter waitingAdapter;

	
	/**
	 * Called on the main thread for each matching broadcast, so it may touch views directly; it
	 * relies on onCreate having found all of them before registering.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	Bundle bundle = intent.getExtras();            
            if (bundle != null) 
            {
            	String percent = bundle.getString("Percent");
            	String completeFile = bundle.getString("CompleteFile");
            	String totalFile = bundle.getString("TotalFile");
            	// The key is read exactly as spelled here; if it is missing, getDouble returns 0.0
            	// and the bar drops to zero.
            	double progressBarPercent = bundle.getDouble("ProgresBarPercent");
            	
            	// The cast truncates, so 67.9 becomes 67.
            	progressBar.setProgress((int)progressBarPercent);
            	percentText.setText(percent + "%");
            	fileCountText.setText(completeFile + "/" + totalFile);          
            	
            	if (totalFile != null)
            	{
            		if (Integer.valueOf(totalFile) > 0)
            		{          			
                		// The waiting list is rebuilt only at the moment a file reports 100
                		// percent, and only when the total is present and positive.
                		if (Integer.valueOf(percent) == 100)
                		{
                			int total = Integer.valueOf(totalFile);
                			int complete = Integer.valueOf(completeFile);
                			waitingList.clear();
                			// Counts the files that are neither done nor the one just finishing.
                			// For example, total 5 and complete 2 give 5-2-1 = 2 rows; when
                			// complete is total-1 or more, nothing is added and the list stays
                			// empty.
                			for (int i = 0; i < (total - complete - 1); i++)
                			{
                				waitingList.add(i);
                			}
                			// The adapter is built on the first rebuild and reused afterwards. It
                			// wraps this same waitingList instance, which is cleared and refilled
                			// in place, so a notify is enough.
                			if (waitingAdapter == null)
                			{
                				waitingAdapter = new WaitingAdapter(DownloadingActivity.this, waitingList);
                				waitingListView.setAdapter(waitingAdapter);
                			}
                			else
                			{
                				waitingAdapter.notifyDataSetChanged();
                			}
                		}              		               		
            		}
            	}
            	
            	// The final broadcast hides the count, the wait label and the list. Nulling the
            	// field records the unregister, since unregistering the same receiver twice throws
            	// IllegalArgumentException.
            	if (bundle.getBoolean("completed"))
            	{
                	progressBar.setProgress((int)progressBarPercent);
                	percentText.setText("Completed");
                	
    				fileCountText.setVisibility(View.INVISIBLE);
    				waitText.setVisibility(View.INVISIBLE);
    				waitingListView.setVisibility(View.INVISIBLE);
    				statusText.setText("No Active Downloads");
    				unregisterReceiver(progressReceiver);
    				progressReceiver = null;
            	}
            }   
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading);
		
		waitingListView = (ListView) findViewById(R.id.ListViewWaiting);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		// A maximum of 100 matches the percent scale of the value cast above.
		progressBar.setMax(100);
		
		percentText = (TextView) findViewById(R.id.textView);
		fileCountText = (TextView) findViewById(R.id.textView2);
		statusText = (TextView)findViewById(R.id.txtActiveDownloads);
		
		waitText = (TextView) findViewById(R.id.txtWait);
		
		waitingList = new ArrayList<Integer>();
		
		// Only broadcasts with exactly this action string reach the receiver.
		registerReceiver(progressReceiver,new IntentFilter("com.appname.compahnyname.download"));
		
		AdBannerHelper.adjustAdHeight(this);		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		DownloadStarter downloadStarter = new DownloadStarter();
		// The receiver remains registered even when no service is running; only the labels change
		// here.
		if (!downloadStarter.isServiceRunning(DownloadingActivity.this))
		{
			statusText.setText("No Active Downloads");
			waitText.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_downloading, menu);
		return true;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Skips removal when the completion branch has already unregistered and nulled the
		// receiver.
		if (progressReceiver != null)
		{
			unregisterReceiver(progressReceiver);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		// Opens the downloaded-files screen; every item still falls through to the superclass
		// handler.
		if (id == R.id.action_downloads)
		{
			startActivity(new Intent(this,DownloadsActivity.class));
	        overridePendingTransition(R.anim.go_next, R.anim.finish_current);	
		}
		return super.onOptionsItemSelected(item);
	}
}
