/*
 * Returns the ad fetcher to use: an instance of the class named in the "dummy" preference when
 * that key exists, or else a plain AdFetcher.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valneno.android.app.advertentiechecker.util.AdFetcher;

public final class PriceSourceFactory {

	public static AdFetcher create(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		AdFetcher result = null;
		if (preferences.contains("dummy")) {
			// result stays null when the configured class cannot be created
			try {
				// The named class needs an accessible no-argument constructor, and the cast throws
				// ClassCastException for any class that is not an AdFetcher.
				Class<?> loaded = Class.forName(preferences.getString("dummy",
						null));
				result = (AdFetcher) loaded.newInstance();
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		} else {
			result = new AdFetcher();
		}
		return result;
	}
}
