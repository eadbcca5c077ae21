/*
 * Holds pagesKey, a public static key string that any code can read or reassign.
 */
package com.zennovan.downloader.login;

public class Constants {
	public static String pagesKey = "funny_pages";
}
