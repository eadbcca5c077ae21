/*
 * Sizes the activity's ad container, which must exist in its layout with margin layout params, to
 * a banner height in pixels: 90 dp when ScreenSizeHelper reports a large or extra-large layout, 50
 * dp otherwise, scaled by screen density.
 */
package com.zennovan.downloader.helper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennovan.viddownloaderfb.R;

public class AdBannerHelper {

	public static void adjustAdHeight(Activity activity) {

		// Convert height from density-independent pixels to pixels
		// for the screen density
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ScreenSizeHelper helper = new ScreenSizeHelper();
		FrameLayout adContainer = (FrameLayout) activity
				.findViewById(R.id.frmAdContainer);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adContainer
				.getLayoutParams();

		// At density 2.0 this gives 180 px or 100 px.
		if (helper.isTablet(activity)) {
			layoutParams.height = (int) (90 * metrics.density);
		} else {
			layoutParams.height = (int) (50 * metrics.density);
		}
	}
}
