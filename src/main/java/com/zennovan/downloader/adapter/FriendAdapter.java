/*
 * Lists TimelineItem entries in row_friends rows with a name, a Picasso-loaded thumbnail and a
 * heart button that is always drawn as loved. Tapping the heart deletes the entry through
 * DatabaseHelper.removeEverywhere by its timeline reference, then drops it from the list and
 * refreshes. The single click listener on each row finds its item through the position stored in
 * the button's tag on each bind.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennovan.downloader.database.DatabaseHelper;
import com.zennovan.downloader.model.TimelineItem;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class FriendAdapter extends BaseAdapter {

	private Context context;
	private List<TimelineItem> items;
	private boolean cloudSync;

	public FriendAdapter(Context context, List<TimelineItem> items,
			boolean cloudSync) {
		this.context = context;
		this.items = items;
		this.cloudSync = cloudSync;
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
		FriendViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_friends, parent, false);
			holder = new FriendViewHolder();

			holder.thumb = (ImageView) convertView
					.findViewById(R.id.imageViewThumb);
			holder.loveButton = (ImageView) convertView
					.findViewById(R.id.imageViewLove);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
			
			
			// Attached once, when the row is inflated. Rows are reused for other positions, so the
			// listener reads the position from the button's tag instead of capturing it.
			holder.loveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					
					// The database call must read the item before items.remove runs, because after
					// the removal the same index points at the next entry.
					new DatabaseHelper(context).removeEverywhere(items.get(position).getTimeLineRef());
					
					items.remove(position);
					notifyDataSetChanged();
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position).getName());

		// Picasso shows ic_user while loading and when the load fails; fit() scales the image to
		// the ImageView's measured size.
		Picasso.with(context).load(items.get(position).getThumb())
					.placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit()
					.into(holder.thumb);

		holder.loveButton.setImageResource(R.drawable.ic_loved);

		// Refreshed on every bind so that a recycled row's heart points at its current position,
		// not the one the row was built for.
		holder.loveButton.setTag(position);

		return convertView;
	}

	static class FriendViewHolder {
		private ImageView thumb;
		private ImageView loveButton;
		private TextView nameText;
	}

}
