package com.b.a.instant.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public final class UrlValidator {

    /**
     * An instant url is absolute: it has a scheme and an authority, e.g. hap://app/com.example.game.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getAuthority());
    }

    /**
     * Queries the result uri at the router's provider; null when the query fails.
     */
    public static Cursor query(Context context, Uri uri) {
        try {
            return context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
