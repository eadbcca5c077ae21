/*
 * Binds a list of plain strings to row_main rows, one TextView each, for a menu-style ListView.
 * Rows are recycled through a view holder stored in the row's tag.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public MainMenuAdapter(Context context, List<String> items) {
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
		// Ids are positions, so they identify a row only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainMenuViewHolder holder = null;

		// Inflates only when nothing can be recycled, and caches the TextView lookup so later
		// binds reuse it.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_main, parent, false);
			holder = new MainMenuViewHolder();


			holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
			

			convertView.setTag(holder);

		} else {
			holder = (MainMenuViewHolder) convertView.getTag();
		}

		// Runs for both fresh and recycled rows, replacing any text left from the row's previous
		// use.
		holder.nameText.setText(items.get(position));
		return convertView;
	}

	static class MainMenuViewHolder {
		private TextView nameText;
	}

}
