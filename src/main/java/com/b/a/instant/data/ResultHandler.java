package com.b.a.instant.data;

import android.database.Cursor;

/**
 * Receives the cursor that answers a request.
 */
public interface ResultHandler {

    /**
     * cursor is null when the result could not be queried.
     */
    void onResult(Cursor cursor);
}
