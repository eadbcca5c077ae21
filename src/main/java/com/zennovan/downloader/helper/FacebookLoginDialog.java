/*
 * Shows a small dialog, pinned near the top left, with the user's Facebook profile name and
 * picture and a button that logs in or out. Logging in opens a second, plain dialog with a WebView
 * on the mobile Facebook site. When a page whose URL contains home.php or confirmphone.php starts
 * loading, the cookies are saved and LoginTask scrapes the name and picture URL on a background
 * thread into SharedPreferences. updateProfileView then reads those preferences back into the
 * views. Logging out blanks the same preferences, clears cookies and the database, and resets the
 * views.
 */
package com.zennovan.downloader.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * This class provides a dialog that displays facebook login page within a webview.
 */

public class FacebookLoginDialog extends DialogFragment {

    //Contains the context of application.
    private static Context appContext;

    private int retryCount = 0;

    //Specifies whether the user login succeeded.
    private boolean loginSucceeded = false;

    //Counts the profile fetches that succeeded.
    private int loginCount = 0;

    //Button to perform login and logout according to the current state of the user.
    private Button loginButton;

    //imageview to display profile picture of the user.
    private ImageView avatarView;

    //textview to display profile name of the user.
    private TextView nameView;

    /**
     * Creates a new instance of the dialog and stores the context.
     * @param context Contains the context of the application.
     * @return Returns a instance of the dialog fragment.
     */

    public static FacebookLoginDialog newInstance(Context context) {

        // The context is static, so every instance shares it, and it is replaced whenever a new
        // instance is made or any instance creates its view.
        appContext = context;

        return new FacebookLoginDialog();

    }

    //This method positions the dialog at top left position of the screen.

    private void positionDialog(){

        // Runs from onCreateView before the view is returned, which matters for the
        // FEATURE_NO_TITLE request at the end, since a window feature must be requested before the
        // dialog's content is set.
        TypedValue typedValue = new TypedValue();

        int statusHeight = getStatusBarHeight();

        int actionBarHeight = 0;

        // resolveAttribute returns false when the theme has no actionBarSize, and the height then
        // stays 0.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.LEFT | Gravity.TOP;

        // Window x and y are pixel offsets from the gravity corner, here the top left.
        wlp.x = 50;   //x position

        // Example: a 168px action bar and a 72px status bar give y = 168 - 72 + 28 = 124.
        wlp.y = (actionBarHeight-statusHeight)+28;   //y position

        //sets the window animation of the dialog.

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        //prevents the dialog from containing a title bar.

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
     * such resource exists, so the height falls back to 0.
     */
    private int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;

    }


    /**
     * Resets the profile fetch counter so that the first LoginTask shows its progress dialog, then
     * builds a separate Dialog on appContext holding a WebView with JavaScript on.
     */
    private void showFacebookLogin(){

        loginCount = 0;

        final Dialog dialog = new Dialog(appContext);

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout  = inflater.inflate(R.layout.dialog_login, null, false);

        // Touches outside do not close the login dialog; it closes itself once a login URL is
        // reached.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(layout);

        dialog.setTitle("Please wait for login screen");

        final WebView webView = (WebView) dialog.findViewById(R.id.webV);

        dialog.show();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // The wait title is cleared once a page other than home.php finishes, so it stays
                // only until the first such page has loaded.
                if(!url.contains("home.php")) {

                    dialog.setTitle("");

                }

            }

            @Override

            public void onPageStarted(WebView view, String url, Bitmap bitmap) {

                super.onPageStarted(view, url, bitmap);

                // Reaching home.php or confirmphone.php counts as a finished login. The WebView
                // cookies are stored under "isToLogin" before the profile fetch starts, because
                // saveProfile reads them.
                if(url.contains("home.php")){

                    String cookies = CookieManager.getInstance().getCookie(url);

                    SharedPreferences sharedPref = appContext.getSharedPreferences("isToLogin", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("isToLogin", cookies);

                    editor.commit();

                    // Each start of such a page launches another LoginTask, which refreshes this
                    // fragment's views when it ends.
                    new LoginTask().execute();

                    dialog.dismiss();

                    dialog.hide();

                }else if(url.contains("confirmphone.php")){

                    String cookies=CookieManager.getInstance().getCookie(url);

                    SharedPreferences sharedPref = appContext.getSharedPreferences("isToLogin", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("isToLogin", cookies);

                    editor.commit();

                    new LoginTask().execute();

                    dialog.dismiss();

                    dialog.hide();
                }

            }

        });

        webView.loadUrl("https://m.facebook.com");

    }


    /**
     * Runs on LoginTask's background thread. It fetches the home page with the WebView's cookies,
     * takes the first .jpg image as the profile picture and its alt text as the name, and stores
     * both in SharedPreferences. Each stored result adds one to loginCount and sets
     * loginSucceeded, both of which LoginTask.onPostExecute reads.
     */
    private void saveProfile(){

        try {

            String committedCookies=CookieManager.getInstance().getCookie("https://m.facebook.com");

            String picUrl="";

            String name="";

            // With no cookies for the site nothing is fetched, so loginCount stays unchanged.
            if(committedCookies!=null) {

                // The request sends a desktop Firefox user agent and throws an IOException if the
                // page does not arrive within 3000 ms.
                Document doc = Jsoup.connect("https://m.facebook.com/home.php")

                        .userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")

                        .timeout(3000)

                        .header("Cookie", committedCookies)

                        .get();

                for (Element el : doc.select("img[src*=.jpg]")) {

                    picUrl = el.attr("src");

                    name = el.select("img").attr("alt");

                    // Jsoup's attr returns an empty string, not null, for a missing attribute, so
                    // the first matching image is stored even when its alt is empty.
                    if (name != null && picUrl != null) {

                        SharedPreferences sharedPref = appContext.getSharedPreferences("profileName", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPref.edit();

                        editor.putString("profileName", name);

                        editor.commit();

                        SharedPreferences profPic = appContext.getSharedPreferences("profilePic", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor1 = profPic.edit();

                        editor1.putString("profilePic", picUrl);

                        editor1.commit();

                        loginCount++;

                        loginSucceeded = true;

                        // Only the first match is stored.
                        break;

                    }

                }

            }

        } catch (IOException e) {

            // A failed fetch is only printed and leaves loginCount unchanged;
            // LoginTask.onPostExecute decides what each count leads to.
            e.printStackTrace();
        }

    }

    /**
     * Called from LogoutTask's background thread, but every step is posted to the UI thread
     * because it changes views.
     */
    private void logout() {

        getActivity().runOnUiThread(new Runnable() {

            @Override

            public void run() {

                new FacebookLogin().clearCookies();

                SharedPreferences sharedPref = appContext.getSharedPreferences("profileName", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putString("profileName", "");

                editor.commit();

                SharedPreferences profPic = appContext.getSharedPreferences("profilePic", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor1 = profPic.edit();

                editor1.putString("profilePic", "");

                editor1.commit();

                // The button text doubles as login state: the click handler starts a logout only
                // while the text does not read Login.
                loginButton.setText("Login");

                avatarView.setImageBitmap(null);

                // updateProfileView reads the name already blanked above, so it shows an empty
                // name.
                updateProfileView();

                SharedPreferences sharedLogin = appContext.getSharedPreferences("isToLogin", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor2= sharedLogin.edit();

                editor2.putString("isToLogin", "");

                editor2.commit();

                // The database is emptied as part of logging out.
                new DatabaseHelper(appContext).clearAll();

            }

        });

    }

    /**
     * Updates the dialog when the user logs in and logs out from their facebook.
     */

    private void updateProfileView() {

        SharedPreferences profileSp=appContext.getSharedPreferences("profileName", Context.MODE_PRIVATE);

        String name=profileSp.getString("profileName","");

        nameView.setText(name);

        // The Logout state is shown when FacebookLogin reports that no login is needed or when a
        // profile name is stored.
        if(!new FacebookLogin().isLoginRequired(appContext) || !name.equals("")){

            SharedPreferences profPic=appContext.getSharedPreferences("profilePic", Context.MODE_PRIVATE);

            // After logout the stored value is the empty string, so the length check skips loading
            // and the avatar keeps the cleared image.
            String photo=profPic.getString("profilePic","mnt/sdcard");

            loginButton.setText("Logout");

            if (photo != null && photo.length() > 0) {

                // Picasso shows ic_user while loading and when loading fails, and fit() scales the
                // image to the view's size.
                Picasso.with(appContext).load(photo).placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit().into(avatarView);

            }

        }

    }

    /**
     * Inflates the layout and sets listener to the button of the dialog.
     * @param inflater Renders the xml ui elements to java objects.
     * @param container Formatting the inflated xml elements.
     * @param savedInstanceState Bundle to maintain the state of the activity.
     * @return Returns a view to be rendered on the root dialog view.
     */

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity replaces whatever context newInstance stored.
        appContext = getActivity();

        View view=inflater.inflate(R.layout.dialog_lay, container);

        positionDialog();

        loginButton=(Button)view.findViewById(R.id.bntLogin);

        avatarView = (ImageView)view.findViewById(R.id.imagView);

        nameView=(TextView)view.findViewById(R.id.txtUser);

        Button closeBtn=(Button)view.findViewById(R.id.buttonClose);

        // Fills the name, button text and picture from the stored preferences before any click.
        updateProfileView();

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // A required login always opens the WebView; otherwise the button text decides
                // between logging out and only refreshing the views.
                if (new FacebookLogin().isLoginRequired(appContext)) {

                    showFacebookLogin();

                }else{

                    if(!loginButton.getText().toString().equals("Login")){

                        new LogoutTask().execute();

                    }else{

                        updateProfileView();

                    }

                }

            }

        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                getDialog().dismiss();

            }

        });

        return view;

    }

    /**
     * Runs saveProfile off the UI thread and refreshes the views afterwards. The fetch counter
     * drives a chain: a task started at count 0 shows a progress dialog; a success raises the
     * count to 1, which starts a second task without a progress dialog; a second success makes it
     * 2 and closes this fragment's dialog. A count still at 0 starts nothing more.
     */
    private class LoginTask extends AsyncTask<Void,Void,Void>{

        private ProgressDialog progressDialog;

        @Override

        protected Void doInBackground(Void...params) {

            saveProfile();

            return null;

        }

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            if(loginCount==0){

                progressDialog=new ProgressDialog(appContext);

                progressDialog.setMessage("Please wait..");

                progressDialog.setIndeterminate(true);

                progressDialog.setCancelable(false);

                progressDialog.show();

            }

        }

        @Override

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // progressDialog is null for tasks started at any count other than 0.
            if(progressDialog!=null){

                progressDialog.dismiss();

            }

            if(loginCount==2){

                getDialog().dismiss();

            }

            if(loginCount==1){

                new LoginTask().execute();

            }

            FacebookLoginDialog.this.updateProfileView();

            if(loginSucceeded) {

                new ToastHelper().showToast(appContext, getString(R.string.login_successfully));

                // Reset so a later task shows the toast only if it stores a profile again.
                loginSucceeded = false;

            }

        }

    }

    /**
     * Shows a progress dialog around logout(), which itself posts its work to the UI thread.
     */
    private class LogoutTask extends AsyncTask<Void,Void,Void>{

        private ProgressDialog progressDialog;

        @Override

        protected Void doInBackground(Void...params) {

            logout();

            return null;

        }

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog=new ProgressDialog(appContext);

            progressDialog.setMessage("Logout,please wait..");

            progressDialog.setIndeterminate(true);

            progressDialog.show();

        }

        @Override

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Unlike in LoginTask, onPreExecute always creates the progress dialog, so it is never
            // null here.
            progressDialog.dismiss();

        }

    }

}
