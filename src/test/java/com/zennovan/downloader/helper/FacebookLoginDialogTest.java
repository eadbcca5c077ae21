/*
 * Logs in and out through MainActivity's account dialog. The Login button opens a WebView dialog
 * on the mobile site. The test then plays the WebView's part: FakeSite's session cookies appear,
 * home.php starts loading, and the test waits for the app to store the profile name and picture.
 * Reopening the account dialog shows the name and a Logout button, and a tap on it clears the
 * session.
 */
package com.zennovan.downloader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.login.FacebookLogin;
import com.zennovan.downloader.ui.MainActivity;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginDialogTest {

    @Test
    public void logsInThroughTheWebViewThenLogsOut() throws Exception {
        // Storage is granted before the activity is built, so MainActivity starts with storage
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While logged out, the home screen shows this dialog as soon as it starts, under this
        // tag.
        DialogFragment account = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        account.getView().findViewById(R.id.bntLogin).performClick();
        WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webV);
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());

        // The WebView's part: the site's login leaves its cookies, then home.php starts loading.
        SiteSession.logIn();
        // Only the page-started callback is played; the app's response to it runs in background
        // tasks.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.facebook.com/home.php", null);
        // waitFor idles the main looper for up to 20 seconds. Both the success toast and a stored
        // .jpg picture path must be present before the test goes on.
        SiteSession.waitFor(() -> home.getString(R.string.login_successfully).equals(ShadowToast.getTextOfLatestToast())
                && home.getSharedPreferences("profilePic", 0).getString("profilePic", "").endsWith(".jpg"));
        assertEquals("Sam Tester", home.getSharedPreferences("profileName", 0).getString("profileName", ""));

        // The account item builds a new dialog under the same tag, so its view is looked up again.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_account));
        shadowOf(Looper.getMainLooper()).idle();
        final View dialog = ((DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("fragment_edit_name")).getView();
        assertEquals("Sam Tester", ((TextView) dialog.findViewById(R.id.txtUser)).getText().toString());
        final Button button = (Button) dialog.findViewById(R.id.bntLogin);
        assertEquals("Logout", button.getText().toString());

        button.performClick();
        // Logout works in the background, so the test waits for the button to turn back to Login.
        SiteSession.waitFor(() -> button.getText().toString().equals("Login"));
        assertTrue(new FacebookLogin().isLoginRequired(home));
        assertEquals("", ((TextView) dialog.findViewById(R.id.txtUser)).getText().toString());
        // The isToLogin preference is left as an empty string rather than removed, so the null
        // default is not returned.
        assertEquals("", home.getSharedPreferences("isToLogin", 0).getString("isToLogin", null));
    }
}
