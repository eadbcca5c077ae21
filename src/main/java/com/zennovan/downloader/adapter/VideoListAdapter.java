/*
 * Shows VideoItem entries in video_view rows with a name, a duration, a size-and-extension line
 * and a thumbnail. Count and item lookup come from ArrayAdapter over the objects list passed to
 * the constructor. Thumbnails are requested from a private Picasso instance, using the item's path
 * prefixed with the VideoThumbnailHandler's videoScheme. Exceptions during inflation, recycling or
 * binding are printed, and the row view is returned as it stands.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zennovan.downloader.helper.VideoItem;
import com.zennovan.downloader.helper.VideoThumbnailHandler;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class VideoListAdapter extends ArrayAdapter<VideoItem> {

	private Context context;
	private List<VideoItem> items;
	private Picasso imageLoader;
	private VideoThumbnailHandler thumbnailHandler;

	public VideoListAdapter(Context context, int resource,
			List<VideoItem> objects) {
		super(context, resource, objects);

		this.context = context;
		// The same list that was handed to super; getView indexes it directly by position.
		this.items = objects;

		thumbnailHandler = new VideoThumbnailHandler();

		imageLoader = new Picasso.Builder(this.context.getApplicationContext())
				.addRequestHandler(thumbnailHandler).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoListViewHolder holder = null;

		if (convertView == null) {
			// An exception here is only printed and leaves holder null, so the binding block below
			// throws inside its own try and the view comes back unbound.
			try {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.video_view, parent, false);

				holder = new VideoListViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.textViewTtle);
				holder.duration = (TextView) convertView
						.findViewById(R.id.textViewDurrr);
				holder.type = (TextView) convertView
						.findViewById(R.id.textViewType);
				holder.fileTypeIcon = (ImageView) convertView
						.findViewById(R.id.imageViewFiletype);

				convertView.setTag(holder);
			} catch (Exception ex) {
				System.out.println(ex);
			}
		} else {
			// A recycled view whose tag is not a VideoListViewHolder is returned unchanged,
			// without any binding.
			try {
				holder = (VideoListViewHolder) convertView.getTag();
			} catch (Exception ex) {
				ex.printStackTrace();
				return convertView;
			}
		}
		try {
			holder.title.setText(items.get(position).getName());
			holder.duration.setText(items.get(position).getDuration());
			// With a size, the line reads size, " | ", extension: "12 MB" and "mp4" give "12 MB |
			// mp4". When the size is null, only the extension is shown.
			if (items.get(position).getSize() != null)
				holder.type.setText(items.get(position).getSize() + " | "
						+ items.get(position).getExtension());
			else
				holder.type.setText(items.get(position).getExtension());

			holder.position = position;

			// The request string is videoScheme, a colon, then the file path, and it is sent to
			// the loader that has the added request handler.
			imageLoader
					.load(thumbnailHandler.videoScheme
							+ ":"
							+ items.get(position).getPath())
					.placeholder(R.drawable.ic_vid_thumb).error(R.drawable.ic_vid_thumb)
					.fit().into(holder.fileTypeIcon);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private static class VideoListViewHolder {
		TextView title;
		TextView duration;
		TextView type;
		/**
		 * Updated on every bind to the row's current position.
		 */
		public int position;
		ImageView fileTypeIcon;
	}

}
