/*
 * Checks how ContentInputConnection shares committed content between a handler and the connection
 * it wraps: the handler is asked first, and content it declines is passed on. Both sides log to
 * seen, so the tests compare the order of calls.
 */
package app.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentInputConnectionTest {

    private final List<String> seen = new ArrayList<>();

    private ContentInputConnection wrap(boolean handlerTakesIt) {
        // The wrapped connection records each commit and always accepts it.
        BaseInputConnection wrapped = new BaseInputConnection(new View(RuntimeEnvironment.getApplication()), false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                seen.add("wrapped " + info.getContentUri());
                return true;
            }
        };
        // The handler's answer is fixed by the test's argument.
        return new ContentInputConnection(wrapped, (info, flags, opts) -> {
            seen.add("handler " + info.getContentUri());
            return handlerTakesIt;
        });
    }

    private static InputContentInfo image() {
        return new InputContentInfo(Uri.parse("content://images/1"), new ClipDescription("image", new String[]{"image/png"}));
    }

    @Test
    public void handlerThatTakesTheContentKeepsItFromTheWrappedConnection() {
        // When the handler takes it, the commit reports true and the wrapped connection is never
        // called.
        assertTrue(wrap(true).commitContent(image(), 0, null));
        assertEquals(List.of("handler content://images/1"), seen);
    }

    @Test
    public void contentTheHandlerDeclinesGoesToTheWrappedConnection() {
        // When declined, the content reaches the wrapped connection, whose true becomes the
        // result.
        assertTrue(wrap(false).commitContent(image(), 0, null));
        assertEquals(List.of("handler content://images/1", "wrapped content://images/1"), seen);
    }
}
