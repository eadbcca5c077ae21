/*
 * Fills a ListView with identical row_waiting rows, one per entry in the Integer list. The values
 * themselves are never shown; only the list's size matters. Rows are recycled, and the holder
 * stored in the tag carries no views.
 */
package com.zennovan.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennovan.viddownloaderfb.R;

import java.util.List;

public class WaitingAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> items;

	public WaitingAdapter(Context context, List<Integer> items) {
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
		WaitingViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_waiting, parent, false);
			holder = new WaitingViewHolder();

			convertView.setTag(holder);

		} else {
			holder = (WaitingViewHolder) convertView.getTag();
		}

		// There is no binding step, so a recycled row is returned exactly as it was inflated.
		return convertView;
	}

	static class WaitingViewHolder {

	}

}
