/*
 * Feeds a ListView with LabeledUrl entries, one row_faq row each, showing the entry's name as the
 * title and its URL string as the description. Rows are recycled through a view holder kept in the
 * row's tag.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovan.downloader.model.LabeledUrl;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class FaqAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and read on every getCount and getView, so a caller that changes it must
	 * call notifyDataSetChanged.
	 */
	private List<LabeledUrl> items;

	public FaqAdapter(Context context, List<LabeledUrl> items) {
		this.context = context;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaqViewHolder holder = null;

		// A null convertView means there is no row to recycle, so one is inflated and its text
		// views are cached in a holder stored as the tag. Later binds can then skip findViewById.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_faq, parent, false);
			holder = new FaqViewHolder();

			holder.title = (TextView) convertView
					.findViewById(R.id.txtTitle);
			
			holder.description = (TextView) convertView
					.findViewById(R.id.txtDescription);

			convertView.setTag(holder);

		} else {
			holder = (FaqViewHolder) convertView.getTag();
		}

		// Binding runs for new and recycled rows alike, so it overwrites whatever a recycled row
		// last showed.
		holder.title.setText(items.get(position).getName());
		
		holder.description.setText(items.get(position).getUrl());
		
		return convertView;
	}

	static class FaqViewHolder {
		private TextView title;
		private TextView description;

	}

}
