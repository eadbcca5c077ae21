/*
 * Persists one boolean under the key Permission in the default shared preferences;
 * isPermissionGranted returns false until setPermissionGranted stores a value, and commit writes
 * it synchronously.
 */
package com.zennovan.downloader.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PermissionPrefs {
	private static final String KEY_IS_PERMISSION_GRANTED = "Permission";

	public static void setPermissionGranted(Context context, boolean value) {
		getPrefs(context).edit().putBoolean(KEY_IS_PERMISSION_GRANTED, value)
				.commit();
	}

	public static boolean isPermissionGranted(Context context) {
		return getPrefs(context).getBoolean(KEY_IS_PERMISSION_GRANTED, false);
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
