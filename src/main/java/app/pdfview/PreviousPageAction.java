/*
 * A no-argument callback with two behaviours chosen by kind. Kind 0 moves to the previous page
 * once the viewer has loaded, and any other value exits the viewer through
 * ViewerController.exitViewer.
 */
package app.pdfview;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PreviousPageAction implements Function0<Unit> {

    public final int kind;
    public final ViewerController toolbar;

    public PreviousPageAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                ViewerController toolbar = this.toolbar;
                PdfViewController pdfView = toolbar.pdfView;
                int previous = pdfView.getCurrentPage() - 1;
                // Presses before loading completes are ignored. For example, a loaded viewer on
                // page 3 goes to page 2.
                if (toolbar.loaded) {
                    pdfView.goToPage(previous);
                }
                return Unit.INSTANCE;
            }
            default:
                ViewerController.exitViewer(this.toolbar);
                return Unit.INSTANCE;
        }
    }
}
