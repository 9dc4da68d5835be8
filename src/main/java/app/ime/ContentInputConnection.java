package app.ime;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

// An InputConnection wrapper that offers committed content to the handler first and only
// falls back to the wrapped connection when the handler does not consume it.
public final class ContentInputConnection extends InputConnectionWrapper {

    public final androidx.camera.camera2.interop.f_2 handler;

    public ContentInputConnection(InputConnection inputConnection, androidx.camera.camera2.interop.f_2 handler) {
        // Not mutable: the wrapped connection stays fixed for the life of this object.
        super(inputConnection, false);
        this.handler = handler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // InputContentInfo wrapping needs API 25 (N_MR1); on older releases or for null input the
        // handler gets null.
        CommittedContent info = inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? new CommittedContent(new CommittedContent.PlatformContent(inputContentInfo)) : null;
        // When the handler returns true the wrapped connection never sees the content.
        if (handler.d(info, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
