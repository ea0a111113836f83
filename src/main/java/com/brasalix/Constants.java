/*
 * Shared string keys, Wi-Fi network-name prefix lists and a permission request code used across
 * the app.
 */
package com.brasalix;

import java.util.Arrays;
import java.util.List;

public class Constants {
	public static final String GOGO_DEEPLINK_SCHEME = "gogo-entertainment";
	public static final String GOGO_DEEPLINK_HOST = "airbornemedia.gogoinflight.com";

	public static final String INTENT_EXTRA_APP_DATA = "appData";
	/**
	 * BaseActivity reads the Serializable data object from intents under this key, so any sender
	 * must use the same value.
	 */
	public static final String DATA_EXTRA = "data";
	public static final String GOGO_CRASH_EXTRA = "gogoPlayerCrashed";
	public static final String ROUGE_CRASH_EXTRA = "rougePlayerCrashed";

	public static final String PERMISSIONS_PREFERENCES = "permissions_preferences";
	public static final String PERMISSIONS_FINE_LOCATION_DENIED = "permissionss_fine_location_denied";

	/**
	 * Wi-Fi network-name prefix lists; Arrays.asList gives fixed-size lists, so calling add or
	 * remove on them throws.
	 */
	public static final List<String> ROUGE_SSID_PREFIXES = Arrays.asList("air canada rouge");
	public static final List<String> GOGO_SSID_PREFIXES = Arrays.asList("ac_wifi", "rouge_wifi", "gogoinflight", "acwifi", "rougewifi");

	public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 30;

	public static final String GOGO_RESULT = "gogResult";
}
