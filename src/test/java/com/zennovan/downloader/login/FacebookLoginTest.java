/*
 * Tests FacebookLogin's cookie check and its login dialog. isLoginRequired is driven only through
 * cookies for the mobile site. The other two tests play a WebView login by setting FakeSite's
 * session cookies and reporting that home.php started, then wait for the screen behind the dialog
 * to finish.
 */
package com.zennovan.downloader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.ui.NewsFeedActivity;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void loginIsRequiredUntilAnLuCookieLongerThanFiveCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        CookieManager cookies = CookieManager.getInstance();
        // With no cookies set, login is required.
        assertTrue(new FacebookLogin().isLoginRequired(context));

        cookies.setCookie("https://m.facebook.com", "c_user=1000");
        cookies.setCookie("https://m.facebook.com", "lu=a");
        // A c_user cookie with a one-character lu still requires login.
        assertTrue(new FacebookLogin().isLoginRequired(context));

        cookies.setCookie("https://m.facebook.com", "lu=gAsessionLu");
        // Setting lu again replaces the earlier value; the 12-character value is long enough.
        assertFalse(new FacebookLogin().isLoginRequired(context));
    }

    @Test
    public void aLoginCheckOnCookiesWithoutLuLeavesTheDialogsLoginWhole() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=1000");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "xs=27%3AsessionXs");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "datr=d");
        FacebookLogin login = new FacebookLogin();
        // c_user, xs and datr without any lu still leave login required.
        assertTrue(login.isLoginRequired(screen));

        // The dialog opened from that state still completes the login once cookies with lu appear
        // and home.php starts.
        login.showLoginDialog(screen);
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webV);
        SiteSession.logIn();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.facebook.com/home.php", null);
        SiteSession.waitFor(() -> screen.isFinishing());
    }

    @Test
    public void aListScreenLoggedOutLogsInThroughItsOwnDialog() throws Exception {
        final NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        // A logged-out NewsFeedActivity opens its own login dialog during setup, already loading
        // the mobile site.
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webV);
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());

        SiteSession.logIn();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.facebook.com/home.php", null);
        SiteSession.waitFor(() -> feed.isFinishing());
        // The profile name is stored before the screen finishes.
        assertEquals("Sam Tester", feed.getSharedPreferences("profileName", 0).getString("profileName", ""));
    }
}
