/*
 * Returns the absolute path of the app's cache directory, taken through the application context.
 */
package com.ralvaren.android.staff.storage;

import android.content.Context;

public class CacheUtils {

    public static String getCacheDirPath(Context context) {
        return context.getApplicationContext().getCacheDir().getAbsolutePath();
    }
}
