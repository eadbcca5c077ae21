/*
 * Checks the home screen's options menu while logged in. The account item shows the login dialog
 * fragment under its tag, feedback starts a chooser wrapping an email send, and three more items
 * each start a view intent for a fixed page. Each started activity is taken off Robolectric's
 * record as it is read, so every click is checked against its own intent.
 */
package com.zennovan.downloader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zennovan.downloader.SiteSession;
import com.zennovan.downloader.helper.FacebookLoginDialog;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityOptionsTest {

    @Test
    public void theOptionsMenuOpensAccountAndSendsItsIntents() {
        SiteSession.logIn();
        MainActivity home = ListScreens.home();
        // Shows the dialog is absent before the click.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        shadowOf(home).clickMenuItem(R.id.action_account);
        // The fragment is only added once the main looper runs the pending transaction.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull((FacebookLoginDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        shadowOf(home).clickMenuItem(R.id.action_feedback);
        // Feedback goes through a chooser, so the mail intent is the one wrapped in EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@apps.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        int[] actions = {R.id.action_like_us, R.id.action_rate_me, R.id.action_more_apps};
        String[] pages = {"https://social.example/pages/Video-Download-for-FB",
                "market://details?id=com.zennovan.viddownloaderfb",
                "http://play.google.com/store/search?q=pub:ExampleDev"};
        // actions and pages are matched by index, so both arrays must keep the same order.
        for (int i = 0; i < actions.length; i++) {
            shadowOf(home).clickMenuItem(actions[i]);
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }
}
