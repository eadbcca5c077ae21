/*
 * Help menu screen that lists three fixed labels. Tapping a row shows the about dialog, shows the
 * FAQ dialog, or opens a chooser to send an email. Pressing back finishes the screen with a custom
 * pair of transition animations.
 */
package com.zennovan.downloader.uihelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ActionBarActivity {

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and overridePendingTransition must come after that
        // finish to apply to this exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ListView listView = (ListView)findViewById(R.id.listView);
        List<String> values = new ArrayList<String>();
        values.add("About");
        values.add("Frequently asked question");
        values.add("Contact us");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each case matches the position of a label added above (0 About, 1 FAQ, 2
                // Contact), so reordering the labels means reordering these cases.
                switch (position) {
                    case 0:// about
                        AboutDialogFragment dialogFragment = AboutDialogFragment.newInstance(HelpActivity.this);
                        // Both dialogs are shown under the same "dialog" tag through the support
                        // fragment manager.
                        dialogFragment.show(getSupportFragmentManager(), "dialog");
                        break;
                    case 1:// faq
                        FaqDialogFragment faqDialogFragment=FaqDialogFragment.newInstance(HelpActivity.this);
                        faqDialogFragment.show(getSupportFragmentManager(), "dialog");

                        break;
                    case 2:// contact us
                        // ACTION_SEND with the message/rfc822 type narrows the chooser to apps
                        // that accept email messages, and EXTRA_EMAIL takes an array of recipient
                        // addresses.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"contact@mail.example"});
                        emailIntent.setType("message/rfc822");
                        // createChooser shows the app picker every time, even when the user has
                        // set a default app for this intent.
                        startActivity(Intent.createChooser(emailIntent,
                                "Choose an Email client :"));
                }
            }
        });
    }
}
