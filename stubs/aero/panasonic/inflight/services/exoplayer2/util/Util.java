/*
 * Mirrors the library helpers the SDK calls: a user agent built from the app's version name, a
 * stream type guessed from a path's ending, and language tags turned to lower case.
 */
package aero.panasonic.inflight.services.exoplayer2.util;

import aero.panasonic.inflight.services.exoplayer2.C;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer 2.10's Util: the helpers the SDK calls.
 */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.10.8";
    }

    /** The content type from the media's file name extension. */
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** A language tag in lower case, a three-letter ISO 639-2 language as its two-letter code. */
    public static String normalizeLanguageCode(String language) {
        if (language == null) {
            return null;
        }
        String tag = language.replace('_', '-').toLowerCase(Locale.US);
        String main = tag.split("-", 2)[0];
        if (main.length() == 3) {
            for (String iso2 : Locale.getISOLanguages()) {
                if (new Locale(iso2).getISO3Language().equals(main)) {
                    return iso2 + tag.substring(3);
                }
            }
        }
        return tag;
    }
}
