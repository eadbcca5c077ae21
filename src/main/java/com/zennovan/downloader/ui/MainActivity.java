/*
 * Runs the app's main menu of eleven sections and the start-up steps around it. onCreate first
 * checks write access to external storage. If access is missing and the stored permission flag is
 * not set, a dialog asks for it. Otherwise setupList builds the menu, loads the banner and
 * interstitial ads, runs the first-launch logout and shows the login dialog when login is
 * required. A permission result with request code 100 finishes and restarts the activity so the
 * check runs again. Menu rows map by position from getMenuTitles to openSection, and the options
 * menu opens help, account login, feedback mail and store pages.
 */
package com.zennovan.downloader.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.MainMenuAdapter;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.helper.FacebookLoginDialog;
import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.downloader.login.InterstitialAds;
import com.zennovan.downloader.login.InternetChecker;
import com.zennovan.downloader.login.PermissionPrefs;
import com.zennovan.downloader.uihelp.HelpActivity;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used from the permission dialog's click listener to
     * store the granted flag.
     */
    private Context context;
    private int tabIndex = 0;
    private boolean permissionsRequested = false;
    private int counter = 0;
    /**
     * Requested with request code 100 by both the permission dialog and the snackbar's Allow
     * action.
     */
    private String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The database helper's clearAll is called each time this menu is built, before any section
     * can be opened.
     */
    private void setupList() {
        ListView list = (ListView) findViewById(R.id.listViewMan);
        new DatabaseHelper(this).clearAll();
        List<String> menuList = getMenuTitles();
        list.setAdapter(new MainMenuAdapter(this,menuList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                openSection(pos);
            }
        });
        AdBannerHelper.adjustAdHeight(this);
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        runFirstTimeSetup();
        // The login dialog is a fragment shown under a fixed tag; the account menu item opens the
        // same dialog.
        if(new FacebookLogin().isLoginRequired(MainActivity.this)) {
            FacebookLoginDialog loginDialog = FacebookLoginDialog.newInstance(MainActivity.this);
            loginDialog.show(getSupportFragmentManager(), "fragment_edit_name");
        }
        InterstitialAds.getInstance().loadAd(MainActivity.this);
    }
    /**
     * Shows an indeterminate progress dialog around clearSession, which itself posts its work to
     * the UI thread.
     */
    private class LogoutTask extends AsyncTask<Void,Void,Void>{
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Logout,please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            clearSession();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }
    }
    /**
     * The dialog cannot be cancelled, so Ok is the only way out. Tapping it requests the storage
     * permission and at once stores the granted flag, before the user answers the system prompt,
     * so onCreate skips this dialog on later launches.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(buildPermissionMessage());
        dialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                        PermissionPrefs.setPermissionGranted(context, true);
                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
        alert.setCancelable(false);
        // The message view exists only after show. The text is therefore set a second time here,
        // together with a LinkMovementMethod, so the privacy URLSpan responds to taps.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(buildPermissionMessage(), TextView.BufferType.SPANNABLE);
    }
    /**
     * Each span covers only the text just appended by counting back its length. The bold span runs
     * from 0 to 20 over PERMISSIONS REQUIRED, length minus 15 is exactly Media & Storage, and
     * length minus 14 is exactly Privacy Policy. Changing any of those strings means changing its
     * offset.
     */
    private SpannableStringBuilder buildPermissionMessage(){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("PERMISSIONS REQUIRED");
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        builder.append("Video Downloader access to the following.");
        builder.append("\n");
        builder.append("\n");
        builder.append("Media & Storage");
        builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), builder.length() - 15, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        builder.append("Allowing Video Downloader to access your SD Card to save your facebook videos, and play in future.");
        builder.append("\n");
        builder.append("\n");
        builder.append("Privacy Policy");
        builder.setSpan(new URLSpan("http://www.apps.example/privacy/videodownloaderfb.html"), builder.length() - 14, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Called from doInBackground, so the work is posted to the UI thread. The session cookies and
     * the three profile preferences are overwritten with empty values rather than removed.
     */
    private void clearSession(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new FacebookLogin().clearCookies();
                SharedPreferences.Editor prefProfileName = getSharedPreferences("profileName", MODE_PRIVATE).edit();
                prefProfileName.putString("profileName", "");
                // commit writes synchronously, so each preference is stored before the next one is
                // edited.
                prefProfileName.commit();
                SharedPreferences.Editor prefProfilePic = getSharedPreferences("profilePic", MODE_PRIVATE).edit();
                prefProfilePic.putString("profilePic", "");
                prefProfilePic.commit();
                SharedPreferences.Editor prefIsToLogin = getSharedPreferences("isToLogin", MODE_PRIVATE).edit();
                prefIsToLogin.putString("isToLogin", "");
                prefIsToLogin.commit();
                new DatabaseHelper(MainActivity.this).touchDatabase();
            }
        });
    }

    /**
     * The firstTime flag defaults to false. On the first launch with fresh app data, an existing
     * session is logged out, and the flag is then set to true so this branch does not run again
     * while the preference is kept.
     */
    private void runFirstTimeSetup() {
        SharedPreferences prefs = getSharedPreferences("firstTime", MODE_PRIVATE);
        boolean firstTime = prefs.getBoolean("firstTime",false);
        if (firstTime==false){
            if(!new FacebookLogin().isLoginRequired(MainActivity.this)){
                new LogoutTask().execute();
            }
            SharedPreferences.Editor editor = getSharedPreferences("firstTime", MODE_PRIVATE).edit();
            editor.putBoolean("firstTime",true);
            editor.commit();
        }
    }

    /**
     * Builds the eleven titles in fixed order. A title's index is the position openSection
     * switches on, so reordering here needs the same change there.
     */
    public List<String> getMenuTitles(){
        List<String> mainMenu = new ArrayList<>();
        for(int i=0;i<11;i++){
            switch (i){
                case 0:
                    mainMenu.add(getString(R.string.my_videos));
                    break;
                case 1:
                    mainMenu.add(getString(R.string.friends));
                    break;
                case 2:
                    mainMenu.add(getString(R.string.news_feed));
                    break;
                case 3:
                    mainMenu.add(getString(R.string.explore));
                    break;
                case 4:
                    mainMenu.add(getString(R.string.pages));
                    break;
                case 5:
                    mainMenu.add(getString(R.string.group));
                    break;
                case 6:
                    mainMenu.add(getString(R.string.search));
                    break;
                case 7:
                    mainMenu.add(getString(R.string.fav));
                    break;
                case 8:
                    mainMenu.add(getString(R.string.more_funny_videos));
                    break;
                case 9:
                    mainMenu.add(getString(R.string.current_downloading));
                    break;
                case 10:
                    mainMenu.add(getString(R.string.saved));
                    break;
            }
        }
        return mainMenu;
    }

    /**
     * Positions 0 to 9 open their screen only when InternetChecker reports a connection, and
     * otherwise show a no-internet toast. Position 10, the saved list, opens without that check.
     * For example, tapping row 4 while offline shows the toast and does not start LikesActivity.
     */
    public void openSection(int pos){
         switch(pos){
            case 0:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,MyProfileVideosActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
             case 1:
                 if(new InternetChecker().isConnected(this)){
                     startActivity(new Intent(MainActivity.this, FriendsList.class));
                 }
                 else{
                     new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                 }
                break;
            case 2:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,NewsFeedActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this, getString(R.string.no_internet));
                }
                break;
            case 3:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,ExploreActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 4:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,LikesActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 5:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,JoinedGroupActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 6:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,SearchPeoplePageGroupActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 7:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,FavoriteActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 8:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,MoreFunnyVideos.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 9:
                if(new InternetChecker().isConnected(this)){
                    startActivity(new Intent(MainActivity.this,DownloadingActivity.class));
                }
                else{
                    new ToastHelper().showToast(MainActivity.this,getString(R.string.no_internet));
                }
                break;
            case 10:
                startActivity(new Intent(MainActivity.this,DownloadsActivity.class));
                break;
        }
        // Applied after every branch, including the toast branches where no activity was started.
        overridePendingTransition(R.anim.go_next, R.anim.finish_current);
    }

    /**
     * Counts the granted entries of the given array. With the single storage permission, a denial
     * gives 0 of 1 and returns false. When any grant is missing, it also shows an indefinite
     * snackbar whose Allow action requests the activity's own permissions field, not the argument.
     */
    public boolean hasStoragePermissions(Activity activity,String[] permissions) {
        int count = 0;
        for(int i = 0; i < permissions.length; i++) {
            int permission = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if(permission == PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }
        if(count != permissions.length) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Please allow storage permission to download videos",Snackbar.LENGTH_INDEFINITE)
                    .setAction("Allow", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MainActivity.this, MainActivity.this.permissions, 100);
                        }
                    });
            View sbView = snackbar.getView();
            // The cast expects the snackbar view to carry FrameLayout params; gravity TOP moves
            // the bar to the top of the content view.
            FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)sbView.getLayoutParams();
            params.gravity = Gravity.TOP;
            sbView.setLayoutParams(params);
            snackbar.show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // The dialog needs both conditions. Once the stored flag is set, setupList runs even while
        // the permission is still missing, and the snackbar from hasStoragePermissions stays on
        // screen.
        if(!hasStoragePermissions(this,permissions) && !PermissionPrefs.isPermissionGranted(this)){
            showPermissionDialog();
        }
        else{
            setupList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
            {
                startActivity(new Intent(MainActivity.this,HelpActivity.class));
                overridePendingTransition(R.anim.go_next, R.anim.finish_current);
                break;
            }
            case R.id.action_account:
            {
                FacebookLoginDialog loginDialog = FacebookLoginDialog.newInstance(MainActivity.this);
                loginDialog.show(getSupportFragmentManager(), "fragment_edit_name");
                break;
            }
            case R.id.action_feedback:
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@apps.example" });
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                break;
            }
            case R.id.action_like_us:
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/pages/Video-Download-for-FB")));
                break;
            }
            case R.id.action_rate_me:
            {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens this app's own store listing by its package name.
                rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(rate);
                break;
            }
            case R.id.action_more_apps:
            {
                Intent more = new Intent(Intent.ACTION_VIEW);
                more.setData(Uri.parse("http://play.google.com/store/search?q=pub:ExampleDev"));
                startActivity(more);
                break;
            }

        }
        // Every handled item falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // The activity restarts whenever the permission and result arrays have equal
                // length, without reading each grant result. The new onCreate then chooses between
                // the dialog and the menu.
                if (permissions.length == grantResults.length) {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                }
                return;
        }
    }
}
