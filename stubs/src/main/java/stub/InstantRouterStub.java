/*
 * Stand-in for the instant-app router app (the package named in com.b.a.instant.BuildInfo), which is an
 * outside program on a device. Its content provider takes the launcher's request (an insert whose
 * "params" JSON holds "m" method, "t" target url and the credentials, and whose "callback" is the result
 * uri), answers from that request, stores the answer row ("code" INTEGER, "msg" TEXT) for the result uri
 * and notifies it. An instant app launches (code 1) when its url is known with the request's appKey;
 * any other request is refused (code -4). A request without params or callback is not accepted (null).
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InstantRouterStub extends ContentProvider {
    public static final String AUTHORITY = "com.nearme.instant.router";

    /** Instant apps the router can launch: url -> appKey. */
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();
    private static final List<JSONObject> REQUESTS = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<Uri, Object[]> results = new ConcurrentHashMap<>();

    public static void addApp(String url, String appKey) {
        APPS.put(url, appKey);
    }

    /** The "params" JSON of every request received, oldest first. */
    public static List<JSONObject> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clear() {
        APPS.clear();
        REQUESTS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String callback = values == null ? null : values.getAsString("callback");
        String paramsJson = values == null ? null : values.getAsString("params");
        if (callback == null || paramsJson == null) {
            return null;
        }
        JSONObject params;
        try {
            params = new JSONObject(paramsJson);
        } catch (JSONException e) {
            return null;
        }
        REQUESTS.add(params);
        String target = params.optString("t");
        String appKey = APPS.get(target);
        boolean launch = "open".equals(params.optString("m")) && appKey != null && appKey.equals(params.optString("appKey"));
        Uri resultUri = Uri.parse(callback);
        results.put(resultUri, launch ? new Object[] {1L, "launched " + target} : new Object[] {-4L, "unknown app " + target});
        getContext().getContentResolver().notifyChange(resultUri, null);
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"code", "msg"});
        Object[] row = results.get(uri);
        if (row != null) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
