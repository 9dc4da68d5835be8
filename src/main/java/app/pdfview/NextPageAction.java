package app.pdfview;

/**
 * Kind 0 goes forward one page; any other kind toggles the controls.
 */
public final class NextPageAction implements p5.a_2 {

    public final int kind;
    public final ViewerController toolbar;

    public NextPageAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0: {
                ViewerController toolbar = this.toolbar;
                PdfViewController pdfView = toolbar.pdfView;
                int next = pdfView.getCurrentPage() + 1;
                // Navigation is ignored until the toolbar is marked loaded.
                if (toolbar.loaded) {
                    pdfView.goToPage(next);
                }
                return d5.i_2.a;
            }
            default:
                this.toolbar.toggleControls();
                return d5.i_2.a;
        }
    }
}
