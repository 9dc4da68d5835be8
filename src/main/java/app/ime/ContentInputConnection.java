package app.ime;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

// An InputConnection wrapper that offers committed content to the handler first and only
// falls back to the wrapped connection when the handler does not consume it.
public final class ContentInputConnection extends InputConnectionWrapper {

    public final InputConnectionCompat.OnCommitContentListener handler;

    public ContentInputConnection(InputConnection inputConnection, InputConnectionCompat.OnCommitContentListener handler) {
        // Not mutable: the wrapped connection stays fixed for the life of this object.
        super(inputConnection, false);
        this.handler = handler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // InputContentInfo wrapping needs API 25 (N_MR1); on older releases or for null input the
        // handler gets null.
        InputContentInfoCompat info = inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? InputContentInfoCompat.wrap(inputContentInfo) : null;
        // When the handler returns true the wrapped connection never sees the content.
        if (handler.onCommitContent(info, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
