/*
 * Walks the user through three illustrated steps, each row pairing a label with a drawable.
 * onCreate sets the layout and then calls setupList, which fills items and attaches the adapter.
 * The adapter reads the same items list directly by position, and Picasso loads each drawable into
 * its row.
 */
package com.zennovan.downloader.uihelp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennovan.downloader.model.ItemState;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class HelpExploreActivity extends ActionBarActivity {
    private ListView listView;
    /**
     * The list is shared: loadItems appends to it, the ArrayAdapter counts rows from it, and
     * getView reads labels and images from it.
     */
    private List<ItemState> items = new ArrayList<ItemState>();

    /**
     * Builds exactly three rows, in the order shown, each with a drawable resource id as its image.
     * Each call appends to items, so calling it twice duplicates every row.
     */
    private void loadItems() {
        for (int i = 0; i < 3; i++) {
            ItemState itemState = new ItemState();
            if (i == 0) {
                itemState.setLabel("Login with Facebook account:");
                itemState.setImage(R.drawable.login);
            } else if (i == 1) {
                itemState.setLabel("Tap on video:");
                itemState.setImage(R.drawable.tap_video);
            } else if (i == 2) {
                itemState.setLabel("Click on download icon:");
                itemState.setImage(R.drawable.dnd);
            }
            items.add(itemState);
        }
    }

    protected void setupList() {
        // The view id is looked up exactly as it is spelled in the layout.
        listView = (ListView) findViewById(R.id.listViw);
        loadItems();
        // The adapter gets this same list instance, so its row count equals items.size().
        listView.setAdapter(new HelpRowAdapter(HelpExploreActivity.this, R.layout.help_row, items));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super finishes the activity so the custom exit animation replaces the default
        // one.
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_browse);
        // setupList must come after setContentView, because findViewById searches the content view
        // set there.
        setupList();
    }

    /**
     * Holds a row's child views. The holder is stored as the row view's tag, so recycled rows skip
     * repeated findViewById calls.
     */
    private static class RowViewHolder {
        ImageView image;
        TextView title;
    }

    private class HelpRowAdapter extends ArrayAdapter<ItemState> {
        public HelpRowAdapter(Context context, int resource, List<ItemState> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder;
            // convertView is null only when the ListView has no recycled row to offer, and every
            // row built in this branch gets a holder tag that the else branch relies on.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.help_row, parent, false);
                holder = new RowViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imgHelp);
                holder.title = (TextView) convertView.findViewById(R.id.titleText);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }
            // Reading items directly gives the same object as getItem(position), since the adapter
            // was built on this list.
            holder.title.setText(items.get(position).getLabel());

            // load the help image, with the login image as placeholder and error image
            Picasso.with(HelpExploreActivity.this).load(items.get(position).getImage())
                    .placeholder(R.drawable.login).error(R.drawable.login).fit().into(holder.image);

            // The ListView reuses this view for other positions later, so each call must set both
            // the title and the image again.
            return convertView;
        }
    }
}
