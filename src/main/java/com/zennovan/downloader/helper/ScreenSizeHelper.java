package com.zennovan.downloader.helper;

import android.app.Activity;
import android.content.res.Configuration;

// This class helps to find whether the device is a tablet or a phone
public class ScreenSizeHelper {

	//Check whether the screen size is tablet or phone
	boolean isTablet(Activity activity){
		boolean isTablet = false;

		if ((activity.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_SMALL) {
			isTablet = false;

		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.
				SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			isTablet = false;

		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.
				SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			isTablet = true;

		} else if ((activity.getResources().getConfiguration().screenLayout & Configuration.
				SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			isTablet = true;

		}

		return isTablet;

		}
}
