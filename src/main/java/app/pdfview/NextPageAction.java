/*
 * A no-argument callback with two behaviours chosen by kind. Kind 0 moves to the next page, and
 * any other value toggles the viewer's controls.
 */
package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NextPageAction implements Function0<Unit> {

    public final int kind;
    public final ViewerController toolbar;

    public NextPageAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                ViewerController toolbar = this.toolbar;
                PdfViewController pdfView = toolbar.pdfView;
                // The target is the current page plus one, e.g. page 4 becomes 5. It is computed
                // before the loaded check, but goToPage only runs once the document has loaded.
                int next = pdfView.getCurrentPage() + 1;
                if (toolbar.loaded) {
                    pdfView.goToPage(next);
                }
                return Unit.INSTANCE;
            }
            default:
                this.toolbar.toggleControls();
                return Unit.INSTANCE;
        }
    }
}
