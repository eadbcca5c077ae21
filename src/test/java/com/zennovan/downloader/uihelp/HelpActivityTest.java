/*
 * Opens help from the home menu and builds HelpActivity from the intent that the menu item starts,
 * keeping its controller so the screen can be recreated later. The test checks the three items in
 * turn: About shows a message dialog, the FAQ shows a dialog listing four title and text entries,
 * and Contact starts a chooser wrapping an email send. Last, the activity is recreated with the
 * FAQ dialog still open, and the dialog's rows must belong to the new activity.
 */
package com.zennovan.downloader.uihelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovan.downloader.model.LabeledUrl;
import com.zennovan.downloader.ui.MainActivity;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpOffersAboutFaqAndContact() {
        // With storage granted before setup, MainActivity starts without its permission dialog, so
        // the menu can be clicked at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_help);
        ActivityController<HelpActivity> shown = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        HelpActivity help = shown.get();
        ListView list = (ListView) help.findViewById(R.id.listView);
        ListAdapter items = list.getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("About", items.getItem(0));
        assertEquals("Frequently asked question", items.getItem(1));
        assertEquals("Contact us", items.getItem(2));

        list.performItemClick(null, 0, 0);
        // Item clicks show their dialog through the main looper; idling lets getLatestDialog find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Video Downloader 1.0",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        about.dismiss();

        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView faqList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        ListAdapter faq = faqList.getAdapter();
        // getChildAt(0) reads the first laid-out row, so this also checks that the list has drawn
        // its first entry.
        assertEquals(help.getString(R.string.help_user_data_txt),
                ((TextView) faqList.getChildAt(0).findViewById(R.id.txtDescription)).getText().toString());
        // Each pair is {title, text}: a LabeledUrl entry keeps the title as its name and the text
        // in its url field.
        int[][] entries = {{R.string.help_user_data_title, R.string.help_user_data_txt},
                {R.string.help_play_video_title, R.string.help_play_video_txt},
                {R.string.help_login_title, R.string.help_login_title_txt},
                {R.string.help_wait_much_title, R.string.help_wait_much_txt}};
        assertEquals(4, faq.getCount());
        for (int i = 0; i < 4; i++) {
            LabeledUrl entry = (LabeledUrl) faq.getItem(i);
            assertEquals(help.getString(entries[i][0]), entry.getName());
            assertEquals(help.getString(entries[i][1]), entry.getUrl());
        }

        list.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The MIME type message/rfc822 marks the send as an email.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The screen turns while the FAQ is open: its rows come back on the new screen.
        HelpActivity turned = shown.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // assertSame checks identity: the row's context must be the recreated activity, not the
        // one that recreate destroyed.
        assertSame(turned, rows.getChildAt(0).getContext());
    }
}
