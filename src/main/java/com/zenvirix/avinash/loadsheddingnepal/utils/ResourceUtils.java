/*
 * Reads server URLs, keys and default data from the app's string resources through
 * BattiAayoApplication.context, keeping each value in its own static field after the first read.
 * Each getter checks its own field with TextUtils.isEmpty and loads from resources only when the
 * field is null or empty. The getters share no state with each other, so they can be called in any
 * order. Every getter does need BattiAayoApplication.context to be set before its first call.
 */
package com.zenvirix.avinash.loadsheddingnepal.utils;

import android.text.TextUtils;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.R;

/**
 * Helper class that lazily reads server URLs, keys and default data
 * defined in strings.xml of res directory
 * 
 */
public class ResourceUtils {
	/**
	 * Each field is null until its getter first runs, and then holds the loaded string for the
	 * life of the process; nothing else in this class writes to these fields.
	 */
	private static String SCHEDULE_URL;
	private static String CURRENT_THEME_URL;
	private static String VIMVOX_URL;
	private static String DEFAULT_DATA;
	private static String DEFAULT_THEME;
	private static String APP_ID;
	private static String REST_API_KEY;
	private static String TRACKING_CODE;
	private static String CLIENT_KEY;
	private static String DEFAULT_EARTHQUAKE;
	private static String EARTHQUAKE_TODAY_URL;
	private static String EARTHQUAKE_MONTH_URL;

	public static String getScheduleUrl() {
		// TextUtils.isEmpty treats null and "" alike, so a resource defined as an empty string is
		// never kept and is looked up again on every call.
		if (TextUtils.isEmpty(SCHEDULE_URL)) {
			SCHEDULE_URL = BattiAayoApplication.context.getResources()
					.getString(R.string.SCHEDULE_URL);
		}
		return SCHEDULE_URL;
	}

	public static String getCurrentThemeUrl() {
		if (TextUtils.isEmpty(CURRENT_THEME_URL)) {
			CURRENT_THEME_URL = BattiAayoApplication.context.getResources()
					.getString(R.string.CURRENT_THEME_URL);
		}
		return CURRENT_THEME_URL;
	}

	public static String getVimvoxUrl() {
		if (TextUtils.isEmpty(VIMVOX_URL)) {
			VIMVOX_URL = BattiAayoApplication.context.getResources()
					.getString(R.string.VIMVOX_URL);
		}
		return VIMVOX_URL;
	}

	public static String getDefaultData() {
		if (TextUtils.isEmpty(DEFAULT_DATA)) {
			DEFAULT_DATA = BattiAayoApplication.context.getResources()
					.getString(R.string.DEFAULT_DATA);
		}
		return DEFAULT_DATA;
	}

	public static String getDefaultTheme() {
		if (TextUtils.isEmpty(DEFAULT_THEME)) {
			DEFAULT_THEME = BattiAayoApplication.context.getResources()
					.getString(R.string.DEFAULT_THEME);
		}
		return DEFAULT_THEME;
	}

	/**
	 * Reads and caches the same way as the URL getters; the keys below (REST API key, client key,
	 * tracking code) follow the identical pattern.
	 */
	public static String getAppId() {
		if (TextUtils.isEmpty(APP_ID)) {
			APP_ID = BattiAayoApplication.context.getResources().getString(
					R.string.APP_ID);
		}
		return APP_ID;
	}

	public static String getRestApiKey() {
		if (TextUtils.isEmpty(REST_API_KEY)) {
			REST_API_KEY = BattiAayoApplication.context.getResources()
					.getString(R.string.REST_API_KEY);
		}
		return REST_API_KEY;
	}

	public static String getClientKey() {
		if (TextUtils.isEmpty(CLIENT_KEY)) {
			CLIENT_KEY = BattiAayoApplication.context.getResources().getString(
					R.string.CLIENT_KEY);
		}
		return CLIENT_KEY;
	}

	public static String getTrackingCode() {
		if (TextUtils.isEmpty(TRACKING_CODE)) {
			TRACKING_CODE = BattiAayoApplication.context.getResources().getString(
					R.string.TRACKING_CODE);
		}
		return TRACKING_CODE;
	}

	public static String getDefaultEarthquake() {
		if (TextUtils.isEmpty(DEFAULT_EARTHQUAKE)) {
			DEFAULT_EARTHQUAKE = BattiAayoApplication.context.getResources()
					.getString(R.string.DEFAULT_EARTHQUAKE);
		}
		return DEFAULT_EARTHQUAKE;
	}

	public static String getEarthquakeTodayUrl() {
		if (TextUtils.isEmpty(EARTHQUAKE_TODAY_URL)) {
			EARTHQUAKE_TODAY_URL = BattiAayoApplication.context.getResources()
					.getString(R.string.EARTHQUAKE_TODAY_URL);
		}
		return EARTHQUAKE_TODAY_URL;
	}

	public static String getEarthquakeMonthUrl() {
		if (TextUtils.isEmpty(EARTHQUAKE_MONTH_URL)) {
			EARTHQUAKE_MONTH_URL = BattiAayoApplication.context.getResources()
					.getString(R.string.EARTHQUAKE_MONTH_URL);
		}
		return EARTHQUAKE_MONTH_URL;
	}
}
