package app.pdfview;

/**
 * Kind 0 goes back one page; any other kind exits the viewer.
 */
public final class PreviousPageAction implements p5.a_2 {

    public final int kind;
    public final ViewerController toolbar;

    public PreviousPageAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0: {
                ViewerController toolbar = this.toolbar;
                PdfViewController pdfView = toolbar.pdfView;
                int previous = pdfView.getCurrentPage() - 1;
                // Navigation is ignored until the toolbar is marked loaded.
                if (toolbar.loaded) {
                    pdfView.goToPage(previous);
                }
                return d5.i_2.a;
            }
            default:
                ViewerController.exitViewer(this.toolbar);
                return d5.i_2.a;
        }
    }
}
