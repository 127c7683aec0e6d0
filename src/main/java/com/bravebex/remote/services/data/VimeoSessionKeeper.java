/*
 * Saves and reads the Vimeo access token in private shared preferences under a single fixed key.
 */
package com.bravebex.remote.services.data;

import android.content.Context;

public class VimeoSessionKeeper {
    private static final String PREFS_NAME = VimeoSessionKeeper.class.getSimpleName();

    public static void saveAccessToken(final Context context, final String accessToken) {
        // apply() writes asynchronously, so a read right afterwards still sees the new value
        // through the same preferences object.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("vimeoAccessToken", accessToken).apply();
    }

    public static String getAccessTokenFromStorage(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("vimeoAccessToken", null);
    }
}
