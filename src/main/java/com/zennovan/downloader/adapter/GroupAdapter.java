/*
 * Shows GroupItem entries in row_groups rows as a name plus a heart icon that reflects and toggles
 * the item's loved flag. A tap flips the flag and swaps the icon. It then calls
 * DatabaseHelper.toggleFavorite and setLoved, each with a null first argument and the group, and
 * refreshes the list. Rows are recycled through a view holder, and the position stored in the
 * icon's tag links a tap to its item.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.GroupItem;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<GroupItem> items;

	public GroupAdapter(Context context, List<GroupItem> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater
					.inflate(R.layout.row_groups, parent, false);
			holder = new GroupViewHolder();

			holder.groupName = (TextView) convertView
					.findViewById(R.id.txtGroupName);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
			// One listener per inflated row. The position comes from the icon's tag, which getView
			// rewrites on each bind.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					final ImageView imgViewLove = (ImageView) v;

					// Both branches make the same database calls; only the new loved value and the
					// icon differ. For example, an item with loved true gets false and ic_love
					// before toggleFavorite runs.
					if (items.get(position).isLoved()) {
						items.get(position).loved = false;
						imgViewLove.setImageResource(R.drawable.ic_love);
						new DatabaseHelper(context).toggleFavorite(null,
								items.get(position));
						// The refresh rebinds every visible row and redraws each icon from
						// isLoved, so the flag must already be set when this call runs.
						notifyDataSetChanged();
						new DatabaseHelper(context).setLoved(null,
								items.get(position), false);
					} else {
						items.get(position).loved = true;
						imgViewLove.setImageResource(R.drawable.ic_loved);
						new DatabaseHelper(context).toggleFavorite(null,
								items.get(position));
						notifyDataSetChanged();
						new DatabaseHelper(context).setLoved(null,
								items.get(position), false);
					}
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.groupName.setText(items.get(position).getName());

		// The icon is chosen from the model on every bind, so a recycled row never keeps the
		// previous item's heart.
		if (items.get(position).isLoved())
		{
			holder.icon.setImageResource(R.drawable.ic_loved);
		}
		else 
		{
			holder.icon.setImageResource(R.drawable.ic_love);
		}
		holder.icon.setTag(position);

			return convertView;
	}

	static class GroupViewHolder {
		private TextView groupName;
		private ImageView icon;
	}
}
