package com.brasalix;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResourceHelper {

    /**
     * The string resource of the given name, or defaultValue when the app has none.
     */
    public static String getString(Context context, String name, String defaultValue) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? defaultValue : context.getString(id);
    }
}
