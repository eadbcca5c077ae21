/*
 * Lists ContactItem entries in row_friends rows with a name, a thumbnail and a heart drawn as
 * loved. Thumbnails come from one of two Picasso instances. The shared one serves items whose URL
 * contains "video_redirect", and a private one extended with VideoThumbnailHandler serves the
 * rest. Tapping the heart removes the entry's URL through DatabaseHelper.removeVideoFavorite,
 * drops the entry from the list and refreshes.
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
import com.zennovan.downloader.helper.VideoThumbnailHandler;
import com.zennovan.downloader.model.ContactItem;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	private Context context;
	private Picasso imageLoader;
	private VideoThumbnailHandler thumbnailHandler;
	private List<ContactItem> items;

	public UserAdapter(Context context, List<ContactItem> items) {
		this.context = context;
		this.items = items;

		thumbnailHandler = new VideoThumbnailHandler();
		// A separate Picasso instance with thumbnailHandler added as a request handler, so that
		// getView can hand it thumb values prefixed with the handler's videoScheme.
		imageLoader = new Picasso.Builder(this.context.getApplicationContext())
				.addRequestHandler(thumbnailHandler).build();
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
		UserViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_friends, parent, false);
			holder = new UserViewHolder();

			holder.thumb = (ImageView) convertView
					.findViewById(R.id.imageViewThumb);
			holder.loveButton = (ImageView) convertView
					.findViewById(R.id.imageViewLove);
			holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
			
			
			// One listener per inflated row. Its position comes from the button's tag, which is
			// rewritten on each bind.
			holder.loveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// The URL is read before items.remove runs, because afterwards that index
					// names a different entry.
					new DatabaseHelper(context)
					.removeVideoFavorite(items.get(position).getUrl());
					items.remove(position);
					notifyDataSetChanged();
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position).getName());
		
		// Picks the loader. URLs containing "video_redirect" load getThumb() directly through the
		// shared Picasso. Otherwise the thumb is prefixed with videoScheme and a colon and loaded
		// by the custom loader, so a thumb T becomes videoScheme + ":" + T.
		if(items.get(position).getUrl().contains("video_redirect"))
			Picasso.with(context).load(items.get(position).getThumb())
				.placeholder(R.drawable.ic_user).error(R.drawable.ic_user).fit()
				.into(holder.thumb);
			else
			imageLoader
				.load(thumbnailHandler.videoScheme
							+ ":" + items.get(position).getThumb())
				.placeholder(R.drawable.ic_user).error(R.drawable.ic_user)
				.fit().into(holder.thumb);

		holder.loveButton.setImageResource(R.drawable.ic_loved);

		// Rewritten on each bind so that the click listener resolves the row's current item.
		holder.loveButton.setTag(position);

		return convertView;
	}

	static class UserViewHolder {
		private ImageView thumb;
		private ImageView loveButton;
		private TextView nameText;
	}

}
