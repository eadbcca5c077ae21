/*
 * Lists TimelineItem entries in row_friends rows with a name, a Picasso thumbnail and a heart that
 * shows and toggles each item's loved flag. A tap flips the in-memory flag and swaps the icon. It
 * then calls DatabaseHelper.toggleFavorite and setLoved with the item, a null second argument and,
 * for setLoved, the constructor's cloudSync value. Unloved entries stay in the list; only their
 * heart changes.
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

public class LovedFriendAdapter extends BaseAdapter {

	private Context context;
	private List<TimelineItem> items;
	/**
	 * Passed unchanged as the last argument of setLoved on each heart tap.
	 */
	private boolean cloudSync;

	public LovedFriendAdapter(Context context, List<TimelineItem> items,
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
		LovedFriendViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_friends, parent, false);
			holder = new LovedFriendViewHolder();

			holder.thumb = (ImageView) convertView
					.findViewById(R.id.imageViewThumb);
			holder.loveButton = (ImageView) convertView
					.findViewById(R.id.imageViewLove);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
			
			
			// Created once per inflated row. The position is read from the button's tag, which
			// getView refreshes, so a recycled row acts on its current item.
			holder.loveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					final ImageView imgViewLove = (ImageView) v;

					// The flag is set before notifyDataSetChanged because the refresh redraws the
					// heart from isLoved; otherwise it would revert the icon just set.
					if (items.get(position).isLoved()) {
						items.get(position).loved = false;
						imgViewLove.setImageResource(R.drawable.ic_love);
						new DatabaseHelper(context).toggleFavorite(
								items.get(position), null);
						notifyDataSetChanged();
						new DatabaseHelper(context).setLoved(
								items.get(position), null,
								cloudSync);
					} else {
						items.get(position).loved = true;
						imgViewLove.setImageResource(R.drawable.ic_loved);
						new DatabaseHelper(context).toggleFavorite(
								items.get(position), null);
						notifyDataSetChanged();
						// setLoved receives the item after its flag has already been flipped, so
						// it sees the new value.
						new DatabaseHelper(context).setLoved(
								items.get(position), null,
								cloudSync);
					}
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (LovedFriendViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position).getName());

		// ic_user fills the thumbnail while the image loads and stays there if the load fails.
		Picasso.with(context).load(items.get(position).getThumb())
					.placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit()
					.into(holder.thumb);
		

		// Set from the model on each bind so that recycled rows show the right state.
		if (items.get(position).isLoved()) {
			holder.loveButton.setImageResource(R.drawable.ic_loved);
		} else {
			holder.loveButton.setImageResource(R.drawable.ic_love);
		}
		holder.loveButton.setTag(position);

		return convertView;
	}

	static class LovedFriendViewHolder {
		private ImageView thumb;
		private ImageView loveButton;
		private TextView nameText;
	}

}
