package com.zennovan.downloader.helper;

import java.util.Locale;

/**
 * Turns a length in milliseconds into text such as 1:05 or 1:02:03.
 */
public class DurationFormatter {

	public static String format(int milliseconds) {
		int seconds = milliseconds / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
