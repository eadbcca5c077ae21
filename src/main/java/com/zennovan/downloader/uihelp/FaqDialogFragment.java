/*
 * Shows the help questions in a dialog. Each of four entries pairs a title string resource with
 * its answer text in a LabeledUrl, in a fixed order, and FaqAdapter renders them into the list
 * inside the inflated layout. The entries are rebuilt on every view creation, so nothing is kept
 * between showings.
 */
package com.zennovan.downloader.uihelp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennovan.downloader.adapter.FaqAdapter;
import com.zennovan.downloader.model.LabeledUrl;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class FaqDialogFragment  extends DialogFragment {

    public FaqDialogFragment() {
    }

    public static FaqDialogFragment newInstance(Activity activity) {
        return new FaqDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment framework adds the returned view
        // to the dialog itself.
        View view= inflater.inflate(R.layout.faq_layout, container, false);

        // getDialog() returns a dialog only while the fragment is shown as one, as HelpActivity
        // does through show(), so this call needs that mode.
        getDialog().setTitle(R.string.faq);
        ListView listView=(ListView)view.findViewById(R.id.listView);
        List<LabeledUrl> values=new ArrayList<LabeledUrl>();
        // The order of these adds is the order the rows appear in the list.
        values.add(new LabeledUrl(getString(R.string.help_user_data_title),getString(R.string.help_user_data_txt)));
        values.add(new LabeledUrl(getString(R.string.help_play_video_title),getString(R.string.help_play_video_txt)));
        values.add(new LabeledUrl(getString(R.string.help_login_title),getString(R.string.help_login_title_txt)));
        values.add(new LabeledUrl(getString(R.string.help_wait_much_title),getString(R.string.help_wait_much_txt)));
        listView.setAdapter(new FaqAdapter(getActivity(),values));
        return view;
    }
}
