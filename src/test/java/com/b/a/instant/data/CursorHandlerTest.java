/*
 * Checks that CursorHandler answers onResponse with code -1 in two cases: a cursor that holds a
 * row but is closed before it is read, and an open cursor with no rows.
 */
package com.b.a.instant.data;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The instant-app launch: a result the router's cursor cannot give is answered with -1. */
@RunWith(RobolectricTestRunner.class)
public class CursorHandlerTest {

    private final List<CursorHandler.Response> responses = new ArrayList<>();
    private final CursorHandler handler = new CursorHandler() {
        @Override
        public void onResponse(Response response) {
            responses.add(response);
        }
    };

    @Test
    public void answersMinusOneForAClosedOrEmptyCursor() {
        MatrixCursor closed = new MatrixCursor(new String[] {"code", "msg"});
        closed.addRow(new Object[] {1L, "launched"});
        closed.close();

        handler.onResult(closed);
        handler.onResult(new MatrixCursor(new String[] {"code", "msg"}));

        // Each onResult gives exactly one response, in call order, so index 0 is the closed cursor
        // and index 1 the empty one.
        assertEquals(2, responses.size());
        assertEquals(-1, responses.get(0).getCode());
        assertEquals(-1, responses.get(1).getCode());
    }
}
