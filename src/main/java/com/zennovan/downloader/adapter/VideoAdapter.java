/*
 * Binds VideoInfo entries to row_videos rows with a thumbnail and three text fields, reusing rows
 * through a view holder stored in each row's tag. The thumbnail is loaded by the shared Picasso
 * instance, with ic_vid_thumb as both placeholder and error image. The adapter only displays
 * entries; it has no click handling and never changes the list.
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
import com.zennovan.downloader.model.VideoInfo;
import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and read at each bind, so callers need to call notifyDataSetChanged after
	 * changing it.
	 */
	private List<VideoInfo> items;

	public VideoAdapter(Context context, List<VideoInfo> items) {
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
		VideoViewHolder holder = null;

		// Inflates and looks up the four views only when there is no row to recycle.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_videos, parent, false);
			holder = new VideoViewHolder();

			holder.thumb = (ImageView) convertView
					.findViewById(R.id.imageThumbVid);
			holder.tag = (TextView) convertView.findViewById(R.id.txtViewTag);
			holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.uploadTime = (TextView) convertView.findViewById(R.id.txtUploadTime);

			convertView.setTag(holder);

		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		// txtViewTag shows getTitle(), txtTitle shows getDuration() and txtUploadTime shows
		// getUploadTime(). Keep this mapping when editing the layout or model.
		holder.tag.setText(items.get(position).getTitle());
		holder.title.setText(items.get(position).getDuration());
		holder.uploadTime.setText(items.get(position).getUploadTime());

		// fit() waits until the ImageView is measured and then scales the image to its size.
		// ic_vid_thumb shows until the load ends and stays if it fails.
		Picasso.with(context).load(items.get(position).getThumb())
				.placeholder(R.drawable.ic_vid_thumb).error(R.drawable.ic_vid_thumb).fit()
				.into(holder.thumb);

		return convertView;
	}

	static class VideoViewHolder {
		private ImageView thumb;
		/**
		 * The holder's field names follow the view ids, not the data bound into them.
		 */
		private TextView tag;
		private TextView title;
		private TextView uploadTime;
	}

}
