/*
 * A no-argument callback that forwards to the controller's onRetry callback when one is set, and
 * otherwise does nothing.
 */
package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NotifyCallbackAction implements Function0<Unit> {

    public final ViewerController controls;

    public NotifyCallbackAction(ViewerController controls) {
        this.controls = controls;
    }

    @Override
    public final Unit invoke() {
        Function0<Unit> onRetry = controls.onRetry;
        if (onRetry != null) {
            onRetry.invoke();
        }
        return Unit.INSTANCE;
    }
}
