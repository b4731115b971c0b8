/*
 * Turns the cursor from a content query into a Response with a code and message, then passes it to
 * the subclass through onResponse. onResult flattens the cursor with CursorUtils.toMap, which also
 * closes it. It reads the "code" column as the status and "msg" as the text. When there is no
 * usable code, it reports -1 instead.
 */
package com.b.a.instant.data;

import android.database.Cursor;

import com.b.a.instant.util.CursorUtils;

import java.util.Map;

/**
 * Converts a cursor result into a {@link Response}.
 */
public abstract class CursorHandler implements ResultHandler {

    @Override
    public final void onResult(Cursor cursor) {
        Map map = CursorUtils.toMap(cursor);
        Response response = new Response();
        if (map != null && map.get("code") != null) {
            // The "code" column has to be an integer column, because CursorUtils stores those as
            // Long; a string or float column would make this cast throw ClassCastException. For
            // example, an integer 1 becomes Long 1 and then int 1, which equals CODE_SUCCESS.
            response.setCode(((Long) map.get("code")).intValue());
            response.setMessage((String) map.get("msg"));
        } else {
            // -1 means the cursor was null, closed, unreadable or without a code; it differs from
            // CODE_FAIL and CODE_TIMEOUT.
            response.setCode(-1);
            response.setMessage("fail to get response");
        }

        // onResponse runs on the thread that called onResult; when ChangeObserver calls it, that
        // is the observer's handler thread.
        onResponse(response);
    }

    /**
     * Instant Response.
     */
    public final static class Response {

        public static final int CODE_FAIL = -4;

        public static final int CODE_TIMEOUT = -8;

        public static final int CODE_SUCCESS = 1;

        int code;

        String message;

        public final void setCode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }

        @Override
        public final String toString() {
            return code + "#" + message;
        }
    }

    public abstract void onResponse(Response response);
}
