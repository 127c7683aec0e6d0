package com.bravebex.remote.services.data;

import android.content.Context;

public class VimeoSessionKeeper {
    private static final String logTag = VimeoSessionKeeper.class.getSimpleName();

    public static void saveAccessToken(final Context context, final String accessToken) {
        context.getSharedPreferences(logTag, Context.MODE_PRIVATE).edit().putString("vimeoAccessToken", accessToken).apply();
    }

    public static String getAccessTokenFromStorage(final Context context) {
        return context.getSharedPreferences(logTag, Context.MODE_PRIVATE).getString("vimeoAccessToken", null);
    }
}
