/*
 * Logs the user into the mobile site in a WebView dialog and records the session. When navigation
 * reaches home.php or confirmphone.php, the cookie string is saved to preferences, the dialog
 * closes and LoginTask starts. LoginTask fetches home.php in the background with the WebView's
 * cookies to store a profile name and picture URL, then chains one more run and finally finishes
 * the hosting Activity with a toast, using the shared loginStep counter to tell the runs apart.
 * isLoginRequired reads the same cookie store that clearCookies blanks.
 */
package com.zennovan.downloader.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennovan.downloader.helper.ToastHelper;
import com.zennovan.viddownloaderfb.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FacebookLogin {
	
	/**
	 * 0 before the first task, 1 briefly after it, 2 once the second task is started; never reset,
	 * so a later task on this instance goes straight to finishing the activity.
	 */
	private int loginStep = 0;
	
	private void saveProfile(Context context){
		String url = "https://m.facebook.com";
		String title= "";
		String src = "";
		try {    
	        CookieManager cookieManager = CookieManager.getInstance();
	        String cookie = cookieManager.getCookie(url);        
	        // The request sends the WebView's cookies for the site as a header, so it gets the
	        // page as the logged-in user; it times out after 3,000 ms.
	        Document doc = Jsoup.connect(url+"/home.php")
					.userAgent("Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0")
					.timeout(3000)
					.header("Cookie", cookie)
					.get();
	        // The first image whose src contains .jpg is taken as the profile picture, with its
	        // alt text as the name, each saved in its own preference file; the loop stops after
	        // it.
	        Elements images = doc.select("img[src*=.jpg]");
	       	for(Element image : images){
				src = image.attr("src");
				title = image.select("img").attr("alt");
				if(title==null || src==null){
					continue;
				}
				SharedPreferences pref = context.getSharedPreferences("profileName", Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.putString("profileName", title);
				editor.commit();
				pref = context.getSharedPreferences("profilePic", Context.MODE_PRIVATE);
				editor = pref.edit();
				editor.putString("profilePic", src);
				editor.commit();
				break;
		}
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}

	public boolean isLoginRequired(Context context) {
		boolean isLoginRequired = true;
		String stringCookie = "l";
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();
			String defaultUrl = "https://m.facebook.com";
			String cookie = null;
			if (cm != null) {
				cookie = cm.getCookie(defaultUrl);
			}
			if (cookie != null) {
				// The header is split on whitespace, so tokens keep their semicolons: lu=abc; has
				// length 7, over 5, so no login is needed, while a blanked lu=; (length 4), no lu=
				// token, or no cookie at all means login is required.
				String[] splitCookie = cookie.split("\\s+");
				for (int i = 0; i < splitCookie.length; i++) {
					if (splitCookie[i].contains("lu=")) {
						stringCookie = splitCookie[i];
						break;
					}
				}
				if (!stringCookie.contains("lu=") || stringCookie.length() <= 5) {
					isLoginRequired = true;
				} else {
					isLoginRequired = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception reports login as not required.
			isLoginRequired = false;
		}
		return isLoginRequired;
	}

	/**
	 * Both logouts call this. Each session cookie is overwritten with an empty value rather than
	 * removed, on the site's whole domain, where its login keeps them and the login check reads them.
	 */
	public void clearCookies() {
		for (String name : new String[] {"lu", "datr", "c_user", "fr", "xs", "csm", "s", "m_user", "m_pixel_ratio", "wd"}) {
			CookieManager.getInstance().setCookie("https://m.facebook.com", name + "=; domain=.facebook.com");
		}
	}

	public void showLoginDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater
				.inflate(R.layout.dialog_login, null, false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.setTitle("Please wait for login screen");
		WebView wvLoginFb = (WebView) dialog.findViewById(R.id.webV);
		dialog.show();
		wvLoginFb.getSettings().setJavaScriptEnabled(true);
		wvLoginFb.setWebChromeClient(new WebChromeClient());
		wvLoginFb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Reaching home.php, or the phone-confirmation page, counts as a finished login;
				// the cookie string is stored under isToLogin before the profile task starts.
				if (url.contains("home.php")) {
					String cookieStr = CookieManager.getInstance().getCookie(url);
					SharedPreferences prefs = context.getSharedPreferences(
							"isToLogin", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("isToLogin", cookieStr);
					editor.commit();
					new LoginTask(context).execute();
					dialog.dismiss();
					dialog.hide();
				} 
				else if(url.contains("confirmphone.php")){
					String cookieStr = CookieManager.getInstance().getCookie(url);
					SharedPreferences prefs = context.getSharedPreferences(
							"isToLogin", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("isToLogin", cookieStr);
					editor.commit();
					new LoginTask(context).execute();
					dialog.dismiss();
					dialog.hide();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The waiting title is cleared once any page other than home.php finishes loading.
				if (!url.contains("home.php")) {
					dialog.setTitle("");
				}
			}

		});
		wvLoginFb.loadUrl("https://m.facebook.com");
	}

	public class LoginTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private Context context;

		public LoginTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first run shows the progress dialog; the chained run starts with loginStep
			// 2 and shows none.
			if (loginStep == 0) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Please wait..");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
		}

		protected Void doInBackground(Void... params) {
			saveProfile(context);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (loginStep == 0)
				loginStep = 1;

			// After the first run the step goes from 0 to 1 to 2 in one pass, and a second task
			// fetches the profile again; that second run ends here by finishing the context, which
			// must be an Activity.
			if (loginStep == 1) {
				loginStep = 2;
				new LoginTask(context).execute();
			} else if (loginStep == 2) {
				((Activity) context).finish();
				ToastHelper toastHelper = new ToastHelper();
				toastHelper.showToast(context, context.getString(R.string.login_successfully));
			}
		}
	}
}
