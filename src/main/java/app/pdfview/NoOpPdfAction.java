package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

// Callback that does nothing.
public final class NoOpPdfAction implements Function0<Unit> {

    /**
     * Returns the same Unit.INSTANCE value as the other Function0 actions.
     */
    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
