/*
 * Recognizes links that belong to one service by a fixed scheme prefix or host prefix, compared
 * case-insensitively.
 */
package com.brasalix.util;

import android.net.Uri;

public class StringUtils {

	public static boolean isGogoUri(String uri) {
		// Needs a non-null string; an empty string returns false without being parsed.
		return !uri.isEmpty() && isGogoUri(Uri.parse(uri));
	}

	public static boolean isGogoUri(Uri uri) {
		return uri != null && ((uri.getScheme() != null && uri.getScheme().toLowerCase()
				.startsWith("gogo-entertainment")) || (uri.getHost() != null && uri.getHost()
				.toLowerCase().startsWith("airbornemedia.gogoinflight.com")));
	}
}
