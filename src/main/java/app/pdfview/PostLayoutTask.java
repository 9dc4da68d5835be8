/*
 * Finishes opening only for kind 0 on a document still open: it clears the pending page, applies
 * an initial zoom above 1 at the top-left corner, e.g. 2.0 becomes applyZoom(2, 0, 0) while 1.0
 * leaves the scale alone, then runs onLoaded; any other kind does nothing.
 */
package app.pdfview;

// Kind 0 finishes opening a document once its first position is set: the pending page is used
// up, the initial zoom applied and the document view's onLoaded run.
public final class PostLayoutTask implements Runnable {

    public final int kind;
    public final PdfViewController pdfView;

    public PostLayoutTask(PdfViewController pdfView, int kind) {
        this.kind = kind;
        this.pdfView = pdfView;
    }

    @Override
    public final void run() {
        PdfViewController pdfView = this.pdfView;
        if (kind != 0 || pdfView.document.getClosed()) {
            return;
        }
        pdfView.pendingPage = -1;
        if (pdfView.initialZoom > 1.0) {
            pdfView.recyclerView.applyZoom((float) pdfView.initialZoom, 0.0F, 0.0F);
        }
        pdfView.onLoaded.invoke();
    }
}
