/*
 * A no-argument callback that runs the view's primary action for action 0 and its secondary action
 * for any other value, then returns Unit.
 */
package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ViewActionTask implements Function0<Unit> {

    public final int action;
    public final PdfViewController view;

    public ViewActionTask(PdfViewController view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final Unit invoke() {
        switch (action) {
            case 0:
                view.performPrimaryAction();
                break;
            default:
                view.performSecondaryAction();
                break;
        }
        return Unit.INSTANCE;
    }
}
