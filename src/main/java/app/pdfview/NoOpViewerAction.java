package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

// Callback that does nothing.
public final class NoOpViewerAction implements Function0<Unit> {

    @Override
    public final Unit invoke() {
        // Returns the same Unit.INSTANCE value as the other Function0 actions.
        return Unit.INSTANCE;
    }
}
